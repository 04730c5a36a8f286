package com.mibetro.midrive.base.service;

import java.util.Hashtable;
import java.util.List;

/**
 * Push-service abstraction. Apart from getDeviceToken, every operation returns its result through
 * the callback argument rather than a return value.
 */
public abstract class IPusher {
    // 获取DeviceToken,pushId
    public abstract String getDeviceToken();

    public abstract void setAlias(String id, String alias, d.a.x0.b_2<Boolean, String> result);

    public abstract void addAlias(String id, String alias, d.a.x0.b_2<Boolean, String> result);

    public abstract void deleteAlias(String id, String alias, d.a.x0.b_2<Boolean, String> result);

    public abstract void getTags(d.a.x0.b_2<Boolean, List<String>> result);

    public abstract void getWeightedTags(d.a.x0.b_2<Boolean, Hashtable<String, Integer>> result);

    /**
     * The result callback comes first so the tags can be passed as varargs.
     */
    public abstract void addTags(d.a.x0.g_2<Boolean> result, String... tags);

    public abstract void addWeightedTags(d.a.x0.g_2<Boolean> result, Hashtable<String, Integer> tags);

    public abstract void deleteTags(d.a.x0.g_2<Boolean> result, String... tags);

    public abstract void deleteWeightedTags(d.a.x0.g_2<Boolean> result, String... tags);

    public abstract void enable(d.a.x0.h_2<Boolean, String, String, Boolean> callback);

    public abstract void disable(d.a.x0.h_2<Boolean, String, String, Boolean> callback);
}

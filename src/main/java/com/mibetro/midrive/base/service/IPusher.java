/*
 * Abstract push-service client. It returns a device token and manages aliases, plain tags and
 * weighted tags (a Hashtable of String to Integer). Every mutator and query reports through an
 * RxJava callback instead of a return value, and enable and disable take a Function3 of Boolean,
 * two Strings and a Boolean result.
 */
package com.mibetro.midrive.base.service;

import java.util.Hashtable;
import java.util.List;

public abstract class IPusher {
    // 获取DeviceToken,pushId
    public abstract String getDeviceToken();

    public abstract void setAlias(String id, String alias, io.reactivex.functions.BiConsumer<Boolean, String> result);

    public abstract void addAlias(String id, String alias, io.reactivex.functions.BiConsumer<Boolean, String> result);

    public abstract void deleteAlias(String id, String alias, io.reactivex.functions.BiConsumer<Boolean, String> result);

    public abstract void getTags(io.reactivex.functions.BiConsumer<Boolean, List<String>> result);

    public abstract void getWeightedTags(io.reactivex.functions.BiConsumer<Boolean, Hashtable<String, Integer>> result);

    /**
     * The callback comes first so the tags can be passed as trailing varargs; zero tags is allowed
     * by the signature.
     */
    public abstract void addTags(io.reactivex.functions.Consumer<Boolean> result, String... tags);

    public abstract void addWeightedTags(io.reactivex.functions.Consumer<Boolean> result, Hashtable<String, Integer> tags);

    public abstract void deleteTags(io.reactivex.functions.Consumer<Boolean> result, String... tags);

    public abstract void deleteWeightedTags(io.reactivex.functions.Consumer<Boolean> result, String... tags);

    public abstract void enable(io.reactivex.functions.Function3<Boolean, String, String, Boolean> callback);

    public abstract void disable(io.reactivex.functions.Function3<Boolean, String, String, Boolean> callback);
}

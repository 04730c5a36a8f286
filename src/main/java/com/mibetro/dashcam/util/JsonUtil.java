package com.mibetro.dashcam.util;

import java.io.Reader;
import java.lang.reflect.Type;

public class JsonUtil {

    /**
     * Every method shares the single instance held by GsonHolder.
     */
    private static c.d.a.f_2 getGson() {
        return GsonHolder.gson;
    }

    // -------------------------- OTHER METHODS --------------------------

    public static <T> T fromJson(Reader json, Class<T> clazz) {
        return getGson().a(json, clazz);
    }

    public static <T> T fromJson(Reader json, Type type) {
        return getGson().a(json, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return getGson().a(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return getGson().a(json, type);
    }

    public static <T> T fromJson(c.d.a.c0.a_2 reader, Type type) {
        return getGson().a(reader, type);
    }

    public static String toJson(Object src) {
        return getGson().a(src);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return getGson().a(src, typeOfSrc);
    }

// -------------------------- INNER CLASSES --------------------------

    private static class GsonHolder {
        /**
         * Built once, when the holder class is first used; class initialization runs only once,
         * even with concurrent callers. Its date pattern matches DateUtil.fullDateTimeFormat.
         */
        private static c.d.a.f_2 gson = new c.d.a.f_2().d()
            .a("yyyy-MM-dd HH:mm:ss").g().j().b().a();
    }
}

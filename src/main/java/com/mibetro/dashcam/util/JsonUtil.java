/*
 * Static wrappers that send all JSON reading and writing through one shared, preconfigured Gson;
 * each method only forwards to the matching Gson call.
 */
package com.mibetro.dashcam.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

public class JsonUtil {

    /**
     * Reading GsonHolder here triggers its class initialisation, so the Gson is built once, on
     * first use, under the JVM's class-initialisation locking.
     */
    private static Gson getGson() {
        return GsonHolder.gson;
    }

    // -------------------------- OTHER METHODS --------------------------

    public static <T> T fromJson(Reader json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static <T> T fromJson(Reader json, Type type) {
        return getGson().fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return getGson().fromJson(json, type);
    }

    public static <T> T fromJson(JsonReader reader, Type type) {
        return getGson().fromJson(reader, type);
    }

    public static String toJson(Object src) {
        return getGson().toJson(src);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return getGson().toJson(src, typeOfSrc);
    }

// -------------------------- INNER CLASSES --------------------------

    private static class GsonHolder {
        /**
         * Object map keys are written as arrays of key/value pairs, and Dates use the pattern
         * shown. NaN and Infinity are written instead of rejected, HTML characters are left
         * unescaped, and parsing is lenient.
         */
        private static Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
            .setDateFormat("yyyy-MM-dd HH:mm:ss").serializeSpecialFloatingPointValues().disableHtmlEscaping().setLenient().create();
    }
}

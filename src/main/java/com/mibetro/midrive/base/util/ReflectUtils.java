package com.mibetro.midrive.base.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection by class name, for hidden framework members and for classes named in settings.
 * Failures are logged and give null (or false); nothing is thrown.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /**
     * Calls a method declared by className (any visibility) on target, or a static one when
     * target is null.
     */
    public static Object invokeMethod(String className, Object target, String methodName, Class[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            AppLog.logError(TAG, "invokeMethod " + className + "." + methodName + " failed: " + e);
            return null;
        }
    }

    public static Object getFieldValue(String className, Object target, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable e) {
            AppLog.logError(TAG, "getFieldValue " + className + "." + fieldName + " failed: " + e);
            return null;
        }
    }

    public static boolean setFieldValue(String className, Object target, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, value);
            return true;
        } catch (Throwable e) {
            AppLog.logError(TAG, "setFieldValue " + className + "." + fieldName + " failed: " + e);
            return false;
        }
    }
}

/*
 * Wraps Android SharedPreferences for reading and writing single strings, ints, booleans, longs
 * and floats. Each call looks up a named preferences file through getPreferences, using the
 * application context from BaseApplication. The public set and get methods always target the
 * default file. The package-private variants take the file name first, so AppSettings can keep its
 * own file. Writes go through an editor and apply(), which updates the in-memory values at once
 * and saves to disk in the background, so a read right after a write sees the new value.
 */
package com.mibetro.midrive.app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibetro.midrive.base.BaseApplication;

public class AppPreferences {

    /**
     * Name of the separate preferences file used by AppSettings; it is package-private, so only
     * this package can address it.
     */
    static final String START_PREF_NAME = "app_pref_start";
    /**
     * Used by every public setter and getter; it equals the fallback name in getPreferences, so an
     * empty file name lands in this same file.
     */
    private final String defaultPrefName = "app_pref";

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final AppPreferences INSTANCE = new AppPreferences();
    }

    public static AppPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setString(String key, String value) {
        putString(defaultPrefName, key, value);
    }

    public void setInt(String key, int value) {
        putInt(defaultPrefName, key, value);
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(defaultPrefName, key, value);
    }

    public void setLong(String key, long value) {
        putLong(defaultPrefName, key, value);
    }

    public void setFloat(String key, float value) {
        putFloat(defaultPrefName, key, value);
    }

    /**
     * Default-file getters return a sentinel for a missing key: empty string here, -1 for ints,
     * longs and floats, and false for booleans, so a stored -1 cannot be told apart from an absent
     * key.
     */
    public String getString2(String key) {
        return getString3(defaultPrefName, key, "");
    }

    public int getInt2(String key) {
        return getInt3(defaultPrefName, key, -1);
    }

    public boolean getBoolean3(String key) {
        return getBoolean2(defaultPrefName, key, false);
    }

    public long getLong2(String key) {
        return getLong3(defaultPrefName, key, -1);
    }

    public float getFloat2(String key) {
        return getFloat3(defaultPrefName, key, -1f);
    }

    private AppPreferences() {
    }

    String getStringOrEmpty(String app, String key) {
        return getString3(app, key, "");
    }

    void putString(String app, String key, String value) {
        SharedPreferences preferences = getPreferences(app);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    String getString3(String app, String key, String def) {
        SharedPreferences preferences = getPreferences(app);
        return preferences.getString(key, def);
    }

    void putInt(String app, String key, int value) {
        SharedPreferences preferences = getPreferences(app);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    int getInt3(String app, String key, int def) {
        SharedPreferences preferences = getPreferences(app);
        return preferences.getInt(key, def);
    }

    boolean getBooleanOrFalse(String app, String key) {
        return getBoolean2(app, key, false);
    }

    void putBoolean(String app, String key, boolean value) {
        SharedPreferences preferences = getPreferences(app);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    boolean getBoolean2(String app, String key, boolean def) {
        SharedPreferences preferences = getPreferences(app);
        return preferences.getBoolean(key, def);
    }

    void putLong(String app, String key, long value) {
        SharedPreferences preferences = getPreferences(app);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    long getLong3(String app, String key, long def) {
        SharedPreferences preferences = getPreferences(app);
        return preferences.getLong(key, def);
    }

    void putFloat(String app, String key, float value) {
        SharedPreferences preferences = getPreferences(app);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    float getFloat3(String app, String key, float def) {
        SharedPreferences preferences = getPreferences(app);
        return preferences.getFloat(key, def);
    }

    /**
     * Opens the file in private mode; a null or empty name, both caught by TextUtils.isEmpty,
     * falls back to the default file.
     */
    SharedPreferences getPreferences(String app) {
        if (TextUtils.isEmpty(app)) {
            Context context = BaseApplication.getAppContext();
            return context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        }
        Context context = BaseApplication.getAppContext();
        return context.getSharedPreferences(app, Context.MODE_PRIVATE);
    }

    /**
     * The listener is attached to the file with this name, so unregister it with the same name to
     * remove it.
     */
    public void registerChangeListener(String name, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences preferences = getPreferences(name);
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterChangeListener(String name, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences preferences = getPreferences(name);
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}

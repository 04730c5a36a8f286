/*
 * Keeps string values in one private SharedPreferences file, each stored as a signature, a "|" and
 * then the value, where the signature comes from MibetroKeyUtils over the value joined with this
 * device's id. Reads recompute that signature and hand back the value only when it matches, so an
 * entry written under another device id, or edited without re-signing, reads as missing. getUuid
 * uses the same format for a random identifier that is regenerated whenever the stored copy fails
 * the check. One instance is created lazily and holds the application context.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.util.AppHelper;

import java.util.UUID;

public class DeviceIdentityProvider {

    private static DeviceIdentityProvider instance = null;
    private Context context;
    /**
     * Read once at construction; every signature here mixes it in, so if it changes, all stored
     * entries stop verifying.
     */
    private String deviceId;

    private static String PREFS_NAME = "midriveapp_secure_data";

    private DeviceIdentityProvider(Context context) {
        this.context = context.getApplicationContext();
        this.deviceId = AppHelper.getDeviceId(this.context);
    }

    public static DeviceIdentityProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdentityProvider(context);
        }
        return instance;
    }

    public String getUuid() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        String uuid = null;
        String uuidStr = settings.getString("midriveapp_uuid", "");
        if (!TextUtils.isEmpty(uuidStr)) {
            int splitIndex = uuidStr.indexOf("|");
            // The separator needs at least one character on each side, so "|abc" or "sig|" are
            // rejected. Only the first "|" splits, so the value itself may contain "|".
            if (splitIndex > 0 && splitIndex < uuidStr.length() - 1) {
                String sign = uuidStr.substring(0, splitIndex);
                uuid = uuidStr.substring(splitIndex + 1);
                if (sign.equals(new MibetroKeyUtils().signWithSuffix(-1, null, uuid + deviceId))) {
                    return uuid;
                }
            }
        }
        // Reached when nothing is stored, the format is wrong or the signature does not match; the
        // old entry is overwritten.
        uuid = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putString("midriveapp_uuid", new MibetroKeyUtils().signWithSuffix(-1, null, uuid + deviceId) + "|" + uuid);
        editor.commit();
        return uuid;
    }

    public void put(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putString(key, new MibetroKeyUtils().signWithSuffix(-1, null, value + deviceId) + "|" + value);
        editor.commit();
    }

    public String get(String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        String value = settings.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        int splitIndex = value.indexOf("|");
        if (splitIndex > 0 && splitIndex < value.length() - 1) {
            String sign = value.substring(0, splitIndex);
            value = value.substring(splitIndex + 1);
            if (sign.equals(new MibetroKeyUtils().signWithSuffix(-1, null, value + deviceId))) {
                return value;
            }
        }
        // Missing, malformed and unverified entries all come back as null, with no way to tell
        // them apart.
        return null;
    }

    /**
     * Uses the context passed in, not the stored one, and removes every key including the uuid, so
     * the next getUuid creates a fresh identifier.
     */
    public void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.clear().commit();
    }
}

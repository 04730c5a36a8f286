/*
 * Stores and reads single values in one private SharedPreferences file, choosing the typed getter
 * or setter from the runtime class of the value passed in. Only Integer, Boolean, String, Float
 * and Long are handled.
 */
package com.mibetro.midrive.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtils {

	private static final String PREFS_NAME = "midriveapp_shared";

	public static Object getPreference(Context context, String key, Object def_value) {
		
		// Dispatch is by simple class name, so def_value must be non-null, since a null throws
		// NullPointerException here. Its type picks the getter, and any other type returns null.
		String type = def_value.getClass().getSimpleName();
		SharedPreferences settings =  context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ("Integer".equals(type)) {
			return settings.getInt(key, ((Integer) def_value).intValue());
		}else if ("Boolean".equals(type)) {
			return settings.getBoolean(key, ((Boolean) def_value).booleanValue());
		}else if ("String".equals(type)) {
			return settings.getString(key, (String)def_value);
		}else if ("Float".equals(type)) {
			return settings.getFloat(key, ((Float)def_value).floatValue());
		}else if ("Long".equals(type)) {
			return settings.getLong(key, ((Long)def_value).longValue());
		}
		return null;
	}
	
	public static void putPreference(Context context, String key, Object value) {
		
		String type = value.getClass().getSimpleName();
		SharedPreferences settings =  context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		if ("Integer".equals(type)) {
			edit.putInt(key, ((Integer) value).intValue());
		}else if ("Boolean".equals(type)) {
			edit.putBoolean(key, ((Boolean) value).booleanValue());
		}else if ("String".equals(type)) {
			edit.putString(key, (String)value);
		}else if ("Float".equals(type)) {
			edit.putFloat(key, ((Float)value).floatValue());
		}else if ("Long".equals(type)) {
			edit.putLong(key, ((Long)value).longValue());
		}
		// commit writes synchronously. For an unsupported type the editor holds no change, so
		// nothing is written. A null value throws before reaching this line.
		edit.commit();
	}

	public static void clearPreferences(Context context) {
		SharedPreferences settings =  context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		// Removes every key in this one preferences file.
		edit.clear().commit();
	}
}

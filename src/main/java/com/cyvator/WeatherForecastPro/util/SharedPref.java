/*
 * Thin wrapper over one private SharedPreferences file named after the app's package. The
 * constructor stores that file name in a static field, so a SharedPref must be constructed before
 * any instance reads or writes, and all instances then share the same file. Each save method opens
 * an editor, writes one key and commits synchronously before returning. Each getter falls back to
 * a default when the key is absent: false, 0, the given string, or 2 for
 * getIntegerPrefForRemember.
 */
package com.cyvator.WeatherForecastPro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPref {

	private Context mContext;
	private static String strPref = "";
	/**
	 * TEMP_TYPE is the key for the temperature unit, stored as the string value "C" or "F".
	 */
	public static String TEMP_TYPE = "TempType";
	public static String TEMP_VALUE_C = "C";
	public static String TEMP_VALUE_F = "F";

	public SharedPref(Context mContext) {
		super();
		this.mContext = mContext;
		SharedPref.strPref = mContext.getApplicationContext().getPackageName();
	}

	public void saveStringPref(String key, String value) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(strPref,
				Context.MODE_PRIVATE);
		Editor editor = myPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * The Integer is unboxed for putInt, so the value must not be null.
	 */
	public void saveIntegerPref(String key, Integer value) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(strPref,
				Context.MODE_PRIVATE);
		Editor editor = myPrefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void saveLongPref(String key, long value) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(strPref,
				Context.MODE_PRIVATE);
		Editor editor = myPrefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveBoolPref(String key, boolean value) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(strPref,
				Context.MODE_PRIVATE);
		Editor editor = myPrefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolPref(String key) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(strPref,
				Context.MODE_PRIVATE);
		return myPrefs.getBoolean(key, false);

	}

	public String getStringPref(String key, String defvalue) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(strPref,
				Context.MODE_PRIVATE);
		return myPrefs.getString(key, defvalue);
	}

	/**
	 * Returns 0 when the key is absent; a key stored under another type makes getInt throw a
	 * ClassCastException.
	 */
	public Integer getIntegerPref(String key) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(strPref,
				Context.MODE_PRIVATE);
		return myPrefs.getInt(key, 0);
	}

	public long getLongPref(String key) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(strPref,
				Context.MODE_PRIVATE);
		return myPrefs.getLong(key, 0);
	}

	/**
	 * Same as getIntegerPref except that an absent key reads as 2 instead of 0.
	 */
	public Integer getIntegerPrefForRemember(String key) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(strPref,
				Context.MODE_PRIVATE);
		return myPrefs.getInt(key, 2);
	}

	public void removePref(String key) {
		SharedPreferences myPrefs = mContext.getSharedPreferences(strPref,
				Context.MODE_PRIVATE);
		Editor editor = myPrefs.edit();
		// Removing a key that is not present leaves the file unchanged.
		editor.remove(key);
		editor.commit();
	}

}

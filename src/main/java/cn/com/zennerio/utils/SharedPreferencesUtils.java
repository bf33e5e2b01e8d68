package cn.com.zennerio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes and reads the app's preference file, the same one SettingUtil reads.
 */
public class SharedPreferencesUtils {
	private static SharedPreferencesUtils instance;
	private SharedPreferences settings;

	private SharedPreferencesUtils(Context context) {
		settings = context.getApplicationContext().getSharedPreferences("cn.com.zennerio.market_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * One instance per process, built from the first context passed. Only the application context
	 * is used, so passing an Activity does not keep it alive.
	 */
	public static synchronized SharedPreferencesUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesUtils(context);
		}
		return instance;
	}

	/**
	 * Stores the value under the key by its type (String, Integer, Boolean, Long, Float); null
	 * removes the key. Written with commit(), so it is on disk when this returns.
	 */
	public void putExtra(String key, Object value) {
		SharedPreferences.Editor editor = settings.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Any other type, such as Double, is stored as its toString() text and can be read
			// back only as a String.
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	public int queryInt(String key, int defValue) {
		// If the key holds a value of another type, SharedPreferences throws ClassCastException
		// instead of returning defValue.
		return settings.getInt(key, defValue);
	}
}

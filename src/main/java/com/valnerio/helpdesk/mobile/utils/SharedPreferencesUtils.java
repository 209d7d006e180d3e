/*
 * Stores and reads typed values in the app's default preferences file, choosing the typed setter
 * or getter from the runtime class of the value or default passed in. Writes go through an editor
 * and commit, so each write is finished before the call returns. Values other than Integer,
 * Boolean, Float and Long are stored as text, so a read must pass a default of the same kind that
 * was written.
 */
package com.valnerio.helpdesk.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 类名: SharedPreferencesUtils
 * @description: 读写应用默认的 SharedPreferences 文件，按值的类型选择存取方法
 */
public class SharedPreferencesUtils {

	/**
	 * 保存数据。String、Integer、Boolean、Float、Long 按各自的类型保存，其他对象保存其 toString()，
	 * null 删除这个键
	 * 
	 * @param context
	 * @param key
	 * @param object
	 */
	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		// String has no branch of its own; it reaches putString in the final else.
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object == null) {
			editor.remove(key);
		} else {
			editor.putString(key, object.toString());
		}
		// commit writes synchronously on the calling thread; its boolean result is not used.
		editor.commit();
	}

	/**
	 * 读取数据，按默认值的类型选择读取方法：默认值为 Integer 时返回 Integer，Boolean 时返回 Boolean，
	 * 依此类推，其他情况返回 String
	 * 
	 * @param context
	 * @param key
	 * @param defaultObject 没有保存这个键时返回的值
	 * @return 保存的值或默认值
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSharedPreferences(context);
		// The default's type must match the stored type. Reading a key saved with putInt while
		// passing a String default makes SharedPreferences throw ClassCastException.
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default reads the key as a String and returns null when the key is absent.
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}

	/**
	 * 删除一个键，其他保存的数据不变
	 * 
	 * @param context
	 * @param key
	 */
	public static void clearPreferenceswithKey(Context context, String key) {
		getSharedPreferences(context).edit().remove(key).commit();
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}

/*
 * Reads and writes text values in the private "settings" SharedPreferences, through AppContext's
 * context. It therefore needs AppContext to have a context attached first. The long helpers
 * convert to and from text, so every value is stored as a string.
 */
package com.lanrovan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value settings, kept across launches in the "settings" preferences. Values are
 * stored as text, so a key written by logEvent can also be read with getLong.
 */
public final class EventLogger {
	private EventLogger() {
	}

	private static SharedPreferences prefs() {
		return AppContext.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** The stored text, or null when the key was never set. */
	public static String getValue(String key) {
		return prefs().getString(key, null);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously, so the value is on disk before this method returns.
		prefs().edit().putString(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		String value = getValue(key);
		// Text that is not a whole number, such as a value written by logEvent, throws
		// NumberFormatException here rather than falling back to defValue.
		return value == null ? defValue : Long.parseLong(value);
	}

	public static void setLong(String key, long value) {
		putString(key, String.valueOf(value));
	}

	public static void putLong(String key, long value) {
		setLong(key, value);
	}

	/** Records the latest value of an event under its key. */
	public static void logEvent(String key, String value) {
		putString(key, value);
	}
}

/*
 * Reads and caches the installed package's version name through AppContext's context. getVersion
 * returns null until init has run or when the package cannot be found.
 */
package com.lanrovan;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed package's version name.
 */
public final class VersionManager {
	private static String version;

	private VersionManager() {
	}

	public static void init() {
		Context context = AppContext.getInstance().getContext();
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = null;
		}
	}

	public static String getVersion() {
		return version;
	}
}

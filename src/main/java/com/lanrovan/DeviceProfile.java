/*
 * Reports what requests send about this device: an installation id stored in the EventLogger
 * settings, the default locale, and the package version code. It also builds a download URL from
 * AppContext.serverUrl.
 */
package com.lanrovan;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.UUID;

/**
 * What the requests say about this device and installation.
 */
public final class DeviceProfile {
	private static DeviceProfile instance;

	private DeviceProfile() {
	}

	public static synchronized DeviceProfile getInstance() {
		if (instance == null) {
			instance = new DeviceProfile();
		}
		return instance;
	}

	/** An id made once for this installation and kept in the settings. */
	public synchronized String getMachineCode() {
		String code = EventLogger.getValue("MachineCode");
		if (code == null) {
			code = UUID.randomUUID().toString().replace("-", "");
			EventLogger.putString("MachineCode", code);
		}
		return code;
	}

	/** The default locale, such as zh_CN, or null when there is none. */
	public String getLocale() {
		String locale = Locale.getDefault().toString();
		// Locale.getDefault().toString() is empty only for the root locale, which is reported as
		// null.
		return locale.length() > 0 ? locale : null;
	}

	/** The package's version code as the patch number, "" when there is none. */
	public String getPatchVersion() {
		Context context = AppContext.getInstance().getContext();
		try {
			int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// A version code of 0 or below is reported as "", the same as a package that cannot be
			// found.
			return code > 0 ? String.valueOf(code) : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Where the location service APK is downloaded from: the server setting's host. */
	public String getUpdateUrl() {
		// serverUrl has no trailing slash, so the path is joined with exactly one slash.
		return AppContext.serverUrl + "/LanrovanLocationService.apk";
	}
}

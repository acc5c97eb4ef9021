/*
 * Loads the account, lock and sync state from the "session" preferences once, when first used, and
 * keeps it in one shared object. Setters change only memory until save or commit writes every
 * field in one go. The static month methods bypass that object and read and write
 * "month_<year>_<month>" keys directly. Because prefs goes through AppContext, a context must be
 * attached before the first getInstance.
 */
package com.lanrovan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.telephony.TelephonyManager;

/**
 * The logged-in user and the sync state, kept across launches in the "session" preferences.
 * Setters change the session in memory; save() or commit() writes it.
 */
public final class UserSession {
	private static UserSession instance;

	private String userName;
	private String password;
	private String email;
	private String userId;
	private String token;
	private String sessionKey;
	/**
	 * Defaults to "" rather than null, so an empty code looks the same whether it was never set or
	 * set to "". AppContext.init checks for both cases.
	 */
	private String localPassword;
	private boolean localPasswordEnabled;
	private long version;
	private long newsVersion;
	private long branchTag;
	private String moneyType;

	/**
	 * userName, password, email and moneyType default to null, while the ids and keys default to
	 * "". hasAccount and getUserId handle both.
	 */
	private UserSession() {
		SharedPreferences prefs = prefs();
		userName = prefs.getString("username", null);
		password = prefs.getString("password", null);
		email = prefs.getString("email", null);
		userId = prefs.getString("userid", "");
		token = prefs.getString("token", "");
		sessionKey = prefs.getString("sessionkey", "");
		localPassword = prefs.getString("localpassword", "");
		localPasswordEnabled = prefs.getBoolean("localpasswordenabled", false);
		version = prefs.getLong("version", 0L);
		newsVersion = prefs.getLong("newsversion", 0L);
		branchTag = prefs.getLong("branchtag", 0L);
		moneyType = prefs.getString("moneytype", null);
	}

	private static SharedPreferences prefs() {
		return AppContext.getInstance().getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	public static synchronized UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	/**
	 * Writes every field, even those never changed, in a single synchronous commit.
	 */
	public void save() {
		prefs().edit()
			.putString("username", userName)
			.putString("password", password)
			.putString("email", email)
			.putString("userid", userId)
			.putString("token", token)
			.putString("sessionkey", sessionKey)
			.putString("localpassword", localPassword)
			.putBoolean("localpasswordenabled", localPasswordEnabled)
			.putLong("version", version)
			.putLong("newsversion", newsVersion)
			.putLong("branchtag", branchTag)
			.putString("moneytype", moneyType)
			.commit();
	}

	public void commit() {
		save();
	}

	public String getUserName() {
		return userName;
	}

	public String getUsername() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** The password in its stored, encoded form. */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	/** The id a request without user name and password is sent under: this installation's. */
	public String getUid() {
		// Always the installation's machine code and never the server user id, so it stays the
		// same across logins.
		return DeviceProfile.getInstance().getMachineCode();
	}

	/** The server's user id, 0 while none is known. */
	public long getUserId() {
		// "" or null gives 0, while text that is not a number throws NumberFormatException.
		return userId == null || userId.length() == 0 ? 0L : Long.parseLong(userId);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public boolean hasAccount() {
		// Both name and password must be non-empty, so a name without a password still counts as
		// anonymous.
		return userName != null && userName.length() > 0 && password != null && password.length() > 0;
	}

	public boolean isAnonymous() {
		return !hasAccount();
	}

	public String getAccountName() {
		return userName;
	}

	public String getLocalPassword() {
		return localPassword;
	}

	public void setLocalPassword(String localPassword) {
		this.localPassword = localPassword;
	}

	public boolean isLocalPasswordEnabled() {
		return localPasswordEnabled;
	}

	public void setLocalPasswordEnabled(boolean enabled) {
		this.localPasswordEnabled = enabled;
	}

	/** The server's last modify time of the base data; the flag does not change the value. */
	public long getBaseModifyTime(boolean sync) {
		return version;
	}

	/** Sent instead while no base modify time is known: when the app was installed, in seconds. */
	public long getDefaultModifyTime() {
		Context context = AppContext.getInstance().getContext();
		try {
			// firstInstallTime is in milliseconds and is cut down to whole seconds, so 5,500 ms
			// becomes 5.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
		} catch (PackageManager.NameNotFoundException e) {
			return 0L;
		}
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public long getNewsVersion() {
		return newsVersion;
	}

	public void setNewsVersion(long newsVersion) {
		this.newsVersion = newsVersion;
	}

	public long getBranchTag() {
		return branchTag;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	/** The local id of the money type the server set (by uuid), else 1. */
	public long getDefaultMoneyTypeId() {
		Cursor cursor = AppContext.getInstance().getDatabase().rawQuery(
				"select id from TBL_MONEYTYPE where uuid = ?", new String[] { String.valueOf(moneyType) });
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 1L;
		} finally {
			// Closed in finally, so the cursor is released even when reading it throws.
			cursor.close();
		}
	}

	/** The device's IMEI, or null where the system does not give it out. */
	public String getImei() {
		TelephonyManager tm = (TelephonyManager) AppContext.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Without permission to read the phone state, getDeviceId throws SecurityException,
			// which is turned into null.
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getAppVersion() {
		// init runs on every call, so the version name is read fresh from the package manager each
		// time.
		VersionManager.init();
		return VersionManager.getVersion();
	}

	public static String getVersion() {
		return getAppVersion();
	}

	/** The server's version of one month's data, stored when that month was synced. */
	public static long getMonthModifyTime(long year, long month, boolean download) {
		// The key has no zero padding. The download flag is ignored, so getMonthTotal,
		// getMonthValue and getMonthVersion all return this same stored value, 0 for a month never
		// synced.
		return prefs().getLong("month_" + year + "_" + month, 0L);
	}

	public static long getMonthTotal(long year, long month, boolean download) {
		return getMonthModifyTime(year, month, download);
	}

	public static long getMonthValue(long year, long month, boolean download) {
		return getMonthModifyTime(year, month, download);
	}

	public static long getMonthVersion(long year, long month, boolean download) {
		return getMonthModifyTime(year, month, download);
	}

	public static void setUserSyncedVersion(long year, long month, long version) {
		// Writes the key getMonthModifyTime reads, committing straight away without going through
		// save.
		prefs().edit().putLong("month_" + year + "_" + month, version).commit();
	}

	/** The session keeps no account state, so there is nothing to refresh. */
	public static void onAccountsChanged() {
	}
}

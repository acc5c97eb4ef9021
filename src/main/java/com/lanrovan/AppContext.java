/*
 * Keeps the application context and the one SQLite connection as a lazily made singleton that the
 * static helpers reach through getInstance. init(Context) must run before the database or the
 * settings classes are used. It keeps the application context, opens or creates the database
 * through OpenHelper, and counts the day's use. It also clears a local lock that has no code and
 * then notifies the registered Callback. closeDb and release undo this, and init must then be
 * called again before the database is used.
 */
package com.lanrovan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanrovan.util.CalendarDate;

import java.io.File;

/**
 * The application's context and its one SQLite connection. Every accessor (getInstance(),
 * getDbHelper(), getDatabaseHelper()) hands out the same open database, so nested transactions
 * share it.
 */
public final class AppContext {
	/** Base URL of the server, without a trailing slash. By default the stand-in on this machine. */
	public static String serverUrl = "http://127.0.0.1:8080";
	/**
	 * Public and not final, so code anywhere can reassign these, and readers always see the latest
	 * value.
	 */
	public static String platform = "android";
	public static String protocolVersion = "1";

	/**
	 * The file name given to OpenHelper. Under a new name, the next init would create a fresh
	 * database from SCHEMA and leave the old file's rows unread.
	 */
	static final String DB_NAME = "lanrovan.db";

	/** Tables, columns and defaults that the app's SQL reads and writes. */
	static final String[] SCHEMA = {
		"CREATE TABLE TBL_USERINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, appversion TEXT)",
		"CREATE TABLE TBL_OUTGOMAINTYPEINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, pinyin TEXT, enable INTEGER DEFAULT 1, isdefault INTEGER DEFAULT 0, orderno INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_OUTGOSUBTYPEINFO (id INTEGER PRIMARY KEY, uuid TEXT, name TEXT, pinyin TEXT, enable INTEGER DEFAULT 1, isdefault INTEGER DEFAULT 0, orderno INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, star INTEGER DEFAULT 0, refcount INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_INCOMEMAINTYPEINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, pinyin TEXT, enable INTEGER DEFAULT 1, isdefault INTEGER DEFAULT 0, orderno INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_ACCOUNTINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, pinyin TEXT, enable INTEGER DEFAULT 1, type INTEGER DEFAULT 0, orderno INTEGER DEFAULT 0, isdefault INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, balance INTEGER DEFAULT 0, balancedate INTEGER DEFAULT 0, hasbalance INTEGER DEFAULT 0, warningbalance INTEGER DEFAULT 0, haswarning INTEGER DEFAULT 0, moneytype INTEGER DEFAULT 1)",
		"CREATE TABLE TBL_PROJECTINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, pinyin TEXT, enable INTEGER DEFAULT 1, isdefault INTEGER DEFAULT 0, orderno INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_MEMBERINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, pinyin TEXT, enable INTEGER DEFAULT 1, isdefault INTEGER DEFAULT 0, orderno INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_MONEYTYPE (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, pinyin TEXT, enable INTEGER DEFAULT 1, isdefault INTEGER DEFAULT 0, orderno INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_TRADETARGET (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, pinyin TEXT, enable INTEGER DEFAULT 1, orderno INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, source INTEGER DEFAULT 0, sourceid TEXT, lng REAL DEFAULT 0, lat REAL DEFAULT 0, refcount INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_TRAVELPLANS (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, updatestatus INTEGER DEFAULT 0, isdelete INTEGER DEFAULT 0, name TEXT, startymd INTEGER DEFAULT 0, endymd INTEGER DEFAULT 0, destination TEXT, comment TEXT, budgetoutgo INTEGER DEFAULT 0, budgetreimburse INTEGER DEFAULT 0, reimburse INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_OUTGOINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, money INTEGER DEFAULT 0, subtypeid INTEGER, outgodate INTEGER, accountid INTEGER, projectid INTEGER, reimburse INTEGER DEFAULT 0, comment TEXT, isdelete INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, ymd INTEGER, targetid INTEGER DEFAULT 0, lat REAL DEFAULT 0, lng REAL DEFAULT 0, sourceid INTEGER DEFAULT 0, haveinvoice INTEGER DEFAULT 0, sourceuuid TEXT, scheduleoutgoid INTEGER DEFAULT 0, paybackid INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_OUTGOMEMBERINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, outgoid INTEGER, memberid INTEGER, sharemoney INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_INCOMEINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, money INTEGER DEFAULT 0, typeid INTEGER, incomedate INTEGER, accountid INTEGER, projectid INTEGER, comment TEXT, isdelete INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, ymd INTEGER, targetid INTEGER DEFAULT 0, sourceid INTEGER DEFAULT 0, sourceuuid TEXT, scheduleincomeid INTEGER DEFAULT 0, paybackid INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_INCOMEMEMBERINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, incomeid INTEGER, memberid INTEGER, sharemoney INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_SCHEDULEOUTGOINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, money INTEGER DEFAULT 0, subtypeid INTEGER, cycle INTEGER DEFAULT 0, occurday INTEGER DEFAULT 0, accountid INTEGER, projectid INTEGER, startdate INTEGER, enddate INTEGER, reimburse INTEGER DEFAULT 0, isdelete INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, targetid INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_SCHEDULEOUTGOMEMBERINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, scheduleoutgoid INTEGER, memberid INTEGER, sharemoney INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_SCHEDULEINCOMEINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, money INTEGER DEFAULT 0, typeid INTEGER, cycle INTEGER DEFAULT 0, occurday INTEGER DEFAULT 0, accountid INTEGER, projectid INTEGER, startdate INTEGER, enddate INTEGER, isdelete INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, targetid INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_TRANSFERINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, transferoutmoney INTEGER DEFAULT 0, transferinmoney INTEGER DEFAULT 0, date INTEGER, transferoutaccountid INTEGER, transferinaccountid INTEGER, comment TEXT, isdelete INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, ymd INTEGER, type INTEGER DEFAULT 0, ownerid INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_MYNOTE (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, createdate INTEGER, comment TEXT, isdelete INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, ymd INTEGER)",
		"CREATE TABLE TBL_BUDGET (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, stymd INTEGER, enymd INTEGER, money INTEGER DEFAULT 0, mtid INTEGER DEFAULT 1, genflag INTEGER DEFAULT 0, cycle INTEGER DEFAULT 0, isdelete INTEGER DEFAULT 0, tag INTEGER DEFAULT 0, warnbl INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, rmdflag INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_BUDGET_SUBJECT (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, budgetid INTEGER, typeid INTEGER, money INTEGER DEFAULT 0, rmdflag INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_ALERT (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER DEFAULT 0, alertstyle INTEGER DEFAULT 0, day INTEGER DEFAULT 0, nextday INTEGER DEFAULT 0, destid INTEGER DEFAULT 0, comment TEXT, isread INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_SHORTCUTSINFO (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, type INTEGER DEFAULT 0, typeid INTEGER, memberid INTEGER, accountid INTEGER, projectid INTEGER, reimburse INTEGER DEFAULT 0, updatestatus INTEGER DEFAULT 0, isdelete INTEGER DEFAULT 0, targetid INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_NEWSTYPE (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, mandatory INTEGER DEFAULT 0, orderno INTEGER DEFAULT 0, enable INTEGER DEFAULT 1)",
		"CREATE TABLE TBL_NEWS (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, comments TEXT, isread INTEGER DEFAULT 0, orderno INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_FRIENDLYLINK (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, enddate INTEGER DEFAULT 0)",
		"CREATE TABLE TBL_USESTATISTIC (ymd INTEGER PRIMARY KEY, usecount INTEGER DEFAULT 0)",

		// The rows the code expects on first launch. Sub type ids are parent * 10000 + n. Rows that
		// synced records name carry a fixed uuid, the same on every install.
		"INSERT INTO TBL_USERINFO (id, appversion) VALUES (1, NULL)",
		"INSERT INTO TBL_MONEYTYPE (id, uuid, name, pinyin, isdefault, orderno) VALUES (1, '00000000-0000-0000-0001-000000000001', '人民币', 'renminbi', 1, 1)",
		"INSERT INTO TBL_ACCOUNTINFO (id, uuid, name, pinyin, type, isdefault, orderno, moneytype) VALUES (1, '00000000-0000-0000-0002-000000000001', '现金', 'xianjin', 0, 1, 1, 1)",
		"INSERT INTO TBL_PROJECTINFO (id, uuid, name, pinyin, isdefault, orderno) VALUES (1, '00000000-0000-0000-0003-000000000001', '日常', 'richang', 1, 1)",
		"INSERT INTO TBL_PROJECTINFO (id, uuid, name, pinyin, orderno) VALUES (4, '00000000-0000-0000-0003-000000000004', '其他', 'qita', 4)",
		"INSERT INTO TBL_PROJECTINFO (id, uuid, name, pinyin, orderno) VALUES (5, '00000000-0000-0000-0003-000000000005', '出差', 'chuchai', 5)",
		"INSERT INTO TBL_MEMBERINFO (id, uuid, name, pinyin, isdefault, orderno) VALUES (1, '00000000-0000-0000-0004-000000000001', '本人', 'benren', 1, 1)",
		"INSERT INTO TBL_INCOMEMAINTYPEINFO (id, uuid, name, pinyin, isdefault, orderno) VALUES (1, '00000000-0000-0000-0005-000000000001', '其他收入', 'qitashouru', 1, 1)",
		"INSERT INTO TBL_INCOMEMAINTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (14, '00000000-0000-0000-0005-000000000014', '报销款', 'baoxiaokuan', 14)",
		"INSERT INTO TBL_OUTGOMAINTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (1, '00000000-0000-0000-0006-000000000001', '餐饮', 'canyin', 1)",
		"INSERT INTO TBL_OUTGOMAINTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (2, '00000000-0000-0000-0006-000000000002', '交通', 'jiaotong', 2)",
		"INSERT INTO TBL_OUTGOMAINTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (3, '00000000-0000-0000-0006-000000000003', '住宿', 'zhusu', 3)",
		"INSERT INTO TBL_OUTGOMAINTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (4, '00000000-0000-0000-0006-000000000004', '其他', 'qita', 4)",
		"INSERT INTO TBL_OUTGOSUBTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (10001, '00000000-0000-0000-0007-000000010001', '早餐', 'zaocan', 1)",
		"INSERT INTO TBL_OUTGOSUBTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (10002, '00000000-0000-0000-0007-000000010002', '午餐', 'wucan', 2)",
		"INSERT INTO TBL_OUTGOSUBTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (10003, '00000000-0000-0000-0007-000000010003', '晚餐', 'wancan', 3)",
		"INSERT INTO TBL_OUTGOSUBTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (10004, '00000000-0000-0000-0007-000000010004', '夜宵', 'yexiao', 4)",
		"INSERT INTO TBL_OUTGOSUBTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (20001, '00000000-0000-0000-0007-000000020001', '飞机', 'feiji', 1)",
		"INSERT INTO TBL_OUTGOSUBTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (20002, '00000000-0000-0000-0007-000000020002', '火车', 'huoche', 2)",
		"INSERT INTO TBL_OUTGOSUBTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (20003, '00000000-0000-0000-0007-000000020003', '出租车', 'chuzuche', 3)",
		"INSERT INTO TBL_OUTGOSUBTYPEINFO (id, uuid, name, pinyin, orderno) VALUES (30001, '00000000-0000-0000-0007-000000030001', '酒店', 'jiudian', 1)",
		"INSERT INTO TBL_OUTGOSUBTYPEINFO (id, uuid, name, pinyin, isdefault, orderno) VALUES (40001, '00000000-0000-0000-0007-000000040001', '其他', 'qita', 1, 1)",
	};

	/**
	 * Made on first getInstance. release sets it back to null, so the next getInstance builds an
	 * object with no context, notifier or database.
	 */
	private static AppContext instance;

	/**
	 * Always the application context, taken in attachContext, so keeping it here does not hold on
	 * to an Activity.
	 */
	private Context context;
	private Callback notifier;
	/**
	 * Null until init succeeds, and again after closeDb or a failed open. getDatabase callers such
	 * as saveAppVersion dereference it without checking.
	 */
	private SQLiteDatabase database;

	private AppContext() {
	}

	/**
	 * Synchronized, so two threads calling at once still get the same instance.
	 */
	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	/** The database helper is the AppContext itself. */
	public static AppContext getDbHelper() {
		// getDbHelper and getDatabaseHelper are plain aliases of getInstance and return the same
		// object.
		return getInstance();
	}

	public static AppContext getDatabaseHelper() {
		return getInstance();
	}

	/**
	 * A null context throws NullPointerException here, because getApplicationContext is called on
	 * it.
	 */
	public void attachContext(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Null until attachContext or init has run. EventLogger, UserSession, DeviceProfile and
	 * VersionManager all read their data through this context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Must be set before init to hear about a cleared lock, because the notice is given only
	 * inside init.
	 */
	public void setNotifier(Callback notifier) {
		this.notifier = notifier;
	}

	/**
	 * Opens the database, creating it with its first rows on the first launch, and counts a use
	 * of the day each time it is opened. Returns false on failure; a later call tries again.
	 */
	public synchronized boolean init(Context context) {
		// The context is stored even when the database is already open, so a later init() without
		// arguments has one.
		attachContext(context);
		// An already open database returns at once, so repeated init calls count no extra use of
		// the day.
		if (database != null) {
			return true;
		}
		try {
			// getWritableDatabase runs OpenHelper.onCreate, and so every SCHEMA statement, only
			// when the file does not exist yet.
			database = new OpenHelper(this.context).getWritableDatabase();
			long today = CalendarDate.toDateKey(System.currentTimeMillis());
			// ymd is the primary key of TBL_USESTATISTIC, so INSERT OR IGNORE adds a zero row only
			// on the day's first open. The UPDATE then adds one either way. For example, the first
			// open of a day leaves usecount 1, and a second open after closeDb makes it 2.
			database.execSQL("INSERT OR IGNORE INTO TBL_USESTATISTIC (ymd, usecount) VALUES (?, 0)", new Object[] { today });
			database.execSQL("UPDATE TBL_USESTATISTIC SET usecount = usecount + 1 WHERE ymd = ?", new Object[] { today });
		} catch (SQLiteException e) {
			Log.e("AppContext", "open database failed: " + e.getMessage());
			// A failure at any step clears the field, so getDatabase returns null and the next
			// init tries the whole open again.
			database = null;
			return false;
		}

		// A lock switched on without a code can never be opened: it is cleared and the user is
		// told to set the local password again.
		UserSession session = UserSession.getInstance();
		// Runs only after the database is open. UserSession.getInstance reads its preferences
		// through the context stored just above.
		if (session.isLocalPasswordEnabled() && (session.getLocalPassword() == null || session.getLocalPassword().length() == 0)) {
			session.setLocalPasswordEnabled(false);
			// Written at once, so the cleared lock is also off after a restart.
			session.save();
			if (notifier != null) {
				notifier.onCallback();
			}
		}
		return true;
	}

	/** Opens the database again with the context kept from attachContext or init(Context). */
	public boolean init() {
		// Uses the stored context, so it throws NullPointerException if neither attachContext nor
		// init(Context) has run.
		return init(context);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/** The open database, or null; never opens it. */
	public SQLiteDatabase peekDatabase() {
		return database;
	}

	/**
	 * After closing, the field is null, so the next init opens the file again and counts another
	 * use.
	 */
	public static synchronized void closeDb() {
		AppContext app = getInstance();
		if (app.database != null) {
			app.database.close();
			app.database = null;
		}
	}

	/**
	 * Drops the singleton too, so the context and notifier go with it, and a new init(Context) is
	 * needed.
	 */
	public static synchronized void release() {
		closeDb();
		instance = null;
	}

	/** The app's private files directory, or the named directory inside it. */
	public static String getStoragePath(String name) {
		// Only builds the path: a directory named by name is not created here. A null name returns
		// the files directory itself.
		File dir = getInstance().context.getFilesDir();
		return name == null ? dir.getPath() : new File(dir, name).getPath();
	}

	public static void saveAppVersion(String version) {
		// Has no WHERE clause, so it sets every row. The seeded TBL_USERINFO holds one row, id 1.
		// This throws NullPointerException if the database is not open.
		getInstance().getDatabase().execSQL("UPDATE TBL_USERINFO SET appversion = ?", new Object[] { version });
	}

	private static final class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			// Fixed at version 1, so onUpgrade is never reached and SCHEMA changes reach only
			// newly created files.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Statements run in SCHEMA order, so every CREATE TABLE comes before the INSERT rows
			// that fill it.
			for (String sql : SCHEMA) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

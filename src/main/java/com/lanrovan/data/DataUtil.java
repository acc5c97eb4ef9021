/*
 * Ties each data object to one table and an id, and provides shared static helpers: parameterised
 * queries on the app database, uuid-to-id lookups used when server XML is read, escaping for SQL
 * and XML text, and conversion between stored cents and display amounts. The id is 0 until a save
 * or a lookup sets it, and delete removes the row with that id from the main table.
 */
package com.lanrovan.data;

import android.database.Cursor;

import com.lanrovan.AppContext;

import java.util.Locale;

import org.w3c.dom.Node;

/**
 * Root of the data classes: a row of one table, known by its id, plus the static SQL, XML and
 * money helpers the records share. Money is stored as a long in cents, so every conversion below
 * uses the one factor MONEY_SCALE.
 */
public abstract class DataUtil {
	private static final double MONEY_SCALE = 100.0;

	/**
	 * Final and fixed at construction; the subclasses that keep no rows pass null.
	 */
	private final String tableName;
	private long id;

	protected DataUtil(String tableName) {
		this.tableName = tableName;
	}

	/** 0 or less means the row is not stored yet. */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTableName() {
		return tableName;
	}

	/** Always the table given to the constructor, even where getTableName is overridden. */
	public final String getMainTable() {
		return tableName;
	}

	public abstract void save();

	public void delete() {
		deleteById(getMainTable(), getId());
	}

	/** For a value placed inside '...' in SQL text; null gives "". */
	public static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil.
		return value == null ? "" : value.replace("'", "''");
	}

	/** For text placed inside an XML element; null (a NULL column) gives "". */
	public static String escapeXml(String value) {
		if (value == null)
			return "";
		// & is replaced first so that the entities added after it are not escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The text and CDATA children of a node joined, or null when it has none. */
	public static String getNodeText(Node node) {
		StringBuilder text = null;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Created only when text is found, so an element without text gives null rather
				// than an empty string.
				if (text == null)
					text = new StringBuilder();
				text.append(child.getNodeValue());
			}
		}
		return text == null ? null : text.toString();
	}

	private static Cursor query(String sql, Object... args) {
		// Every argument is bound as its String.valueOf text, because rawQuery takes only string
		// bindings.
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++)
			params[i] = String.valueOf(args[i]);
		return AppContext.getInstance().getDatabase().rawQuery(sql, params);
	}

	/** Id of the row just inserted into the table on this connection. */
	public static int getLastInsertId(String table) {
		// last_insert_rowid belongs to the connection, not to the table; the table here only
		// supplies a row to select from, so an empty table gives 0.
		Cursor cursor = query("select last_insert_rowid() from " + table + " limit 1");
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** True when the table holds a row with this id. */
	public static boolean existsInTable(String table, long id) {
		Cursor cursor = query("select id from " + table + " where id = ?", id);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** The enabled row marked default, else the first enabled one by orderno; 0 when there is none. */
	public static long defaultIdOf(String table) {
		// Disabled rows never count; isdefault desc puts the default first, and after that the
		// lowest orderno wins.
		Cursor cursor = query("select id from " + table + " where enable = 1 order by isdefault desc, orderno asc limit 1");
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public static long defaultOutgoSubTypeId() {
		return defaultIdOf("TBL_OUTGOSUBTYPEINFO");
	}

	/** Maps a server uuid to a local value of the row (usually its id); def when none matches. */
	public static long lookupId(String table, String field, String uuid, long def) {
		// An empty or null uuid returns def without running a query.
		if (uuid == null || uuid.length() == 0)
			return def;
		// field and table go into the SQL text as written, so they must be column and table names.
		Cursor cursor = query("select " + field + " from " + table + " where uuid = ?", uuid);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : def;
		} finally {
			cursor.close();
		}
	}

	/** A field of the row with this id (its uuid or name); "" when there is no such row. */
	public static String queryField(String table, String field, long id) {
		Cursor cursor = query("select " + field + " from " + table + " where id = ?", id);
		try {
			// A NULL column and a missing row both give "".
			String value = cursor.moveToFirst() ? cursor.getString(0) : null;
			return value == null ? "" : value;
		} finally {
			cursor.close();
		}
	}

	public static void deleteById(String table, long id) {
		AppContext.getInstance().getDatabase().execSQL("DELETE FROM " + table + " WHERE id = ?", new Object[] { id });
	}

	/** Display amount to stored cents, rounded: 12.34 gives 1234. */
	public static long toLongMoney(double money) {
		// Rounding absorbs the error of binary fractions, so 19.99 gives 1999 and not 1998.
		return Math.round(money * MONEY_SCALE);
	}

	/** Stored cents to the display amount. */
	public static double toDouble(long money) {
		// 1234 gives 12.34.
		return money / MONEY_SCALE;
	}

	/** Exactly digits decimals, '.' as separator and no grouping, as the XML parsers read it back. */
	public static String format(double value, int digits) {
		// Locale.US keeps '.' whatever the device locale, so format(12.5, 2) gives "12.50".
		return String.format(Locale.US, "%." + digits + "f", value);
	}

	public static String formatMoney(long money) {
		return format(toDouble(money), 2);
	}
}

/*
 * Fills a named base-data record from one-letter XML tags and writes it to its own table. A record
 * already in the database is updated by id, and a new one is inserted and takes the id SQLite
 * assigns. Pinyin is derived from the name on every save, so it always follows the current name.
 */
package com.lanrovan.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.util.PinyinConverter;

import java.util.Arrays;

/**
 * A named base-data row the server sends (types, accounts, projects, members), stored with its
 * pinyin for sorting.
 */
public abstract class BaseDataRecord extends NamedRecord {
	protected BaseDataRecord(String tableName) {
		super(tableName);
	}

	@Override
	protected void setFieldValue(String tag, String value) {
		// Tags are matched without regard to case, and unknown tags are ignored. A value that is
		// not a number for w, u or v throws NumberFormatException.
		if (tag == null || value == null)
			return;
		if (tag.equalsIgnoreCase("r"))
			setUuid(value);
		else if (tag.equalsIgnoreCase("s"))
			setName(value);
		else if (tag.equalsIgnoreCase("w"))
			setOrderNo(Long.parseLong(value));
		else if (tag.equalsIgnoreCase("u"))
			setEnabled(Integer.parseInt(value) > 0);
		else if (tag.equalsIgnoreCase("v"))
			setDefault(Integer.parseInt(value) > 0);
	}

	/** An empty name is only logged and nothing is written. */
	@Override
	public void save() {
		if (getName() == null || getName().length() <= 0) {
			Log.e("WAC_" + getTableName(), "Invalide name when save data");
			return;
		}
		SQLiteDatabase db = AppContext.getInstance().getDatabase();
		boolean exists = existsInDb();
		// The order follows the UPDATE placeholders, with id last. The INSERT takes only the first
		// seven values, so SQLite assigns the id itself.
		Object[] values = { getUuid(), getName(), PinyinConverter.toPinyin(getName()), isEnabled() ? 1 : 0, isDefault() ? 1 : 0, getOrderNo(), isUpdated() ? 1 : 0, getId() };
		if (exists) {
			db.execSQL("UPDATE " + getTableName() + " SET uuid = ?, name = ?, pinyin = ?, enable = ?, isdefault = ?, orderno = ?, updatestatus = ? WHERE id = ?", values);
		} else {
			db.execSQL("INSERT INTO " + getTableName() + " (uuid, name, pinyin, enable, isdefault, orderno, updatestatus) VALUES (?, ?, ?, ?, ?, ?, ?)",
					Arrays.copyOf(values, 7));
			// The new id is stored on the record, so it carries the id the database gave the row.
			setId(getLastInsertId(getTableName()));
		}
	}
}

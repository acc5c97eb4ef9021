/*
 * Adds the name, order, enabled and default fields shared by list items, a check for duplicate
 * names, and a delete that only disables the item and saves it.
 */
package com.lanrovan.data;

import android.database.Cursor;

import com.lanrovan.AppContext;

/**
 * A named list item (types, accounts, targets, ...): columns name, orderno, enable and isdefault,
 * XML tags s, w, u and v.
 */
public abstract class NamedRecord extends BaseEntity {
	private String name = "";
	private long orderNo;
	/**
	 * New items start enabled; only enabled rows count as taken names or as defaults.
	 */
	private boolean enabled = true;
	private boolean isDefault;

	protected NamedRecord(String tableName) {
		super(tableName);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(long orderNo) {
		this.orderNo = orderNo;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/** True when another enabled row of the table has this name, ignoring case. */
	public boolean isNameTaken(String name) {
		// id <> ? leaves the item itself out, so renaming it to its own name in a different case
		// is allowed; an unsaved item has id 0 and is compared with every enabled row.
		Cursor cursor = AppContext.getInstance().getDatabase().rawQuery("select id from " + getTableName() + " where LOWER(name) = LOWER(?) and id <> ? and enable = 1",
				new String[] { name, String.valueOf(getId()) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Rows point at list items by id, so an item is only disabled; the flag says whether the
	 * change is already on the server (false: upload it).
	 */
	public void delete(boolean synced) {
		// A disabled item drops out of name checks and default lookups, but its row stays for the
		// records that point at it.
		setEnabled(false);
		setSynced(synced);
		save();
	}
}

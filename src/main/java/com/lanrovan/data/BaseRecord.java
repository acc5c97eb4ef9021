/*
 * Holds the money, account, project, trade target, delete flag and member shares shared by the
 * money records, and saves them. saveRecord is the save path: inside one transaction it inserts or
 * updates the main row with the SQL the subclass builds, learns the new id, replaces all member
 * rows with the current list and then raises the trade target's use count. delete either marks a
 * record the server knows as deleted, through save, or removes the record and its dependents
 * outright. Member rows are found through getMemberTableName and getParentIdColumn, which
 * subclasses override to name their member table.
 */
package com.lanrovan.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrovan.AppContext;

import java.util.ArrayList;

/**
 * A money record (outgo, income, schedule, ...) with account, project, trade target and the
 * shares of the members, which are kept in a member table beside the main one.
 */
public abstract class BaseRecord extends BaseEntity {
	/**
	 * Cents, as in DataUtil; read from <ab> through toLongMoney.
	 */
	private long money;
	private long accountId;
	private long projectId;
	/**
	 * 0 means no target; onSaveComplete counts a use only when this is positive.
	 */
	private long targetId;
	private boolean deleted;
	/**
	 * Final and handed out by getMembers, so callers edit this list in place; saveRecord writes
	 * exactly what it holds.
	 */
	private final ArrayList<ReminderItem> members = new ArrayList<ReminderItem>();

	protected BaseRecord(String tableName) {
		this(tableName, false);
	}

	/** A new record takes the most used account and the default project; a loaded one 1 and 1. */
	protected BaseRecord(String tableName, boolean isNew) {
		super(tableName);
		// With isNew set, both lookups query the database, so a new record needs an open database.
		this.accountId = isNew ? AccountInfo.queryMostUsedAccountId(tableName) : 1;
		this.projectId = isNew ? defaultIdOf("TBL_PROJECTINFO") : 1;
	}

	/** Stored cents. */
	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	/** 0 means no trade target. */
	public long getTargetId() {
		return targetId;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public ArrayList<ReminderItem> getMembers() {
		return members;
	}

	/** The member table and its column naming the record. */
	public String getMemberTableName() {
		return getTableName();
	}

	public String getParentIdColumn() {
		return null;
	}

	protected String buildInsertSql() {
		return null;
	}

	protected String buildUpdateSql() {
		return null;
	}

	/** Generated rows of a schedule; none by default. */
	protected void deleteGeneratedRecords() {
	}

	/** A stored schedule has had its rows generated, since every save generates them. */
	public boolean isGenerated() {
		return existsInDb();
	}

	/**
	 * The shares must add up to the money. A single member carries the whole amount, so it
	 * follows the money when that is changed after the member was added.
	 */
	protected boolean isMemberShareValid() {
		// The share is rewritten before the sum is taken, so with one member the check always
		// passes.
		if (members.size() == 1)
			members.get(0).setValue(money);
		// Example: money 1234 with shares 1000 and 200 sums to 1200 and fails; a single share of
		// 500 is first set to 1234 and passes.
		long sum = 0;
		for (ReminderItem member : members)
			sum += member.getValue();
		// A record with no members is valid whatever its money.
		return members.isEmpty() || sum == money;
	}

	@Override
	protected void setFieldValue(String tag, String value) {
		// Null values come from empty elements and leave the field as it is.
		if (tag == null || value == null)
			return;
		// ab is a decimal amount, so 12.34 is stored as 1234; af, ag and ah are uuids mapped to
		// local ids, where an unknown account or project falls back to 1 and an unknown target to
		// 0; al is a number, and any value above 0 marks the record deleted.
		if (tag.equalsIgnoreCase("r"))
			setUuid(value);
		else if (tag.equalsIgnoreCase("ab"))
			this.money = toLongMoney(Double.parseDouble(value));
		else if (tag.equalsIgnoreCase("af"))
			this.accountId = lookupId("TBL_ACCOUNTINFO", "id", value, 1);
		else if (tag.equalsIgnoreCase("ag"))
			this.projectId = lookupId("TBL_PROJECTINFO", "id", value, 1);
		else if (tag.equalsIgnoreCase("ah"))
			this.targetId = lookupId("TBL_TRADETARGET", "id", value, 0);
		else if (tag.equalsIgnoreCase("al"))
			this.deleted = Long.parseLong(value) > 0;
	}

	protected void loadFromCursor(Cursor cursor) {
		// Columns are read by name, so their order in the cursor does not matter, but a missing
		// column throws.
		setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
		this.money = cursor.getLong(cursor.getColumnIndexOrThrow("money"));
		this.accountId = cursor.getLong(cursor.getColumnIndexOrThrow("accountid"));
		this.projectId = cursor.getLong(cursor.getColumnIndexOrThrow("projectid"));
		this.targetId = cursor.getLong(cursor.getColumnIndexOrThrow("targetid"));
		this.deleted = cursor.getLong(cursor.getColumnIndexOrThrow("isdelete")) > 0;
		// An updatestatus above 0 means the row is already on the server.
		setUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("updatestatus")) > 0);
	}

	private void deleteMembers() {
		// Deletes every share of this record; getId must already hold the stored id.
		AppContext.getInstance().getDatabase().execSQL("DELETE FROM " + getMemberTableName() + " WHERE " + getParentIdColumn() + " = ?", new Object[] { getId() });
	}

	/** Writes the row and its member shares in one transaction. */
	protected void saveRecord() {
		SQLiteDatabase db = AppContext.getInstance().getDatabase();
		try {
			db.beginTransaction();
			// Also takes over the id of a row found by uuid, so a downloaded record that is
			// already stored gets updated.
			boolean exists = existsInDb();
			db.execSQL(exists ? buildUpdateSql() : buildInsertSql());
			// After an insert the id is read back, by uuid or, without one, as the last inserted
			// rowid; the members are written under that id.
			if (!exists)
				setId(queryIdByUuid(getMainTable()));
			// Shares are replaced, not merged: the old rows go and each current member is inserted
			// again, so removed members disappear.
			deleteMembers();
			for (ReminderItem member : members)
				member.save(getId());
			onSaveComplete();
			// Reached only when nothing threw; otherwise endTransaction rolls back the row, the
			// shares and the use count together.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** After a save: one more use of the trade target. */
	protected void onSaveComplete() {
		if (targetId > 0)
			AppContext.getInstance().getDatabase().execSQL("UPDATE TBL_TRADETARGET SET refcount = refcount+1 WHERE id = ?", new Object[] { targetId });
	}

	/**
	 * A record the server has is marked deleted and queued for upload; one it never had is
	 * removed with its members and generated rows.
	 */
	@Override
	public void delete() {
		// A record that was never stored has nothing to delete.
		if (getId() <= 0)
			return;
		// A uuid means the server has the record, so it is kept and marked deleted, and
		// setModified(false) sets updatestatus to 0, which queues the change for upload.
		if (getUuid().length() > 0) {
			this.deleted = true;
			setModified(false);
			save();
		} else {
			// Members go first, while getId still names the record.
			deleteMembers();
			deleteGeneratedRecords();
			super.delete();
		}
	}
}

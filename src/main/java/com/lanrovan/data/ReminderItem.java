/*
 * Holds one member's share of a record and moves it between the member table, XML and the owner's
 * member list. The owner supplies the table and parent column for every query, so the same code
 * serves each kind of record. BaseRecord.saveRecord writes the shares through save after deleting
 * the old rows, loadMembers reads them back, and appendMembersXml exports them with the member's
 * uuid in place of its local id.
 */
package com.lanrovan.data;

import android.database.Cursor;

import com.lanrovan.AppContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One member's share of a money record: the key is the member id (TBL_MEMBERINFO), the value the
 * share in stored cents. The rows live in the owner's member table; in XML each is
 * <an><ao>member uuid</ao><ab>share</ab></an>.
 */
public class ReminderItem {
	/**
	 * Used only for the member table and parent column names; the record id is passed in
	 * separately.
	 */
	private final BaseRecord owner;
	private long memberId;
	private long shareMoney;

	public ReminderItem(BaseRecord owner) {
		this.owner = owner;
	}

	public long getKey() {
		return memberId;
	}

	public void setKey(long memberId) {
		this.memberId = memberId;
	}

	public long getValue() {
		return shareMoney;
	}

	public void setValue(long shareMoney) {
		this.shareMoney = shareMoney;
	}

	/** Inserts this share as a row of the owner's member table. */
	void save(long parentId) {
		// A plain insert under the given parent id; calling it twice for one share stores the
		// share twice.
		AppContext.getInstance().getDatabase().execSQL("INSERT INTO " + owner.getMemberTableName() + " (" + owner.getParentIdColumn() + ", memberid, sharemoney) VALUES (?, ?, ?)",
				new Object[] { parentId, memberId, shareMoney });
	}

	private static Cursor queryMembers(BaseRecord owner, long recordId) {
		return AppContext.getInstance().getDatabase().rawQuery("select memberid, sharemoney from " + owner.getMemberTableName() + " where " + owner.getParentIdColumn() + " = ?",
				new String[] { String.valueOf(recordId) });
	}

	/** One <an> per member row of the record; owner only names the table and column. */
	public static void appendMembersXml(BaseRecord owner, long recordId, StringBuffer buf) {
		Cursor cursor = queryMembers(owner, recordId);
		try {
			while (cursor.moveToNext()) {
				buf.append("<an><ao>");
				// Maps the local member id to its uuid; a member row that no longer exists gives
				// an empty <ao>.
				buf.append(DataUtil.queryField("TBL_MEMBERINFO", "uuid", cursor.getLong(0)));
				buf.append("</ao><ab>");
				buf.append(DataUtil.format(DataUtil.toDouble(cursor.getLong(1)), 2));
				buf.append("</ab></an>");
			}
		} finally {
			cursor.close();
		}
	}

	/** An unknown member uuid falls back to member 1. */
	public static ReminderItem fromXml(Element an, BaseRecord owner) {
		return read(an, new ReminderItem(owner));
	}

	static <T extends ReminderItem> T read(Element an, T item) {
		// Member 1 unless <ao> names a known member; a missing <ab> leaves the share at 0.
		item.setKey(1);
		for (Node child = an.getFirstChild(); child != null; child = child.getNextSibling()) {
			String text = DataUtil.getNodeText(child);
			// Text and comment nodes are skipped, and so are elements without text.
			if (child.getNodeType() != Node.ELEMENT_NODE || text == null)
				continue;
			// ao maps a uuid to a local member id, falling back to 1; ab is a decimal amount, so
			// 12.34 is stored as 1234, and text that is not a number throws.
			if (child.getNodeName().equalsIgnoreCase("ao"))
				item.setKey(DataUtil.lookupId("TBL_MEMBERINFO", "id", text, 1));
			else if (child.getNodeName().equalsIgnoreCase("ab"))
				item.setValue(DataUtil.toLongMoney(Double.parseDouble(text)));
		}
		return item;
	}

	/** Adds the stored member rows of owner (by its id) to its member list. */
	public static void loadMembers(BaseRecord owner) {
		Cursor cursor = queryMembers(owner, owner.getId());
		try {
			// Appends without clearing the list, so calling it twice lists every share twice.
			while (cursor.moveToNext()) {
				ReminderItem item = new ReminderItem(owner);
				item.memberId = cursor.getLong(0);
				item.shareMoney = cursor.getLong(1);
				owner.getMembers().add(item);
			}
		} finally {
			cursor.close();
		}
	}
}

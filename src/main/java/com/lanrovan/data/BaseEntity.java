/*
 * Gives every synced row a uuid and one update-status flag, and turns XML from the server into
 * entities. parseXml walks the direct child elements and hands each tag and its text to
 * applyXmlField, which by default passes through setField and parseField down to setFieldValue, so
 * a subclass can hook in at any of those steps. parse picks the entity class by the tag of the
 * first element child. existsInDb links an object to its stored row: when it finds the row by uuid
 * it sets the id, so a later save updates that row instead of inserting a new one.
 */
package com.lanrovan.data;

import android.database.Cursor;

import com.lanrovan.AppContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A row the server knows by its uuid. The update-status flag is the updatestatus column: 1 once
 * the row came from or went to the server, 0 while it waits for upload (the value the exports
 * select). Each of its names below is that one flag.
 */
public abstract class BaseEntity extends DataUtil {
	/**
	 * Kept non-null by setUuid, so the length checks below never meet null.
	 */
	private String uuid = "";
	private boolean updated;

	protected BaseEntity(String tableName) {
		super(tableName);
	}

	/** Never null: a local row has "" until the server hands out its uuid. */
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = (uuid != null) ? uuid : "";
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isUpdated() {
		return updated;
	}

	/**
	 * Every alias below reads or writes the single updated field, so changing it through one name
	 * changes what all the others report.
	 */
	public void setSynced(boolean synced) { setUpdated(synced); }
	public void setUploaded(boolean uploaded) { setUpdated(uploaded); }
	public boolean isUploaded() { return updated; }
	public void setModified(boolean modified) { setUpdated(modified); }
	public boolean isModified() { return updated; }
	public void setUpdateStatus(boolean status) { setUpdated(status); }
	public boolean getUpdateStatus() { return updated; }
	/** True for a row as the server sent it; a local change clears it. */
	public boolean hasServerId() { return updated; }

	/**
	 * True when the row is stored: a positive id, or a row with this uuid, whose id is then taken
	 * over so that a save updates it.
	 */
	protected boolean existsInDb() {
		if (getId() > 0)
			return true;
		// Without a uuid there is nothing to match on, and queryIdByUuid would fall back to the
		// last inserted id, so an unsaved row must stop here.
		if (uuid.length() == 0)
			return false;
		long id = queryIdByUuid(getMainTable());
		// Only a match changes the id; on 0 the object stays unsaved.
		if (id > 0)
			setId(id);
		return id > 0;
	}

	public boolean isSaved() {
		return existsInDb();
	}

	/** Id of this row read back by its uuid; a row without uuid is the one just inserted. */
	protected long queryIdByUuid(String table) {
		// Saves use this fallback right after inserting a row without a uuid; it returns the rowid
		// of the latest insert on the connection, not a row matched by uuid.
		if (uuid.length() == 0)
			return getLastInsertId(table);
		Cursor cursor = AppContext.getInstance().getDatabase().rawQuery("select id from " + table + " where uuid = ?", new String[] { uuid });
		try {
			// No match gives 0, which callers read as not stored.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * One XML child <tag>value</tag>; value is null for an element without text. The subclasses
	 * override this step under one of four names, so each name passes on to the next.
	 */
	protected void applyXmlField(String tag, String value) { setField(tag, value); }
	protected void setField(String tag, String value) { parseField(tag, value); }
	protected void parseField(String tag, String value) { setFieldValue(tag, value); }
	protected void setFieldValue(String tag, String value) { }

	/** Writes this object as its XML element. */
	public void appendXml(StringBuffer buf) {
	}

	/**
	 * Fills target from the direct child elements of element (nested lists such as <am> are left
	 * to the callers). With resolveId the local id is looked up by the uuid at once, so that a
	 * caller can tell rows it already has.
	 */
	public static BaseEntity parseXml(Element element, BaseEntity target, boolean resolveId) {
		// Text, comment and whitespace nodes between elements are skipped; getNodeText gives null
		// for an empty element, the setFieldValue overrides ignore null, and so the field keeps
		// its default.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE)
				target.applyXmlField(child.getNodeName(), getNodeText(child));
		}
		// Runs after all fields are read, so the uuid from <r> is already set.
		if (resolveId)
			target.existsInDb();
		return target;
	}

	/** The entity carried inside a node, by the tag of its first element child; null if none. */
	public static BaseEntity parse(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element) child;
			String tag = element.getNodeName();
			// Tags are compared ignoring case, so <A> and <a> pick the same class; every branch
			// passes resolveId false, so the returned entity keeps id 0 until it is saved.
			if (tag.equalsIgnoreCase("a"))
				return AccountInfo.fromXml(element, false);
			if (tag.equalsIgnoreCase("b"))
				return TransactionParser.fromXml(element, false);
			if (tag.equalsIgnoreCase("c"))
				return IncomeMainType.fromXml(element, false);
			if (tag.equalsIgnoreCase("d"))
				return OutgoMainType.fromXml(element, false);
			if (tag.equalsIgnoreCase("e"))
				return OutgoSubType.fromXml(element, false);
			if (tag.equalsIgnoreCase("f"))
				return ProjectParser.fromXml(element, false);
			if (tag.equalsIgnoreCase("g"))
				return TradeTarget.fromXml(element, false);
			// Only the first element child decides: an unknown tag gives null, and later siblings
			// are never looked at.
			return null;
		}
		return null;
	}

	public static String replaceText(String from, String to, String text) {
		// A literal replace of every occurrence; null text stays null.
		return (text == null) ? null : text.replace(from, to);
	}
}

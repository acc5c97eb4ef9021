/*
 * Reads a news item's title, text and order from XML and inserts it as an unread row.
 */
package com.lanrovan.data;

import com.lanrovan.AppContext;

import org.w3c.dom.Element;

/**
 * One news item of the news download (<k>: s title, aq text, w order), kept in TBL_NEWS where
 * SettingNews lists the unread ones.
 */
public final class KeywordParser extends BaseEntity {
	private String title = "";
	private String text = "";
	/**
	 * Read from <w>; Long.parseLong throws on text that is not a number.
	 */
	private long orderNo;

	private KeywordParser() {
		super("TBL_NEWS");
	}

	public static KeywordParser fromXml(Element element) {
		return (KeywordParser) parseXml(element, new KeywordParser(), false);
	}

	@Override
	protected void setFieldValue(String tag, String value) {
		if (tag == null || value == null)
			return;
		if (tag.equalsIgnoreCase("s"))
			this.title = value;
		else if (tag.equalsIgnoreCase("aq"))
			this.text = value;
		else if (tag.equalsIgnoreCase("w"))
			this.orderNo = Long.parseLong(value);
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	@Override
	public void save() {
		// Every call inserts a new row with isread 0; no existing item is matched, and the uuid is
		// not stored.
		AppContext.getInstance().getDatabase().execSQL("INSERT INTO TBL_NEWS (title, comments, isread, orderno) VALUES (?, ?, 0, ?)",
				new Object[] { title, text, orderNo });
		// The id comes from the last insert, because the row has no uuid to look up.
		setId(getLastInsertId("TBL_NEWS"));
	}
}

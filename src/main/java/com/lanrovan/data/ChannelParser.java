/*
 * Reads a link's uuid and end date from XML and stores it, updating the row that has the same uuid
 * or inserting a new one.
 */
package com.lanrovan.data;

import com.lanrovan.AppContext;

import org.w3c.dom.Element;

/**
 * A link of the preference download (<bc>: r uuid, aj end date in seconds), kept in
 * TBL_FRIENDLYLINK until SoftIntroduce drops it after its end date.
 */
public final class ChannelParser extends BaseEntity {
	/**
	 * Seconds, as sent in <aj>; stays 0 when the tag is missing.
	 */
	private long endDate;

	private ChannelParser() {
		super("TBL_FRIENDLYLINK");
	}

	public static ChannelParser fromXml(Element element) {
		return (ChannelParser) parseXml(element, new ChannelParser(), false);
	}

	@Override
	protected void setFieldValue(String tag, String value) {
		if (tag == null || value == null)
			return;
		if (tag.equalsIgnoreCase("r"))
			setUuid(value);
		else if (tag.equalsIgnoreCase("aj"))
			this.endDate = Long.parseLong(value);
	}

	@Override
	public void save() {
		// existsInDb sets the id of the row with this uuid, and the update then targets that id.
		if (existsInDb()) {
			AppContext.getInstance().getDatabase().execSQL("UPDATE TBL_FRIENDLYLINK SET enddate = ? WHERE id = ?", new Object[] { endDate, getId() });
		} else {
			AppContext.getInstance().getDatabase().execSQL("INSERT INTO TBL_FRIENDLYLINK (uuid, enddate) VALUES (?, ?)", new Object[] { getUuid(), endDate });
			// The id is read back by uuid, or as the last inserted rowid when the uuid is empty.
			setId(queryIdByUuid("TBL_FRIENDLYLINK"));
		}
	}
}

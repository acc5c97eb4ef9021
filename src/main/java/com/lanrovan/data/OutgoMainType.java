/*
 * Main outgo category record in TBL_OUTGOMAINTYPEINFO. findById loads one row into a new instance.
 * fromXml builds one from XML through parseXml and applyXmlField, and appendXml writes it back as
 * a d element.
 */
package com.lanrovan.data;

import android.database.Cursor;

import com.lanrovan.AppContext;

import org.w3c.dom.Element;

public final class OutgoMainType extends BaseDataRecord {
    public OutgoMainType() {
        super("TBL_OUTGOMAINTYPEINFO");
    }

    public static OutgoMainType findById(long id) {
    	String sql = "select * from TBL_OUTGOMAINTYPEINFO where id = " + id;
    	Cursor cursor = null;
		try {
			cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
			if (cursor == null) {
				return null;
			}
			// With zero rows the code falls through to null once the cursor is closed.
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				final OutgoMainType type = new OutgoMainType();
				type.setId(id);
				type.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				type.setEnabled(cursor.getLong(cursor.getColumnIndexOrThrow("enable")) > 0L);
				type.setDefault(cursor.getLong(cursor.getColumnIndexOrThrow("isdefault")) > 0L);
				type.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
				type.setOrderNo(cursor.getLong(cursor.getColumnIndexOrThrow("orderno")));
				// For each of the three flag columns, any non-zero stored value reads as true.
				type.setUpdateStatus(cursor.getLong(cursor.getColumnIndexOrThrow("updatestatus")) > 0L);
				return type;
			}
		} catch (Exception e) {
			// a failed query yields null
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
    }

    public static OutgoMainType fromXml(Element elem, boolean newUuid) {
        if (elem == null) {
            return null;
        }
        return (OutgoMainType) BaseEntity.parseXml(elem, new OutgoMainType(), newUuid);
    }

    @Override
    protected final void applyXmlField(String tagName, String tagVal) {
        // Null inputs and unknown tags are ignored; non-numeric w, u or v values throw
        // NumberFormatException.
        if (tagName == null || tagVal == null)
            return;

        if (tagName.equalsIgnoreCase("r"))
            setUuid(tagVal);
        else if (tagName.equalsIgnoreCase("s"))
            setName(tagVal);
        else if (tagName.equalsIgnoreCase("w"))
            setOrderNo(Long.parseLong(tagVal));
        else if (tagName.equalsIgnoreCase("u"))
            setEnabled(Integer.parseInt(tagVal) > 0);
        else if (tagName.equalsIgnoreCase("v"))
            setDefault(Integer.parseInt(tagVal) > 0);
    }

    @Override
    public final void appendXml(StringBuffer buf) {
        // buf must not be null here. The default flag read from v is not written back.
        buf.append("<d><r>");
        buf.append(getUuid());
        buf.append("</r><s>");
        buf.append(escapeXml(getName()));
        buf.append("</s><w>");
        buf.append(getOrderNo());
        buf.append("</w><u>");
        buf.append(isEnabled() ? 1 : 0);
        buf.append("</u></d>");
    }
}

/*
 * News category record in TBL_NEWSTYPE. fromXml builds one through parseXml, which passes each tag
 * to applyXmlField, and save inserts or updates its row. appendEnabledUuids writes the uuid of
 * every enabled row into an XML buffer as wac-uuid elements.
 */
package com.lanrovan.data;

import android.database.Cursor;

import com.lanrovan.AppContext;

import org.w3c.dom.Element;

public final class NewsType extends BaseEntity {
    private String name = "";
    private long orderNo = 0L;
    private long mandatory = 0L;
    /**
     * No XML tag sets this, so parsed records are saved as enabled.
     */
    private boolean enabled = true;

    public NewsType() {
        super("TBL_NEWSTYPE");
    }

    public static NewsType fromXml(Element elem) {
        if (elem == null) {
            return null;
        }
        return (NewsType) BaseEntity.parseXml(elem, new NewsType(), false);
    }

    public static void appendEnabledUuids(StringBuffer buf) {
        // Any non-zero enable value counts as enabled.
        String sql = String.format("select * from %s where %s != 0", "TBL_NEWSTYPE", "enable");

        Cursor cursor = null;
        try {
            cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
            if (cursor == null) {
                return;
            }
            // An empty result appends nothing to the buffer.
            if (!cursor.moveToFirst())
                return;
            do {
                String val = cursor
                        .getString(cursor.getColumnIndexOrThrow("uuid"));
                // Rows with a null uuid are left out.
                if (val != null) {
                    buf.append("<wac-uuid>");
                    buf.append(val);
                    buf.append("</wac-uuid>");
                }
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    protected final void applyXmlField(String tagName, String tagVal) {
        // Null inputs and unknown tags are ignored; a w or at value that is not a number throws
        // NumberFormatException.
        if (tagName == null || tagVal == null)
            return;

        if (tagName.equalsIgnoreCase("r"))
            setUuid(tagVal);
        else if (tagName.equalsIgnoreCase("s"))
            this.name = tagVal;
        else if (tagName.equalsIgnoreCase("w"))
            this.orderNo = Long.parseLong(tagVal);
        else if (tagName.equalsIgnoreCase("at"))
            this.mandatory = Long.parseLong(tagVal);
    }

    @Override
    public final void save() {
        if (isSaved()) {
            // Both branches write the same five columns from the fields as they are, with no check
            // on the name or order number first.
            String sql = String
                    .format("UPDATE %s SET name = '%s', mandatory = %d, uuid = '%s', orderno = %d, enable = %d WHERE id = %d",
                            new Object[] { getTableName(), escapeSql(this.name),
                                    Long.valueOf(this.mandatory), escapeSql(getUuid()),
                                    Long.valueOf(this.orderNo),
                                    Integer.valueOf(this.enabled ? 1 : 0),
                                    Long.valueOf(getId()) });
            AppContext.getInstance().getDatabase().execSQL(sql);
        } else {
            String sql = String
                    .format("INSERT INTO %s (name, mandatory, uuid, orderno, enable) VALUES ('%s', %d, '%s', %d, %d)",
                            new Object[] { getTableName(), escapeSql(this.name),
                                    Long.valueOf(this.mandatory), escapeSql(getUuid()),
                                    Long.valueOf(this.orderNo),
                                    Integer.valueOf(this.enabled ? 1 : 0) });
            AppContext.getInstance().getDatabase().execSQL(sql);

            // The generated id is stored on the object after the insert.
            long id = getLastInsertId(getTableName());
            setId(id);
        }
    }
}

/*
 * Maps expense records between the TBL_OUTGOINFO table, an XML exchange format built from short
 * tags, and in-memory objects. writeMonthXml reads one month's qualifying rows with a joined query
 * and appends each as an <o> element. fromXml and loadById build instances from XML or from a row,
 * and both also attach member items through ReminderItem. save checks that the referenced subtype,
 * account and project rows exist before the base class runs the insert or update SQL built here.
 * It then raises reference counts on the subtype and on any trade target.
 */
package com.lanrovan.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.UserSession;
import com.lanrovan.util.CalendarDate;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Outgo extends BaseRecord {

    private long subTypeId;
    /**
     * Stored in seconds: the constructor divides milliseconds by 1000, and the SQL builders
     * multiply by 1000 before deriving the ymd day key.
     */
    private long outgoDate;
    private long reimburse = 0;
    private String comment;
    private long scheduleId;
    private double lng;
    private double lat;
    private long paybackId;
    private boolean haveInvoice;
    private long sourceId;
    /**
     * Holds the raw <cc> value when it matches no local travel plan, so the link survives even
     * though sourceId stays 0.
     */
    private String sourceUuid = "";

    public Outgo() {
        this(true);
    }

    /**
     * With add set, the record gets the default subtype and the current time. Otherwise subtype
     * 10001 is only a placeholder that loadFromCursor or parseField overwrites; the same 10001 is
     * the fallback used when an <ac> uuid is not found.
     */
    private Outgo(boolean add) {
        super("TBL_OUTGOINFO", add);
        if (add) {
            subTypeId = defaultOutgoSubTypeId();
            outgoDate = new Date().getTime() / 1000;
        } else {
            subTypeId = 10001L;
        }
        comment = "";
        scheduleId = 0;
    }

    /**
     * Appends one <o> element per qualifying expense in the given month to buf and returns how
     * many were appended, or 0 when the query yields no rows. The cursor is closed on every path,
     * including exceptions from the loop.
     */
    public static int writeMonthXml(long year, long month, StringBuffer buf) {
        int count = 0;
        // The ymd bounds select one month of day keys. For month 7 they are year*10000+700
        // inclusive and year*10000+799 exclusive, which covers days 01 to 31. The inner joins drop
        // rows whose subtype, project or account id has no match. Rows with a payback id, a
        // schedule id, a nonzero updatestatus or an empty uuid are excluded.
        String sql = "select TBL_OUTGOINFO.id as id, TBL_OUTGOINFO.uuid as uuid, TBL_OUTGOINFO.money as money, TBL_OUTGOSUBTYPEINFO.uuid as stuuid, "
                + "TBL_OUTGOINFO.outgodate as dt, TBL_ACCOUNTINFO.uuid as accuuid, TBL_PROJECTINFO.uuid as prjuuid, TBL_OUTGOINFO.targetid as tgtid, "
                + "TBL_OUTGOINFO.reimburse as reimburse, TBL_OUTGOINFO.comment as comment, TBL_OUTGOINFO.lng as lng, "
                + "TBL_OUTGOINFO.lat as lat, TBL_OUTGOINFO.isdelete as isdelete, TBL_OUTGOINFO.haveinvoice as haveinvoice, "
                + "TBL_OUTGOINFO.sourceid as sourceid from TBL_OUTGOINFO, TBL_OUTGOSUBTYPEINFO, TBL_PROJECTINFO, TBL_ACCOUNTINFO "
                + "where TBL_OUTGOINFO.uuid IS NOT NULL AND TBL_OUTGOINFO.uuid <> ''  AND TBL_OUTGOINFO.paybackid=0 AND "
                + "TBL_OUTGOINFO.ymd >= "
                + (year * 10000 + month * 100)
                + " AND TBL_OUTGOINFO.ymd < "
                + (year * 10000 + month * 100 + 99)
                + " AND TBL_OUTGOINFO.updatestatus = 0 AND TBL_OUTGOINFO.scheduleoutgoid = 0 "
                + " AND TBL_OUTGOSUBTYPEINFO.id = TBL_OUTGOINFO.subtypeid AND TBL_PROJECTINFO.id = TBL_OUTGOINFO.projectid AND TBL_ACCOUNTINFO.id = "
                + "TBL_OUTGOINFO.accountid GROUP BY TBL_OUTGOINFO.id";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = AppContext.getDbHelper().getDatabase();
            cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                return 0;
            }
            if (!cursor.moveToFirst()) {
                return 0;
            }
            count = cursor.getCount();
            // The month version is read once and written unchanged into every record's <ar>.
            long monthVersion = count > 0 ? UserSession.getMonthTotal(year, month, false) : 0;
            // One shared owner object is passed to appendMembersXml for every row; the row's own
            // id is passed separately, so this object is never filled from the cursor.
            final Outgo memberOwner = new Outgo(false);
            for (int i = 0; i < count; i++) {
                buf.append("<o>").append("<r>");
                // uuid
                buf.append(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
                buf.append("</r>").append("<ab>");
                // money
                buf.append(format(toDouble(cursor.getLong(cursor.getColumnIndexOrThrow("money"))), 2));
                buf.append("</ab>").append("<ac>");
                // subuuid
                buf.append(cursor.getString(cursor.getColumnIndexOrThrow("stuuid")));
                buf.append("</ac>").append("<ap>");
                // time
                buf.append(cursor.getLong(cursor.getColumnIndexOrThrow("dt")));
                buf.append("</ap>").append("<af>");
                // accuuid
                buf.append(cursor.getString(cursor.getColumnIndexOrThrow("accuuid")));
                buf.append("</af>").append("<ag>");
                // prjuuid
                buf.append(cursor.getString(cursor.getColumnIndexOrThrow("prjuuid")));
                buf.append("</ag>").append("<ah>");
                // targetuuid
                long targetId = cursor.getLong(cursor.getColumnIndexOrThrow("tgtid"));
                // A target id of 0 or less leaves <ah> empty rather than omitted, so the tag is
                // always present.
                if (targetId > 0) {
                    buf.append(DataUtil.queryField("TBL_TRADETARGET", "uuid", (int) targetId));
                }
                buf.append("</ah>");

                // lng、lat
                double lng = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
                double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
                // The coordinate tags are written only when both values are nonzero; a point with
                // either coordinate exactly 0 is treated as no location.
                if (lat != 0 && lng != 0) {
                    buf.append("<bv>");
                    buf.append(lng);
                    buf.append("</bv>");
                    buf.append("<bw>");
                    buf.append(lat);
                    buf.append("</bw>");
                }

                buf.append("<ak>");
                // reimburse
                buf.append(cursor.getInt(cursor.getColumnIndexOrThrow("reimburse")));
                buf.append("</ak>").append("<aq>");
                // comment
                buf.append(escapeXml(cursor.getString(cursor.getColumnIndexOrThrow("comment"))));
                buf.append("</aq>").append("<al>");
                // isdelete
                buf.append(cursor.getInt(cursor.getColumnIndexOrThrow("isdelete")));
                buf.append("</al>");
                // members
                buf.append("<am>");
                ReminderItem.appendMembersXml(memberOwner, cursor.getInt(cursor.getColumnIndexOrThrow("id")), buf);
                buf.append("</am>");
                buf.append("<ar>");
                buf.append(monthVersion);
                buf.append("</ar>");
                buf.append("<cb>");
                // haveinvoice
                buf.append(cursor.getInt(cursor.getColumnIndexOrThrow("haveinvoice")));
                buf.append("</cb>");
                buf.append("<cc>");
                // sourcetravel
                long sourceId = cursor.getLong(cursor.getColumnIndexOrThrow("sourceid"));
                if (sourceId > 0) {
                    buf.append(DataUtil.queryField("TBL_TRAVELPLANS", "uuid", (int) sourceId));
                }
                buf.append("</cc>");

                buf.append("</o>");

                // The loop is bounded by the count taken before it, so the cursor is advanced
                // exactly count-1 times past the first row.
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns null for a null element, and also when any exception occurs during parsing, for
     * example a NumberFormatException from a numeric tag. A partly parsed record is therefore
     * never returned.
     */
    public static Outgo fromXml(Element outgo) {
        if (outgo == null) {
            return null;
        }
        try {
            Outgo record = (Outgo) BaseEntity.parseXml(outgo, new Outgo(false), false);
            // getElementsByTagName matches <an> at any depth below this element, and each match
            // becomes a member item owned by the new record.
            NodeList members = outgo.getElementsByTagName("an");
            int len = members.getLength();
            for (int i = 0; i < len; i++) {
                Element mem = (Element) members.item(i);
                ReminderItem item = ReminderItem.fromXml(mem, record);
                record.getMembers().add(item);
            }
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when no row has this id or when any exception is thrown while reading; the
     * cursor is still closed in finally.
     */
    public static Outgo loadById(long recordId) {
        String sql = "select * from TBL_OUTGOINFO where id = " + recordId;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = AppContext.getDbHelper().getDatabase();
            cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            Outgo instance = new Outgo(false);
            // The id is set before the row is read so that loadMembers can find member rows
            // belonging to this record.
            instance.setId(recordId);
            instance.loadFromCursor(cursor);
            ReminderItem.loadMembers(instance);
            return instance;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除一笔支出
     * 
     * @param recordId
     *            支出id。
     */
    public static void deleteById(long recordId) {
        // Ids of zero or below are ignored. Deleting through a loaded instance applies the payback
        // rule in delete instead of touching the row directly.
        if (recordId <= 0) {
            return;
        }
        Outgo instance = loadById(recordId);
        if (instance != null) {
            instance.delete();
        }
    }

    public final void setLat(double lat) {
        this.lat = lat;
    }

    public final void setSubTypeId(long subTypeId) {
        this.subTypeId = subTypeId;
    }

    @Override
    protected final void loadFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // Every column is looked up with getColumnIndexOrThrow, so a table missing any of them
        // throws IllegalArgumentException. loadById turns that into a null result.
        subTypeId = cursor.getLong(cursor.getColumnIndexOrThrow("subtypeid"));
        outgoDate = cursor.getLong(cursor.getColumnIndexOrThrow("outgodate"));
        reimburse = cursor.getLong(cursor.getColumnIndexOrThrow("reimburse"));
        comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        scheduleId = cursor.getLong(cursor.getColumnIndexOrThrow("scheduleoutgoid"));
        lng = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
        lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
        paybackId = cursor.getLong(cursor.getColumnIndexOrThrow("paybackid"));
        // Only the stored value 1 means true; 0, 2 or any other value reads as false.
        haveInvoice = cursor.getInt(cursor.getColumnIndexOrThrow("haveinvoice")) == 1 ? true
                : false;
        sourceId = cursor.getLong(cursor.getColumnIndexOrThrow("sourceid"));
        sourceUuid = cursor.getString(cursor.getColumnIndexOrThrow("sourceuuid"));
        // The subclass fields are read first and the base fields afterwards, both from the same
        // current row.
        super.loadFromCursor(cursor);
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    protected final void parseField(String tag, String value) {
        // A null tag or value leaves every field unchanged. Unrecognised tags fall through to the
        // base class, which handles shared fields such as money and uuid.
        if (tag == null || value == null) {
            return;
        }
        if (tag.equalsIgnoreCase("ac")) {
            // The <ac> value is looked up as a subtype reference and converted to a local id,
            // falling back to subtype 10001.
            subTypeId = DataUtil.lookupId("TBL_OUTGOSUBTYPEINFO", "id", value,
                    10001L);
        } else if (tag.equalsIgnoreCase("ap")) {
            outgoDate = Long.parseLong(value);
        } else if (tag.equalsIgnoreCase("aq")) {
            comment = value;
        } else if (tag.equalsIgnoreCase("ak")) {
            reimburse = Long.parseLong(value);
        } else if (tag.equalsIgnoreCase("bv")) {
            lng = Double.parseDouble(value);
        } else if (tag.equalsIgnoreCase("bw")) {
            lat = Double.parseDouble(value);
        } else if (tag.equalsIgnoreCase("cc")) {
            // A travel-plan reference that resolves to a positive local id is stored as sourceId.
            // Otherwise sourceId is reset to 0 and the raw value is kept in sourceUuid.
            long tempsourceid = DataUtil.lookupId("TBL_TRAVELPLANS", "id", value, 0);
            if (tempsourceid > 0) {
                sourceId = tempsourceid;
            } else {
                sourceId = 0;
                sourceUuid = value;
            }
        } else if (tag.equalsIgnoreCase("cb")) {
            // Exact string comparison, so "1" gives true and values such as "true" or " 1" give
            // false.
            haveInvoice = ((value != null && "1".equals(value)) ? true : false);
        } else {
            super.parseField(tag, value);
        }
    }

    /**
     * 
     * @param haveInvoice
     *            是否有发票手动设置发票标志
     */
    public final void setHaveInvoice(boolean haveInvoice) {
        this.haveInvoice = haveInvoice;
    }

    @Override
    public final String getParentIdColumn() {
        return "outgoid";
    }

    public final void setLng(double lng) {
        this.lng = lng;
    }

    public final void setOutgoDate(long outgoDate) {
        this.outgoDate = outgoDate;
    }

    @Override
    public final void save() {
        // Each referenced row must exist or nothing is written. For the travel plan in sourceId,
        // only an error is logged and saving continues.
        if (!existsInTable("TBL_OUTGOSUBTYPEINFO", subTypeId)) {
            Log.e("WAC_Outgo", "Invalide outgo sub type when save data");
            return;
        } else if (!existsInTable("TBL_ACCOUNTINFO", getAccountId())) {
            Log.e("WAC_Outgo", "Invalide account when save data");
            return;
        } else if (!existsInTable("TBL_PROJECTINFO", getProjectId())) {
            Log.e("WAC_Outgo", "Invalide project when save data");
            return;
        } else if (!existsInTable("TBL_TRAVELPLANS", sourceId)) {
            Log.e("WAC_Outgo", "Invalide sourceid: " + sourceId + " when save data");
        }
        // The member-share check is skipped for deleted records, so a deletion is saved even when
        // the shares no longer match the money.
        if (!isDeleted() && !isMemberShareValid()) {
            Log.e("WAC_Outgo", "Money conflict with member shares!");
            return;
        }
        // Runs after every successful non-deleted save, including repeated saves of an existing
        // record, so each call adds one to the subtype refcount and, when targetId is positive, to
        // the trade target refcount.
        saveRecord();
        if (!isDeleted()) {
            final String outgoSubTypesql = "UPDATE TBL_OUTGOSUBTYPEINFO"
                    + " SET refcount = refcount+1 WHERE id = " + subTypeId;
            final SQLiteDatabase database = AppContext.getDbHelper().getDatabase();
            database.execSQL(outgoSubTypesql);
            if (getTargetId() > 0) {
                final String tradeTargetsql = "UPDATE TBL_TRADETARGET"
                        + " SET refcount = refcount+1 WHERE id = " + getTargetId();
                database.execSQL(tradeTargetsql);
            }
        }
    }

    @Override
    protected final void onSaveComplete() {
    }

    public final void setReimburse(long reimburse) {
        this.reimburse = reimburse;
    }

    /**
     * 生成创建数据库记录的sql语句。
     * 
     * @return sql语句。
     */
    @Override
    protected final String buildInsertSql() {
        // Booleans are stored as 0/1, and text values pass through escapeSql before being quoted.
        // ymd is derived from outgoDate, so it always matches the date used by writeMonthXml's
        // month filter.
        return String
                .format("INSERT INTO %s (money, subtypeid, outgodate, accountid, projectid, reimburse, comment, isdelete, updatestatus, uuid, ymd, targetid, lat, lng, sourceid, haveinvoice, sourceuuid) VALUES (%d, %d, %d, %d, %d, %d, '%s', %d, %d, '%s', %d, %d, %.10f, %.10f, %d, %d, '%s')",
                        getTableName(),
                        getMoney(),
                        subTypeId,
                        outgoDate,
                        getAccountId(),
                        getProjectId(),
                        reimburse,
                        escapeSql(comment),
                        isDeleted() ? 1 : 0,
                        isUpdated() ? 1 : 0,
                        escapeSql(getUuid()),
                        CalendarDate.toDateKey(outgoDate * 1000l),
                        getTargetId(),
                        lat,
                        lng,
                        sourceId,
                        haveInvoice ? 1 : 0,
                        escapeSql(sourceUuid));
    }

    /**
     * 删除一笔支出
     */
    @Override
    public final void delete() {
        // A record linked to a payback is removed through BankParser by its payback id, not by the
        // base delete of this row.
        if (this.paybackId > 0) {
            BankParser.deleteByPaybackId(this.paybackId);
        } else {
            super.delete();
        }
    }

    /**
     * 生成更新数据库记录的sql语句。
     * 
     * @return sql语句。
     */
    @Override
    protected final String buildUpdateSql() {
        // Writes the same columns as the insert, with ymd recomputed from outgoDate, and matches
        // the row by getId().
        return String
                .format("UPDATE %s SET money = %d, subtypeid = %d, outgodate = %d, accountid = %d, projectid = %d, reimburse = %d, comment = '%s', "
                        + "isdelete = %d, updatestatus = %d, uuid = '%s', ymd = %d , targetid = %d, lat = %.10f, lng = %.10f, sourceid = %d, haveinvoice = %d, "
                        + "sourceuuid = '%s' WHERE id = %d",
                        getTableName(),
                        getMoney(),
                        subTypeId,
                        outgoDate,
                        getAccountId(),
                        getProjectId(),
                        reimburse,
                        escapeSql(comment),
                        isDeleted() ? 1 : 0,
                        isUpdated() ? 1 : 0,
                        escapeSql(getUuid()),
                        CalendarDate.toDateKey(outgoDate * 1000l),
                        getTargetId(),
                        lat,
                        lng,
                        sourceId,
                        haveInvoice ? 1 : 0,
                        escapeSql(sourceUuid),
                        getId());
    }

    @Override
    public final String getMemberTableName() {
        return "TBL_OUTGOMEMBERINFO";
    }

    /**
     * @return 支出发生的日期
     */
    public final long getOutgoDate() {
        return outgoDate;
    }

    /**
     * @return 支出的备注
     */
    public final String getComment() {
        return comment;
    }

    /**
     * 
     * @param sourceId
     *            对应的sourceid
     */
    public final void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * 支出的小类id。
     */
    public final long getSubTypeId() {
        return subTypeId;
    }

    /**
     * @return 获取支出的报销金额
     */
    public final long getReimburse() {
        return reimburse;
    }

    public final long getSourceId() {
        return sourceId;
    }

    public final boolean isHaveInvoice() {
        return haveInvoice;
    }

}

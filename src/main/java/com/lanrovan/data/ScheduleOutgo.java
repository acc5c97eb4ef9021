/*
 * Scheduled outgo that turns into concrete outgo rows whenever it is saved. save validates the
 * record, stores it through saveRecord and deletes the outgo rows and member shares made by the
 * last save. It then inserts one outgo row, with its member shares, for each day between startDate
 * and endDate that the cycle selects. All dates are held in seconds. The SQL builders,
 * loadFromCursor and the member table and column names override base-class hooks for the
 * schedule's own row and shares.
 */
package com.lanrovan.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.util.CalendarDate;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ScheduleOutgo extends BaseRecord {
    private String name;
    private long subtypeId;
    /**
     * 0 steps every day, 1 every weekday, 2 once a month on occurDay; any other value saves the
     * schedule without generating rows.
     */
    private long cycle;
    /**
     * In the monthly cycle this is compared with the last two digits of each day's date key.
     */
    private long occurDay;
    /**
     * Start and end are in seconds and both are inclusive.
     */
    private long startDate;
    private long endDate;
    private boolean reimburse;

    public ScheduleOutgo() {
        this(true);
    }

    private ScheduleOutgo(boolean newUuid) {
        super("TBL_SCHEDULEOUTGOINFO", newUuid);
        if (newUuid) {
            // A new schedule starts and ends today at local midnight, so saving it unchanged
            // yields exactly one row.
            this.subtypeId = defaultOutgoSubTypeId();
            CalendarDate now = new CalendarDate(new Date());
            now.hour = 0;
            now.minute = 0;
            now.second = 0;
            long firstOccur = now.toMillis() / 1000L;
            this.startDate = firstOccur;
            this.endDate = firstOccur;
        } else {
            // Records built for XML parsing get the same default subtype that applyXmlField passes
            // to lookupId, and both dates stay 0 until the ai and aj tags set them.
            this.subtypeId = 10001L;
        }
        this.cycle = 0L;
        this.occurDay = 1L;
    }

    public static ScheduleOutgo fromXml(Element elem) {
        if (elem == null) {
            return null;
        }

        try {
            ScheduleOutgo parsed = (ScheduleOutgo) BaseEntity.parseXml(elem, new ScheduleOutgo(false), false);
            // getElementsByTagName finds an elements at any depth below elem; each is read as a
            // member share whose parent is the parsed schedule.
            NodeList nodeList = elem.getElementsByTagName("an");
            int memberLen = nodeList.getLength();
            for (int i = 0; i < memberLen; ++i) {
                ScheduleOutgoMember sub = ScheduleOutgoMember.fromXml((Element) nodeList.item(i), parsed);
                parsed.getMembers().add(sub);
            }
            return parsed;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected final String buildInsertSql() {
        // Values follow the column list one for one, and buildUpdateSql uses the same order, so a
        // column added to one needs adding to the other.
        String sql = String.format("INSERT INTO %s (name, money, subtypeid, cycle, occurday, accountid, projectid, startdate, enddate, reimburse, isdelete, updatestatus, uuid, targetid) VALUES ('%s', %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, '%s', %d)", new Object[] {
                getTableName(), 
                escapeSql(this.name), 
                Long.valueOf(getMoney()), 
                Long.valueOf(this.subtypeId), 
                Long.valueOf(this.cycle), 
                Long.valueOf(this.occurDay), 
                Long.valueOf(getAccountId()), 
                Long.valueOf(getProjectId()), 
                Long.valueOf(this.startDate), 
                Long.valueOf(this.endDate), 
                Integer.valueOf(this.reimburse ? 1 : 0), 
                Integer.valueOf(isDeleted() ? 1 : 0), 
                Integer.valueOf(getUpdateStatus() ? 1 : 0), 
                escapeSql(getUuid()), 
                Long.valueOf(getTargetId()),
        });

        return sql;
    }

    @Override
    protected final String buildUpdateSql() {
        // The update rewrites uuid too; the row is chosen by id.
        String sql = String.format("UPDATE %s SET name = '%s', money = %d, subtypeid = %d, cycle = %d, occurday = %d, accountid = %d, projectid = %d, startdate = %d, enddate = %d, reimburse = %d, isdelete = %d, updatestatus = %d, uuid = '%s', targetid = %d WHERE id = %d", new Object[] {
                getTableName(), 
                escapeSql(this.name), 
                Long.valueOf(getMoney()), 
                Long.valueOf(this.subtypeId), 
                Long.valueOf(this.cycle), 
                Long.valueOf(this.occurDay), 
                Long.valueOf(getAccountId()), 
                Long.valueOf(getProjectId()), 
                Long.valueOf(this.startDate), 
                Long.valueOf(this.endDate), 
                Integer.valueOf(this.reimburse ? 1 : 0), 
                Integer.valueOf(isDeleted() ? 1 : 0), 
                Integer.valueOf(getUpdateStatus() ? 1 : 0), 
                escapeSql(getUuid()), 
                Long.valueOf(getTargetId()), 
                Long.valueOf(getId()) 
        });

        return sql;
    }

    @Override
    protected final void deleteGeneratedRecords() {
        // A schedule with id 0 or below has no generated rows to remove.
        if (getId() > 0L) {
            // Member shares are deleted first because their subquery finds outgo rows through
            // scheduleoutgoid, and it would match nothing once those rows were gone.
            String sql = "DELETE FROM TBL_OUTGOMEMBERINFO WHERE outgoid in (SELECT id FROM TBL_OUTGOINFO WHERE scheduleoutgoid = " + getId() + ")";

            AppContext.getInstance().getDatabase().execSQL(sql);

            sql = "DELETE FROM TBL_OUTGOINFO WHERE scheduleoutgoid = " + getId();

            AppContext.getInstance().getDatabase().execSQL(sql);
        }
    }

    // Inserts one outgo record for the given date (in seconds) together with its member shares.
    private void insertOccurrence(long occurDate) {
        SQLiteDatabase db = AppContext.getInstance().getDatabase();
        // Generated rows carry updatestatus 1, an empty comment, the schedule id in
        // scheduleoutgoid so a later save can delete them, and a ymd key computed from the date in
        // milliseconds.
        String sql = String
                .format("INSERT INTO %s (money, subtypeid, outgodate, accountid, projectid, reimburse, comment, isdelete, updatestatus, %s, %s, %s) VALUES (%d, %d, %d, %d, %d, %d, '', 0, 1, %d, %d, %d)",
                        new Object[] { "TBL_OUTGOINFO", "scheduleoutgoid",
                                "ymd", "targetid", Long.valueOf(getMoney()),
                                Long.valueOf(this.subtypeId),
                                Long.valueOf(occurDate),
                                Long.valueOf(getAccountId()), Long.valueOf(getProjectId()),
                                Integer.valueOf(this.reimburse ? 1 : 0),
                                Long.valueOf(getId()),
                                Long.valueOf(CalendarDate
                                        .toDateKey(occurDate * 1000L)),
                                Long.valueOf(getTargetId())});
        try {
            // The outgo row and its shares commit together. If any insert throws, endTransaction
            // runs without setTransactionSuccessful and all of them roll back.
            db.beginTransaction();
            db.execSQL(sql);
            // Read inside the same transaction right after the insert, so it is the id of the row
            // just added; each member share points at it.
            int outgoId = getLastInsertId("TBL_OUTGOINFO");
            int memberLen = getMembers().size();
            for (int i = 0; i < memberLen; ++i) {
                ScheduleOutgoMember sub = (ScheduleOutgoMember) getMembers().get(i);
                // Null entries in the member list produce no share row.
                if (sub != null) {
                    sql = String
                            .format("INSERT INTO %s (%s, %s, %s) VALUES (%d, %d, %d)",
                                    new Object[] { "TBL_OUTGOMEMBERINFO",
                                            "outgoid", "memberid",
                                            "sharemoney", Integer.valueOf(outgoId),
                                            Long.valueOf(sub.getKey()),
                                            Long.valueOf(sub.getValue()) });
                    db.execSQL(sql);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Whole days on in local time, so a daylight-saving change keeps the time of day.
    static long addDays(long seconds, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000L);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTimeInMillis() / 1000L;
    }

    @Override
    protected final void loadFromCursor(Cursor cursor) {
        // A null cursor leaves every field as it was.
        if (cursor != null) {
            this.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            this.subtypeId = cursor.getLong(cursor
                    .getColumnIndexOrThrow("subtypeid"));
            this.cycle = cursor.getLong(cursor.getColumnIndexOrThrow("cycle"));
            this.occurDay = cursor.getLong(cursor
                    .getColumnIndexOrThrow("occurday"));
            this.startDate = cursor.getLong(cursor
                    .getColumnIndexOrThrow("startdate"));
            this.endDate = cursor.getLong(cursor
                    .getColumnIndexOrThrow("enddate"));
            this.reimburse = cursor.getLong(cursor
                    .getColumnIndexOrThrow("reimburse")) > 0L;
            // The shared columns are read after the schedule's own.
            super.loadFromCursor(cursor);
        }
    }

    @Override
    public final String getMemberTableName() {
        // The schedule's own member shares are stored here, apart from the TBL_OUTGOMEMBERINFO
        // rows made for each occurrence.
        return "TBL_SCHEDULEOUTGOMEMBERINFO";
    }

    @Override
    public final String getParentIdColumn() {
        return "scheduleoutgoid";
    }

    @Override
    public final void save() {
        // Each failed check logs and returns before anything is written or regenerated.
        if (this.name == null || this.name.length() <= 0) {
            Log.e("WAC_RegularOutgo", "Invalide name when save data");
            return;
        }

        if (!existsInTable("TBL_OUTGOSUBTYPEINFO", this.subtypeId)) {
            Log.e("WAC_RegularOutgo", "Invalide outgo sub type when save data");
            return;
        }

        if (!existsInTable("TBL_ACCOUNTINFO", getAccountId())) {
            Log.e("WAC_RegularOutgo", "Invalide account when save data");
            return;
        }

        if (!existsInTable("TBL_PROJECTINFO", getProjectId())) {
            Log.e("WAC_RegularOutgo", "Invalide project when save data");
            return;
        }

        // A deleted schedule skips the share check, so its generated rows can still be removed.
        if ((isDeleted()) || (isMemberShareValid())) {
            saveRecord();

            deleteGeneratedRecords();
            // A deleted schedule, or one whose id is still 0 or below, ends with its old generated
            // rows cleared and none added.
            if ((isDeleted()) || (getId() <= 0L)) {
                return;
            }
            // cycle 0: every day, 1: weekdays only, 2: monthly on occurDay
            switch ((int) this.cycle) {
            case 0:
                // Steps one calendar day. Start equal to end gives exactly one row.
                for (long occurDate = this.startDate; occurDate <= this.endDate; occurDate = addDays(occurDate, 1)) {
                    insertOccurrence(occurDate);
                }
                break;
            case 1: {
                long occurDate = this.startDate;
                while (occurDate <= this.endDate) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(occurDate * 1000L);
                    // 7 is Calendar.SATURDAY and 1 is Calendar.SUNDAY, so weekend days get no row.
                    int dayOfWeek = cal.get(7);
                    if ((dayOfWeek != 7) && (dayOfWeek != 1)) {
                        insertOccurrence(occurDate);
                        // After a Friday (6), the two extra days plus the step below land on
                        // Monday; a start on a weekend just moves on one day at a time.
                        if (dayOfWeek == 6) {
                            occurDate = addDays(occurDate, 2);
                        }
                    }
                    occurDate = addDays(occurDate, 1);
                }

                break;
            }
            case 2: {
                long occurDate = this.startDate;
                while (occurDate <= this.endDate) {
                    // A value of occurDay such as 31 matches only in months that have that day.
                    if (CalendarDate.toDateKey(occurDate * 1000L) % 100L == this.occurDay) {
                        insertOccurrence(occurDate);
                        // With the step below, the next check is 28 days after a match, the
                        // shortest month, so the next matching day cannot be jumped over.
                        occurDate = addDays(occurDate, 27);
                    }
                    occurDate = addDays(occurDate, 1);
                }
            }
            }
        } else {
            // When the shares fail isMemberShareValid for a live schedule, nothing is saved or
            // regenerated.
            Log.e("WAC_RegularOutgo", "Money conflict with member shares!");
        }
    }

    @Override
    protected final void applyXmlField(String tagName, String tagVal) {
        // Null inputs are ignored and tags not handled here go to the base class; ac is resolved
        // to a subtype id through DataUtil.lookupId, with 10001 when it cannot be resolved.
        if (tagName == null || tagVal == null)
            return;

        if (tagName.equalsIgnoreCase("s"))
            this.name = tagVal;
        else if (tagName.equalsIgnoreCase("ac"))
            this.subtypeId = DataUtil.lookupId("TBL_OUTGOSUBTYPEINFO", "id", tagVal, 10001L);
        else if (tagName.equalsIgnoreCase("ad"))
            this.cycle = Long.parseLong(tagVal);
        else if (tagName.equalsIgnoreCase("ae"))
            this.occurDay = Long.parseLong(tagVal);
        else if (tagName.equalsIgnoreCase("ai"))
            this.startDate = Long.parseLong(tagVal);
        else if (tagName.equalsIgnoreCase("aj"))
            this.endDate = Long.parseLong(tagVal);
        else if (tagName.equalsIgnoreCase("ak"))
            this.reimburse = Long.parseLong(tagVal) > 0L;
        else
            super.applyXmlField(tagName, tagVal);
    }
}

/*
 * Reads a recurring income from XML and saves it together with the income rows it generates. save
 * runs in one transaction: it updates or inserts the schedule row, deletes every income row that
 * carries the schedule's id, then walks each day from startDate to endDate and inserts an income
 * row on each day the cycle matches. Tags it does not know go to BaseRecord.setFieldValue, which
 * reads the uuid, money, account, project, target and delete flag.
 */
package com.lanrovan.data;

import android.database.sqlite.SQLiteDatabase;

import com.lanrovan.AppContext;
import com.lanrovan.util.CalendarDate;

import java.util.Arrays;
import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * A recurring income (<n> of the preference download), the income counterpart of ScheduleOutgo:
 * s name, t income type uuid, ad cycle (0 daily, 1 weekdays, 2 monthly on day ae), ai/aj start and
 * end in seconds, and the record tags. Saving it stores TBL_SCHEDULEINCOMEINFO and rebuilds its
 * TBL_INCOMEINFO rows (scheduleincomeid), one per occurrence.
 */
public final class ReminderParser extends BaseRecord {
	private String name = "";
	/**
	 * 1 is also the fallback for an income type uuid that has no local row.
	 */
	private long typeId = 1;
	private long cycle;
	/**
	 * The day of the month for cycle 2; with 31, months of 30 days or fewer get no row.
	 */
	private long occurDay = 1;
	/**
	 * startDate and endDate are in seconds, and the loop includes the end date.
	 */
	private long startDate;
	private long endDate;

	private ReminderParser() {
		super("TBL_SCHEDULEINCOMEINFO");
	}

	public static ReminderParser fromXml(Element element) {
		return (ReminderParser) parseXml(element, new ReminderParser(), false);
	}

	@Override
	protected void setFieldValue(String tag, String value) {
		if (tag == null || value == null)
			return;
		if (tag.equalsIgnoreCase("s"))
			this.name = value;
		else if (tag.equalsIgnoreCase("t"))
			this.typeId = lookupId("TBL_INCOMEMAINTYPEINFO", "id", value, 1);
		else if (tag.equalsIgnoreCase("ad"))
			this.cycle = Long.parseLong(value);
		else if (tag.equalsIgnoreCase("ae"))
			this.occurDay = Long.parseLong(value);
		else if (tag.equalsIgnoreCase("ai"))
			this.startDate = Long.parseLong(value);
		else if (tag.equalsIgnoreCase("aj"))
			this.endDate = Long.parseLong(value);
		else
			super.setFieldValue(tag, value);
	}

	@Override
	public void save() {
		SQLiteDatabase db = AppContext.getInstance().getDatabase();
		try {
			db.beginTransaction();
			boolean exists = existsInDb();
			// One array serves both statements: the update binds all 14 values with the id last
			// for WHERE, and the insert takes the first 13, leaving the id out.
			Object[] values = { name, getMoney(), typeId, cycle, occurDay, getAccountId(), getProjectId(), startDate, endDate, isDeleted() ? 1 : 0, isUpdated() ? 1 : 0, getUuid(), getTargetId(), getId() };
			if (exists) {
				db.execSQL("UPDATE TBL_SCHEDULEINCOMEINFO SET name = ?, money = ?, typeid = ?, cycle = ?, occurday = ?, accountid = ?, projectid = ?, startdate = ?, enddate = ?, isdelete = ?, updatestatus = ?, uuid = ?, targetid = ? WHERE id = ?", values);
			} else {
				db.execSQL("INSERT INTO TBL_SCHEDULEINCOMEINFO (name, money, typeid, cycle, occurday, accountid, projectid, startdate, enddate, isdelete, updatestatus, uuid, targetid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						Arrays.copyOf(values, 13));
				// The id is needed before generating, because every income row stores it in
				// scheduleincomeid.
				setId(queryIdByUuid(getMainTable()));
			}
			// Rows are rebuilt from scratch on every save, so a changed cycle or period leaves no
			// outdated rows behind.
			deleteGeneratedRecords();
			Calendar cal = Calendar.getInstance();
			// A deleted schedule keeps its own row, but the loop never runs, so all its income
			// rows are gone; an end before the start also gives no rows. The date advances through
			// ScheduleOutgo.addDays.
			for (long date = startDate; !isDeleted() && date <= endDate; date = ScheduleOutgo.addDays(date, 1)) {
				// Seconds to milliseconds; the weekday and day of the month come from the device's
				// default time zone.
				cal.setTimeInMillis(date * 1000L);
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				// cycle 0 takes every day, 1 skips Saturday and Sunday, and 2 takes only occurDay
				// of each month; any other value generates nothing.
				if (cycle == 0 || (cycle == 1 && dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY)
						|| (cycle == 2 && cal.get(Calendar.DAY_OF_MONTH) == occurDay)) {
					// Generated rows get updatestatus 1, so they are not queued for upload, and an
					// empty comment.
					db.execSQL("INSERT INTO TBL_INCOMEINFO (money, typeid, incomedate, accountid, projectid, comment, isdelete, updatestatus, ymd, targetid, scheduleincomeid) VALUES (?, ?, ?, ?, ?, '', 0, 1, ?, ?, ?)",
							new Object[] { getMoney(), typeId, date, getAccountId(), getProjectId(), CalendarDate.toDateKey(date * 1000L), getTargetId(), getId() });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	protected void deleteGeneratedRecords() {
		// Called by save before rebuilding, and by BaseRecord.delete for a schedule the server
		// never had.
		AppContext.getInstance().getDatabase().execSQL("DELETE FROM TBL_INCOMEINFO WHERE scheduleincomeid = ?", new Object[] { getId() });
	}
}

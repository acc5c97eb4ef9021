package com.lanrovan.data;

import android.database.Cursor;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.util.CalendarDate;

import java.util.Date;

/**
 * One row of TBL_ALERT. nextDay holds seconds since the epoch, set to local midnight by
 * computeNextDay. The alert style and destId pair is the lookup key used by findByDestAndStyle.
 */
public final class Alert extends DataUtil
{
  private int type;
  private int alertStyle;
  private int day;
  private long nextDay;
  private String comment;
  private long destId;
  private boolean read;

  public Alert()
  {
    super("TBL_ALERT");
    this.type = 0;
    this.alertStyle = 0;
    this.day = 0;
    this.nextDay = 0L;
    this.comment = "";
    this.destId = 0L;

    this.read = false;
  }

  /**
   * Returns null without touching the database when the destination id is zero or negative. If
   * several rows match, only the first one is returned.
   */
  public static Alert findByDestAndStyle(long paramLong, int paramInt)
  {
    if (paramLong <= 0L)
      return null;
    return queryFirst(String.format("select * from %s where destid = %d and alertstyle = %d", new Object[] { "TBL_ALERT", Long.valueOf(paramLong), Integer.valueOf(paramInt) }));
  }

  /**
   * Reads only the first row of the result. Returns null for a null query, an empty result or any
   * exception, and the exception is logged. The cursor is closed in every case.
   */
  private static Alert queryFirst(String paramString)
  {
    if (paramString == null)
      return null;
    Cursor localCursor = null;
    try {
      localCursor = AppContext.getInstance().getDatabase().rawQuery(paramString, null);
      if ((localCursor != null) && (localCursor.moveToFirst())) {
        Alert localAlert = new Alert();
        if (localCursor != null) {
          localAlert.setId(localCursor.getLong(localCursor.getColumnIndexOrThrow("id")));
          localAlert.type = localCursor.getInt(localCursor.getColumnIndexOrThrow("type"));
          localAlert.alertStyle = localCursor.getInt(localCursor.getColumnIndexOrThrow("alertstyle"));
          localAlert.day = localCursor.getInt(localCursor.getColumnIndexOrThrow("day"));
          localAlert.nextDay = localCursor.getLong(localCursor.getColumnIndexOrThrow("nextday"));
          localAlert.destId = localCursor.getLong(localCursor.getColumnIndexOrThrow("destid"));
          localAlert.comment = localCursor.getString(localCursor.getColumnIndexOrThrow("comment"));
          // The flag is stored as 1 for read, and any other value reads as unread.
          localAlert.read = (localCursor.getInt(localCursor.getColumnIndex("isread")) == 1);
        }
        return localAlert;
      }
    } catch (Exception localException) {
      Log.e("Alert", "findFirstAlert exception: " + localException.getMessage());
      return null;
    }
    finally {
      if (localCursor != null)
        localCursor.close();
    }
    return null;
  }

  public static Alert findById(long paramLong)
  {
    if (paramLong <= 0L)
      return null;
    return queryFirst(String.format("select * from %s where id = %d", new Object[] { "TBL_ALERT", Long.valueOf(paramLong) }));
  }

  /**
   * Ids of zero or below are ignored, so an unsaved alert deletes nothing.
   */
  static void deleteById(long paramLong)
  {
    if (paramLong > 0L)
      AppContext.getInstance().getDatabase().execSQL("DELETE FROM TBL_ALERT WHERE id = " + paramLong);
  }

  public final int getType()
  {
    return this.type;
  }

  public final void setType(int paramInt) {
    this.type = paramInt;
  }

  public final void setDestId(long paramLong) {
    this.destId = paramLong;
  }

  public final int getDay() {
    return this.day;
  }

  public final void setAlertStyle(int paramInt)
  {
    this.alertStyle = paramInt;
  }

  @Override
  public final void save()
  {
    // A positive id means the row exists and is updated in place. Otherwise the row is inserted
    // and the new id is stored, so a second save updates instead of inserting again.
    if (getId() > 0L) {
      String str = String.format("UPDATE %s SET type = %d, alertstyle = %d, day = %d, nextday = %d, destid = %d, comment = '%s', isread = %d WHERE id = %d", new Object[] { "TBL_ALERT", Integer.valueOf(this.type), Integer.valueOf(this.alertStyle), Integer.valueOf(this.day), Long.valueOf(this.nextDay), Long.valueOf(this.destId), escapeSql(this.comment), Integer.valueOf(this.read ? 1 : 0), Long.valueOf(getId()) });

      AppContext.getInstance().getDatabase().execSQL(str);
    }
    else {
      String str = String.format("INSERT INTO %s (type, alertstyle, day, nextday, destid, comment, isread) VALUES (%d, %d, %d, %d, %d, '%s', %d)", new Object[] { "TBL_ALERT", Integer.valueOf(this.type), Integer.valueOf(this.alertStyle), Integer.valueOf(this.day), Long.valueOf(this.nextDay), Long.valueOf(this.destId), escapeSql(this.comment), Integer.valueOf(this.read ? 1 : 0) });

      AppContext.getInstance().getDatabase().execSQL(str);
      setId(getLastInsertId(getTableName()));
    }
  }

  public final void setDay(int paramInt) {
    this.day = paramInt;
  }

  public final long getNextDay()
  {
    return this.nextDay;
  }

  /**
   * paramLong is the expected date in seconds. Returns false only for a one-off alert with a
   * negative date, and type 1 leaves nextDay unchanged.
   */
  final boolean computeNextDay(long paramLong) {
    long l;
    boolean ok = true;
    if ((this.type == 0) && (paramLong < 0L)) {
      Log.d("Alert", "Type = TYPE_ONCE but expectDate illegal! valuse = " + paramLong);
      return false;
    }if (this.type == 0) {
      // day counts days before the expected date. With day = 3, 259200 seconds are subtracted
      // before the time is cut back to midnight.
      l = paramLong - this.day * 3600L * 24L;
      CalendarDate localCalendarDate1 = new CalendarDate(l * 1000L);
      localCalendarDate1.hour = 0;
      localCalendarDate1.minute = 0;
      localCalendarDate1.second = 0;

      this.nextDay = (localCalendarDate1.toMillis() / 1000L);
    } else {
      // daily alerts keep the stored next day
      if (this.type == 1)
        ;
      else if (this.type == 2)
      {
        Date localDate = new Date();
        CalendarDate localCalendarDate2 = new CalendarDate(localDate);
        if (this.day == 0)
        {
          // last day of the current month
          localCalendarDate2.nextMonth();
          localCalendarDate2.day = 1;
          localCalendarDate2.hour = 0;
          localCalendarDate2.minute = 0;
          localCalendarDate2.second = 0;

          this.nextDay = (localCalendarDate2.toMillis() / 1000L - 86400L);
        } else {
          // If today is already past the target day, the alert moves to next month, and a target
          // equal to today stays today. On the 20th with day 15 it gives the 15th of next month;
          // on the 10th it gives the 15th of this month.
          if (localCalendarDate2.day > this.day)
            localCalendarDate2.nextMonth();
          localCalendarDate2.day = this.day;
          localCalendarDate2.hour = 0;
          localCalendarDate2.minute = 0;
          localCalendarDate2.second = 0;

          this.nextDay = (localCalendarDate2.toMillis() / 1000L);
        }
      }
    }
    Log.d("Alert", String.valueOf(CalendarDate.toDateKey(1000L * this.nextDay)));
    return ok;
  }

  @Override
  public final void delete()
  {
    deleteById(getId());
  }
}

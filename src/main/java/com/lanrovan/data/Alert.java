/*
 * Keeps one reminder row of TBL_ALERT, tied to a destination id and an alert style, with its next
 * firing day held in seconds. Both finders go through queryFirst, which maps the first result row
 * or gives null. save updates the row when the id is set, and otherwise inserts it and adopts the
 * new row id. computeNextDay only changes the field in memory, so it must run before save for the
 * new day to be stored.
 */
package com.lanrovan.data;

import android.database.Cursor;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.util.CalendarDate;

import java.util.Date;

public final class Alert extends DataUtil
{
  /**
   * Chooses how computeNextDay works: 0 is a one-off alert, 2 uses day as a day of the month, and
   * other values leave nextDay as it is.
   */
  private int type;
  private int alertStyle;
  /**
   * For type 0, the number of days before the expected date; for type 2, the day of the month,
   * where 0 means the month's last day.
   */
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

  public static Alert findByDestAndStyle(long destId, int alertStyle)
  {
    // Ids of zero or below return null without running a query.
    if (destId <= 0L)
      return null;
    return queryFirst(String.format("select * from %s where destid = %d and alertstyle = %d", new Object[] { "TBL_ALERT", Long.valueOf(destId), Integer.valueOf(alertStyle) }));
  }

  /**
   * Maps only the first row. A missing column makes getColumnIndexOrThrow throw, which is logged
   * and becomes null, and the cursor is closed on every path.
   */
  private static Alert queryFirst(String sql)
  {
    if (sql == null)
      return null;
    Cursor cursor = null;
    try {
      cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
      if ((cursor != null) && (cursor.moveToFirst())) {
        Alert alert = new Alert();
        if (cursor != null) {
          alert.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
          alert.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
          alert.alertStyle = cursor.getInt(cursor.getColumnIndexOrThrow("alertstyle"));
          alert.day = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
          alert.nextDay = cursor.getLong(cursor.getColumnIndexOrThrow("nextday"));
          alert.destId = cursor.getLong(cursor.getColumnIndexOrThrow("destid"));
          alert.comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
          // Only a stored 1 reads as true; any other value gives false.
          alert.read = (cursor.getInt(cursor.getColumnIndex("isread")) == 1);
        }
        return alert;
      }
    } catch (Exception e) {
      Log.e("Alert", "findFirstAlert exception: " + e.getMessage());
      return null;
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return null;
  }

  public static Alert findById(long id)
  {
    if (id <= 0L)
      return null;
    return queryFirst(String.format("select * from %s where id = %d", new Object[] { "TBL_ALERT", Long.valueOf(id) }));
  }

  static void deleteById(long id)
  {
    if (id > 0L)
      AppContext.getInstance().getDatabase().execSQL("DELETE FROM TBL_ALERT WHERE id = " + id);
  }

  public final int getType()
  {
    return this.type;
  }

  public final void setType(int type) {
    this.type = type;
  }

  public final void setDestId(long destId) {
    this.destId = destId;
  }

  public final int getDay() {
    return this.day;
  }

  public final void setAlertStyle(int alertStyle)
  {
    this.alertStyle = alertStyle;
  }

  @Override
  public final void save()
  {
    // A positive id means the row already exists, so it is updated in place; read is stored as 1
    // or 0 and the comment goes through escapeSql.
    if (getId() > 0L) {
      String sql = String.format("UPDATE %s SET type = %d, alertstyle = %d, day = %d, nextday = %d, destid = %d, comment = '%s', isread = %d WHERE id = %d", new Object[] { "TBL_ALERT", Integer.valueOf(this.type), Integer.valueOf(this.alertStyle), Integer.valueOf(this.day), Long.valueOf(this.nextDay), Long.valueOf(this.destId), escapeSql(this.comment), Integer.valueOf(this.read ? 1 : 0), Long.valueOf(getId()) });

      AppContext.getInstance().getDatabase().execSQL(sql);
    }
    else {
      String sql = String.format("INSERT INTO %s (type, alertstyle, day, nextday, destid, comment, isread) VALUES (%d, %d, %d, %d, %d, '%s', %d)", new Object[] { "TBL_ALERT", Integer.valueOf(this.type), Integer.valueOf(this.alertStyle), Integer.valueOf(this.day), Long.valueOf(this.nextDay), Long.valueOf(this.destId), escapeSql(this.comment), Integer.valueOf(this.read ? 1 : 0) });

      AppContext.getInstance().getDatabase().execSQL(sql);
      // Taking the new row id here makes the next save update this row instead of inserting a
      // copy.
      setId(getLastInsertId(getTableName()));
    }
  }

  public final void setDay(int day) {
    this.day = day;
  }

  public final long getNextDay()
  {
    return this.nextDay;
  }

  /**
   * expectDate is the expected date in seconds. Returns false only for a one-off alert with a
   * negative date, and type 1 leaves nextDay unchanged.
   */
  final boolean computeNextDay(long expectDate) {
    long alertSeconds;
    boolean ok = true;
    if ((this.type == 0) && (expectDate < 0L)) {
      Log.d("Alert", "Type = TYPE_ONCE but expectDate illegal! valuse = " + expectDate);
      return false;
    }if (this.type == 0) {
      // Example: day = 3 moves 3 * 86400 = 259200 seconds back from expectDate, then the hour,
      // minute and second are set to zero.
      alertSeconds = expectDate - this.day * 3600L * 24L;
      CalendarDate date = new CalendarDate(alertSeconds * 1000L);
      date.hour = 0;
      date.minute = 0;
      date.second = 0;

      this.nextDay = (date.toMillis() / 1000L);
    } else {
      // daily alerts keep the stored next day
      if (this.type == 1)
        ;
      else if (this.type == 2)
      {
        Date now = new Date();
        CalendarDate date = new CalendarDate(now);
        if (this.day == 0)
        {
          // last day of the current month
          date.nextMonth();
          date.day = 1;
          date.hour = 0;
          date.minute = 0;
          date.second = 0;

          this.nextDay = (date.toMillis() / 1000L - 86400L);
        } else {
          // If today is already past the chosen day, move on a month. On the 20th with day = 15
          // the result is the 15th after nextMonth(); on the 10th or the 15th itself it stays in
          // this month.
          if (date.day > this.day)
            date.nextMonth();
          date.day = this.day;
          date.hour = 0;
          date.minute = 0;
          date.second = 0;

          this.nextDay = (date.toMillis() / 1000L);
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

/*
 * Gives access to the per-day usage counts in TBL_USESTATISTIC: it reports days before today as
 * XML, checks whether the history reaches back a week, and deletes those past days. This class
 * writes no rows, and save is empty. appendOldStatistics and deleteOldStatistics use the same
 * before-today condition, so reporting first and deleting afterwards removes what was reported.
 */
package com.lanrovan.data;

import android.database.Cursor;

import com.lanrovan.AppContext;
import com.lanrovan.util.CalendarDate;

import java.util.Calendar;

public final class UseStatistics extends DataUtil {
    protected UseStatistics() {
        super("TBL_USESTATISTIC");
    }

    @Override
    public final void save() {
    }

    // Appends one entry per day recorded before today and returns the number of rows.
    public static int appendOldStatistics(StringBuffer output) {
        if (output == null) {
            // The check comes before any query, so a null buffer opens no cursor.
            throw new NullPointerException("the buffer can not be null!");
        }

        Cursor cursor = null;
        int count = 0;
        try {
            // Today's key bounds the query, so only days before today are returned.
            long today = CalendarDate.toDateKey(System.currentTimeMillis());
            cursor = AppContext.getInstance().getDatabase().rawQuery(
                    String.format("SELECT * FROM %s where %s < %d", "TBL_USESTATISTIC",
                            "ymd", today), null);
            if (cursor == null) {
                return count;
            }
            if (!cursor.moveToFirst()) {
                return count;
            }
            // The row count equals the number of s elements appended; three past days give 3.
            count = cursor.getCount();
            do {
                output.append("<s t=\"1\" c=\"");
                output.append(cursor.getLong(cursor.getColumnIndexOrThrow("usecount")));
                output.append("\" d=\"");
                output.append(cursor.getLong(cursor.getColumnIndexOrThrow("ymd")));
                output.append("\"/>");
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    // True when the oldest recorded day lies at least seven days before today.
    public static boolean hasSevenDaysHistory() {
        Cursor cursor = null;
        try {
            cursor = AppContext.getInstance().getDatabase().rawQuery(
                    String.format("SELECT min(%s) as %s FROM %s", "ymd", "ymd",
                            "TBL_USESTATISTIC"), null);
            if (cursor == null) {
                return false;
            }
            // An empty table still yields one row, whose min is NULL; that case returns false
            // here.
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return false;
            }

            long firstDateKey = cursor.getLong(cursor.getColumnIndexOrThrow("ymd"));
            // Both keys go back through fromDateKey to milliseconds so that whole calendar days
            // can be counted between them.
            long firstDate = CalendarDate.fromDateKey(firstDateKey);
            long todayKey = CalendarDate.toDateKey(System.currentTimeMillis());
            long today = CalendarDate.fromDateKey(todayKey);

            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(firstDate);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(today);

            int dayCount = 0;
            // Steps one day at a time until the first day reaches today. A first day 7 days back
            // counts 7 and returns true; 6 days back returns false.
            while (cal1.before(cal2)) {
                ++dayCount;
                cal1.add(Calendar.DAY_OF_YEAR, 1);
            }

            if (dayCount >= 7L) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void deleteOldStatistics() {
        // Same before-today bound as appendOldStatistics, so calling this after it removes the
        // rows just reported, plus any past rows added in between.
        long today = CalendarDate.toDateKey(System.currentTimeMillis());
        AppContext.getInstance().getDatabase().execSQL(
                String.format("DELETE FROM %s WHERE %s < %d", "TBL_USESTATISTIC", "ymd", today));
    }
}

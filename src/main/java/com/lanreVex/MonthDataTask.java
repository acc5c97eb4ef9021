/*
 * Marks a month's rows as synced once the server has accepted that month's upload.
 */
package com.lanreVex;

import android.database.sqlite.SQLiteDatabase;

import com.lanrovan.AppContext;
import com.lanrovan.task.ParseResult;
import com.lanrovan.task.RecordFilter;
import com.lanrovan.task.Task;

/**
 * 月流水上传成功后，把该月已上传的记录标记为已同步
 */
final class MonthDataTask implements RecordFilter {
    private long year;
    private long month;

    MonthDataTask(long year, long month) {
        this.year = year;
        this.month = month;
    }

    @Override
    public final boolean accept(Task task, ParseResult parseResult) {
        // A missing or unsuccessful result changes nothing and returns false.
        if (parseResult == null || !parseResult.enabled) {
            return false;
        }

        // The same rows the month upload sends: a uuid, updatestatus 0 and ymd from yyyymm00 up to
        // yyyymm99.
        long start = year * 10000 + month * 100;
        Object[] range = new Object[] { start, start + 99 };
        String synced = " set updatestatus = 1 where uuid is not null and uuid <> '' and updatestatus = 0 ";
        SQLiteDatabase db = AppContext.getInstance().getDatabase();
        db.execSQL("update TBL_OUTGOINFO" + synced + "and paybackid = 0 and scheduleoutgoid = 0 and ymd >= ? and ymd < ?", range);
        db.execSQL("update TBL_INCOMEINFO" + synced + "and paybackid = 0 and scheduleincomeid = 0 and ymd >= ? and ymd < ?", range);
        db.execSQL("update TBL_TRANSFERINFO" + synced + "and type = 0 and ymd >= ? and ymd < ?", range);
        db.execSQL("update TBL_MYNOTE" + synced + "and ymd >= ? and ymd < ?", range);
        // Budgets use their start date for the lower bound and their end date for the upper.
        db.execSQL("update TBL_BUDGET" + synced + "and stymd >= ? and enymd < ?", range);
        return true;
    }
}

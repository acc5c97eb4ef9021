/*
 * Record filter that, when invoked, marks every travel plan with a non-empty uuid and updatestatus
 * 0 as updatestatus 1 in one SQL update, logs the statement, and always accepts.
 */
package com.lanreVex;

import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.task.ParseResult;
import com.lanrovan.task.RecordFilter;
import com.lanrovan.task.Task;

final class TravelPlansUpdateStatusFinishListener implements RecordFilter {
    @Override
    public final boolean accept(Task task, ParseResult items) {
        String sql = String.format("update %s set updatestatus = 1 where uuid is not null and uuid <> '' and updatestatus = 0 ", "TBL_TRAVELPLANS");
        Log.i("onFinish()", sql);
        AppContext.getInstance().getDatabase().execSQL(sql);
        return true;
    }
}

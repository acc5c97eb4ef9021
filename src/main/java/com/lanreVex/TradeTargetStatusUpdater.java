/*
 * After an enabled parse result, marks every trade target id in SyncManager.pendingIds with update
 * status 1 in a single UPDATE statement. Null or disabled results are rejected.
 */
package com.lanreVex;

import com.lanrovan.AppContext;
import com.lanrovan.task.ParseResult;
import com.lanrovan.task.RecordFilter;
import com.lanrovan.task.Task;

/**
 * 上传成功后，更新未同步交易对象的状态
 */
final class TradeTargetStatusUpdater implements RecordFilter {

    @Override
    public final boolean accept(Task source, ParseResult parseResult) {
        if (parseResult == null || !parseResult.enabled) {
            return false;
        }
        
        if (SyncManager.pendingIds != null && SyncManager.pendingIds.length > 0) {
            StringBuffer sbuffer = new StringBuffer(
                    "UPDATE TBL_TRADETARGET SET updatestatus = 1 WHERE id IN (");
            
            // Ids are joined with a comma and space except after the last, so ids 3, 7 and 9 give
            // "WHERE id IN (3, 7, 9)".
            for (int i = 0; i < SyncManager.pendingIds.length; i++) {
                sbuffer.append(SyncManager.pendingIds[i]);
                if (i != SyncManager.pendingIds.length - 1) {
                    sbuffer.append(", ");
                }
            }
            
            sbuffer.append(")");
            
            AppContext.getInstance().getDatabase()
                            .execSQL(sbuffer.toString());
        }

        // Also accepts when there are no pending ids and nothing is updated.
        return true;
    }
}

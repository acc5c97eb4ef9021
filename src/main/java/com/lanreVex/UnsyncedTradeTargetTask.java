/*
 * Condition for a UUID update task. It is skipped when no unsynced trade targets were counted.
 * Otherwise it queries each trade target row with a null or empty uuid and registers it as an
 * update target. The table names and ids go into SyncManager.pendingNames and pendingIds for the
 * status update after upload.
 */
package com.lanreVex;

import android.database.Cursor;

import com.lanrovan.AppContext;
import com.lanrovan.task.Task;
import com.lanrovan.task.TaskCondition;
import com.lanrovan.task.UuidUpdateTask;

/**
 * 取得未同步的交易对象列表
 */
final class UnsyncedTradeTargetTask extends TaskCondition {

    @Override
    public final boolean isSkipped() {
        return SyncManager.unsyncedTargetCount <= 0;
    }
    
	@Override
	public final boolean shouldRun(Task task) {
		if (task == null || !UuidUpdateTask.class.isInstance(task)) {
			return false;
		}
		
		UuidUpdateTask uuidTask = (UuidUpdateTask) task;
		
		// The query returns the table name as a constant column beside each id, so each row
		// carries the table it belongs to.
		StringBuffer sbuffer = new StringBuffer(128)
		.append(String.format("select '%s' as tableName, id from %s where ( uuid IS NULL OR uuid = '' ) ",
		                "TBL_TRADETARGET", "TBL_TRADETARGET"));
		
		Cursor cur = null;
        try {
            cur = AppContext.getInstance().getDatabase()
                            .rawQuery(sbuffer.toString(), null);
            
            // The pending arrays are reallocated only when at least one row comes back.
            if (cur != null && cur.moveToFirst()) {
            	int len = cur.getCount();
            	SyncManager.pendingNames = new String[len];
            	SyncManager.pendingIds = new long[len];
            	
                // Index i of pendingNames and pendingIds describes the same row; for example, a
                // row with id 5 puts TBL_TRADETARGET and 5 at the same index.
                for (int i = 0; i < len; i++) {
                	String tableName = cur.getString(cur.getColumnIndexOrThrow("tableName"));
                	long id = cur.getLong(cur.getColumnIndexOrThrow("id"));
                    
                    uuidTask.addUpdateTarget(tableName, String.valueOf(id));
                    SyncManager.pendingNames[i] = tableName;
                    SyncManager.pendingIds[i] = id;
                    
                    cur.moveToNext();
                }

            }
        } finally {
            // The cursor is closed even when the query or a column lookup throws.
            if (cur != null) {
                cur.close();
            }
        }
    
		return true;
	}
}

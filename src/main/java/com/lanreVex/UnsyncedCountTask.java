package com.lanreVex;

import android.database.Cursor;

import com.lanrovan.AppContext;
import com.lanrovan.task.Task;
import com.lanrovan.task.TaskCondition;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.XmlCommands;

/**
 * 取得未同步交易对象数量
 */
final class UnsyncedCountTask extends TaskCondition {

    @Override
    public final boolean isSkipped() {
        // Stores the unsynced row count in unsyncedTargetCount, which the later tasks check to decide whether
        // to skip.
        Cursor cur = null;
        try {
            cur = AppContext.getInstance().getDatabase()
                            .rawQuery(String.format("select id from %s where (uuid IS NULL OR uuid = '')",
                                            "TBL_TRADETARGET"), null);
            
            // Not skipped only when the count is above 0. A null cursor leaves unsyncedTargetCount unchanged
            // and skips.
            if (cur != null) {
                SyncManager.unsyncedTargetCount = cur.getCount();
                
                if (SyncManager.unsyncedTargetCount > 0) {
                    return false;
                }
            }
            
            return true;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
    
	@Override
	public final boolean shouldRun(Task task) {
		if (task == null || !UploadTask.class.isInstance(task)) {
			return false;
		}
		UploadTask uploadTask = (UploadTask) task;
		// The request carries the unsyncedTargetCount value set by isSkipped.
		uploadTask.setBody(XmlCommands.buildCountRequest(SyncManager.unsyncedTargetCount));
		
		return true;
	}
}

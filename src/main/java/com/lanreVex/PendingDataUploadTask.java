/*
 * Upload condition for unsynced trade targets. It is skipped when the count left in SyncManager is
 * not positive. Otherwise it fills an upload task's body with the trade target command.
 */
package com.lanreVex;

import com.lanrovan.task.Task;
import com.lanrovan.task.TaskCondition;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.XmlCommands;

/**
 * 同步数据任务
 */
final class PendingDataUploadTask extends TaskCondition {

    @Override
    public final boolean isSkipped() {
        // Skipped when unsyncedTargetCount is 0 or less, as left by UnsyncedCountTask.
        return SyncManager.unsyncedTargetCount <= 0;
    }
    @Override
    public final boolean shouldRun(Task task) {
        if (task == null || !UploadTask.class.isInstance(task)) {
            return false;
        }
        UploadTask uploadTask = (UploadTask) task;
        StringBuffer buffer = new StringBuffer();
        
        // The body is replaced only when the command appended something; otherwise the task keeps
        // its current body but still runs.
        if (XmlCommands.appendTradeTargetCommand(buffer, false) > 0) {
            uploadTask.setBody(buffer.toString());
        }
            
        return true;
    }
}

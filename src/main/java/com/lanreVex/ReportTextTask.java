package com.lanreVex;

import com.lanrovan.task.Task;
import com.lanrovan.task.TaskCondition;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.XmlCommands;

/**
 * 为上传任务生成上报文本
 */
final class ReportTextTask extends TaskCondition {

    @Override
    public final boolean shouldRun(Task task) {
        // Only upload tasks run. The body is replaced only when appendMonthCommand returns more than
        // 0. Otherwise the task still runs with its current body.
        if (task == null || !UploadTask.class.isInstance(task)) {
            return false;
        }
        UploadTask uploadTask = (UploadTask) task;
        StringBuffer buffer = new StringBuffer();
        
        if (XmlCommands.appendMonthCommand(uploadTask.getConnectTimeout(),
                uploadTask.getReadTimeout(), buffer) > 0) {
            uploadTask.setBody(buffer.toString());
        }
            
        return true;
    }
}

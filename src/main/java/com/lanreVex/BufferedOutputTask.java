/*
 * Task condition that asks XmlCommands to fill a buffer and, on a positive return, sets that text
 * as the upload task's body; shouldRun always returns true.
 */
package com.lanreVex;

import com.lanrovan.task.Task;
import com.lanrovan.task.TaskCondition;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.XmlCommands;

final class BufferedOutputTask extends TaskCondition {
    private UploadTask sink;

    BufferedOutputTask(UploadTask sink) {
        this.sink = sink;
    }

    @Override
    public final boolean shouldRun(Task task) {
        StringBuffer output = new StringBuffer();
        if (XmlCommands.appendTravelCommand(output) > 0L) {
            this.sink.setBody(output.toString());
        }
        return true;
    }
}

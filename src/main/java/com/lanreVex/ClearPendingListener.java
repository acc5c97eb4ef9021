/*
 * Record filter run after an upload result is parsed: it clears SyncManager's pending arrays only
 * when the result is non-null and enabled, and it always accepts.
 */
package com.lanreVex;

import com.lanrovan.task.ParseResult;
import com.lanrovan.task.RecordFilter;
import com.lanrovan.task.Task;

/**
 * 上传处理完毕后，清理未同步数组对象
 */
final class ClearPendingListener implements RecordFilter {
    @Override
    public final boolean accept(Task task, ParseResult parseResult) {
        if (parseResult != null && parseResult.enabled) {
            SyncManager.clearPending();
        }

        return true;
    }
}

package com.lanreVex;

import com.lanrovan.task.TaskCondition;

/**
 * 没有未同步的交易对象时跳过
 */
final class NoPendingDataTask extends TaskCondition {

    @Override
    public final boolean isSkipped() {
        // Skipped unless unsyncedTargetCount is positive.
        return SyncManager.unsyncedTargetCount <= 0;
    }
}

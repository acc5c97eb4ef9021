package com.lanrovan.task;

/**
 * Receives a value handed over from outside, for example the result of the previous task.
 */
public interface PayloadReceiver {
    /**
     * @param payload The value handed over
     */
    void onTaskResult(Object payload);
}

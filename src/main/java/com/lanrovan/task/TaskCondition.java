package com.lanrovan.task;

/**
 * Task Condition.
 */
public class TaskCondition {
    /**
     * True to run, false otherwise.
     */
    public boolean shouldRun(Task task) {
        // The default guard always runs the task and never skips it.
        return true;
    }
    
    /**
     * 如果应跳过该任务，返回true，否则返回false。缺省返回false。
     */
    public boolean isSkipped() {
        return false;
    }
}

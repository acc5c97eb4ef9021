/*
 * Thread that records itself as the UITaskManager's runningThread before running its tasks, so the
 * field is set while runTasks executes.
 */
package com.lanreVex;

/**
 * 在新线程中执行UITaskManager的任务
 */
final class WorkerThread extends Thread {
    
    private UITaskManager taskManager;

    WorkerThread(UITaskManager taskManager) {
        super();
        this.taskManager = taskManager;
    }

    @Override
    public final void run() {
        taskManager.runningThread = Thread.currentThread();
        taskManager.runTasks();
    }
}

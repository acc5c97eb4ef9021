package com.lanreVex;

/**
 * 在新线程中执行UITaskManager的任务
 */
final class WorkerThread extends Thread {
    
    private UITaskManager worker;

    WorkerThread(UITaskManager worker) {
        super();
        this.worker = worker;
    }

    @Override
    public final void run() {
        // The thread is recorded before runTasks, so runningThread points to this thread while the
        // tasks run.
        worker.runningThread = Thread.currentThread();
        worker.runTasks();
    }
}

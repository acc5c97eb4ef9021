/*
 * Runnable that lets a worker thread run one Task by passing it to the static Task.runTask.
 */
package com.lanrovan.task;

/**
 * @ClassName: TaskRunner
 * @Description: 在线程中执行任务的Runnable
 */
final class TaskRunner implements Runnable {

    private Task task;

    TaskRunner(Task task) {
        this.task = task;
    }

    public final void run() {
    	// 执行任务
    	Task.runTask(task);
    }
}

/*
 * Thread that, once started, hands its stored TaskManager to the static TaskManager.runTasks on
 * the new thread.
 */
package com.lanrovan.task;

final class AsyncRunner extends Thread {

    private TaskManager owner;

    /**
     * @param manager 任务管理器实例
     */
    AsyncRunner(TaskManager manager) {
        super();
        this.owner = manager;
    }

    @Override
    public final void run() {
        TaskManager.runTasks(owner);
    }

}

/*
 * Runnable that shows the new-version dialog using the context and version info held by its
 * PendingTask.
 */
package com.lanreVex;

final class TaskRunnable implements Runnable {
    
    private PendingTask task;

    TaskRunnable(PendingTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        ApkDownloader.showNewVersionDialog(task.context, task.versionInfo);
    }
}

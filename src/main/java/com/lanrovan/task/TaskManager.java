package com.lanrovan.task;

import android.util.Log;

import com.lanrovan.AppContext;
import com.lanreVex.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Task Manager. Running chain of tasks. Each task decide to run next task or not.
 */
public final class TaskManager implements TaskCallback, PayloadReceiver {
    /**
     * The index of current running task
     */
    int taskIndex = -1;

    /**
     * The current running task object
     */
    Task currentTask = null;
    
    /**
     * Tasks List
     */
    ArrayList tasks = new ArrayList();

    /**
     * The task result
     */
    ParseResult taskResult = new ParseResult();

    /**
     * Notify listeners when current stage finished. 
     */
    ParseCallback listener;
    
    /**
     * Result of the previous task, handed to the next task before it runs.
     */
    Object pendingResult;

    /**
     * Task manager status: 0 idle, 1 running, 2 aborted.
     */
    private int state = 0;
    
    /**
     * When true, start() runs even with no tasks, and statistics are uploaded without looking for
     * a non-anonymous upload.
     */
    private boolean autoFinish = false;

    /**
     * The statistics upload last queued; tasks kept for a restart still hold it.
     */
    private UploadTask statTask = null;

    private TaskManager() {
    }
    
    /**
     * Construct Task Manager with listener
     * @param listener
     */
    public TaskManager(ParseCallback listener) {
        this();
        this.listener = listener;
    }

    /**
     * Runs the tasks one after another until all finished or one could not be started.
     */
    static void runTasks(TaskManager manager) {
        // Each pass hands the previous task's payload to the next task, reports the tag and
        // progress, then starts the task.
        while (manager.advanceToNextTask()) {
            Log.i("TaskManager", "Run next task: " + manager.currentTask.getClass().getName());
            if (manager.pendingResult != null) {
                manager.currentTask.onTaskResult(manager.pendingResult);
                manager.pendingResult = null;
            }
            // A non-empty tag is passed to the listener as a status message before the task
            // starts.
            String tag = manager.currentTask.getTag();
            if (tag != null && tag.length() > 0) {
                manager.onError(manager.currentTask.getTag());
            }
            if (manager.listener != null) {
                if (manager.tasks.size() == 0) {
                    manager.listener.onProgress(1, 1);
                } else {
                    // Progress is 1-based: the third of five tasks reports (3, 5).
                    manager.listener.onProgress(manager.taskIndex + 1, manager.tasks.size());
                }
            }
            if (manager.currentTask.getGuard() == null
                    || manager.currentTask.getGuard().shouldRun(manager.currentTask)) {
                // The lock is taken before start(). Because notifyAll in onResult needs the same
                // lock, an async task cannot signal before this thread is waiting.
                synchronized (manager.currentTask) {
                    // Asynchronous tasks wake this thread up through onResult
                    if (manager.currentTask.start() && manager.currentTask.isAsync()) {
                        try {
                            manager.currentTask.wait();
                        } catch (InterruptedException e) {
                            Log.e("TaskManager", "action waai interruptedException!");
                        }
                    }
                    // Whether the chain goes on is decided in advanceToNextTask from the shared
                    // result.
                    continue;
                }
            }
            // A guard that refuses to run stops the chain with code -2, and the remark holds the
            // task's class and tag.
            manager.taskResult.enabled = false;
            manager.taskResult.count = -2;
            manager.taskResult.remark = "初始化上传信息错误：" + manager.currentTask.getClass().getName()
                    + manager.currentTask.getTag();
            manager.notifyResult();
            break;
        }
    }
    
    /**
     * All tasks finished.
     */
    final void notifyResult() {
        resetTasks();
        
        // The listener is told only while running; after abort (state 2) the result is not
        // delivered.
        if (listener != null && state == 1) {
            try {
                listener.onResult(taskResult);
            } catch (Exception e) {
                // 保护回调
                taskResult.enabled = false;
                // If the listener throws, it is called a second time with code -1 and the
                // exception text. An exception from that second call is not caught here.
                taskResult.count = -1;
                taskResult.remark = AppContext.getInstance().getContext().getString(R.string.txtExceptionOper);
                
                if (e.getLocalizedMessage() != null) {
                    taskResult.remark += e.getLocalizedMessage();                    
                } else if (e.getMessage() != null) {
                    taskResult.remark += e.getMessage();
                }                
                
                listener.onResult(taskResult);
            }
        }
        
        state = 0;
        cleanupTasks();
    }
    
    /**
     * Advance to next runnable task. Goes on only while the result is successful or its
     * code is at least 10000, and the manager is running.
     * 
     * @return  True if has task remains to run, or false nothing to run<br>
     */
    final boolean advanceToNextTask() {
        while (true) {
            // A failure with code 10000 or more still lets the chain go on; any other failure
            // stops it.
            if (taskResult.enabled || taskResult.count >= 10000) {
                taskIndex++;
                // taskIndex is increased before this check, so after the last task it equals
                // tasks.size().
                if (state != 1 || taskIndex >= tasks.size()) {
                    break;
                }

                currentTask = (Task)tasks.get(taskIndex);
                if (currentTask != null) {
                    // Null and skipped tasks are passed over without counting as failures.
                    if (!currentTask.isSkipped()) {
                        return true;
                    }
                }
            } else {
                break;
            }
        }

        // Every way out of the loop, including abort, ends here.
        notifyResult();
        return false;
    }

    private void resetTasks() {
        for (Iterator iter = tasks.iterator(); iter.hasNext();) {
            Task task = (Task)iter.next();
            if (task != null) {
                task.reset();
            }
        }
    }
    
    private void cleanupTasks() {
        resetTasks();

        // Clean up tasks
        int count = taskResult.count;
        // Only the kept tasks are pointed at the new result object; tasks added later get it
        // through addTask.
        taskResult = new ParseResult();
        
        // Keep tasks for codes 50 and 51 so they can be restarted
        if (count == 50 || count == 51) {
            for (Iterator iter = tasks.iterator(); iter.hasNext();) {
                Task task = (Task)iter.next();
                if (task != null) {
                    task.setResult(taskResult);
                }
            }
            Log.i("TaskManager", "Reset task result status to enable restart if User/Password wrong.");
        } else {
            tasks.clear();
            
            Log.i("TaskManager", "Clean up. All tasks removed from task manager!");
        }
        
        currentTask = null;
        taskIndex = -1;
    }

    /**
     * Add task to run.
     * @param task  The task to be run.
     */
    public final void addTask(Task task) {
        if (task != null) {
            task.setResult(taskResult);
            task.setListener(this);
            tasks.add(task);
        }
    }

    /**
     * Insert task to run.
     * @param task  The task to be run.
     */
    public final void insertTask(Task task, int index) {
        // index may equal size(), which appends at the end. Other out-of-range values are ignored.
        if (task != null && index >= 0 && index <= tasks.size()) {
            task.setResult(taskResult);
            task.setListener(this);
            tasks.add(index, task);
        }
    }
    
    /**
     * Appends the statistics upload tasks if statistics are to be sent and none are queued yet.
     */
    @Override
    public final void onTaskResult(Object payload) {
        // 只要有上传对象，并且至少有一个不是匿名的，就上传
        boolean canStat = autoFinish;
        // The loop ends at the first non-anonymous UploadTask; autoFinish skips the search
        // altogether.
        for (Iterator iter = tasks.iterator(); iter.hasNext() && !canStat;) {
            Task task = (Task)iter.next();
            if (task instanceof UploadTask) {
                canStat = !((UploadTask)task).isAnonymous();
            }
        }
        
        // buildUseStatisticsRequest returns null when there are no statistics, and then no tasks
        // are added.
        String data = XmlCommands.buildUseStatisticsRequest();
        if (canStat && data != null && !tasks.contains(statTask)) {
            UploadTask task = new UploadTask();
            task.finish(true);
            task.setBody(data);
            task.setCompletionHandler(new RecordFilterImpl(this));
            addTask(task);
            statTask = task;
            // Both tasks go to the end of the list, after all tasks already queued.
            addTask(new XmlResponseTask());
        }
    }
    
    @Override
    public final void onError(String message) {
        if (listener != null) {
            if (message != null && message.length() > 0) {
                listener.onError(message);
            }
        }
    }
    
    public final void setAutoFinish(boolean finishNow) {
        autoFinish = finishNow;
    }
    
    public final boolean isRunning() {
        return this.state == 1;
    }
    
    /**
     * Keeps the result of the current task and wakes up the runner waiting for an asynchronous task.
     */
    @Override
    public final void onResult(Object o) {
        // Results that arrive after the manager has gone idle are ignored.
        if (state == 0) {
            return;
        }
        
        // Read once, as the runner thread may clear it meanwhile.
        Task task = currentTask;
        if (task != null) {
            // The payload is stored before the runner is woken, so the next task receives it.
            pendingResult = o;
            // Only an asynchronous task has a runner waiting on it. A synchronous one runs holding
            // its lock, which an abort from another thread must not wait for.
            if (task.isAsync()) {
                synchronized (task) {
                    task.notifyAll();
                }
            }
        }
    }
    
    /**
     * Start running tasks
     * @return True if the tasks were started.
     */
    public final boolean start() {
        state = 1;
        // With no tasks and autoFinish off, the chain finishes at once; state is already 1, so the
        // listener is still told.
        if (!autoFinish && tasks.size() <= 0) {
            Log.i("TaskManager", "No task to run, finished!");
            notifyResult();
            return false;
        }
        // Statistics tasks are appended before the runner starts, so they run after all other
        // tasks.
        onTaskResult(null); // 预处理
        new AsyncRunner(this).start();
        return true;
    }

    /**
     * Abort all pending tasks.
     */
    public final void abort() {
        // State 2 is set first, so advanceToNextTask stops and notifyResult skips the listener.
        state = 2;
        if (currentTask != null) {
            Log.i("TaskManager", "Abort task: " + currentTask.getClass().getName());
            currentTask.abort();
        }
    }
}

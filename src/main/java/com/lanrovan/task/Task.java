package com.lanrovan.task;

/**
 * The basic class for all tasks.
 */
public abstract class Task implements PayloadReceiver {
    /**
     * This only controls sendMessage; completion notices are sent either way.
     */
    private boolean notifyEnabled = true;
    private String tag = "";
    
    public void reset() { }
    
    /**
     * Task result.
     */
    protected ParseResult result = null;
    
    /**
     * Communication with outside objects.
     */
    private TaskCallback listener = null;
    
    /**
     * Receives the task and its result when a running task completes.
     */
    private RecordFilter completionHandler = null;
    
    /**
     * 是否异步执行
     */
    private boolean isAsync;

    /**
     * Run condition.
     */
    private TaskCondition guard = null;

    /**
     * If true, notify the completion handler.
     */
    protected boolean notifyOnComplete = true;
    
    /**
     * Task status: 0 idle, 1 running, 2 aborted.
     */
    int state = 0;

    protected Task() {
        isAsync = false;
    }
    
    protected Task(boolean async) {
        isAsync = async;
    }

    /**
     * Runs the task in the calling thread; used by the background runner.
     */
    static boolean runTask(Task task) {
        return task.runAndFinish();
    }
    
    /**
     * Notifies the completion handler and the listener, then marks the task idle.
     */
    private void notifyFinished(boolean success) {
        // The completion handler runs only for a task that is still running. An aborted task
        // (state 2) skips it, but the listener is still told.
        if (notifyOnComplete && state == 1 && completionHandler != null) {
            completionHandler.accept(this, result);
        }
        
        if (listener != null) {
            // On failure the payload is null, so the manager hands nothing to the next task.
            listener.onResult(success ? getPayload() : null);
        }
        
        state = 0;
    }
    
    /**
     * Set listener. 
     * @param listener
     */
    public final void setListener(TaskCallback listener) {
        this.listener = listener;
    }
    
    /**
     * Set run condition.
     * @param condition
     */
    public final void setGuard(TaskCondition condition) {
        guard = condition;
    }

    /**
     * Set the handler notified when the task completes.
     * @param handler The handler to notify.
     */
    public final void setCompletionHandler(RecordFilter handler) {
        this.completionHandler = handler;
    }
    
    /**
     * Set the shared result object.
     * @param aResult The result
     */
    public final void setResult(ParseResult aResult) {
        this.result = aResult;
    }
   
    /**
     * Task should implement this action to do its work.
     * 
     * @return Task status. Run rest task or not. Can run rest task only true be returned.
     */
    protected abstract boolean execute();

    /**
     * Called after execute() returned.
     */
    protected void onPostExecute() { };
    
    /**
     * Payload handed to the listener when the task succeeded.
     * 
     * @return <b>Null</b> by default.
     */
    protected Object getPayload() {
        return null;
    }
    
    /**
     * Set status notification to silence
     */
    public final void setNotifyEnabled(boolean enable) {
        notifyEnabled = enable;
    }

    /**
     * Set tag string
     */
    public final void setTag(String str) {
        this.tag = str;
    }
    
    /**
     * Inform parent manager current status.
     * @param message The current status that need inform parent.
     */
    protected final void sendMessage(String message) {
        if (notifyEnabled && listener != null) {
            listener.onError(message);
        }
    }

    /**
     * Task should implement this method check it's status. All condition satisfied to run.
     * 
     * @return True to continue running the task, false otherwise.
     */
    protected boolean canStart() {
        return true;
    }
    
    /**
     * 是否异步执行
     */
    public final boolean isAsync() {
        return isAsync;
    }
    
    /**
     * Get task tag.
     */
    public final String getTag() {
        return tag;
    }
    
    /**
     * Get task's run condition.
     */
    public final TaskCondition getGuard() {
        return guard;
    }
    
    /**
     * Is current task been skipped.
     */
    public final boolean isSkipped() {
        return guard == null ? false : guard.isSkipped();
    }

    /**
     * Run current task, in a new thread if it is asynchronous.
     * 
     * @return True if the asynchronous task was started or the task succeeded, false if
     * canStart() failed or the task failed.
     */
    public final boolean start() {
        state = 1;
        // A task started without a manager gets its own result object.
        if (result == null) {
            result = new ParseResult();
        }
        
        if (!canStart()) {
            // A task that refuses to start still notifies the listener, with a null payload.
            notifyFinished(false);
            return false;
        }

        if (isAsync) {
            // The new thread reports completion through notifyFinished; true here only means the
            // task was started.
            Thread thread = new Thread(new TaskRunner(this));
            thread.start();
            return true;
        } else {
            return runAndFinish();
        }
    }

    /**
     * Abort current task and notify it as failed.
     */
    public final void abort() {
        // Abort notifies the listener as failed at once, and state 2 keeps the completion handler
        // from running.
        this.state = 2;
        notifyFinished(false);
    }

    private boolean runAndFinish() {
        boolean runnable = true;
        boolean threw = true;
        
        try {                
            runnable = execute();

            onPostExecute();
            threw = false;
        } finally {
            // This runs in finally, so the listener (and a runner waiting on this task) is told
            // even if execute or onPostExecute throws, and then told of a failure.
            if (threw) {
                runnable = false;
                result.enabled = false;
            }
            notifyFinished(runnable);
        }
        
        return runnable;
    }
}

/*
 * Callback contract that receives either a task's result object or an error message string.
 */
package com.lanrovan.task;

/**
 * @ClassName: TaskCallback
 * @Description: 任务回调
 */
public interface TaskCallback {

    void onResult(Object result);

    void onError(String errorInfo);

}

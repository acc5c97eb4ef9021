/*
 * Task that hides the welcome view of the splash task's activity by setting it to GONE. execute
 * always reports success, and onTaskResult ignores the result.
 */
package com.lanreVex;

import android.view.View;

import com.lanrovan.task.Task;

/**
 * 用于欢迎页面的隐藏功能实现  
 */
final class WelcomeHideTask extends Task {
    
    /**
     * 闪屏处理  
     */
    private SplashTask splashTask;
    
    /**
     * 构造函数  
     * @param splashTask 闪屏处理
     */
    WelcomeHideTask(SplashTask splashTask) {
        this.splashTask = splashTask;
    }
    
    /**
     * 重写：设置Task结果  
     * @param result Object
     */
    @Override
    public final void onTaskResult(Object result) {
        
    }
    
    /**
     * 重写：执行Task  
     * @return boolean true：成功，false：失败
     */
    @Override
    protected final boolean execute() {
        // The view is looked up through the activity held by splashTask on each run, so that
        // activity's layout must contain welcomeView.
        this.splashTask.activity.findViewById(R.id.welcomeView)
            .setVisibility(View.GONE);
        
        return true;
    }
}

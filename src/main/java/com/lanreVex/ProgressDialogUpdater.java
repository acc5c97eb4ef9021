/*
 * Runnable that copies its public message, max and progress fields onto a progress dialog. Callers
 * set the fields and then post it to the UI thread.
 */
package com.lanreVex;

import android.app.ProgressDialog;

/**
 * 用于在UI线程更新显示处理进度 
 */
public final class ProgressDialogUpdater implements Runnable {
    
    /**
     * 进度对话框 
     */
    private ProgressDialog dialog;
    
    /**
     * 信息文本
     */
    public String message = "";
    
    /**
     * 最大值
     */
    public int max;
    
    /**
     * 进度
     */
    public int progress;
    
    /**
     * 构造函数  
     * @param dialog 进度对话框
     */
    public ProgressDialogUpdater(ProgressDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void run() {
        // A null dialog makes run do nothing.
        if (this.dialog != null) {
            // 文本存在时才设置
            if (this.message != null && this.message.length() > 0) {
                this.dialog.setMessage(this.message);
            }
            
            // Max and progress are set on every run, while an empty or null message leaves the
            // dialog's current text in place.
            this.dialog.setMax(this.max);
            
            this.dialog.setProgress(this.progress);     
        }
    }
}

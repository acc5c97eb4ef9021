package com.lanreVex;

/**
 * 在UI线程中通知设置页面
 */
final class OwnerRunnable implements Runnable {
    
    /**
     * 设置页面的结果回调   
     */
    private SettingUserMgrResultCallback owner;

    /**
     * 构造函数  
     * @param owner SettingUserMgrResultCallback 设置页面的结果回调
     */
    OwnerRunnable(SettingUserMgrResultCallback owner) {
        this.owner = owner;
    }
   
    @Override
    public final void run() {
        // Only forwards to mgr.initViews() of the callback; this class holds no other state.
        this.owner.mgr.initViews();
    }
}

package com.lanreVex;

/**
 * 用户注册页面的UI线程回调   
 */
final class AccountRegisterUiCallback implements IndexListener {
    
    /**
     * 用户注册页面
     */
    final AccountRegister register;
    
    /**
     * 构造函数  
     * @param register 用户注册页面
     */
    AccountRegisterUiCallback(AccountRegister register) {
        this.register = register;
    }

    /**
     * 接收回调，并在UI线程中继续处理  
     * @param state int 状态码（未使用）
     */
    @Override
    public final void onResult(int state) {  
        // runOnUiThread makes RegisterSucceedThread run on the UI thread, whatever thread calls
        // this. state is not read.
        this.register.runOnUiThread(new RegisterSucceedThread(this));
    }
}

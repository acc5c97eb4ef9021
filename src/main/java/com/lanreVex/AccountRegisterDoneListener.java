/*
 * Closes the register page with RESULT_OK whichever dialog button is pressed.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 用户注册对话框的响应按钮点击回调 
 */
final class AccountRegisterDoneListener implements DialogInterface.OnClickListener {

    /**
     * 注册页面  
     */
    private AccountRegister register;
    
    /**
     * 构造函数  
     * @param register 注册页面
     */
    AccountRegisterDoneListener(AccountRegister register) {
        this.register = register;
    }
    
    /**
     * Every button, whatever which is, reports RESULT_OK and closes the register page.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The page's own intent goes back as the result data, carrying whatever it holds.
        this.register.setResult(Activity.RESULT_OK, this.register.getIntent());

        // setResult has to come before finish for the result to reach the caller.
        this.register.finish();
    }
}

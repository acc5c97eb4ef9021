package com.lanreVex;

import android.app.Activity;
import android.view.View;

/**
 * 注册页面的控件点击响应事件
 */
final class AccountRegisterClickListener implements View.OnClickListener {

    /**
     * 注册页面
     */
    private AccountRegister register;

    /**
     * 构造函数  
     * @param register AccountRegister 注册页面
     */
    AccountRegisterClickListener(AccountRegister register) {
        this.register = register;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        // Back returns RESULT_CANCELED with the incoming intent, then closes the page.
        case R.id.btnBack:
            this.register.setResult(Activity.RESULT_CANCELED,
                    this.register.getIntent());

            this.register.finish();

            break;
        // OK does not close the page here; it only calls submitRegistration.
        case R.id.btnOK:
            
            AccountRegister.submitRegistration(this.register);
            
            break;
        // Clicks from any other view are ignored.
        default:
            break;

        }
    }
}

/*
 * Handles the two buttons of a dialog owned by an AccountRegister activity. The positive button
 * saves the account and finishes with RESULT_OK and the launching intent. The negative button only
 * finishes.
 */
package com.lanreVex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 确定时更新用户信息并返回，取消时直接关闭
 */
final class AccountRegisterDialogListener implements DialogInterface.OnClickListener {
    
    private AccountRegister register;

    AccountRegisterDialogListener(AccountRegister register) {
        this.register = register;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first for any button, so any other button value closes it but
        // leaves the activity open.
        dialog.dismiss();
        if (which == Dialog.BUTTON_POSITIVE) {
            AccountRegister.saveAccount(register);
            register.setResult(Activity.RESULT_OK, register.getIntent());
            register.finish();
        } else if (which == Dialog.BUTTON_NEGATIVE) {
            register.finish();
        }
    }

}

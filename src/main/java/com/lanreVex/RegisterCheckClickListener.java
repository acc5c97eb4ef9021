/*
 * Positive-button handler that opens dialog 11 on LocalPasswordMgr only when the session has a
 * non-empty email or user name. Otherwise it shows a not-registered message; other buttons do
 * nothing.
 */
package com.lanreVex;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lanrovan.UserSession;

/**
 * 确认时检查本地是否有注册用户，有则显示下一步对话框，否则提示未注册
 */
final class RegisterCheckClickListener implements DialogInterface.OnClickListener {
    
    private LocalPasswordMgr mgr;

    RegisterCheckClickListener(LocalPasswordMgr mgr) {
        this.mgr = mgr;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case Dialog.BUTTON_POSITIVE:
            String email = UserSession.getInstance().getEmail();
            String userName = UserSession.getInstance().getUserName();
            
            // Either value is enough; for example, an empty email with a user name set still
            // proceeds.
            if ((email != null && email.length() > 0) 
                    || (userName != null && userName.length() > 0)) {
                mgr.showDialog(11);
            } else {
                AppUtils.showAnimationWithMessage(mgr, null, 0, null, R.string.PSWNotRegisterUser);
            }
            break;
        }
    }

}

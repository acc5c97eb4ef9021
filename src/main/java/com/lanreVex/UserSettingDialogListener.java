/*
 * Handles the account dialog buttons after dismissing the dialog: positive saves the entered user
 * name and password through SettingUserMgr.saveAccount; negative restores the session's user name
 * into the field and clears the password. Other buttons only dismiss.
 */
package com.lanreVex;

import android.content.DialogInterface;

import com.lanrovan.UserSession;

final class UserSettingDialogListener implements android.content.DialogInterface.OnClickListener {
    private SettingUserMgr mgr;

    UserSettingDialogListener(SettingUserMgr mgr) {
        this.mgr = mgr;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.mgr.saveAccount(this.mgr.userNameEdit.getText().toString(),
                    this.mgr.passwordEdit.getText().toString());
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.mgr.userNameEdit.setText(UserSession.getInstance().getUserName());
            this.mgr.passwordEdit.setText("");
        }
    }
}

/*
 * Result callback for the remote password check. Whatever index it receives, it stores the new
 * password in the UserSession, saves the session and clears the local password.
 */
package com.lanreVex;

import com.lanrovan.UserSession;

final class PasswordResetCallback implements IndexListener {
    
    private String newPassword;
    private LocalPasswordMgr mgr;
    
    PasswordResetCallback(LocalPasswordMgr mgr, String newPassword) {
        this.mgr = mgr;
        this.newPassword = newPassword;
    }

    @Override
    public final void onResult(int which) {
        UserSession.getInstance().setPassword(newPassword);
        UserSession.getInstance().save();
        // Clears the local password only after the session is saved.
        LocalPasswordMgr.clearLocalPassword();
    }
}

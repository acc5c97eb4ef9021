/*
 * Validates the reset dialog's user name and password, then compares them with the UserSession.
 * When the name matches the stored user name or email and the encoded password equals the stored
 * one, the local password is cleared at once. When only the name matches, a TaskManager with an
 * upload task and an XML response task checks the credentials against the server through a
 * SyncTaskController; its PasswordResetCallback then stores the password.
 */
package com.lanreVex;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanrovan.UserSession;
import com.lanrovan.task.TaskManager;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.XmlCommands;
import com.lanrovan.task.XmlResponseTask;
import com.lanrovan.util.TextCodec;

/**
 * 重置密码对话框的确认：核对用户名和密码，与本地密码不一致时到服务器验证
 */
final class PasswordResetClickListener implements DialogInterface.OnClickListener {
    
    private EditText userNameField;
    private EditText passwordField;
    private LocalPasswordMgr mgr;

    PasswordResetClickListener(LocalPasswordMgr mgr, EditText userNameField, EditText passwordField) {
        this.mgr = mgr;
        this.userNameField = userNameField;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String userName = userNameField.getText().toString();
        String password = passwordField.getText().toString();
        String localUserName = UserSession.getInstance().getUserName();
        String localEmail = UserSession.getInstance().getEmail();
        
        // Blank or whitespace-only input stops here with a message and changes nothing.
        if (userName == null || userName.trim().length() <= 0) {
            AppUtils.showAnimationWithMessage(mgr, null, 0, null, R.string.txtEmptyUserName);
            return;
        }
        if (password == null || password.trim().length() <= 0) {
            AppUtils.showAnimationWithMessage(mgr, null, 0, null, R.string.txtEmptyPassword);
            return;
        }

        // Trimmed values are used from here on, so " user1 " compares equal to a stored "USER1",
        // since case is ignored.
        userName = userName.trim();
        password = password.trim();
        
        if (userName.equalsIgnoreCase(localUserName) || userName.equalsIgnoreCase(localEmail)) {
            // From here on, password holds the TextCodec-encoded form, which is what is compared
            // with the session, uploaded and later stored by PasswordResetCallback.
            password = TextCodec.encode(password);
            if (password.equals(UserSession.getInstance().getPassword())) {
                LocalPasswordMgr.clearLocalPassword();
                AppUtils.showConfirmDialog(
                    mgr, 
                    R.string.txtAlertTitleInfo, 
                    R.string.PSWResetSucceedPrompt, 
                    R.string.txtOK, 0, 
                    mgr.dialogListener);
            } else {
                SyncTaskController controller = new SyncTaskController(mgr);
                // The controller does not show the result itself. Success uses
                // PSWResetSucceedPrompt, and the result click goes to mgr.dialogListener, the same
                // listener the local branch uses.
                controller.setShowResult(false);
                controller.setResultClickListener(mgr.dialogListener);            
                controller.setSuccessMessage(R.string.PSWResetSucceedPrompt);
                controller.setResultListener(new PasswordResetCallback(mgr, password));
                
                TaskManager taskManager = new TaskManager(controller);
                UploadTask uploadTask = new UploadTask();
                uploadTask.setUsername(userName);
                uploadTask.setPassword(password);
                // The request body is an empty count request; the entered user name and encoded
                // password travel with it.
                uploadTask.setBody(XmlCommands.buildEmptyCountRequest());
                taskManager.addTask(uploadTask);
                taskManager.addTask(new XmlResponseTask());
                controller.setSyncTask(taskManager);
                controller.setTitleAndMessage(R.string.networkProgress, R.string.PSWRemoteVerifyUser);
                controller.startWithOptions(true, false);
            }
        } else {
            AppUtils.showAnimationWithMessage(mgr, null, 0, null, R.string.PSWLoginUserNotSame);            
        }
    }

}

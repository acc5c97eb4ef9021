/*
 * Runs the account screen: it shows the signed-in user, or takes a user name and password, checks
 * them with the server, and saves them to UserSession. initViews builds the screen and picks a
 * panel: a non-empty session user name shows the configured panel with exit and re-login buttons,
 * and otherwise the edit form shows. verifyAccount sends the entered credentials through a
 * SyncTaskController and gives them to VerifyAccountSuccessListener. confirmAndSaveAccount may ask
 * before switching accounts and then calls saveAccount. saveAccount commits the trimmed name and
 * encoded password, clears the session key, and finishes with RESULT_OK.
 */
package com.lanreVex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrovan.EventLogger;
import com.lanrovan.UserSession;
import com.lanrovan.task.TaskManager;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.XmlCommands;
import com.lanrovan.task.XmlResponseTask;
import com.lanrovan.util.TextCodec;

public class SettingUserMgr extends LanrovanActivity {
  EditText userNameEdit;
  EditText passwordEdit;
  LinearLayout forgetPasswordPrompt;
  private LinearLayout userConfiguredLayout;
  // Distinguish whether user configured or not to configure user.
  private ScrollView configScrollView;
  /**
   * Read from Extra_AlertAccount in initViews. When true, saving a different name first shows a
   * confirm dialog.
   */
  boolean alertAccount;
  private View.OnTouchListener touchListener = new SettingUserMgrTouchListener(this);
  private View.OnClickListener clickListener = new SettingUserMgrClickListener(this);

  /**
   * Used as the listener of the change-account confirm dialog.
   */
  DialogInterface.OnClickListener changeAccountListener = new UserSettingDialogListener(this);
 
  final void initViews() {
    final Intent intent = getIntent();
    alertAccount = intent.getBooleanExtra("Extra_AlertAccount", false);

    setContentView(R.layout.setting_user_mgr);

    userNameEdit = (EditText) findViewById(R.id.etUserName);
    // User names are capped at 320 characters as they are typed.
    userNameEdit.setFilters(new InputFilter[] {
      new InputFilter.LengthFilter(320)
    });

    passwordEdit = (EditText) findViewById(R.id.etPassword);

    userNameEdit.setOnTouchListener(touchListener);
    passwordEdit.setOnTouchListener(touchListener);

    final Button addBtn = (Button) findViewById(R.id.btnOK);

    if (addBtn != null) {
      addBtn.setOnClickListener(clickListener);
    }

    final Button closeBtn = (Button) findViewById(R.id.btnBack);

    closeBtn.setText(R.string.txtBack);
    closeBtn.setOnClickListener(clickListener);

    // 标题内容
    final TextView title = (TextView) findViewById(R.id.tvTitle);

    title.setText(R.string.settingUser);

    Button btn = (Button) findViewById(R.id.btnRegister);

    btn.setOnClickListener(clickListener);

    btn = (Button) findViewById(R.id.btnReLogin);
    btn.setOnClickListener(clickListener);

    TextView textView = (TextView) findViewById(R.id.forgetPassword);
    textView.setOnClickListener(clickListener);

    forgetPasswordPrompt = (LinearLayout) findViewById(R.id.promptForForgetPsw);
    forgetPasswordPrompt.setOnClickListener(clickListener);

    userConfiguredLayout = (LinearLayout) findViewById(R.id.userHaveConfiged);
    configScrollView = (ScrollView) findViewById(R.id.configUserLine);
    // The edit form is the default; the block below replaces it when the session already has a
    // user name.
    userConfiguredLayout.setVisibility(View.GONE);
    configScrollView.setVisibility(View.VISIBLE);

    // 增加触摸事件
    configScrollView.setOnTouchListener(new SettingUserMgrActionDownListener(this));

    // A non-empty session name shows it read-only, turns the register button into a red exit
    // button, hides OK and shows re-login.
    if ((UserSession.getInstance().getUserName() != null) && (UserSession.getInstance().getUserName().length() > 0)) {
      userConfiguredLayout.setVisibility(View.VISIBLE);
      configScrollView.setVisibility(View.GONE);
      EditText curUserName = (EditText) findViewById(R.id.curUserName);

      curUserName.setText(UserSession.getInstance().getUserName());
      curUserName.setEnabled(false);
      curUserName.setFocusable(false);

      btn = (Button) findViewById(R.id.btnRegister);
      btn.setBackgroundResource(R.drawable.btn_delete_red_corner);
      btn.setText(R.string.txtExit);
      addBtn.setVisibility(View.GONE);
      findViewById(R.id.btnReLogin).setVisibility(View.VISIBLE);
    }
    // Extra_InitRelogin switches back to the edit form even when the configured panel was just
    // chosen.
    if (intent.getBooleanExtra("Extra_InitRelogin", false)) {
      showUserInfo();
    }
  }

  /**
   * 更换帐户时先提示用户确认, 否则直接保存帐户数据。
   */
  final void confirmAndSaveAccount(final String username, final String password) {
    // Confirmation is asked only when all three hold: alertAccount is set, the session name is
    // non-empty, and the new name differs ignoring case. Example: with session name "abc",
    // entering "ABC" saves directly, while entering "xyz" shows the dialog.
    if (alertAccount && (UserSession.getInstance().getUserName() != null)
        && (UserSession.getInstance().getUserName().length() > 0)
        && !username.equalsIgnoreCase(UserSession.getInstance().getUserName())) {
      AppUtils.showConfirmDialog(this, R.string.txtAlertTitleInfo, R.string.changeAccountPrompt, R.string.txtOK,
          R.string.txtCancel, changeAccountListener);
    } else {
      saveAccount(username, password);
    }
  }

  /**
   * 保存帐户数据, 先去掉前后的空格,之后对密码做编码处理。
   */
  final void saveAccount(final String username, final String password) {
    // With a null name or password nothing is saved and the screen stays open.
    if ((username == null) || (password == null)) {
      return;
    }

    UserSession.getInstance().setUserName(username.trim());
    // The password is trimmed before it is encoded.
    UserSession.getInstance().setPassword(TextCodec.encode(password.trim()));
    // The session key is reset to empty whenever the credentials are saved.
    UserSession.getInstance().setSessionKey("");

    UserSession.getInstance().commit();
    // Records the multi-phone preference as 1, the same value verifyAccount uploads.
    EventLogger.setLong("MultiPhoneAccount", 1L);

    // Returns the launching intent as the result data.
    setResult(RESULT_OK, getIntent());
    finish();
  }

  /**
   * 显示当前用户名, 并显示确定按钮。
   */
  final void showUserInfo() {
    // Reverts to the edit form. The name field is locked to the session name and OK is shown, so
    // only the password is entered.
    if (userConfiguredLayout != null) {
      userConfiguredLayout.setVisibility(View.GONE);
    }

    if (configScrollView != null) {
      configScrollView.setVisibility(View.VISIBLE);
    }

    EditText editUserName = (EditText) findViewById(R.id.etUserName);
    editUserName.setText(UserSession.getInstance().getUserName());
    editUserName.setEnabled(false);
    editUserName.setFocusable(false);
    findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
  }

  /**
   * 到服务器验证输入的用户名和密码。
   */
  final void verifyAccount() {
    // Both values are trimmed, so whitespace-only input counts as empty. For example, "  " becomes
    // "", which clears the field and shakes it.
    final String username = userNameEdit.getText().toString().trim();
    final String password = passwordEdit.getText().toString().trim();
    if ((username != null) && (username.length() > 0)) {
      if ((password != null) && (password.length() > 0)) {
        final SyncTaskController syncController = new SyncTaskController(this);
        // The progress dialog stays up, cannot be cancelled, and the controller shows no error
        // prompt.
        syncController.setAutoDismiss(false);
        syncController.setCancelable(false);
        syncController.setShowErrorPrompt(false);
        syncController.setSuccessMessage(R.string.PSWResetSucceedPrompt);
        syncController.setResultClickListener(new VerifyAccountSuccessListener(this, username, password));

        final TaskManager taskManager = new TaskManager(syncController);
        // Each upload carries the entered name and password itself; the session still holds the
        // old account at this point.
        final UploadTask verifyTask = new UploadTask();
        verifyTask.setUsername(username);
        verifyTask.setPassword(password);
        verifyTask.setBody(XmlCommands.buildEmptyCountRequest());
        taskManager.addTask(verifyTask);
        taskManager.addTask(new XmlResponseTask());

        // The second upload sends the multi-phone preference 1, and no XmlResponseTask is queued
        // after it.
        final UploadTask commandTask = new UploadTask();
        commandTask.setBody(XmlCommands.buildMultiPhonePrefer(1L));
        commandTask.setUsername(username);
        commandTask.setPassword(password);
        taskManager.addTask(commandTask);

        syncController.setSyncTask(taskManager);
        syncController.setTitleAndMessage(R.string.networkProgress, R.string.PSWRemoteVerifyUser);
        // Starts with options (true, false), the reverse of the feedback and backup screens.
        syncController.startWithOptions(true, false);
      } else {
        passwordEdit.setText("");
        AppUtils.showAnimationWithMessage(this, null, R.anim.shake, passwordEdit, R.string.txtEmptyPassword);
      }
    } else {
      userNameEdit.setText("");
      AppUtils.showAnimationWithMessage(this, null, R.anim.shake, userNameEdit, R.string.txtEmptyUserName);
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Only request 13 returning OK with non-null data closes this screen. It passes back this
    // screen's own intent, not the child's data.
    if ((RESULT_OK == resultCode) && (intent != null)) {
      switch (requestCode) {
      case 13:
        setResult(RESULT_OK, getIntent());
        finish();
        break;
      default:
        break;
      }
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    // Any touch that reaches the activity hides the forget-password prompt. Returning false leaves
    // the event unconsumed.
    if (forgetPasswordPrompt.isShown()) {
      forgetPasswordPrompt.setVisibility(View.GONE);
    }

    return false;
  }

}

/*
 * Lets the user type feedback and send it to the server. onCreate attaches a WeiboCharCounter with
 * a limit of 500 to the input. onClick on the OK button submits only when the counter reports the
 * text within its limit and the text is not empty. A submit builds a SyncTaskController, queues an
 * UploadTask carrying the feedback request and an XmlResponseTask in a TaskManager, and starts it.
 * The controller is also kept as resultHandler, so onActivityResult can pass OK results on to it.
 */
package com.lanreVex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrovan.UserSession;
import com.lanrovan.task.TaskManager;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.XmlCommands;
import com.lanrovan.task.XmlResponseTask;

public class SettingFeedback extends LanrovanActivity implements
    View.OnClickListener {

  private EditText feedbackInput = null;
  private WeiboCharCounter textCounter;
  private String feedbackText = null;
  /**
   * Null until the first submit; each submit replaces it with that submit's controller.
   */
  private ActivityResultHandler resultHandler = null;

  /**
   * Given to every submit's controller as the click listener for its result dialog.
   */
  private DialogInterface.OnClickListener submitDialogListener = new SettingFeedbackDismissListener(
      this);


  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Only OK results are forwarded, and only once a submit has set resultHandler; cancelled
    // results, and results arriving before any submit, are dropped.
    if ((resultCode == RESULT_OK) && (resultHandler != null)) {
      resultHandler.handleActivityResult(requestCode, resultCode, intent);
    }
  }


  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
    case R.id.btnBack:
      finish();
      break;
    case R.id.btnOK:

      // Over the limit the click does nothing here; no prompt is shown for that case.
      if (textCounter.isWithinLimit()) {
        feedbackText = feedbackInput.getEditableText().toString();
        if ((feedbackText != null) && (feedbackText.length() != 0)) {
          final SyncTaskController syncController = new SyncTaskController(this);

          boolean anonymous = UserSession.getInstance().isAnonymous();

          String userName = UserSession.getInstance().getAccountName();
          // Anonymous sessions with a null or empty account name get the anonymous prompt. For
          // example, anonymous with name "" gives feedbackSuccessPromptAnonymous, while anonymous
          // with a non-empty name gives feedbackSuccessPrompt.
          syncController.setSuccessMessage((anonymous && ((userName == null) || (userName.length() <= 0)))
              ? R.string.feedbackSuccessPromptAnonymous
              : R.string.feedbackSuccessPrompt);

          syncController.setResultClickListener(submitDialogListener);
          // 设置Title界面。
          syncController.setTitleAndMessage(R.string.networkProgress, R.string.txtTransformData);

          // Stored before the start, so results that come back while the sync runs reach this
          // controller.
          resultHandler = syncController;

          final TaskManager taskManager = new TaskManager(syncController);
          final UploadTask uploadTask = new UploadTask();
          uploadTask.setBody(XmlCommands.buildFeedbackRequest(feedbackText));
          // The upload task is added before the XmlResponseTask, and both run under the same
          // controller.
          taskManager.addTask(uploadTask);
          taskManager.addTask(new XmlResponseTask());

          syncController.setSyncTask(taskManager);
          // Uses the same start options as SettingTab.startSync.
          syncController.startWithOptions(false, true);
        } else {
          // 没有文字，提醒用户
          AppUtils.showAnimationWithMessage(this, null, R.anim.shake, feedbackInput,
              R.string.txtEmptyFeedback);
        }
      }
      break;
    default:
      break;
    }
  }


  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置界面布局
    setContentView(R.layout.setting_feedback);

    final TextView textCountView = (TextView) findViewById(R.id.textCountPrompt);
    feedbackInput = (EditText) findViewById(R.id.etFeedback);

    // 字数的提示
    textCounter = new WeiboCharCounter(this, textCountView, 500);
    // The counter follows every edit, so its limit state is current when OK is clicked.
    feedbackInput.addTextChangedListener(textCounter);

    Button btn = (Button) findViewById(R.id.btnBack);
    btn.setText(R.string.txtBack);
    btn.setOnClickListener(this);

    btn = (Button) findViewById(R.id.btnOK);
    btn.setOnClickListener(this);

    final TextView title = (TextView) findViewById(R.id.tvTitle);
    title.setText(R.string.txtSettingFeedback);
  }
}

/*
 * Shows the local-password settings: one row turns the password on, and another row holds the
 * close and change actions. onCreate picks which row is visible from
 * UserSession.isLocalPasswordEnabled. onClick starts LocalPasswordMgr with mode 0 (open), 1
 * (close) or 2 (change), and uses the same number as the request code. onActivityResult swaps the
 * rows after an OK result.
 */
package com.lanreVex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovan.UserSession;

public class SettingPasswordMgr extends LanrovanActivity implements View.OnClickListener {

  /**
   * This row and the next are switched together, so exactly one of them is visible after onCreate
   * or any OK result.
   */
  private LinearLayout openPasswordLine;
  private LinearLayout closePasswordLine;

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Cancelled or failed results leave the rows as they are.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
      // Open and change both end with a password set, so the close/change row shows. Close (1)
      // brings back the open row.
      case 0:
      case 2:
        openPasswordLine.setVisibility(View.GONE);
        closePasswordLine.setVisibility(View.VISIBLE);
        break;
      case 1:
        openPasswordLine.setVisibility(View.VISIBLE);
        closePasswordLine.setVisibility(View.GONE);
        break;
      default:
        break;
      }
    }
  }
  
  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
    case R.id.btnBack:
      finish();
      break;
    // The whole open row is the click target, because openPasswordLine itself listens.
    case R.id.openLocalPswLine:
      startActivityForResult(LocalPasswordMgr.newIntent(this, 0), 0);
      break;
    case R.id.closeLocalPsw:
      startActivityForResult(LocalPasswordMgr.newIntent(this, 1), 1);
      break;
    case R.id.changeLocalPsw:
      startActivityForResult(LocalPasswordMgr.newIntent(this, 2), 2);
      break;

    default:
      break;
    }
  }
  
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting_password_mgr);

    // 隐藏确定按钮
    final Button addBtn = (Button) findViewById(R.id.btnOK);
    addBtn.setVisibility(View.GONE);

    // 标题内容
    final TextView title = (TextView) findViewById(R.id.tvTitle);
    title.setText(R.string.PSWLocalTitle);

    final Button closeBtn = (Button) findViewById(R.id.btnBack);
    closeBtn.setText(R.string.txtBack);
    closeBtn.setOnClickListener(this);


    openPasswordLine = (LinearLayout) findViewById(R.id.openLocalPswLine);
    openPasswordLine.setOnClickListener(this);

    closePasswordLine = (LinearLayout) findViewById(R.id.closeAndChangePswLine);
    // The session is read only here. After this, only onActivityResult updates the rows, and it
    // never checks the session again.
    if (UserSession.getInstance().isLocalPasswordEnabled()) {
      openPasswordLine.setVisibility(View.GONE);
      closePasswordLine.setVisibility(View.VISIBLE);
    } else {
      openPasswordLine.setVisibility(View.VISIBLE);
      closePasswordLine.setVisibility(View.GONE);
    }

    final TextView closeBtnTextView = (TextView) findViewById(R.id.closeLocalPsw);
    closeBtnTextView.setOnClickListener(this);

    final TextView changeBtnTextView = (TextView) findViewById(R.id.changeLocalPsw);
    changeBtnTextView.setOnClickListener(this);
  }
}

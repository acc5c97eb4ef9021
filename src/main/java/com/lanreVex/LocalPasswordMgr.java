/*
 * Four-digit local password screen whose behaviour is chosen by the "initMode" extra: 0 sets, 1
 * cancels, 2 changes and 3 verifies the password. Digit and delete buttons edit inputPassword, and
 * each change goes through updatePasswordDisplay. That method shows one dot per digit and, once
 * the fourth digit arrives, runs the mode's check against UserSession or the first entry held in
 * firstPassword. A mismatch clears the input and shows the unmatched hint. The forgot-password
 * link opens a choice dialog, and dialog id 11 builds a login-style reset dialog.
 */
package com.lanreVex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovan.UserSession;

public class LocalPasswordMgr extends LanrovanActivity implements View.OnClickListener {
    private ImageView dot1, dot2, dot3, dot4;
    /**
     * Holds the first full entry while the user is asked to repeat it in set or change mode; an
     * empty string means no first entry yet.
     */
    private String firstPassword = "";
    private String inputPassword = "";
    private TextView hintView;
    private ImageView[] dotViews;
    private int mode;// 0=设置 1=取消 2=修改 3=校验
    /**
     * Set only in change mode, and cleared once the old password has been matched.
     */
    private boolean awaitingOldPassword = false;

    private DialogInterface.OnClickListener resetDialogListener = new RegisterCheckClickListener(this);

    DialogInterface.OnClickListener dialogListener = new ConfirmFinishClickListener(this);

    /**
     * 传参，以进入设置、取消密码界面
     * @param mode 0=设置 1=取消
     */
    public static Intent newIntent(Context context, int mode) {
        // The mode is read back in onCreate; a missing value there becomes -1 and closes the
        // screen.
        Intent intent = AppUtils.newIntent(context, LocalPasswordMgr.class);
        intent.putExtra("initMode", mode);
        return intent;
    }

    /**
     * 清除本地密码
     */
    static void clearLocalPassword() {
        // Clears the stored password and disables it, then saves, without asking for the current
        // password.
        UserSession.getInstance().setLocalPassword("");
        UserSession.getInstance().setLocalPasswordEnabled(false);
        UserSession.getInstance().save();
    }

    private void updatePasswordDisplay(int count) {
        // The loop below indexes dotViews from 0 to 3, so it needs all four dot views.
        if (null != dotViews && dotViews.length > 0) {
            if (count <= 0) {
                hintView.setVisibility(View.VISIBLE);
                for (ImageView img : dotViews) {
                    img.setVisibility(View.GONE);
                }
            }
            else {
                hintView.setVisibility(View.GONE);
            }
            for (int i = 0; i < 4; i++) {
                if (i < count) {
                    dotViews[i].setVisibility(View.VISIBLE);
                }
                else {
                    dotViews[i].setVisibility(View.GONE);
                }
            }

            // The mode logic runs only when four digits are present; the recursive calls with 0
            // below return here.
            if (count < 4 || null == inputPassword
                    || inputPassword.length() == 0) {
                return;
            }

            UserSession session = UserSession.getInstance();
            switch (mode) {
            case 0: // 设置
                // The first full entry is kept and the input is reset, so the next four digits are
                // compared against it.
                if (null == firstPassword || firstPassword.length() <= 0) {
                    firstPassword = inputPassword;
                    inputPassword = "";
                    updatePasswordDisplay(0);
                    hintView.setText(R.string.PSWInputLocalAgain);
                    return;
                }

                if (inputPassword.equals(firstPassword)) {
                    session.setLocalPasswordEnabled(true);
                    session.setLocalPassword(inputPassword);
                    session.save();
                    setResult(RESULT_OK);
                    finish();
                    return;
                }

                // A failed confirmation drops the first entry, so the user must enter both copies
                // again.
                firstPassword = "";
                break;

            case 1: // 取消密码
                // The entry must equal the stored password before the password is cleared and
                // disabled.
                if (inputPassword.equals(session.getLocalPassword())) {
                    session.setLocalPasswordEnabled(false);
                    session.setLocalPassword("");
                    session.save();
                    setResult(RESULT_OK);
                    finish();
                    return;
                }

                break;

            case 2: // 修改
                // 先验证旧密码
                if (awaitingOldPassword && inputPassword.equals(session.getLocalPassword())) {
                    awaitingOldPassword = false;
                    inputPassword = "";
                    updatePasswordDisplay(0);
                    hintView.setText(R.string.PSWInputNewLocal);
                    return;
                }

                // A wrong old password fails this test and falls through to the unmatched message.
                // After the old password is accepted, the same two-step entry as in set mode runs.
                if (!awaitingOldPassword || inputPassword.equals(session.getLocalPassword())) {
                    if (null == firstPassword || firstPassword.length() <= 0) {
                        firstPassword = inputPassword;
                        inputPassword = "";
                        updatePasswordDisplay(0);
                        hintView.setText(R.string.PSWInputLocalAgain);
                        return;
                    }

                    if (inputPassword.equals(firstPassword)) {
                        session.setLocalPasswordEnabled(true);
                        session.setLocalPassword(inputPassword);
                        session.save();
                        // A successful change saves and closes without setting a result code.
                        finish();
                        return;
                    }

                    firstPassword = "";
                }

                break;
                
            case 3: // 解锁
                if (inputPassword.equals(session.getLocalPassword())) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }

                break;

            // An unknown mode returns without clearing the input.
            default:
                return;
            }
            
            // Shared failure path for every mode: the input is cleared and the dots hidden, and
            // the hint is then changed to the unmatched message.
            inputPassword = "";
            updatePasswordDisplay(0);
            hintView.setText(R.string.PSWUnmatched);
        }
    }

    /**
     * 输入密码逻辑
     */
    private void appendDigit(String digit) {
        // Digits beyond the fourth are ignored.
        if (inputPassword.length() < 4) {
            inputPassword += digit;
            updatePasswordDisplay(inputPassword.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack: // back
            finish();
            break;

        case R.id.btn1:
            appendDigit("1");
            break;
        case R.id.btn2:
            appendDigit("2");
            break;
        case R.id.btn3:
            appendDigit("3");
            break;
        case R.id.btn4:
            appendDigit("4");
            break;
        case R.id.btn5:
            appendDigit("5");
            break;
        case R.id.btn6:
            appendDigit("6");
            break;
        case R.id.btn7:
            appendDigit("7");
            break;
        case R.id.btn8:
            appendDigit("8");
            break;
        case R.id.btn9:
            appendDigit("9");
            break;
        case R.id.btn0:
            appendDigit("0");
            break;

        case R.id.btnDel: // 删除
            // Delete removes the last digit and redraws the dots; on empty input it does nothing.
            if (null != inputPassword && inputPassword.length() > 0) {
                inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
                updatePasswordDisplay(inputPassword.length());
            }
            break;

        case R.id.forgetLocalPassword: { // 忘记密码
            AppUtils.showTitledChoiceDialog(LocalPasswordMgr.this,
                    this.getString(R.string.PSWForgetAlertTitle),
                    this.getString(R.string.PSWForgetSynReset),
                    R.string.PSWResetLocal, R.string.txtCancel,
                    resetDialogListener);
            break;
        }

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mode = getIntent().getIntExtra("initMode", -1);
        // finish() does not return from onCreate, so the setup below still runs before the
        // activity closes.
        if (mode == -1) {
            finish();
        }

        setContentView(R.layout.local_password_mgr);

        hintView = (TextView) findViewById(R.id.tvPswHint);

        // 返回
        Button btn = (Button) findViewById(R.id.btnBack);
        btn.setText(R.string.txtBack);
        btn.setOnClickListener(this);

        // 隐藏确认按钮
        findViewById(R.id.btnOK).setVisibility(View.GONE);

        // 标题
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.PSWLocalTitle);

        // 默认输入,忘记密码隐藏
        TextView forget = (TextView) findViewById(R.id.forgetLocalPassword);
        forget.setOnClickListener(this);
        switch (mode) {
        case 0: // 设置
            forget.setVisibility(View.GONE);
            break;

        case 1: // 取消密码
            forget.setVisibility(View.GONE);
            break;

        case 2: // 修改
            hintView.setText(R.string.PSWInputOldLocal);
            forget.setVisibility(View.GONE);
            // Change mode starts by asking for the old password, and this flag routes the first
            // four digits to that check.
            awaitingOldPassword = true;
            break;
            
        case 3: // 校验
            // In verify mode the back button is hidden.
            btn.setVisibility(View.GONE);
            break;
            
        default:
            break;
        }

        // 数字
        findViewById(R.id.btn0).setOnClickListener(this);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);

        // 删除
        findViewById(R.id.btnDel).setOnClickListener(this);

        // 密码格式
        dot1 = (ImageView) findViewById(R.id.localPassWord1);
        dot2 = (ImageView) findViewById(R.id.localPassWord2);
        dot3 = (ImageView) findViewById(R.id.localPassWord3);
        dot4 = (ImageView) findViewById(R.id.localPassWord4);

        // dotViews must be filled before this call, because updatePasswordDisplay does nothing
        // while the array is null.
        dotViews = new ImageView[] { dot1, dot2, dot3, dot4 };
        updatePasswordDisplay(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        Dialog dialog = null;
        switch (id) {
        case 11: // 密码重置
            // Inside this case the local EditText named inputPassword hides the field of the same
            // name.
            View loginView = LayoutInflater.from(this).inflate(R.layout.user_login, null); // 返回视图（里面包含用户名和密码输入框）
            final EditText inputUserName = (EditText) loginView.findViewById(R.id.input_name); // 用户名输入框
            final EditText inputPassword = (EditText) loginView.findViewById(R.id.input_password); // 密码输入框

            // 清空上次输入的字符串
            inputUserName.setText("");
            inputPassword.setText("");

            dialog = new AlertDialog.Builder(this).setView(loginView) // 设置返回视图
                    .setTitle(R.string.PSWResetLocal) // 设置标题
                    .setPositiveButton(R.string.PSWResetString,
                    new PasswordResetClickListener(this, inputUserName, inputPassword)) // 以重置密码监听器接管按钮处理
                    .setNegativeButton(R.string.txtCancel, null).create();
            break;
        }
        // Any id other than 11 returns null.
        return dialog;
    }
}

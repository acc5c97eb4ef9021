/*
 * Collects an email, user name, password and confirmation, checks them in a fixed order, and once
 * all pass queues a network task chain that sends the registration and then a second request
 * carrying the new credentials. The static helpers take the activity as a parameter and read the
 * four EditText fields that initViews binds, so initViews must have run before any of them is
 * called. A failed check only shakes the offending field with a message. saveAccount writes the
 * accepted name and an encoded password into the shared UserSession.
 */
package com.lanreVex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrovan.EventLogger;
import com.lanrovan.UserSession;
import com.lanrovan.task.TaskManager;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.XmlCommands;
import com.lanrovan.task.XmlResponseTask;
import com.lanrovan.util.TextCodec;

public class AccountRegister extends LanrovanActivity {
	
	EditText nameEdit;
	EditText passwordEdit;
	EditText confirmEdit;
	EditText emailEdit;
	
	/**
	 * Returned by each showAnimationWithMessage call and passed back into the next one, so the
	 * helper receives the animation left by the previous validation failure.
	 */
	Animation shakeAnimation;
	private boolean alertAccount = false; 

	
	private View.OnClickListener clickListener = new AccountRegisterClickListener(this);
	
	private DialogInterface.OnClickListener doneListener = new AccountRegisterDoneListener(this);
	private DialogInterface.OnClickListener saveDialogListener = new AccountRegisterDialogListener(this);
	
	// 校验输入的邮箱、用户名和密码，通过后提交注册并登录
	static void submitRegistration(AccountRegister register)
	{
		// Only the first failing check in the chain below reports: with an empty email and an
		// empty name, just the email field shakes and the name is not examined yet.
		String name = register.nameEdit.getText().toString();
		String password = register.passwordEdit.getText().toString();
		String confirm = register.confirmEdit.getText().toString();
		String email = register.emailEdit.getText().toString();
		// The email counts as empty when it is blank after trimming, and the field is cleared so
		// leftover spaces go; the name and password empty checks below test the raw length
		// instead.
		if (email == null || email.trim().length() <= 0)
		{
			register.emailEdit.setText("");
			register.shakeAnimation = AppUtils.showAnimationWithMessage(register, register.shakeAnimation, R.anim.shake, register.emailEdit, R.string.txtEmptyEmail);
		}
		else if (!AppUtils.isEmail(email))
		{
			register.shakeAnimation = AppUtils.showAnimationWithMessage(register, register.shakeAnimation, R.anim.shake, register.emailEdit, R.string.txtInvalidEmail);
		}
		else if (name == null || name.length() <= 0)
		{
			register.nameEdit.setText("");
			register.shakeAnimation = AppUtils.showAnimationWithMessage(register, register.shakeAnimation, R.anim.shake, register.nameEdit, R.string.txtEmptyUserName);
		}
		else if (!AppUtils.isWord(name))
		{
			register.shakeAnimation = AppUtils.showAnimationWithMessage(register, register.shakeAnimation, R.anim.shake, register.nameEdit, R.string.invalidUserName);
		}
		else if (password == null || password.length() <= 0)
		{
			register.passwordEdit.setText("");
			register.shakeAnimation = AppUtils.showAnimationWithMessage(register, register.shakeAnimation, R.anim.shake, register.passwordEdit, R.string.txtEmptyPassword);
		}
		else if (!AppUtils.isNonBlank(password))
		{
			register.shakeAnimation = AppUtils.showAnimationWithMessage(register, register.shakeAnimation, R.anim.shake, register.passwordEdit, R.string.invalidPassword);
		}
		else if (password.length() < 6)
		{
			// The minimum length of 6 is checked only after isNonBlank passes.
			register.shakeAnimation = AppUtils.showAnimationWithMessage(register, register.shakeAnimation, R.anim.shake, register.passwordEdit, R.string.invalidPasswordSize);
		}
		else if (password.compareTo(confirm) != 0)
		{
			// compareTo must return 0, so the passwords must match character for character; a
			// confirmation differing only by a trailing space fails here and the confirm field
			// shakes.
			register.shakeAnimation = AppUtils.showAnimationWithMessage(register, register.shakeAnimation, R.anim.shake, register.confirmEdit, R.string.txtConfimPassword);
		}
		else
		{
			SyncTaskController dialog = new SyncTaskController(register);
			// The dialog cannot be cancelled and stays open; AccountRegisterUiCallback handles
			// the outcome.
			dialog.setCancelable(false);
			dialog.setAutoDismiss(false);
			dialog.setResultListener(new AccountRegisterUiCallback(register));
			// The TaskManager is bound to the dialog, and tasks are queued in the order added: the
			// registration upload, its response parser, then the follow-up request.
			TaskManager task = new TaskManager(dialog);
			
			UploadTask registerRequest = new UploadTask();
			if (!UserSession.getInstance().hasAccount())
			{
				registerRequest.finish(true);
			}
			// The request carries the trimmed name and password, while the checks above ran on the
			// text as typed; the email goes into the body as typed.
			String userName = register.nameEdit.getText().toString().trim();
			String userPassword = register.passwordEdit.getText().toString().trim();
			registerRequest.setBody(XmlCommands.buildLoginRequest(userName, userPassword, register.emailEdit.getText().toString()));
			registerRequest.setTag(register.getResources().getText(R.string.txtTransformData).toString());
			task.addTask(registerRequest);
			task.addTask(new XmlResponseTask());
			
			// The second request gets a body built with the value 1 and uses the same trimmed name
			// and password as its credentials.
			UploadTask loginRequest = new UploadTask();
			loginRequest.setBody(XmlCommands.buildMultiPhonePrefer(1L));
			loginRequest.setUsername(userName);
			loginRequest.setPassword(userPassword);
			task.addTask(loginRequest);
			
			dialog.setSyncTask(task);
			dialog.setTitleAndMessage(R.string.networkProgress, R.string.txtTransformData);
			dialog.startWithOptions(true, false);
		}
	}
	
	// 保存注册成功的账户信息
	static void saveAccount(AccountRegister register)
	{
		// Stores the trimmed name and the TextCodec-encoded trimmed password, and blanks the user
		// id and token so none from an earlier account remain when save persists the session.
		UserSession session = UserSession.getInstance();
		session.setUserName(register.nameEdit.getText().toString().trim());
		session.setPassword(TextCodec.encode(register.passwordEdit.getText().toString().trim()));
		session.setUserId("");
		session.setToken("");
		session.save();
		// Records the value 1 under the MultiPhoneAccount key after the session is saved.
		EventLogger.setLong("MultiPhoneAccount", 1L);
	}
	
	private void initViews()
	{
		nameEdit = (EditText)findViewById(R.id.etUserName);
		// Caps the typed user name at 20 characters.
		nameEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		passwordEdit = (EditText)findViewById(R.id.etPassword);
		confirmEdit = (EditText)findViewById(R.id.etPasswordConfirm);
		emailEdit = (EditText)findViewById(R.id.etEmail);
		
		String email = UserSession.getInstance().getEmail();
		// A known session email is prefilled and focus jumps to the name field, the next one to
		// fill.
		if (email!=null && email.length() > 0)
		{
			emailEdit.setText(email);
			nameEdit.requestFocus();
		}
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
	    tvTitle.setText(R.string.RegisterUserTitle);
	    
	    View okBtn = findViewById(R.id.btnOK);
		// The OK and back buttons share one click listener instance.
		okBtn.setOnClickListener(clickListener);
		
		TextView cancelBtn = (TextView)findViewById(R.id.btnBack);
		cancelBtn.setText(R.string.txtBack);
		cancelBtn.setOnClickListener(clickListener);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_register);

		Intent it = getIntent();
		alertAccount = it.getBooleanExtra("Extra_AlertAccount", false);
		
		
		initViews();

	}
 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back returns RESULT_CANCELED with the launching intent and closes the screen; returning
		// true keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = getIntent();
			setResult(RESULT_CANCELED, it);
			finish();	
			return true;
		}
		
		return super.onKeyDown(keyCode, msg);
		
	}

}

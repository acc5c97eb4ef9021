/*
 * On the registration-success dialog's button, saves the account, returns RESULT_OK with the
 * register activity's own intent, and closes that activity. The result is set before finish so
 * that it is delivered.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.DialogInterface;

final class RegisterFinishListener implements DialogInterface.OnClickListener
{
	RegisterFinishListener(RegisterSucceedThread thread)
	{
		registerThread = thread;
	}
	
	private RegisterSucceedThread registerThread;
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AccountRegister.saveAccount(registerThread.owner.register);
		// 通告调用者正常完成
		registerThread.owner.register.setResult(Activity.RESULT_OK, registerThread.owner.register.getIntent());
		registerThread.owner.register.finish();
	}
}

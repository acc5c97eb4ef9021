/*
 * Shows feedback for a parsed server result, choosing the dialog by result.count; result must be
 * set before run is called.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrovan.data.BaseEntity;

public final class ResultDialogRunnable implements Runnable
{
	public ResultDialogRunnable(Activity activity, DialogInterface.OnClickListener listener)
	{
		this.activity = activity;
		this.listener = listener;
	}
	
	private Activity activity;
	private DialogInterface.OnClickListener listener;
	public com.lanrovan.task.ParseResult result;
	public boolean showOnSuccess = true;
	public boolean showOnEmpty = true;
	public int messageId = R.string.txtSucceedPrompt;
	
	@Override
	public final void run()
	{
		switch (result.count)
		{
			// Count 0 shows the messageId success dialog only when showOnEmpty is set, while 10001
			// always shows it.
			case 0:
				if (showOnEmpty) break;
				return;
			// With showOnSuccess set, 50 and 51 toast the remark and restart login unless the
			// activity is SettingUserMgr. Without it, they fall through to the error dialog.
			case 50:
			case 51:
				if (showOnSuccess)
				{
					AppUtils.animateAndToast(null, 0, null, result.remark);
					if (!(activity instanceof SettingUserMgr)) AppUtils.startRelogin(activity);
					return;
				}
			default:
			{
				// Backslash-n sequences in the remark become real line breaks.
				String remark = BaseEntity.replaceText("\\n", "\n", result.remark);
				AppUtils.showTextInfoOrErrorDialog(activity, remark, false, null);
				return;
			}
			case 10001:
				break;
		}
		AppUtils.showInfoOrErrorDialog(activity, messageId, true, listener, true);
	}
}

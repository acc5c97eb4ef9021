/*
 * Runnable that opens a titled info dialog with the caption and message when run; its button
 * listener is given this runnable, through which it reaches taskManager.
 */
package com.lanreVex;

import android.app.Activity;

/**
 * Shows the what's-new notice; any button resumes the paused start-up queue.
 */
final class UpdateDialogRunnable implements Runnable
{
	private Activity activity;
	private String caption;
	private String msg;
	/**
	 * Package-visible so the button listener can read it from this runnable.
	 */
	final UITaskManager taskManager;
	
	UpdateDialogRunnable(Activity activity, String caption, String msg, UITaskManager taskManager)
	{
		this.activity = activity;
		this.caption = caption;
		this.msg = msg;
		this.taskManager = taskManager;
	}
	
	@Override
	public final void run()
	{
		AppUtils.showTitledInfoDialog(activity, caption, msg, new TaskResumeClickListener(this));
	}
}

/*
 * A queued task that opens the local password screen and halts the queue until that screen is
 * dealt with.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.Intent;

import com.lanrovan.task.Task;

/**
 * Opens the local password screen and pauses the task manager
 */
final class PasswordCheckTask extends Task {
	/**
	 * The parent activity
	 */
	private Activity activity;
	
	/**
	 * The task queue, paused while the password screen is open
	 */
	private UITaskManager taskManager;
	
	PasswordCheckTask(Activity activity, UITaskManager taskManager){
		this.activity = activity;
		this.taskManager = taskManager;
	}
	
	@Override
	public final void onTaskResult(Object obj) {
	}

	@Override
	protected final boolean execute() {
		Activity activity = this.activity;
		Intent intent = LocalPasswordMgr.newIntent(activity, 3);
		// The result returns to this activity's onActivityResult under request code 27, so that
		// code must match there.
		activity.startActivityForResult(intent,27);
		// Pausing after launching keeps later queued tasks from running while the password screen
		// is open.
		this.taskManager.pause();
		return true;
	}
}

/*
 * A task that dismisses the loading indicator shown for one activity through LoadingHelper. It
 * always reports success and does nothing with results.
 */
package com.lanreVex;

import android.app.Activity;

import com.lanrovan.task.Task;

final class ActivityDismissTask extends Task {
	private Activity activity;
	ActivityDismissTask(boolean asyncMode,Activity activity){
		super(asyncMode);
		this.activity = activity;
	}
	
	@Override public final void onTaskResult(Object obj) {
	}

	@Override protected final boolean execute() {
		LoadingHelper.dismiss(activity);
		return true;
	}
}

/*
 * Queues start-up checks for an activity and runs them on a worker thread behind a loading dialog.
 * The flags choose among the checks, which always run in a fixed order, followed by the dismiss
 * step and then the caller's task. A single static slot records which helper's dialog is showing,
 * so dismiss can be called with just the activity.
 */
package com.lanreVex;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lanrovan.UserSession;
import com.lanrovan.task.Task;

/**
 * Builds the start-up queue of an activity: the checks its flags select, in this order, then the
 * task it is given. show() runs the queue behind a loading dialog, which the queue's last check
 * dismisses.
 */
public final class LoadingHelper extends UITaskManager {
	/** The local password lock, when one is set. */
	static final int CHECK_PASSWORD = 1;
	/** The what's-new notice after an upgrade. */
	static final int CHECK_UPGRADE = 2;
	/** The one-time device activation. */
	static final int CHECK_ACTIVATION = 4;
	/** The new-version offer. */
	static final int CHECK_NEW_VERSION = 8;

	/** The helper whose loading dialog is showing. */
	private static LoadingHelper showing;

	private Activity activity;

	private ProgressDialog loading;

	public static LoadingHelper create(Activity activity, int flags, Task task) {
		LoadingHelper helper = new LoadingHelper();
		helper.activity = activity;
		// Flags 5 queue the password check, if a local password is set, and the activation, then
		// the dismiss step and the task.
		if ((flags & CHECK_PASSWORD) != 0 && UserSession.getInstance().isLocalPasswordEnabled()) {
			helper.addTask(new PasswordCheckTask(activity, helper));
		}
		if ((flags & CHECK_UPGRADE) != 0) {
			helper.addTask(new AppVersionCheckTask(activity, helper));
		}
		if ((flags & CHECK_ACTIVATION) != 0) {
			helper.addTask(new PropActivationTask());
		}
		if ((flags & CHECK_NEW_VERSION) != 0) {
			helper.addTask(new PendingTask(activity));
		}
		// Always queued after the checks and before the given task, so the dialog closes before
		// that task runs.
		helper.addTask(new ActivityDismissTask(false, activity));
		if (task != null) {
			helper.addTask(task);
		}
		return helper;
	}

	/**
	 * Shows the loading dialog and runs the queue on a worker thread.
	 */
	public final void show() {
		// The dialog is shown before startAsync, so it exists when the queue comes to dismiss it.
		loading = ProgressDialog.show(activity, null, activity.getString(R.string.txtPreparing), true);
		// Only one helper is tracked; showing a second replaces the first in the slot.
		showing = this;
		startAsync();
	}

	/**
	 * Dismisses the loading dialog shown for activity, if any; callable from any thread.
	 */
	public static void dismiss(Activity activity) {
		LoadingHelper helper = showing;
		// A helper showing for another activity is left alone.
		if (helper != null && helper.activity == activity) {
			// Cleared first, so a second call for the same activity does nothing.
			showing = null;
			helper.loading.dismiss();
		}
	}
}

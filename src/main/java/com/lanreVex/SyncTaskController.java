/*
 * startWithOptions creates the progress dialog and its updater, which startTask, the TaskManager
 * callbacks and handleActivityResult all use, so it has to run before any of them. The setters
 * only take effect if they are called before it. TaskManager reports back through the
 * ParseCallback methods. These write into the updater, or build a ResultDialogRunnable, and pass
 * it to runOnUiThread for the visible change. The relogin retry happens only if the host passes
 * its activity results to handleActivityResult, and it reuses the same dialog and task.
 */
package com.lanreVex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanrovan.task.ParseCallback;
import com.lanrovan.task.ParseResult;
import com.lanrovan.task.TaskManager;

/**
 * Runs one server job: shows a progress dialog over the activity while its TaskManager runs, then
 * tells the result listener and shows the result dialog. A job refused with 50 or 51 is started
 * again when the relogin screen (request 2) comes back with OK, since TaskManager keeps its tasks
 * for those codes.
 */
public final class SyncTaskController implements ActivityResultHandler, ParseCallback, DialogInterface.OnClickListener {
	private Activity activity;
	/**
	 * Must be set before starting, since startTask and cancelTask call it without a null check.
	 */
	private TaskManager syncTask;
	private IndexListener indexListener;
	private EventListener eventListener;
	private DialogInterface.OnClickListener resultClickListener;
	/**
	 * String resource ids; message is resolved with getString when the dialog is built.
	 */
	private int title;
	private int message;
	private int successMessageId = R.string.txtSucceedPrompt;
	/**
	 * Read only when the progress dialog is wrapped in startWithOptions.
	 */
	private boolean cancelable = true;
	/** When false the progress stays up after a successful job, whose screen is about to close. */
	private boolean autoDismiss = true;
	/** Task status texts replace the progress message. */
	private boolean showErrorPrompt = true;
	/** Codes 50 and 51 lead to the relogin screen; when false the server's note is shown instead. */
	private boolean showResult = true;
	/** A job ending with code 0 shows the success dialog. */
	private boolean alwaysShowResult = true;
	private ProgressDialog progress;
	/**
	 * Holds the max, progress and message values that the callbacks write; each post shows the
	 * values that are current when it runs on the UI thread.
	 */
	private ProgressDialogUpdater updater;

	public SyncTaskController(Activity activity) {
		this.activity = activity;
	}

	public final void setResultListener(IndexListener listener) {
		indexListener = listener;
	}

	public final void setResultListener(EventListener listener) {
		eventListener = listener;
	}

	public final void setResultClickListener(DialogInterface.OnClickListener listener) {
		resultClickListener = listener;
	}

	public final void setSyncTask(TaskManager task) {
		syncTask = task;
	}

	public final void setTitleAndMessage(int title, int message) {
		this.title = title;
		this.message = message;
	}

	public final void setSuccessMessage(int messageId) {
		successMessageId = messageId;
	}

	public final void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public final void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public final void setShowErrorPrompt(boolean show) {
		showErrorPrompt = show;
	}

	public final void setShowResult(boolean show) {
		showResult = show;
	}

	public final void setAlwaysShowResult(boolean show) {
		alwaysShowResult = show;
	}

	/**
	 * Builds the progress dialog, a bar for a chain of tasks or a spinner for one request. With
	 * confirm the network warning is asked first, and its buttons start or cancel the job.
	 */
	public final void startWithOptions(boolean indeterminate, boolean confirm) {
		progress = new ProgressDialog(activity);
		progress.setTitle(title);
		progress.setMessage(activity.getString(message));
		// Passing this routes the dialog's cancel action to onClick, which aborts the task.
		updater = AppUtils.wrapProgressDialog(progress, indeterminate, cancelable, this);
		if (confirm) {
			AppUtils.confirmNetworkWarning(activity, title, new ConfirmDialogListener(this));
		} else {
			startTask();
		}
	}

	final void startTask() {
		// Shown before the task starts, so the dialog is already up when the first callback
		// updates or dismisses it.
		progress.show();
		syncTask.start();
	}

	final void cancelTask() {
		syncTask.abort();
		progress.dismiss();
	}

	/**
	 * The progress dialog's Cancel button.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		cancelTask();
	}

	@Override
	public final void onProgress(int index, int count) {
		// TaskManager reports the 1-based index of the task first, then the number of tasks.
		updater.max = count;
		// With 5 tasks and the third running, the bar shows 3 of 5.
		updater.progress = index;
		activity.runOnUiThread(updater);
	}

	@Override
	public final void onError(String status) {
		// With the prompt off, statuses are dropped and the progress keeps its original message.
		if (showErrorPrompt) {
			updater.message = status;
			activity.runOnUiThread(updater);
		}
	}

	@Override
	public final void onResult(ParseResult result) {
		// A result with enabled false always closes the progress, whatever autoDismiss says.
		if (autoDismiss || !result.enabled) {
			progress.dismiss();
		}
		// The index listener hears only enabled results; the event listener hears every result and
		// gets the count only when enabled is set.
		if (result.enabled && indexListener != null) {
			indexListener.onResult(result.count);
		}
		if (eventListener != null) {
			eventListener.onResultReceived(result);
			if (result.enabled) {
				eventListener.onStatusChanged(result.count);
			}
		}
		// A fresh runnable per result copies the current flags, so setters called later do not
		// change a dialog that is already posted.
		ResultDialogRunnable resultDialog = new ResultDialogRunnable(activity, resultClickListener);
		resultDialog.result = result;
		resultDialog.messageId = successMessageId;
		resultDialog.showOnSuccess = showResult;
		resultDialog.showOnEmpty = alwaysShowResult;
		activity.runOnUiThread(resultDialog);
	}

	@Override
	public final void handleActivityResult(int reqCode, int resultCode, Intent data) {
		// Any other request code or result is ignored, so the host may route all its results here.
		if (reqCode == 2 && resultCode == Activity.RESULT_OK) {
			startTask();
		}
	}
}

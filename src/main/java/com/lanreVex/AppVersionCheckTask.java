/*
 * Runs once at start-up to detect that the app version differs from the one stored in the
 * database, and shows the update notice once per new version. The stored version is read from the
 * first row of TBL_USERINFO. When it is absent or differs, the task queue is paused, the new
 * version is saved at once, and the notice is posted to the UI thread. It is posted together with
 * the task manager.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;

import com.lanrovan.AppContext;
import com.lanrovan.VersionManager;
import com.lanrovan.task.Task;

/**
 * The asynchronous version check and update result handler
 */
final class AppVersionCheckTask extends Task {
	/**
	 * The parent activity
	 */
	private Activity activity;
	
	/**
	 * The task manager paused while the update notice is shown
	 */
	private UITaskManager taskManager;
	
	AppVersionCheckTask(Activity activity,UITaskManager handler){
		this.activity = activity;
		this.taskManager = handler;
	}
	
	@Override
	public final void onTaskResult(Object obj) {
	}

	@Override
	protected final boolean execute() {
		Activity a = this.activity;
		UITaskManager handler = this.taskManager;
		VersionManager.init();
		String version = VersionManager.getVersion();
		String sql = String.format("select appversion from TBL_USERINFO");
		Cursor cur = null;
		String appVersion = null;
		try {
			cur=AppContext.getInstance().getDatabase().rawQuery(sql,null);
			// With no rows, appVersion stays null and counts as a changed version. The finally
			// block closes the cursor even if reading the column throws.
			if(cur!=null && cur.moveToFirst()){
				appVersion = cur.getString(cur.getColumnIndex("appversion"));
			}
		} finally {
			if(cur!=null) cur.close();
		}
		if(appVersion==null || !appVersion.equalsIgnoreCase(version)){
			// The queue is paused before the dialog is posted, so no later task runs while the
			// notice is pending.
			handler.pause();
			Resources res = a.getResources();
			AppContext.getInstance();
			// Saving before the notice is shown means it appears only once for each version, even
			// if the dialog is never confirmed.
			AppContext.saveAppVersion(version);
			String caption = res.getString(R.string.txtUpdateInformationTitle);
			String msg = res.getString(R.string.txtUpdateInformation);
			// runOnUiThread keeps the dialog on the UI thread, whichever thread execute runs on.
			a.runOnUiThread(new UpdateDialogRunnable(a,caption,msg,handler));
		}
		return true;
	}
}

/*
 * Checks for a newer version during start-up. execute queues a system info upload and a version
 * list request under one TaskManager that reports back here; the version task fills versionInfo,
 * and onResult hands the list to TaskRunnable on the UI thread when it is not empty.
 */
package com.lanreVex;

import android.app.Activity;

import com.lanrovan.data.VersionItem;
import com.lanrovan.task.ParseCallback;
import com.lanrovan.task.ParseResult;
import com.lanrovan.task.Task;
import com.lanrovan.task.TaskManager;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.VersionListTask;
import com.lanrovan.task.XmlCommands;
import com.lanrovan.util.HttpUtil;

import java.util.ArrayList;

/**
 * Start-up check for a new version: asks the server for the versions newer than this one and,
 * when there are any, offers the first on the UI thread.
 */
final class PendingTask extends Task implements ParseCallback {
	final Activity context;
	final ArrayList<VersionItem> versionInfo = new ArrayList<VersionItem>();
	
	PendingTask(Activity context){
		this.context = context;
	}
	
	@Override
	public final void onTaskResult(Object obj) {
	}
	
	@Override
	protected final boolean execute(){
		// Without a network nothing is sent; execute returns true in both cases.
		if(HttpUtil.isNetworkAvailable()){
			TaskManager tm = new TaskManager(this);
			UploadTask uploadTask = new UploadTask();
			uploadTask.finish(true);
			// The system info request goes first, then the version list, in the order they are
			// added.
			uploadTask.setBody(XmlCommands.buildSystemInfoRequest());
			tm.addTask(uploadTask);
			VersionListTask versionTask = new VersionListTask();
			// The version task fills this list, which onResult and TaskRunnable read afterwards.
			versionTask.setVersions(versionInfo);
			tm.addTask(versionTask);
			tm.start();
		}
		return true;
	}
	
	@Override
	public final void onResult(ParseResult result) {
		if(result.enabled && !versionInfo.isEmpty()){
			// Only a successful result with at least one version posts TaskRunnable, which works
			// on the UI thread.
			context.runOnUiThread(new TaskRunnable(this));
		}
	}
	
	@Override
	public final void onError(String message) {
	}
	
	@Override
	public final void onProgress(int total, int current) {
	}
}

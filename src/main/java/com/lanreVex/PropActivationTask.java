/*
 * Sends a one-time activation request when a network is available and the stored PropActivated
 * value is still 0. Otherwise it does nothing, and it always reports success.
 */
package com.lanreVex;

import com.lanrovan.EventLogger;
import com.lanrovan.task.Task;
import com.lanrovan.task.TaskManager;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.XmlCommands;
import com.lanrovan.task.XmlResponseTask;
import com.lanrovan.util.HttpUtil;

/**
 * Sends the prop activation request once, while the network is available
 */
final class PropActivationTask extends Task {	
	
	@Override
	public final void onTaskResult(Object obj) {
	}
	
	@Override
	protected final boolean execute(){
		if(HttpUtil.isNetworkAvailable()){
			// A missing PropActivated entry defaults to 0, so a fresh install sends the request.
			if(EventLogger.getLong("PropActivated",0L)==0L){				
				// A separate TaskManager runs the upload and then the response parsing in order,
				// and results go to ActivationResultListener.
				TaskManager tm=new TaskManager(new ActivationResultListener());				
				UploadTask uploadTask = new UploadTask();	
				uploadTask.finish(true);
				uploadTask.setBody(XmlCommands.buildImeiRequest());
				tm.addTask(uploadTask);
				tm.addTask(new XmlResponseTask());
				tm.start();
			}
		}
		return true;
	}
}

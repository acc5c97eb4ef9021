/*
 * On the positive button, it builds a sync controller whose result goes to a TransactionListener
 * and queues uploads through SyncManager.uploadAll into a TaskManager that finishes on its own. It
 * then hands that manager to the controller, sets the preparing title and message, and starts the
 * controller. The controller needs the task manager before startWithOptions runs.
 */
package com.lanreVex;

import android.content.DialogInterface;

import com.lanrovan.task.TaskManager;

/**
 * 上传数据的确认对话框
 */
final class SyncDataConfirmListener implements DialogInterface.OnClickListener
{
	final SettingUserMgr settingUserMgr;
	
	SyncDataConfirmListener(SettingUserMgr settingUserMgr)
	{
		this.settingUserMgr = settingUserMgr;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// 1. 准备上传任务
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			SyncTaskController controller = new SyncTaskController(settingUserMgr);
			controller.setResultListener(new TransactionListener(this));
			controller.setAlwaysShowResult(false);
			
			TaskManager taskManager = new TaskManager(controller);
			taskManager.setAutoFinish(true);
			SyncManager.uploadAll(taskManager, false);
			
			// 在 controller 启动之前，先设置 taskManager.
			controller.setSyncTask(taskManager);
			controller.setTitleAndMessage(R.string.txtSynData, R.string.txtPreparing);
			
			controller.startWithOptions(false, true);
		}
	}

}

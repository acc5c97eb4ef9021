/*
 * Any dialog button resumes the task manager held by the UpdateDialogRunnable.
 */
package com.lanreVex;

import android.content.DialogInterface;

final class TaskResumeClickListener implements DialogInterface.OnClickListener
{
	private UpdateDialogRunnable task;
	
	TaskResumeClickListener(UpdateDialogRunnable task)
	{
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		task.taskManager.resume();
	}
}

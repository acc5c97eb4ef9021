/*
 * Runs queued Task objects one after another, and all of them share the ParseResult that addTask
 * gives them. start runs the queue on the calling thread, and startAsync hands the manager to a
 * WorkerThread. runTasks moves currentIndex forward and starts each next task until the list ends
 * or the state leaves MANAGER_RUNNING. pause only changes the state, so the loop stops before the
 * next task, and resume carries on from the following index.
 */
package com.lanreVex;

import android.util.Log;

import com.lanrovan.task.ParseResult;
import com.lanrovan.task.Task;

import java.util.Vector;

public class UITaskManager
{
	/**
	 * -1 means no task has run yet; runTasks increments it before each lookup, so the first task
	 * is index 0.
	 */
	private int currentIndex = -1;

	private Task currentTask = null;

	private Vector taskList = new Vector();

	private ParseResult taskResult = new ParseResult();

	private int state = MANAGER_STOP;

	static final int MANAGER_STOP = 0;

	static final int MANAGER_RUNNING = 1;

	static final int MANAGER_ABORT = 2;

	static final int MANAGER_PAUSE = 3;

	/**
	 * runTasks loops only while this is the current thread, so a later start call on another
	 * thread stops an earlier loop before its next task.
	 */
	Thread runningThread;

	/**
	 * 遍历执行任务队列
	 */
	final void runTasks()
	{
		while (state == MANAGER_RUNNING && runningThread == Thread.currentThread())
		{
			boolean hasTaskToRun = false;
			currentIndex++;
			if (state == MANAGER_RUNNING && currentIndex < taskList.size())
			{
				currentTask = (Task) taskList.elementAt(currentIndex);
				hasTaskToRun = true;
			}
			else
			{
				cleanUpTasks();
				hasTaskToRun = false;
			}

			if (!hasTaskToRun)
			{
				break;
			}

			Log.i("UITaskManager", "Run next task: " + currentTask.getClass().getName());
			currentTask.start();
		}
	}

	/** 清空任务管理器 */
	private void cleanUpTasks()
	{
		for (int i = 0; i < taskList.size(); i++) // 先清除各个任务内部状态
		{
			Task task = (Task) taskList.elementAt(i);
			if (task != null)
			{
				task.reset();
			}
		}

		// The code must be read before the result is replaced, since the new object does not hold
		// it.
		int errno = this.taskResult.count; // 记下错误码
		this.taskResult = new ParseResult(); // 重新创建对象

		// 密码错误时重置任务结果状态，以便重新执行任务
		if (errno == 50 || errno == 51)
		{
			for (int i = 0; i < taskList.size(); i++)
			{
				Task task = (Task) taskList.elementAt(i);
				if (task != null)
				{
					task.setResult(this.taskResult);
				}
			}
			Log.i("UITaskManager", "Reset task result status to enable restart if User/Password wrong.");
		}
		else
		{
			// Any other code drops every task, so a new run needs new addTask calls.
			taskList.removeAllElements();
			Log.i("UITaskManager", "Clean up. All tasks removed from task manager!");
		}

		// With the index back at -1, a kept queue reruns from its first task.
		currentIndex = -1;
	}

	/**
	 * 将任务加入当前任务队列
	 * 
	 * @param task
	 */
	public final void addTask(Task task)
	{
		// Tasks added after a cleanup get the new shared result.
		task.setResult(taskResult);
		taskList.addElement(task);
	}

	/** 在当前线程执行加入的任务 */
	public final boolean start()
	{
		// The state is set to running even for an empty queue, which then only cleans up and
		// returns false.
		state = MANAGER_RUNNING;
		if (taskList.size() <= 0)
		{
			Log.i("UITaskManager", "No task to run, finished!");
			cleanUpTasks();
			return false;
		}
		else
		{
			runningThread = Thread.currentThread();
			runTasks();
			return true;

		}
	}

	/** 开启工作线程执行任务 */
	public final void startAsync()
	{
		state = MANAGER_RUNNING;
		if (taskList.size() <= 0)
		{
			Log.i("UITaskManager", "No task to run, finished!");
			cleanUpTasks();
		}
		else
		{
			WorkerThread worker = new WorkerThread(this);
			worker.start();
		}
	}

	/** 手工停止当前任务 */
	public final void stop()
	{
		// With MANAGER_ABORT set first, the running loop ends at its next check.
		this.state = MANAGER_ABORT;
		if (this.currentTask != null)
		{
			this.currentTask.abort();
			this.currentTask = null;
		}
		cleanUpTasks();
	}

	/** 中止任务 可重启继续 */
	public final void pause()
	{
		if (state == MANAGER_RUNNING)
		{
			this.state = MANAGER_PAUSE;
		}
	}

	/** 恢复任务 */
	public final void resume()
	{
		if (state == MANAGER_PAUSE)
		{
			this.state = MANAGER_RUNNING;
			start();
		}
	}
}

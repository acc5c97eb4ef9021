/*
 * Waits 1.5 seconds on a background thread, then, back on the UI thread, creates the Lanrovan365
 * startup checker through LoadingHelper with a WelcomeHideTask, stores it on the activity and
 * starts it.
 */
package com.lanreVex;

import android.os.AsyncTask;

/**
 * 延时后启动主界面加载检查的异步任务
 */
final class SplashTask extends AsyncTask<Object, Object, Integer> {
	// 主界面
	final Lanrovan365 activity;

	/**
	 * 创建异步任务
	 */
	SplashTask(final Lanrovan365 activity) {
		this.activity = activity;
	}

	/**
	 * 延时等待 1.5 秒
	 * 
	 * @return 结果，为null
	 */
	private static Integer waitSplash() {
		try {
			// An interruption or other exception ends the wait early, and the null result is not
			// read by onPostExecute.
			Thread.sleep(1500L);

		} catch (Exception e) {
			// ignore
		}
		return null;
	}

	/**
	 * 在后台延时等待
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Integer doInBackground(final Object[] params) {
		return waitSplash();
	}

	/**
	 * 创建并启动主界面的加载检查
	 * 
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected final void onPostExecute(final Integer result) {
		activity.startupChecker = LoadingHelper.create(activity,
				-1, new WelcomeHideTask(this));
		activity.startupChecker.start();
	}
}

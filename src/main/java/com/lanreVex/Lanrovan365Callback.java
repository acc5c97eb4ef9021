package com.lanreVex;

/**
 * 主界面的选中事件侦听器
 */
final class Lanrovan365Callback implements IndexListener {
	// 主界面
	final Lanrovan365 activity;

	/**
	 * 创建主界面的选中事件侦听器
	 * 
	 * @param context
	 *            主界面
	 */
	Lanrovan365Callback(final Lanrovan365 context) {
		activity = context;
	}

	/**
	 * 在界面线程上处理选中事件
	 * 
	 * @see IndexListener#onResult(int)
	 */
	@Override
	public final void onResult(final int which) {
		// which is not passed on. The runnable gets this callback and reaches the activity through
		// it, and its work runs on the UI thread.
		activity.runOnUiThread(new IndexSelectedRunnable(this));
	}
}

/*
 * Reloads the home screen scroll view after a sync, posted to the UI thread because it touches
 * views.
 */
package com.lanreVex;

import com.lanreVex.widget.HomeScreenScrolView;

/**
 * 同步完成后在界面线程上刷新主界面的出行计划
 */
final class IndexSelectedRunnable implements Runnable {
	// 主界面的选中事件侦听器
	private final Lanrovan365Callback callback;

	IndexSelectedRunnable(final Lanrovan365Callback callback) {
		this.callback = callback;
	}

	/**
	 * The view with that id is cast to HomeScreenScrolView, so the layout must hold that type
	 * there.
	 */
	@Override
	public final void run() {
		((HomeScreenScrolView) callback.activity.findViewById(R.id.homeScreenScrolView)).reload();
	}
}

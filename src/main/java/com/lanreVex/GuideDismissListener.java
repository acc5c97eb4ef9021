/*
 * Click listener for Lanrovan365 that hides the guideView overlay and stores GuideShow as "true"
 * through EventLogger, recording that the guide has been shown.
 */
package com.lanreVex;

import android.view.View;

import com.lanrovan.EventLogger;

/**
 * 点击消除主界面引导视图的事件侦听器
 */
final class GuideDismissListener implements View.OnClickListener {
	// 主界面
	private Lanrovan365 activity;

	/**
	 * 创建消除主界面引导视图的事件侦听器
	 * 
	 * @param context
	 *            主界面
	 */
	GuideDismissListener(Lanrovan365 context) {
		activity = context;
	}

	/**
	 * 隐藏引导视图，并且记录引导已显示的状态
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		activity.findViewById(R.id.guideView).setVisibility(View.GONE);
		EventLogger.putString("GuideShow", "true");
	}
}

/*
 * Dialog button listener for the Lanrovan365 screen that opens one of two input screens, both
 * started for a result with request code 0 so the main screen receives what they return.
 */
package com.lanreVex;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 根据点击的按钮启动旅行计划或支出录入界面的事件侦听器
 */
final class AddRecordChoiceListener implements DialogInterface.OnClickListener {
	// 主界面
	private Lanrovan365 activity;

	/**
	 * 创建事件侦听器
	 * 
	 * @param context
	 *            主界面
	 */
	AddRecordChoiceListener(Lanrovan365 context) {
		activity = context;
	}

	/**
	 * 点击确定按钮时启动旅行计划界面，否则启动支出录入界面
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
	 *      int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent;
		// Any value other than BUTTON_POSITIVE, such as the negative button, falls to the outgo
		// branch.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			intent = AppUtils.newIntent(activity, InputTravelPlans.class);
			activity.startActivityForResult(intent, 0);
		} else {
			intent = AppUtils.newIntent(activity, InputOutgo.class);
			activity.startActivityForResult(intent, 0);
		}
	}
}

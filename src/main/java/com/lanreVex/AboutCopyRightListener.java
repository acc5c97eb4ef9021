package com.lanreVex;

import android.content.Intent;
import android.view.View;

/**
 * 显示版权信息的事件侦听器
 * 
 */
final class AboutCopyRightListener implements View.OnClickListener {
	// 关于界面
	private SettingAbout aboutActivity;

	/**
	 * 创建显示版权信息的事件侦听器
	 * 
	 * @param context
	 *            关于界面
	 */
	AboutCopyRightListener(SettingAbout context) {
		aboutActivity = context;
	}

	/**
	 * 接收到点击事件，启动显示版权信息的界面
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		Intent intent = AppUtils
				.newIntent(aboutActivity, SettingCopyRight.class);
		aboutActivity.startActivity(intent);
	}
}

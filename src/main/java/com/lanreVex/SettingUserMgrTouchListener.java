/*
 * Any touch event hides the forgotten-password prompt while it is shown. It returns false so the
 * touched view still processes the event.
 */
package com.lanreVex;

import android.view.MotionEvent;
import android.view.View;

final class SettingUserMgrTouchListener implements View.OnTouchListener
{
	private SettingUserMgr mgr;
	
	SettingUserMgrTouchListener(SettingUserMgr mgr)
	{
		this.mgr = mgr;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// 点击界面任意区域，包括密码提示控件，均收回密码提示.
		if (mgr.forgetPasswordPrompt.isShown())
		{
			mgr.forgetPasswordPrompt.setVisibility(View.GONE);
		}
		return false;
	}
	
}

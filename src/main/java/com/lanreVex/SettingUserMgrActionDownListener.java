/*
 * A touch-down hides the forgotten-password prompt while it is shown. It returns false so the view
 * still handles the touch itself.
 */
package com.lanreVex;

import android.view.MotionEvent;
import android.view.View;

final class SettingUserMgrActionDownListener implements View.OnTouchListener
{
	private SettingUserMgr mgr;
	
	SettingUserMgrActionDownListener(SettingUserMgr mgr)
	{
		this.mgr = mgr;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (mgr.forgetPasswordPrompt.isShown() && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mgr.forgetPasswordPrompt.setVisibility(View.GONE);
		}
		return false;
	}
	
}

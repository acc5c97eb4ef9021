/*
 * Click handler shared by the add and back buttons of SettingSubTypeMgr, which it tells apart by
 * comparing the clicked view with the manager's button fields; a click on any other view does
 * nothing.
 */
package com.lanreVex;

import android.content.Intent;
import android.view.View;

final class SubTypeClickListener implements View.OnClickListener
{
	private SettingSubTypeMgr mgr;
	
	SubTypeClickListener(SettingSubTypeMgr mgr)
	{
		this.mgr = mgr;
	}

	@Override
	public void onClick(View v)
	{
		// The add button opens InputType under this screen's main type, for a result with request
		// code 0. Back closes the screen.
		if (v == mgr.addButton)
		{
			Intent intent = AppUtils.newIntent(mgr, InputType.class);
			intent.putExtra("Parent_Record_Id", mgr.parentRecordId);
			mgr.startActivityForResult(intent, 0);
		}
		else if (v == mgr.backButton)
		{
			mgr.finish();
		}
	}
}

/*
 * Button handler for the main-type settings screen: OK opens InputMainType for a result with
 * request code 0, Back closes the screen, and other views are ignored.
 */
package com.lanreVex;

import android.content.Intent;
import android.view.View;

final class MainTypeClickListener implements View.OnClickListener
{
	private SettingMainTypeMgr settingMgr;
	
	MainTypeClickListener(SettingMainTypeMgr owner)
	{
		settingMgr = owner;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (v.getId() == R.id.btnOK)
		{
			Intent it = AppUtils.newIntent(settingMgr, InputMainType.class);
			settingMgr.startActivityForResult(it, 0);
		}
		else if (v.getId() == R.id.btnBack) settingMgr.finish();
	}
}

/*
 * btnOK opens InputTradeTarget for a result with request code 0, btnBack finishes the screen, and
 * clicks on other views are ignored.
 */
package com.lanreVex;

import android.content.Intent;
import android.view.View;

final class SettingTradeTargetClickListener implements View.OnClickListener
{
	private SettingTradeTargetMgr mgr;
	
	SettingTradeTargetClickListener(SettingTradeTargetMgr mgr)
	{
		this.mgr = mgr;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnOK)
		{
			Intent intent = AppUtils.newIntent(mgr, InputTradeTarget.class);
			mgr.startActivityForResult(intent, 0);
		}
		else if (v.getId() == R.id.btnBack)
		{
			mgr.finish();
		}
	}
}

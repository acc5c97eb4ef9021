/*
 * Forwards a row tap on the main-type settings list to the static SettingMainTypeMgr.selectItem
 * with the tapped position.
 */
package com.lanreVex;

import android.view.View;
import android.widget.AdapterView;

final class MainTypeItemClickListener implements AdapterView.OnItemClickListener
{
	private SettingMainTypeMgr settingMgr;
	
	MainTypeItemClickListener(SettingMainTypeMgr owner)
	{
		settingMgr = owner;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SettingMainTypeMgr.selectItem(settingMgr, position);
	}
}

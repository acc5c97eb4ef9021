/*
 * Handles taps on the settings list by reading the tapped row's SettingItem back from the list and
 * acting on its className.
 */
package com.lanreVex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the screen a settings row names; the backup row, which names none, backs the data up to
 * the server.
 */
final class SettingTabItemClickListener implements AdapterView.OnItemClickListener
{
	private SettingTab tab;
	
	SettingTabItemClickListener(SettingTab tab)
	{
		this.tab = tab;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SettingItem item = (SettingItem) parent.getItemAtPosition(position);
		if (item.className == null)
		{
			tab.startSync();
			return;
		}
		Intent intent = new Intent();
		// The class name is resolved inside this app's package, so it must name an activity
		// declared there, or startActivity throws.
		intent.setClassName(tab, item.className);
		tab.startActivity(intent);
	}
}

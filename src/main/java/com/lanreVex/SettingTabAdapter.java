/*
 * List adapter for the settings tab that turns each SettingItem of the array into one row of the
 * given layout, with the item's icon resource in settingIcon and its title in settingTitle; the
 * layout must contain both ids.
 */
package com.lanreVex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the icon and the title of each settings row.
 */
final class SettingTabAdapter extends ArrayAdapter<SettingItem>
{
	/**
	 * Kept so getView can inflate the same row resource the superclass was given.
	 */
	private int layout;
	
	SettingTabAdapter(Context context, int layout, SettingItem[] items)
	{
		super(context, layout, items);
		this.layout = layout;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is, since every row shares one layout; inflating against
		// parent without attaching gives the row its layout parameters.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		SettingItem item = getItem(position);
		((ImageView) view.findViewById(R.id.settingIcon)).setImageResource(item.icon);
		((TextView) view.findViewById(R.id.settingTitle)).setText(item.title);
		return view;
	}
}

/*
 * List adapter for the nearby-target chooser that reads rows straight from the chooser's results
 * list and its hasMore flag. When hasMore is set, it appends one footer row of its own view type
 * and hands that row's progress bar and text view back to the chooser. Every other row shows the
 * name, address and distance strings from a Hashtable.
 */
package com.lanreVex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Hashtable;

final class NearbyTargetAdapter extends BaseAdapter
{
	public NearbyTargetAdapter(ChooseTargetNearBy owner, Context context, int listItemLayout)
	{
		chooser = owner;
		this.context = context;
		layout = listItemLayout;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private ChooseTargetNearBy chooser;
	private Context context;
	private int layout;
	private LayoutInflater inflater;
	
	@Override
	public final int getCount()
	{
		// Example: 20 results with hasMore give 21 rows, and the last one is the footer.
		return chooser.hasMore ? chooser.results.size() + 1 : chooser.results.size();
	}
	@Override
	public final Object getItem(int position)
	{
		return position;
	}
	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public final int getItemViewType(int position)
	{
		// Type 0 is the footer and type 1 a result row, which keeps both within getViewTypeCount
		// of 2.
		return chooser.hasMore && position >= chooser.results.size() ? 0 : 1;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		int type = getItemViewType(position);
		boolean isFooter = type == 0;
		// A recycled convertView is reused as it is, since the framework passes one of the same
		// view type.
		if (convertView == null)
		{
			if (isFooter) view = inflater.inflate(R.layout.list_item_more, null);
			else view = inflater.inflate(layout, null);
		}
		else view = convertView;
		// The footer's widgets are stored on the chooser each time the footer is drawn.
		if (position >= chooser.results.size())
		{
			chooser.progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
			chooser.headerText = (TextView)view.findViewById(R.id.showMore);
		}
		else
		{
			Hashtable<String, String> item = (Hashtable<String, String>)chooser.results.get(position);
			if (item == null) view = null;
			else
			{
				TextView text = (TextView)view.findViewById(R.id.listitem1);
				// Each TextView is optional in the layout, and a missing one is skipped.
				if (text != null) text.setText(item.get("name"));
				text = (TextView)view.findViewById(R.id.listitem2);
				if (text != null) text.setText(item.get("address"));
				text = (TextView)view.findViewById(R.id.listitem3);
				if (text != null) text.setText(item.get("distance"));
			}
		}
		return view;
	}
	
	@Override
	public final int getViewTypeCount()
	{
		return 2;
	}
}

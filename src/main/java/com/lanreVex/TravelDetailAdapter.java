/*
 * Binds travel detail rows to list items showing money, name, date and comment. The column names
 * must be given in that order, matching VIEW_IDS.
 */
package com.lanreVex;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanrovan.util.CalendarDate;

public final class TravelDetailAdapter extends SimpleCursorAdapter {
	/**
	 * Re-usable integer array of view IDs
	 */
	private static final int[] VIEW_IDS = new int[]{
		R.id.moneyView,
		R.id.nameView,
		R.id.dateView,
		R.id.commentView
	};
	
	/**
	 * Re-usable layout inflater for new views
	 */
	private LayoutInflater inflater;
	
	/**
	 * String array of column names
	 */
	private String[] columnNames;

	/**
	 * The same column array is used both for the base mapping and for the lookups in bindView.
	 */
	public TravelDetailAdapter(Context c,Cursor cursor,String[] from) {
		super(c, R.layout.travelplans_detail_list_item,cursor, from, VIEW_IDS);
		this.inflater = LayoutInflater.from(c);
		this.columnNames = from;
	}
	
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// With a null cursor or inflater, the view is left unchanged.
		if(cursor==null || this.inflater==null)return;
		View v=view;
		if(view == null){
			v = this.inflater.inflate(R.layout.travelplans_detail_list_item, null);
		}
		final long money=cursor.getLong(cursor.getColumnIndexOrThrow(columnNames[0]));
		// The stored long money is turned into a double and shown with two decimals.
		final String moneyText=com.lanrovan.data.DataUtil.format(com.lanrovan.data.DataUtil.toDouble(money),2);
		((TextView)v.findViewById(VIEW_IDS[0])).setText(moneyText);
		final String name=cursor.getString(cursor.getColumnIndexOrThrow(columnNames[1]));
		((TextView)v.findViewById(VIEW_IDS[1])).setText(name);
		final long ymd=cursor.getLong(cursor.getColumnIndexOrThrow(columnNames[2]));
		// The stored date key is formatted as a full date with "-" between its parts.
		final String date = CalendarDate.format(ymd, true, true, true, true, "-");
		((TextView)v.findViewById(VIEW_IDS[2])).setText(date);	
		String comment=cursor.getString(cursor.getColumnIndexOrThrow(columnNames[3]));
		((TextView)v.findViewById(VIEW_IDS[3])).setText(comment);
	}
}

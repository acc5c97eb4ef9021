/*
 * Binds travel plan rows to list items. SimpleCursorAdapter first fills every mapped view. The
 * date range, the money and the status views are then overwritten with formatted text. The from
 * and to arrays must be aligned and have at least six entries, since slots 0, 1, 3 and 5 are read.
 */
package com.lanreVex;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanrovan.data.DataUtil;
import com.lanrovan.util.CalendarDate;

import java.util.Date;

/**
 * The plan list cursor adapter
 */
final class PlanListAdapter extends SimpleCursorAdapter {
	/**
	 * Re-usable string array of column names
	 */
	private String[] columnNames;
	
	/**
	 * Re-usable integer array of view IDs
	 */
	private int[] viewIds;
	
	/**
	 * The reference to the parent object
	 */
	private PlanList planList;
	
	public PlanListAdapter(PlanList target, Context c, int layout, Cursor cursor, String[] from, int[] to) {
		super(c,layout,cursor,from,to);
		this.planList = target;
		this.columnNames = from;
		this.viewIds = to;
	}

	/**
	 * Cursor mapping to each respective view element
	 */
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// The base binding runs first, so the custom text set below replaces its raw column
		// values.
		super.bindView(view,context,cursor);
		final String[] columns = this.columnNames;
		final long beginTime = cursor.getLong(cursor.getColumnIndexOrThrow(columns[0]));
		final long endTime = cursor.getLong(cursor.getColumnIndexOrThrow(columns[1]));
		final long money = cursor.getLong(cursor.getColumnIndexOrThrow(columns[3]));
		final int reimburseStatus = cursor.getInt(cursor.getColumnIndexOrThrow(columns[5]));
		TextView v = (TextView)view.findViewById(viewIds[0]);
		// A begin key of 0 means no dates are set, and the item shows the no-setting text instead
		// of a range.
		if(beginTime != 0){
			v.setText(context.getString(R.string.travelStartYMDToEnd,
					AppUtils.shortDateFormat.format(new Date(CalendarDate.fromDateKey(beginTime))),
					AppUtils.shortDateFormat.format(new Date(CalendarDate.fromDateKey(endTime)))));
		} else v.setText(R.string.txtNoSetting);
		TextView tv = (TextView)view.findViewById(viewIds[3]);
		tv.setText(DataUtil.formatMoney(money));
		final TextView statusView = (TextView)view.findViewById(viewIds[5]);
		final String[] statusList = context.getResources().getStringArray(R.array.PlanStyle);
		String stateString = "";
		// Today is turned into a date key, so it can be compared directly with the stored begin
		// and end keys.
		final long now = CalendarDate.toDateKey(System.currentTimeMillis());
		if(beginTime != 0){
			// A reimburse status of 1 takes priority over the dates and always selects status 3.
			if(reimburseStatus==1){
				stateString=statusList[3];
				statusView.setTextColor(0xFF808080);
			}else if(endTime<now){
				stateString=statusList[2];
				statusView.setTextColor(0xFFA5C64B);				
			}else if(beginTime<=now && endTime>=now){
				stateString=statusList[1];
				statusView.setTextColor(0xFF4B87C6);					
			}else if(beginTime>now){
				stateString=statusList[0];
				statusView.setTextColor(0xFFBBBBBB);									
			}
		}else{
			stateString=statusList[1];
			statusView.setTextColor(0xFF4B87C6);								
		}		
		statusView.setText(stateString);		
	}
}

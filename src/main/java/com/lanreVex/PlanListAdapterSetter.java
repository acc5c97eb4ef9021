/*
 * Attaches a PlanListAdapter over the given plan cursor to PlanList's list view; because it
 * changes a view, it has to run on the UI thread.
 */
package com.lanreVex;

import android.database.Cursor;
import android.provider.BaseColumns;

final class PlanListAdapterSetter implements Runnable
{
	PlanListAdapterSetter(PlanList owner, Cursor cursor)
	{
		this.planList = owner;
		this.cursor = cursor;
	}
	
	private PlanList planList;
	private Cursor cursor;
	
	@Override
	public final void run()
	{
		// _STARTYMD and _ENDYMD both bind to planDate, and _ID, listed last, has no view id.
		PlanListAdapter adapter = new PlanListAdapter(
			planList,
			planList, 
			R.layout.list_item_plan_list,
			cursor,
			new String[] { "_STARTYMD", "_ENDYMD", "_NAME", "_MONEY", "_COMMENT", "_REIMBURSE", BaseColumns._ID },
			new int[] { R.id.planDate, R.id.planDate, R.id.planTitle, R.id.planSpend, R.id.planComment, R.id.planStyle }
		);
		planList.planListView.setAdapter(adapter);
	}
}

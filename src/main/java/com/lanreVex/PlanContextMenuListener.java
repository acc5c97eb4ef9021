/*
 * Builds the long-press menu of a travel-plan row from a cleared menu. It reads the pressed row's
 * cursor from PlanList's list view, inflates reimburse_list_context when the _REIMBURSE column is
 * positive, and inflates white_list_context otherwise.
 */
package com.lanreVex;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

// 旅行计划列表控件的快捷菜单事件
final class PlanContextMenuListener implements View.OnCreateContextMenuListener
{
	PlanContextMenuListener(PlanList owner)
	{
		planList = owner;
	}
	
	private PlanList planList;
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// 清空菜单项
		menu.clear();
		// 导入项目布局
		MenuInflater inflater = planList.getMenuInflater();
		// 选择菜单项
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		Cursor cursor = (Cursor)planList.planListView.getItemAtPosition(info.position);
		// 是否记报销
		long isReimbursed = cursor != null ? cursor.getLong(cursor.getColumnIndex("_REIMBURSE")) : 0;
		// A null cursor counts as 0 and gets white_list_context.
		if (isReimbursed > 0) inflater.inflate(R.menu.reimburse_list_context, menu);
		else inflater.inflate(R.menu.white_list_context, menu);
	}
	
}

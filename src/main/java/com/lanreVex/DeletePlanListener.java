/*
 * Confirms deleting the plan whose row id the context-menu info carries. On the positive button it
 * deletes that plan, broadcasts a widget refresh, and shows a success prompt whose
 * DeleteDoneListener reloads the list.
 */
package com.lanreVex;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.lanrovan.data.TravelPlan;

final class DeletePlanListener implements DialogInterface.OnClickListener
{
	DeletePlanListener(PlanList owner, AdapterView.AdapterContextMenuInfo menuInfo)
	{
		planList = owner;
		info = menuInfo;
	}
	
	/**
	 * Package-visible so DeleteDoneListener can reach the list activity to reload it.
	 */
	final PlanList planList;
	private AdapterView.AdapterContextMenuInfo info;
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button deletes; any other button leaves the plan alone.
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			TravelPlan.deleteById(info.id);
			BusinessWidgetProvider.sendRefreshBroadcast(planList);
			// 提示删除成功
			AppUtils.showTextInfoOrErrorDialog(planList, planList.getString(R.string.txtSucceedPrompt), true, new DeleteDoneListener(this));
		}
	}
}

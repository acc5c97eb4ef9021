/*
 * On the positive button, it deletes the plan shown by the holder's detail activity, sends a
 * widget refresh broadcast and shows a success dialog whose FinishOnClickListener gets this
 * listener. Every other button does nothing.
 */
package com.lanreVex;

import android.content.DialogInterface;

import com.lanrovan.data.TravelPlan;

final class DataDeleteConfirmListener implements DialogInterface.OnClickListener
{
	final TravelPlansDetailClickListener holder;
	
	DataDeleteConfirmListener(TravelPlansDetailClickListener holder)
	{
		this.holder = holder;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			TravelPlan.deleteById(holder.detail.plan.getId());
			BusinessWidgetProvider.sendRefreshBroadcast(holder.detail);
			AppUtils.showTextInfoOrErrorDialog(holder.detail, holder.detail.getString(R.string.txtSucceedPrompt), true, new FinishOnClickListener(this));
		}
		
	}
}

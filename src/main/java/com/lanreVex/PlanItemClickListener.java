/*
 * Opens TravelPlansDetail for a tapped plan row, passing the adapter's row id as the long extra
 * "extra_id". The target class is resolved against the activity's base context.
 */
package com.lanreVex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class PlanItemClickListener implements AdapterView.OnItemClickListener
{
	PlanItemClickListener(PlanList owner)
	{
		planList = owner;
	}
	
	private PlanList planList;
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent it = AppUtils.newEmptyIntent();
		it.setClass(planList.getBaseContext(), TravelPlansDetail.class);
		it.putExtra("extra_id", id);
		planList.startActivity(it);
	}
}

/*
 * The clicked view's tag, which must be a non-null Long, becomes the outgo record's source id. The
 * plan list is then hidden and the checkbox unchecked, and the checkbox shows that plan's name.
 */
package com.lanreVex;

import android.view.View;

final class TravelPlanClickListener implements View.OnClickListener
{
	private OutgoCursorAdapter planHolder;
	
	TravelPlanClickListener(OutgoCursorAdapter planHolder)
	{
		this.planHolder = planHolder;
	}
	
	@Override
	public void onClick(View v)
	{
		// 根据Tag，查询得到ID
		long id = (Long)v.getTag();
		planHolder.outgo.planListLayout.setVisibility(View.GONE);
		planHolder.outgo.planCheckBox.setChecked(false);
		planHolder.outgo.outgoRecord.setSourceId(id);
		AppUtils.setNameText("TBL_TRAVELPLANS", id, planHolder.outgo.planCheckBox);
	}
}

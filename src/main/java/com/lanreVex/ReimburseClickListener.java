/*
 * Handles the back and OK buttons of the reimburse screen.
 */
package com.lanreVex;

import android.app.Activity;
import android.view.View;

import com.lanrovan.data.TravelPlan;

/**
 * Buttons of the reimburse screen: Back closes it, OK reimburses the plan with the entered amount.
 */
final class ReimburseClickListener implements View.OnClickListener {
	private TravelPlansReimburse reimburse;

	ReimburseClickListener(TravelPlansReimburse reimburse) {
		this.reimburse = reimburse;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			reimburse.finish();
			break;
		case R.id.btnOK:
			// Only a successful reimbursement sets RESULT_OK and closes the screen; on failure it
			// stays open with the entered values.
			if (TravelPlan.reimburse(reimburse.plan.getId(), reimburse.totalOutgo, reimburse.reimbursableAmount)) {
				reimburse.setResult(Activity.RESULT_OK);
				reimburse.finish();
			}
			break;
		// Other views sharing this listener do nothing.
		default:
			break;
		}
	}
}

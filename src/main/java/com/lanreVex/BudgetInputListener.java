/*
 * Receives amounts from the numeric popup in InputTravelPlans. pendingRequest decides whether the
 * value becomes the reimbursable budget or the outgo budget. The value is stored as long money and
 * shown with two decimals. Opening the popup adds a spacer; closing it clears popupWidget and
 * removes the spacer.
 */
package com.lanreVex;

import com.lanrovan.data.DataUtil;

/**
 * Handles amount entry events
 */
final class BudgetInputListener implements ProgressCallback {
	private InputTravelPlans plans;
	BudgetInputListener(InputTravelPlans target){
		plans = target;
	}

	@Override public final void onComplete() {
		plans.popupWidget = null;
		InputTravelPlans.removePopupSpacer(plans);
	}

	@Override public final void onProgress(double value) {
		final String amountText=DataUtil.format(value,2);
		// Any other pendingRequest value leaves both the plan and the views unchanged.
		if(plans.pendingRequest == R.id.budgetLayout){
			plans.travelPlan.setBudgetReimburse(DataUtil.toLongMoney(value));
			plans.budgetView.setText(amountText);
		} else if(plans.pendingRequest == R.id.budgetOutgoLayout){
			plans.travelPlan.setBudgetOutgo(DataUtil.toLongMoney(value));
			plans.budgetOutgoView.setText(amountText);
		}
	}

	@Override public final void onStart() {
		InputTravelPlans.addPopupSpacer(plans);
	}
}

/*
 * Ties the amount keypad to the reimburse screen, keeping its layout and amount in step.
 */
package com.lanreVex;

import com.lanrovan.data.DataUtil;

/**
 * Keypad callbacks of the reimburse screen: a spacer while it shows, the amount as it is typed.
 */
final class ReimbursePopupListener implements ProgressCallback {
	private TravelPlansReimburse reimburse;

	ReimbursePopupListener(TravelPlansReimburse reimburse) {
		this.reimburse = reimburse;
	}

	@Override
	public final void onStart() {
		TravelPlansReimburse.addPopupSpacer(reimburse);
	}

	@Override
	public final void onProgress(double value) {
		// The typed amount is converted to the long money format before the total is redrawn.
		reimburse.reimbursableAmount = DataUtil.toLongMoney(value);
		reimburse.updateReimburseMoney();
	}

	@Override
	public final void onComplete() {
		// Drops the screen's reference to the closed keypad before removing the spacer.
		reimburse.popup = null;
		TravelPlansReimburse.removePopupSpacer(reimburse);
	}
}

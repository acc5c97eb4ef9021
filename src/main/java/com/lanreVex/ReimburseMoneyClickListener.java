/*
 * Reopens the reimburse screen's amount keypad when the amount is tapped.
 */
package com.lanreVex;

import android.view.View;

/**
 * Reopens the amount keypad of the reimburse screen.
 */
final class ReimburseMoneyClickListener implements View.OnClickListener {
	private TravelPlansReimburse reimburse;

	ReimburseMoneyClickListener(TravelPlansReimburse reimburse) {
		this.reimburse = reimburse;
	}

	@Override
	public final void onClick(View view) {
		// The screen's static helper builds the keypad; the false flag is passed as it stands.
		TravelPlansReimburse.openPopup(reimburse, false);
	}
}

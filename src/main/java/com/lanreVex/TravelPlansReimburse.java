/*
 * Shows a travel plan's reimbursement summary and a money keypad for the amount to reimburse.
 * onCreate loads the plan, fills in missing dates, and writes the date range, name, comment and
 * several outgo totals. It then shows the current reimbursableAmount and opens the keypad right
 * away. The static helpers let other classes open the keypad and add or remove a spacer as tall as
 * the keypad in baseLayout. The back key closes an open keypad before it leaves the screen.
 */
package com.lanreVex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovan.data.DataUtil;
import com.lanrovan.data.TravelPlan;
import com.lanrovan.util.CalendarDate;
import com.lanreVex.widget.PickerBase;

public class TravelPlansReimburse extends LanrovanActivity {
	LinearLayout baseLayout;
	LinearLayout spacerLayout;
	private LinearLayout popFrame;
	PickerBase popup;
	long totalOutgo;
	/**
	 * Shown through updateReimburseMoney and used as the keypad's starting value in showPopup.
	 */
	long reimbursableAmount;
	TextView reimburseMoneyView;

	TravelPlan plan;

	private View.OnClickListener clickListener = new ReimburseClickListener(this);
	private ProgressCallback popupListener = new ReimbursePopupListener(this);

	private static String formatDate(long ymd) {
		return CalendarDate.format(ymd, true, true, true, true, "-");
	}

	final void updateReimburseMoney() {
		reimburseMoneyView.setText(AppUtils.formatMoney(reimbursableAmount, 2));
	}

	static void openPopup(TravelPlansReimburse reimburse, boolean soft) {
		reimburse.showPopup(soft);
	}

	/**
	 * Any open keypad is dismissed with false before a new one is created, so at most one popup is
	 * tracked at a time.
	 */
	private void showPopup(boolean soft) {
		if (popup != null) {
			popup.dismiss(false);
		}

		popup = MoneyKeypadView.create(popFrame, this, DataUtil.toDouble(reimbursableAmount), !soft);
		((MoneyKeypadView) popup).setListener(popupListener);
	}

	// Adds a spacer as tall as the popup to the base layout
	static void addPopupSpacer(TravelPlansReimburse reimburse) {
		// Requires an open popup and no existing spacer, so repeated calls add only one spacer. It
		// is 1 pixel wide and as tall as popup.getSize().
		if (reimburse.popup != null && reimburse.spacerLayout == null) {
			reimburse.spacerLayout = new LinearLayout(reimburse);
			int height = reimburse.popup.getSize();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, height);
			reimburse.spacerLayout.setLayoutParams(params);
			reimburse.baseLayout.addView(reimburse.spacerLayout);
		}
	}

	/**
	 * Clearing the field after removal lets addPopupSpacer add a new spacer later.
	 */
	static void removePopupSpacer(TravelPlansReimburse reimburse) {
		if (reimburse.spacerLayout != null) {
			reimburse.baseLayout.removeView(reimburse.spacerLayout);
			reimburse.spacerLayout = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travelplans_reimburse);

		Intent intent = getIntent();
		long id = intent.getLongExtra("extra_id", 0);
		plan = TravelPlan.findById(id);
		// Without a matching plan, it logs the id, finishes and returns, so no view below reads a
		// null plan.
		if (plan == null) {
			Log.e("TravelPlansReimburse", "no travel plans id:" + id);
			finish();
			return;
		}

		// A start key of 0 means the plan has no dates, so fillDateRange fills them in before they
		// are formatted below.
		if (plan.getStartYmd() == 0) {
			TravelPlan.fillDateRange(plan);
		}

		// The three sumOutgo flag combinations used here feed the total, reimbursable and invoice
		// outgo views.
		totalOutgo = TravelPlan.sumOutgo(plan.getId(), false, false);

		findViewById(R.id.btnBack).setOnClickListener(clickListener);
		findViewById(R.id.btnOK).setOnClickListener(clickListener);

		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.txtReimburse));
		reimburseMoneyView = (TextView) findViewById(R.id.reimuberMoneyView);

		((TextView) findViewById(R.id.startYMDView)).setText(formatDate(plan.getStartYmd()));
		((TextView) findViewById(R.id.endYMDView)).setText(formatDate(plan.getEndYmd()));
		((TextView) findViewById(R.id.nameView)).setText(plan.getName());
		((TextView) findViewById(R.id.commentView)).setText(plan.getComment());
		((TextView) findViewById(R.id.totalOutgoView))
				.setText(AppUtils.formatMoney(totalOutgo, 2));
		((TextView) findViewById(R.id.reimbursableOutgoView)).setText(AppUtils.formatMoney(TravelPlan
				.sumOutgo(id, true, false),
				2));
		((TextView) findViewById(R.id.budgetOutgoView)).setText(AppUtils.formatMoney(plan.getBudgetOutgo(),
				2));
		((TextView) findViewById(R.id.invoiceOutgoView)).setText(AppUtils.formatMoney(TravelPlan.sumOutgo(id,
				false, true), 2));

		baseLayout = (LinearLayout) findViewById(R.id.baseLayout);
		popFrame = (LinearLayout) findViewById(R.id.popFrame);

		findViewById(R.id.reimuberMoneyLayout).setOnClickListener(new ReimburseMoneyClickListener(this));

		updateReimburseMoney();

		// The keypad opens as soon as the screen is shown, called with soft set to true.
		showPopup(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result = false;
		// While a keypad is open, back dismisses it with true and clears the reference, so the
		// next back press reaches the parent handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && popup != null) {
			popup.dismiss(true);
			popup = null;
			result = true;
		} else {
			result = super.onKeyDown(keyCode, keyEvent);
		}
		return result;
	}
}

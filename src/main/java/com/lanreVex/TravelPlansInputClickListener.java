/*
 * Handles clicks on the InputTravelPlans screen. Before acting on any click it hides the keyboard,
 * clears focus, moves focus to btnView and closes an open popup, so at most one popup is open at a
 * time. It then saves and finishes, finishes, or opens a date picker or money keypad in popFrame,
 * seeded from the travel plan and wired to the screen's shared date or popup callback.
 */
package com.lanreVex;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.lanreVex.widget.DateTimePopup;
import com.lanrovan.data.DataUtil;
import com.lanrovan.util.CalendarDate;

import java.util.Date;

final class TravelPlansInputClickListener implements View.OnClickListener {
    private InputTravelPlans plans;

    TravelPlansInputClickListener(final InputTravelPlans plans) {
        this.plans = plans;
    }

    @Override
    public final void onClick(View view) {
        if (view != null) {
            final View currentFocus = plans.getCurrentFocus();
            if (currentFocus != null && currentFocus instanceof EditText) {
                AppUtils.hideKeyboard(this.plans, (EditText) currentFocus);
            }
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
            this.plans.findViewById(R.id.btnView).requestFocus();
            if (this.plans.popupWidget != null) {
                // dismiss(false) closes without animation; for a MoneyKeypadView this also empties
                // popFrame and fires the callback's onComplete.
                this.plans.popupWidget.dismiss(false);
            }
            // Stores the clicked id on the activity; the start and end pickers share dateListener
            // and both keypads share popupCallback, so this is the only record of which field was
            // clicked.
            this.plans.pendingRequest = view.getId();
            switch (this.plans.pendingRequest) {
                case R.id.btnOK:
                    // Only a successful validateAndSave returns RESULT_OK with the original intent
                    // and closes the screen; on failure the screen stays open.
                    if (InputTravelPlans.validateAndSave(this.plans)) {
                        this.plans.setResult(Activity.RESULT_OK, this.plans.getIntent());
                        this.plans.finish();
                    }
                    break;
                case R.id.btnBack:
                    this.plans.finish();
                    break;
                case R.id.startYMDView:
                    // Stored date keys are turned into a Date through CalendarDate.fromDateKey;
                    // the start and end pickers differ only in the date they are seeded with.
                    this.plans.popupWidget = DateTimePopup.create(this.plans.popFrame, this.plans,
                            new Date(CalendarDate.fromDateKey(this.plans.travelPlan.getStartYmd())),
                            5, true);
                    ((DateTimePopup)this.plans.popupWidget).setCallback(this.plans.dateListener, null);
                    break;
                case R.id.endYMDView:
                    this.plans.popupWidget = DateTimePopup.create(this.plans.popFrame, this.plans,
                            new Date(CalendarDate.fromDateKey(this.plans.travelPlan.getEndYmd())),
                            5, true);
                    ((DateTimePopup)this.plans.popupWidget).setCallback(this.plans.dateListener, null);
                    break;
                case R.id.budgetLayout:
                    this.plans.popupWidget = MoneyKeypadView.create(this.plans.popFrame,
                            this.plans, DataUtil.toDouble(this.plans.travelPlan.getBudgetReimburse()), true);
                    ((MoneyKeypadView) this.plans.popupWidget).setListener(this.plans.popupCallback);
                    break;
                case R.id.budgetOutgoLayout:
                    this.plans.popupWidget = MoneyKeypadView.create(this.plans.popFrame,
                            this.plans, DataUtil.toDouble(this.plans.travelPlan.getBudgetOutgo()), true);
                    ((MoneyKeypadView) this.plans.popupWidget).setListener(this.plans.popupCallback);
                    break;

                default:
                    break;
            }
        }
    }
}

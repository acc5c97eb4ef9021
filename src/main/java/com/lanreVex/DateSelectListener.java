/*
 * Takes dates from the popup picker in InputTravelPlans. pendingRequest routes each date to either
 * the start or the end date of the travel plan. Show and hide events add and remove the layout
 * spacer, and hiding also clears popupWidget.
 */
package com.lanreVex;

import com.lanrovan.util.CalendarDate;
import com.lanreVex.widget.DatePickerListener;

import java.util.Date;

/**
 * The generic date selection listener
 */
final class DateSelectListener implements DatePickerListener {
	private InputTravelPlans plans;
	DateSelectListener(InputTravelPlans target){
		plans = target;
	}

	@Override public final void onDateChanged(Date date) {
		if(plans.pendingRequest == R.id.startYMDView){
			// The Date is stored as a CalendarDate key, not as raw milliseconds, and the matching
			// view is then refreshed.
			plans.travelPlan.setStartYmd(CalendarDate.toDateKey(date.getTime()));
			plans.updateStartDate();
		} else if(plans.pendingRequest == R.id.endYMDView){
			plans.travelPlan.setEndYmd(CalendarDate.toDateKey(date.getTime()));
			plans.updateEndDate();
		}
	}

	@Override public final void onPopupHide() {
		plans.popupWidget = null;
		InputTravelPlans.removePopupSpacer(plans);
	}

	@Override public final void onPopupShow() {
		InputTravelPlans.addPopupSpacer(plans);		
	}	
}

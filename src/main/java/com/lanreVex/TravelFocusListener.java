/*
 * Closes any open popup picker as soon as the name, destination or comment field gains focus.
 */
package com.lanreVex;

import android.view.View;

final class TravelFocusListener implements View.OnFocusChangeListener {
	private InputTravelPlans plans;
	TravelFocusListener(InputTravelPlans target){
		plans = target;
	}

	@Override public final void onFocusChange(View view, boolean hasFocus) {
		if(view != null){
			switch(view.getId()){
			case R.id.nameView:
			case R.id.destinationView:
			case R.id.commentView:
				// Loss of focus and focus on other views leave the popup open.
				if(hasFocus && plans.popupWidget != null){
					plans.popupWidget.dismiss(false);
				}
				break;				
			}
		}	
	}
}

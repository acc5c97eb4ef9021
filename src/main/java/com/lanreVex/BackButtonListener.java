/*
 * Closes the SoftIntroduce screen when its back button is tapped.
 */
package com.lanreVex;

import android.view.View;

/**
 * Closes the activity
 */
final class BackButtonListener implements View.OnClickListener {
	private SoftIntroduce introduce;
	
	BackButtonListener(SoftIntroduce c){
		introduce = c;
	}
	@Override public final void onClick(View view) {
		this.introduce.finish();
	}
}

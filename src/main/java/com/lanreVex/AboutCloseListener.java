/*
 * Closes the SettingAbout screen by calling finish on it whenever the view this listener is
 * attached to is clicked.
 */
package com.lanreVex;

import android.view.View;

/**
 * Closes the activity
 */
final class AboutCloseListener implements View.OnClickListener {
	private SettingAbout about;
	
	AboutCloseListener(SettingAbout c){
		about = c;
	}
	@Override public final void onClick(View view) {
		this.about.finish();
	}
}

/*
 * Click listener that finishes the SettingTab it was built with, whichever view it is set on.
 */
package com.lanreVex;

import android.view.View;

/**
 * Closes the activity
 */
final class SettingTabCloseListener implements View.OnClickListener {
	private SettingTab tab;
	
	SettingTabCloseListener(SettingTab c){
		tab = c;
	}
	@Override public final void onClick(View view) {
		this.tab.finish();
	}
}

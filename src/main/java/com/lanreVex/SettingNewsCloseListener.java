/*
 * Closes the SettingNews screen when its close button is tapped.
 */
package com.lanreVex;

import android.view.View;

/**
 * Closes the activity
 */
final class SettingNewsCloseListener implements View.OnClickListener {
	private SettingNews news;
	
	SettingNewsCloseListener(SettingNews c){
		news = c;
	}
	@Override public final void onClick(View view) {
		this.news.finish();
	}
}

/*
 * Closes the SettingCopyRight screen by calling finish on it whenever the view this listener is
 * attached to is clicked.
 */
package com.lanreVex;

import android.view.View;

/**
 * Closes the activity
 */
final class CopyRightCloseListener implements View.OnClickListener {
	private SettingCopyRight copyRight;
	
	CopyRightCloseListener(SettingCopyRight c){
		copyRight = c;
	}
	@Override public final void onClick(View view) {
		this.copyRight.finish();
	}
}

package com.lanreVex;

import android.view.View;

/**
 * Opens the sub types of the main type whose id the tapped button carries.
 */
final class OpenSubTypesClickListener implements View.OnClickListener {
	private MainTypeCursorAdapter adapter;
	OpenSubTypesClickListener(MainTypeCursorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override public final void onClick(View v) {
		// Unboxes the Integer tag that MainTypeCursorAdapter set on the button.
		final int mainTypeId = (Integer) v.getTag();
		this.adapter.mgr.selectMainType(mainTypeId);
	}
}

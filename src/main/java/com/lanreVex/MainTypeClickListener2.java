package com.lanreVex;

import android.view.View;

final class MainTypeClickListener2 implements View.OnClickListener {
	private MainTypeCursorAdapter holder;
	MainTypeClickListener2(MainTypeCursorAdapter holder2) {
		this.holder = holder2;
	}

	@Override public final void onClick(View v) {
		final int mainTypeId = ((Integer)v.getTag()).intValue();
		this.holder.mgr.selectMainType(mainTypeId);
	}
}

/*
 * Text watcher that passes its field to InputTravelPlans.adjustTextSize after every change, typed
 * or set in code, so the size follows the finished text.
 */
package com.lanreVex;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Adjusts the text size of an input field as its text changes.
 */
final class TextSizeWatcher implements TextWatcher {
	private InputTravelPlans plans;
	private TextView view;

	TextSizeWatcher(InputTravelPlans plans, TextView view) {
		this.plans = plans;
		this.view = view;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		InputTravelPlans.adjustTextSize(view);
	}

	/**
	 * The before and during hooks stay empty; only afterTextChanged acts.
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}

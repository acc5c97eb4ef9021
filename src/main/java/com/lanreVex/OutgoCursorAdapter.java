/*
 * Binds the travel plan rows of the outgo form, tagging each row with its plan id and checking the
 * row of the plan chosen now.
 */
package com.lanreVex;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Checkable;
import android.widget.SimpleCursorAdapter;

/**
 * The plan list of the outgo form. Each row carries its plan id as a Long tag, and tapping it
 * files the outgo under that plan.
 */
final class OutgoCursorAdapter extends SimpleCursorAdapter {
	/**
	 * The outgo form the list belongs to
	 */
	InputOutgo outgo;
	
	/**
	 * The plan the outgo is filed under now
	 */
	private long selectedPlanId;
	
	/**
	 * selectedPlanId is fixed here, so the checked row only moves when a new adapter is built.
	 */
	public OutgoCursorAdapter(Context c, InputOutgo outgo, int layout, Cursor cursor, String[] from, int[] to, long selectedPlanId) {
		super(c, layout, cursor, from, to);
		this.outgo = outgo;
		this.selectedPlanId = selectedPlanId;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// The cursor must have an _id column, or this throws.
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		// Rewritten on every bind because rows are reused; TravelPlanClickListener reads the id
		// back from it.
		view.setTag(Long.valueOf(id));
		view.setOnClickListener(new TravelPlanClickListener(this));
		View item = view.findViewById(R.id.listItem);
		// Only a Checkable list item shows the check; any other view is left as it is.
		if (item instanceof Checkable) {
			((Checkable) item).setChecked(id == selectedPlanId);
		}
	}
}

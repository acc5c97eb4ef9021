/*
 * Binds the main type rows of the settings list and gives each row's button the row's id, so a tap
 * opens that main type's sub types.
 */
package com.lanreVex;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

/**
 * The main type list of SettingMainTypeMgr. The button on each row carries the main type id as an
 * Integer tag.
 */
final class MainTypeCursorAdapter extends SimpleCursorAdapter {
	/**
	 * The screen the list belongs to
	 */
	SettingMainTypeMgr mgr;
	
	public MainTypeCursorAdapter(Context c, SettingMainTypeMgr mgr, int layout, Cursor cursor, String[] from, int[] to) {
		super(c, layout, cursor, from, to);
		this.mgr = mgr;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		View button = view.findViewById(R.id.listButton);
		// The cursor must have an _id column, or this throws; the tag is rewritten on each bind
		// because rows are reused.
		button.setTag(Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
		// A new listener is attached on every bind; it reads the id back from the tag.
		button.setOnClickListener(new OpenSubTypesClickListener(this));
	}
}

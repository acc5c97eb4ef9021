/*
 * Maps a cursor of targets with _ID and _NAME columns onto wheel pages, each page a fresh
 * inflation of list_item_choose_target with eight radio buttons. The selected page and cell are
 * kept as plain numbers so the check survives pages being rebuilt, while buttons and currentPage
 * always describe the page built last. Checking a named cell sends its id and name to the
 * listener; checking a blank cell goes to InputTradeTargetRadioListener instead.
 */
package com.lanreVex;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lanreVex.widget.AbstractWheelAdapter;

/**
 * Wheel adapter that shows trade targets as pages of CELLS_PER_PAGE radio buttons, in two rows of
 * four. Blank cells show "…" and open InputTradeTarget.
 */
public final class ColumnConfig extends AbstractWheelAdapter implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Cells per page; matches the eight buttons of list_item_choose_target.
	 */
	static int CELLS_PER_PAGE = 8;
	
	/**
	 * Order gives the grid slot: entries 0 to 3 are the top row and 4 to 7 the bottom row, as
	 * selectCell assumes.
	 */
	private static final int[] BUTTON_IDS = {
		R.id.rbChooseTarget1, R.id.rbChooseTarget2, R.id.rbChooseTarget3, R.id.rbChooseTarget4,
		R.id.rbChooseTarget5, R.id.rbChooseTarget6, R.id.rbChooseTarget7, R.id.rbChooseTarget8
	};
	
	/**
	 * The buttons of the page built last; selectCell acts on them.
	 */
	RadioButton[] buttons;
	private Cursor cursor;
	private int currentPage;
	private int selectedPage;
	private int selectedIndex;
	private TaskCallback listener;

	/**
	 * page is the page holding the current target and index its cell, or -1 for none.
	 */
	public ColumnConfig(Context context, Cursor c, int page, int index) {
		super(context);
		cursor = c;
		selectedPage = page;
		selectedIndex = index;
	}

	/**
	 * For example 8 rows give 2 pages, the second all blank, and 5 rows give 1 page with cells 5
	 * to 7 blank.
	 */
	@Override
	public int getItemsCount() {
		// One more page than the rows fill, so a blank "…" cell is always there.
		return cursor.getCount() / CELLS_PER_PAGE + 1;
	}

	@Override
	public View getItemView(int index, View convertView) {
		ColumnHolder holder = new ColumnHolder(this);
		for (int i = 0; i < CELLS_PER_PAGE; i++) {
			// Page 1 cell 3 reads row 11; a position past the end fails moveToPosition and leaves
			// the name null, so the cell shows as blank.
			if (cursor != null && cursor.moveToPosition(CELLS_PER_PAGE * index + i)) {
				holder.names[i] = cursor.getString(cursor.getColumnIndex("_NAME"));
				holder.ids[i] = cursor.getInt(cursor.getColumnIndex("_ID"));
			}
		}
		View view = inflate(R.layout.list_item_choose_target);
		// Replaced on every call, so selectCell no longer reaches the buttons of earlier pages.
		buttons = new RadioButton[CELLS_PER_PAGE];
		currentPage = index;
		for (int i = 0; i < CELLS_PER_PAGE; i++) {
			buttons[i] = (RadioButton) view.findViewById(BUTTON_IDS[i]);
			// Checked before the listeners are attached, so restoring the selection reports nothing.
			buttons[i].setChecked(index == selectedPage && i == selectedIndex);
		}
		for (int i = 0; i < CELLS_PER_PAGE; i++) {
			// An empty name counts as blank as well as a null one.
			if (holder.names[i] != null && holder.names[i].length() > 0) {
				buttons[i].setTag(holder);
				buttons[i].setText(holder.names[i]);
				buttons[i].setOnCheckedChangeListener(this);
			} else {
				buttons[i].setText("\u2026");
				buttons[i].setOnCheckedChangeListener(new InputTradeTargetRadioListener(this));
			}
		}
		return view;
	}

	@Override
	protected CharSequence getItem(int index) {
		return null;
	}

	@Override
	public int getInitialItem() {
		return selectedPage;
	}

	public void setListener(TaskCallback callback) {
		listener = callback;
	}

	/**
	 * Checks the cell under (x, y) on a grid of four equal columns and two rows, unchecking the
	 * others.
	 */
	public void selectCell(float x, float y, int width, int height) {
		if (buttons != null) {
			// With width 400, x = 250 gives 250 * 4 / 400 = 2.5, cut to 2; a y in the lower half
			// adds 4, giving cell 6.
			int index = (int) (x * 4 / width);
			index = Math.max(0, Math.min(3, index)) + (y < height / 2f ? 0 : 4);
			// Unchecking fires the listeners with isChecked false, which onCheckedChanged ignores.
			for (RadioButton rb : buttons) {
				rb.setChecked(false);
			}
			// The new selection is stored before checking, so a later rebuild of this page
			// restores it.
			selectedPage = currentPage;
			selectedIndex = index;
			// Checking fires the cell's listener, so a blank cell opens the target form and a
			// named one reports its target.
			buttons[index].setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checking a named cell reports the target; the button id picks the slot.
		if (isChecked && listener != null) {
			// Only named cells carry this listener and a ColumnHolder tag, so the cast holds here.
			ColumnHolder holder = (ColumnHolder) buttonView.getTag();
			for (int i = 0; i < CELLS_PER_PAGE; i++) {
				if (BUTTON_IDS[i] == buttonView.getId()) {
					listener.onResult(holder.ids[i], holder.names[i]);
				}
			}
		}
	}
}

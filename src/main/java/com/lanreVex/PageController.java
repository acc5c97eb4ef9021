/*
 * Hosts a two-wheel category picker in a popup added to a parent container. selectedId is the
 * shared state: create and setTime set it, loadMainTypes derives the main type from it, and
 * loadSubTypes looks it up again among the sub types. loadSubTypes relies on cursor having been
 * filled first, which SubTypeQueryListener does before calling it. The fields without private are
 * package-visible so the listener classes built here can reach the picker.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrovan.AppContext;
import com.lanreVex.widget.DragCallback;
import com.lanreVex.widget.PickerBase;
import com.lanreVex.widget.TouchListener;
import com.lanreVex.widget.WheelView;

/**
 * Popup category picker: a wheel of main types above a wheel of their sub types. Picking a main
 * type reloads the sub types (SubTypeQueryListener), and picking a sub type reports its id to
 * callback.onProgress (ValueChangeListener). The main-type wheel's taps and presses are handled
 * here, the sub-type wheel's by DragListener and GestureListener.
 */
public final class PageController extends PickerBase implements DragCallback, TouchListener {
	private Activity activity;
	private ViewGroup container;
	private LinearLayout contentLayout;
	private WheelView mainTypeView;
	private ChooseMainTypeAdapter mainTypeAdapter;
	
	/** The sub-type wheel. */
	WheelView contentView;
	/** The sub types shown, filled by SubTypeQueryListener. */
	Cursor cursor;
	SubTypePagerAdapter pager;
	/** The sub type picked last. */
	long selectedId;
	SyncListener callback;

	/**
	 * Builds the picker around subTypeId and shows it at once. A sub type of 0 starts on the most
	 * used sub types.
	 */
	public static PageController create(ViewGroup parent, Activity activity, long subTypeId) {
		PageController me = new PageController();
		me.activity = activity;
		me.container = parent;
		me.selectedId = subTypeId;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		me.contentLayout = (LinearLayout) inflater.inflate(R.layout.choose_type_view, null);
		me.mainTypeView = (WheelView) me.contentLayout.findViewById(R.id.wheelMainType);
		// Taps and presses on the main-type wheel come back to this object's onDrag and scroll
		// methods.
		me.mainTypeView.setTouchListener(me);
		me.mainTypeView.setDragCallback(me);
		me.contentView = (WheelView) me.contentLayout.findViewById(R.id.wheelSubType);
		// The sub-type wheel gets its own listeners, which act on this picker.
		me.contentView.setTouchListener(new GestureListener(me));
		me.contentView.setDragCallback(new DragListener(me));
		me.loadMainTypes();
		me.show();
		return me;
	}

	/**
	 * Shows the enabled main types with the selected sub type's main type checked, then that main
	 * type's sub types.
	 */
	private void loadMainTypes() {
		// The main type is taken as the sub type id divided by 10000, e.g. 30012 gives 3; an id
		// below 10000 gives 0.
		long mainTypeId = selectedId / 10000L;
		Cursor mainTypes = AppContext.getInstance().getDatabase().rawQuery(
				"SELECT ID AS _ID, NAME AS _NAME FROM TBL_OUTGOMAINTYPEINFO WHERE ENABLE = 1 ORDER BY ORDERNO ASC", null);
		// The activity manages the cursor, so its life follows the activity's.
		activity.startManagingCursor(mainTypes);
		// Row 10 with 8 cells per page checks page 1, cell 2, as the ternaries below work out.
		int position = indexOf(mainTypes, mainTypeId);
		// A main type not in the list leaves every cell unchecked.
		mainTypeAdapter = new ChooseMainTypeAdapter(activity, mainTypes,
				position < 0 ? 0 : position / ChooseMainTypeAdapter.cellsPerPage,
				position < 0 ? -1 : position % ChooseMainTypeAdapter.cellsPerPage);
		SubTypeQueryListener subTypeQuery = new SubTypeQueryListener(this);
		// Set before the adapter reaches the wheel, so each later main type pick reloads the sub
		// types.
		mainTypeAdapter.setItemSelectListener(subTypeQuery);
		mainTypeView.setViewAdapter(mainTypeAdapter);
		// Fills the sub-type wheel at once for the checked main type, or with 0, the most used
		// list, when it is not found.
		subTypeQuery.onSelected(position < 0 ? 0 : mainTypeId);
	}

	/**
	 * Shows the sub types in cursor with the selected one checked. parentId 0 means the most used
	 * sub types.
	 */
	final void loadSubTypes(long parentId) {
		// cursor must already hold the sub types; each call registers the current cursor with the
		// activity.
		activity.startManagingCursor(cursor);
		// Row r lands on page r / itemsPerPage and cell r % itemsPerPage; no match opens page 0
		// with nothing checked.
		int position = indexOf(cursor, selectedId);
		pager = new SubTypePagerAdapter(activity, cursor,
				position < 0 ? 0 : position / SubTypePagerAdapter.itemsPerPage,
				position < 0 ? -1 : position % SubTypePagerAdapter.itemsPerPage, parentId);
		// Each new adapter gets its own listener, so picks on the previous one are no longer
		// heard.
		pager.setSelectionListener(new ValueChangeListener(this));
		contentView.setViewAdapter(pager);
	}

	/** Row of the _ID column holding id, or -1. */
	private static int indexOf(Cursor c, long id) {
		// A null or empty cursor gives -1; on a match the cursor is left on that row.
		if (c != null && c.moveToFirst()) {
			do {
				if (c.getLong(c.getColumnIndex("_ID")) == id) {
					return c.getPosition();
				}
			} while (c.moveToNext());
		}
		return -1;
	}

	public final void setListener(SyncListener listener) {
		this.callback = listener;
	}

	/**
	 * A type added from the picker comes back here: a sub type id above 0 becomes the selection,
	 * and both wheels are reloaded so a new main type shows as well.
	 */
	@Override
	public final void setTime(long id) {
		// An id of 0 or less keeps the previous selection, but both wheels still reload.
		if (id > 0) {
			selectedId = id;
		}
		loadMainTypes();
	}

	@Override
	public final void show() {
		super.show();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(lp);
		// The content view is added only after super.show, and is sized to the container's width.
		container.addView(contentLayout);
		// callback.onBegin follows the end of the animation, when the height is known.
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.popup_frame);
		// onBegin goes to the callback from AnimationEndListener once the animation ends.
		anim.setAnimationListener(new AnimationEndListener(this));
		contentLayout.setAnimation(anim);
	}

	@Override
	public final void dismiss(boolean animated) {
		super.dismiss(animated);
		// Removes every child of the container, not only this popup's layout.
		container.removeAllViews();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Restores a bottom-aligned layout, so the container is expected to sit inside a
		// RelativeLayout.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		container.setLayoutParams(lp);
		if (callback != null) {
			callback.onEnd();
		}
	}

	@Override
	public final int getSize() {
		// Gives 0 before the layout exists or before it has been measured.
		return contentLayout == null ? 0 : contentLayout.getHeight();
	}

	/** A tap on the main-type wheel checks the cell under it. */
	@Override
	public final void onDrag(float x, float y) {
		mainTypeAdapter.selectCell(x, y, mainTypeView.getWidth(), mainTypeView.getHeight());
		mainTypeView.invalidate();
	}

	@Override
	public final void onScrollStarted() {
		// A scroll that starts clears the pressed look, so the wheel is dragged without a cell
		// lit.
		mainTypeAdapter.setCenterPressed(false, mainTypeView.getWidth(), mainTypeView.getHeight());
		mainTypeView.invalidate();
	}

	@Override
	public final void onScroll(float x, float y) {
		// While the finger rests on a cell it is drawn pressed; the adapter works out which cell
		// from the point.
		mainTypeAdapter.setCellPressed(x, y, true, mainTypeView.getWidth(), mainTypeView.getHeight());
		mainTypeView.invalidate();
	}

	@Override
	public final void onScrollFinished() {
		// Ending the scroll clears the pressed look again.
		mainTypeAdapter.setCenterPressed(false, mainTypeView.getWidth(), mainTypeView.getHeight());
		mainTypeView.invalidate();
	}
}

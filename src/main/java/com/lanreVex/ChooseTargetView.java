/*
 * Shows the enabled trade targets as pages on a wheel inside a popup that is added to a parent
 * container, with the current target checked. create inflates the layout, routes the wheel's taps
 * and the nearby button to this object, loads the targets and shows the popup at once. The adapter
 * is rebuilt from a fresh query each time a target comes back through setTime, and selectedId is
 * the state that survives those reloads. dismiss tears the popup down and reports onEnd; the
 * callback hears onBegin only after the opening animation ends.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrovan.AppContext;
import com.lanreVex.widget.DragCallback;
import com.lanreVex.widget.PickerBase;
import com.lanreVex.widget.WheelView;

/**
 * Popup trade-target picker: a wheel of the enabled targets (ColumnConfig) and a button that opens
 * ChooseTargetNearBy. The picked target goes to callback.onResult; targets added or found nearby
 * come back with request code 24, like those from InputTradeTarget.
 */
public final class ChooseTargetView extends PickerBase implements DragCallback, View.OnClickListener,
		Animation.AnimationListener {
	private Activity activity;
	private ViewGroup container;
	private LinearLayout contentLayout;
	private WheelView targetWheel;
	private ColumnConfig config;
	private long selectedId;
	private TaskCallback callback;

	/**
	 * Builds the picker with targetId checked and shows it at once.
	 */
	public static ChooseTargetView create(ViewGroup parent, Activity activity, long targetId) {
		ChooseTargetView me = new ChooseTargetView();
		me.activity = activity;
		me.container = parent;
		me.selectedId = targetId;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a root, so the layout params are supplied later in show.
		me.contentLayout = (LinearLayout) inflater.inflate(R.layout.choose_target_view, null);
		me.targetWheel = (WheelView) me.contentLayout.findViewById(R.id.wheelTarget);
		// Taps on the wheel arrive in onDrag, which forwards them to the adapter.
		me.targetWheel.setDragCallback(me);
		me.contentLayout.findViewById(R.id.btnNearby).setOnClickListener(me);
		me.loadTargets();
		me.show();
		return me;
	}

	private void loadTargets() {
		// Each load runs a new query; the activity manages the cursor, so its life follows the
		// activity's.
		Cursor targets = AppContext.getInstance().getDatabase().rawQuery(
				"SELECT ID AS _ID, NAME AS _NAME FROM TBL_TRADETARGET WHERE ENABLE = 1 ORDER BY ORDERNO ASC", null);
		activity.startManagingCursor(targets);
		// Stays -1 when no row matches, for example when selectedId is 0.
		int position = -1;
		if (targets.moveToFirst()) {
			// Stops at the first row whose id equals selectedId, leaving position at that row.
			do {
				if (targets.getLong(0) == selectedId) {
					position = targets.getPosition();
				}
			} while (position < 0 && targets.moveToNext());
		}
		// Row 10 gives page 10 / 8 = 1 and cell 10 % 8 = 2; no match opens page 0 with no cell
		// checked.
		config = new ColumnConfig(activity, targets,
				position < 0 ? 0 : position / ColumnConfig.CELLS_PER_PAGE,
				position < 0 ? -1 : position % ColumnConfig.CELLS_PER_PAGE);
		// On the first load callback is still null; setCallback passes a later listener on to the
		// adapter.
		config.setListener(callback);
		targetWheel.setViewAdapter(config);
	}

	public final void setCallback(TaskCallback listener) {
		callback = listener;
		// config must already exist, so setCallback only works after create has loaded the
		// targets.
		config.setListener(listener);
	}

	/**
	 * A target added or found nearby comes back here with its id, and the wheel is reloaded with it
	 * checked.
	 */
	@Override
	public final void setTime(long id) {
		// An id of 0 or less keeps the previous selection, but the wheel is still reloaded so a
		// newly added target shows.
		if (id > 0) {
			selectedId = id;
		}
		loadTargets();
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
		anim.setAnimationListener(this);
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

	/** A tap on the wheel checks the target under it. */
	@Override
	public final void onDrag(float x, float y) {
		// The adapter maps the point to a cell of its last built page; invalidate redraws the
		// wheel with the new check.
		config.selectCell(x, y, targetWheel.getWidth(), targetWheel.getHeight());
		targetWheel.invalidate();
	}

	/** The nearby button opens ChooseTargetNearBy, which returns ret_id with request code 24. */
	@Override
	public final void onClick(View v) {
		activity.startActivityForResult(AppUtils.newIntent(activity, ChooseTargetNearBy.class), 24);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// A picker without a callback opens silently.
		if (callback != null) {
			callback.onBegin();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}

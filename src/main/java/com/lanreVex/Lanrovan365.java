/*
 * Runs the app's home screen: it picks a startup path, shows the main buttons and routes their
 * taps to other screens or to a data sync. On startup, onCreate either builds the home layout
 * through initGuide and runs SplashTask, or replaces startupChecker with a LoadingHelper task.
 * That checker is later resumed or stopped by the result of request 27. The sync button stores its
 * SyncTaskController in syncHandler so that onActivityResult can forward other results to it. The
 * back key needs two presses to close the screen.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.lanrovan.AppContext;
import com.lanrovan.EventLogger;
import com.lanrovan.task.TaskManager;
import com.lanreVex.widget.HomeScreenScrolView;

import java.util.Date;

public class Lanrovan365 extends Activity implements View.OnClickListener {
	/**
	 * Time of the last unconfirmed back press in milliseconds. A value of 0 means no press is
	 * pending.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Starts as a plain UITaskManager, so stop and resume in onActivityResult have an object even
	 * on the autoSync path. The other path replaces it in onCreate.
	 */
	UITaskManager startupChecker = new UITaskManager();
	private HomeScreenScrolView scrollView;
	/**
	 * Stays null until the sync button is tapped. onActivityResult skips forwarding while it is
	 * null.
	 */
	private ActivityResultHandler syncHandler;

	/**
	 * Builds the home layout first, because the guide views only exist after setContentView.
	 */
	final void initGuide() {
		initViews();
		String guideStr = EventLogger.getValue("GuideShow");
		// A missing or empty GuideShow value shows the guide overlay. Any other stored value keeps
		// it hidden.
		if (guideStr == null || "".equals(guideStr)) {
			findViewById(R.id.guideView).setVisibility(View.VISIBLE);
			findViewById(R.id.guideBtnView).setOnClickListener(new GuideDismissListener(this));
		}
	}

	/**
	 * Every button registered here is handled by the switch in onClick.
	 */
	protected final void initViews() {
		setContentView(R.layout.mainscreen);

		findViewById(R.id.btnAddPlan).setOnClickListener(this);
		findViewById(R.id.btnSyn).setOnClickListener(this);
		findViewById(R.id.btnInputOutgo).setOnClickListener(this);
		findViewById(R.id.btnMorePlan).setOnClickListener(this);
		findViewById(R.id.btnSetting).setOnClickListener(this);
		findViewById(R.id.softIntroduce).setOnClickListener(this);

		// This is the only place scrollView is set, so it stays null on the LoadingHelper path of
		// onCreate.
		scrollView = (HomeScreenScrolView) findViewById(R.id.homeScreenScrolView);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// For request 27, a result other than OK stops the checker and closes the screen, then
			// falls through to the sync forwarding. An OK result resumes the checker and returns
			// without forwarding.
			case 27:
				if (resultCode != RESULT_OK) {
					startupChecker.stop();
					finish();
				} else {
					startupChecker.resume();
					return;
				}
				break;
		}

		if (syncHandler != null) {
			syncHandler.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.softIntroduce:
				Intent intent = AppUtils.newIntent(this, SoftIntroduce.class);
				startActivity(intent);
				break;
			case R.id.btnAddPlan:
				startActivityForResult(AppUtils.newIntent(this, InputTravelPlans.class), 0);
				break;
			case R.id.btnSyn:

				// The controller is kept in syncHandler so results from screens it opens reach
				// handleActivityResult.
				SyncTaskController handler = new SyncTaskController(this);
				handler.setResultListener(new Lanrovan365Callback(this));
				syncHandler = handler;

				// The TaskManager wraps the controller before SyncManager fills it in, and the
				// controller gets the task back before it starts.
				TaskManager task = new TaskManager(handler);
				SyncManager.createSyncTask(task);
				handler.setSyncTask(task);
				handler.setTitleAndMessage(R.string.txtSynData, R.string.txtPreparing);

				handler.startWithOptions(false, true);

				break;
			case R.id.btnInputOutgo: {
				// Finds plans that are neither reimbursed nor deleted. One row is enough to open
				// InputOutgo. With no rows, an alert offers to add a plan first.
				Cursor cursor = AppContext.getInstance().getDatabase().rawQuery(
						"SELECT ID FROM TBL_TRAVELPLANS WHERE REIMBURSE <> 1 AND ISDELETE <> 1", null);

				if (cursor != null && cursor.moveToFirst()) {
					startActivityForResult(AppUtils.newIntent(this, InputOutgo.class), 0);
				} else {
					AppUtils.showAlertDialog(this, R.string.travelPlansEnptyHint, R.string.txtOK,
							R.string.txtImmediateInput, new AddRecordChoiceListener(this));
				}
				// The cursor is closed on both branches once the row check is done.
				if (cursor != null) {
					cursor.close();
				}
				break;
			}
			case R.id.btnMorePlan:
				startActivityForResult(AppUtils.newIntent(this, PlanList.class), 0);
				break;
			case R.id.btnSetting:
				startActivityForResult(AppUtils.newIntent(this, SettingTab.class), 0);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before any setContentView, so it comes
		// ahead of initGuide.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (MyApp.autoSync) {
			initGuide();

			findViewById(R.id.welcomeView).setVisibility(View.VISIBLE);

			new SplashTask(this).execute();
		} else {
			// With autoSync off, the home layout is not built here.
			startupChecker = LoadingHelper.create(this, -1, new Lanrovan365Task(this));
			startupChecker.startAsync();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (MyApp.isInitialized()) {
			MyApp.exitApp();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean pressed = false;

		// Worked example: a first press at 10000 ms stores the time and shows the exit prompt. A
		// second press at 11500 ms is 1500 ms later, within 2000, so the screen finishes. A press
		// at 12500 ms instead would store the new time and prompt again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			long now = new Date().getTime();
			if (0 != lastBackPressTime && 2000 >= (now - lastBackPressTime)) {
				finish();
			} else {
				lastBackPressTime = now;
				AppUtils.showAnimationWithMessage(this, null, 0, null, R.string.txtExitPromt);
			}
			// The back key is always consumed here, so the default back handling never runs.
			pressed = true;
		} else {
			pressed = super.onKeyDown(keyCode, keyEvent);
		}
		return pressed;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The null check covers startups where initViews never ran.
		if (scrollView != null) {
			scrollView.reload();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		// Leaving the screen resets the shared coordinates to 0 before the platform callback.
		MyApp.latitude = 0;
		MyApp.longitude = 0;
		super.onUserLeaveHint();
	}
}

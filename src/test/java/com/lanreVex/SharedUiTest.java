/*
 * Robolectric tests that drive the app's screens end to end: the travel-plan form's date wheel and
 * money keypad, the home screen's plan carousel, the start-up queue of lock and notice, and a
 * server job on the feedback screen. Each test starts with a newly initialised AppContext and no
 * UserSession singleton. tearDown ends the app and restores the server URL, so the next test sees
 * the same starting state. The helpers drag wheels with made-up touch events, poll the main looper
 * while worker threads talk to a local AppServer, and read the alert on screen.
 */
package com.lanreVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreVex.widget.WheelView;
import com.lanrovan.AppContext;
import com.lanrovan.UserSession;
import com.lanrovan.data.TravelPlan;
import com.lanrovan.util.CalendarDate;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The shared screen pieces: the date wheel and the money keypad, the home carousel, the start-up
 * queue and the server job controller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SharedUiTest {
	/**
	 * The Robolectric application, set in setUp; it is used to init AppContext and to build
	 * activity intents.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// A fresh database and session for each test, as on a new install.
		AppContext.release();
		// The session singleton is dropped after the release and before init, so nothing kept by
		// an earlier test is seen during start-up.
		forgetSession();
		app = RuntimeEnvironment.getApplication();
		// The test fails here, before any screen is built, if init reports failure.
		assertTrue(AppContext.getInstance().init(app));
	}

	@After
	public void tearDown() throws Exception {
		// As the process ends: the next test class starts with no session in memory.
		MyApp.exitApp();
		// Without this the session object would outlive the test in the same JVM.
		forgetSession();
		// The server-job test points serverUrl at a local port, so it is put back for every later
		// test.
		AppContext.serverUrl = SERVER_URL;
	}

	/**
	 * Read once when the class loads, before any test changes AppContext.serverUrl; tearDown
	 * writes this value back.
	 */
	private static final String SERVER_URL = AppContext.serverUrl;

	/**
	 * Sets UserSession's private static field instance to null by reflection; the null target
	 * works because the field is static, and a rename of the field makes this throw
	 * NoSuchFieldException.
	 */
	private static void forgetSession() throws Exception {
		Field f = UserSession.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Drags a wheel by dx, dy pixels as a finger would, and lifts. */
	private static void drag(View wheel, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The centre of the wheel, so the wheel must already be laid out; the tests build their
		// activities with visible() for this reason.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		// Down at the centre, then a move by dx, dy 50 ms later; with dx = dy = 0 the sequence is
		// a press and release on one spot.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		// The finger rests before it lifts, so the wheel does not fling on.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 4990, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		// The lift comes 10 ms after the last move at the same place, so the speed the wheel sees
		// at release is near zero.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Runs the callbacks the wheel posted while scrolling, so the caller's asserts see the
		// settled item.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until cond holds, while worker threads talk to the server. */
	private static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
		// Polls at most 200 times with 50 ms sleeps, so about 10 s. Each pass idles the main
		// looper so results that worker threads posted to it are handled.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Fails the test if cond still does not hold when the loop stops.
		assertTrue(cond.getAsBoolean());
	}

	private static String latestAlertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" when there is no alert or the latest one has been dismissed, so callers can
		// compare without a null check.
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void datePickerAndKeypadHandTheirValuesToTheTravelPlanForm() {
		InputTravelPlans form = Robolectric.buildActivity(InputTravelPlans.class,
				AppUtils.newIntent(app, InputTravelPlans.class)).setup().visible().get();

		// The start date pop-up: one item down on the year wheel moves the start a year back.
		form.findViewById(R.id.startYMDView).performClick();
		ShadowLooper.idleMainLooper();
		WheelView years = (WheelView) form.popFrame.findViewById(R.id.id_year);
		// Drags down by a fifth of the wheel's height, at least 1 pixel even if the height is
		// under 5; the test expects this to step exactly one year item.
		drag(years, 0, Math.max(1, years.getHeight() / 5));
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		long start = CalendarDate.toDateKey(lastYear.getTimeInMillis());
		assertEquals(start, form.travelPlan.getStartYmd());
		// The day label is the day number followed by the txtDay string, for example "14" plus
		// that suffix.
		assertEquals(start % 100 + form.getString(R.string.txtDay), ((TextView) form.findViewById(R.id.startDView)).getText().toString());

		// The budget keypad replaces the pop-up; its keys type 12.5.
		form.findViewById(R.id.budgetLayout).performClick();
		// The keys 1, 2, dot and 5 type 12.5, which the budget field shows with two decimals.
		for (int key : new int[] { R.id.btn1, R.id.btn2, R.id.btnDot, R.id.btn5 }) {
			form.popFrame.findViewById(key).performClick();
		}
		assertEquals("12.50", form.budgetView.getText().toString());
		// A second operator hands on the total so far: 12.5 + 2 + shows 14.5.
		for (int key : new int[] { R.id.btnPlus, R.id.btn2, R.id.btnPlus }) {
			form.popFrame.findViewById(key).performClick();
		}
		assertEquals("14.50", form.budgetView.getText().toString());

		((EditText) form.findViewById(R.id.nameView)).setText("上海出差");
		((EditText) form.findViewById(R.id.destinationView)).setText("上海");
		// OK saves the plan, so the row can be read back straight from the database.
		form.findViewById(R.id.btnOK).performClick();
		Cursor c = AppContext.getInstance().getDatabase().rawQuery(
				"select startymd, budgetreimburse from TBL_TRAVELPLANS where name = ?", new String[] { "上海出差" });
		assertTrue(c.moveToFirst());
		assertEquals(start, c.getLong(0));
		// The budget is stored in cents: 14.50 becomes 1450.
		assertEquals(1450, c.getLong(1));
		c.close();
	}

	@Test
	public void homeCarouselShowsThePlansAndOpensTheOneShown() throws Exception {
		long today = CalendarDate.toDateKey(System.currentTimeMillis());
		long[] ids = new long[2];
		for (int i = 0; i < 2; i++) {
			TravelPlan plan = new TravelPlan();
			plan.setName(i == 0 ? "北京出差" : "广州出差");
			plan.setDestination(i == 0 ? "北京" : "广州");
			// Adding 10000 to a yyyymmdd key moves it one year on, for example 20240305 to
			// 20250305, so only the first plan covers today.
			plan.setStartYmd(i == 0 ? today : today + 10000);
			plan.setEndYmd(i == 0 ? today : today + 10000);
			plan.save();
			ids[i] = plan.getId();
		}
		Lanrovan365 home = Robolectric.buildActivity(Lanrovan365.class).setup().visible().get();
		final TextView total = (TextView) home.findViewById(R.id.totalPageNumber);
		// The page count is filled in after the plans load, so the test waits for " / 2" instead
		// of reading it at once.
		waitFor(() -> " / 2".equals(total.getText().toString()));
		WheelView wheel = (WheelView) home.findViewById(R.id.mainScreen);
		// The plan under way today is the page shown.
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("1", ((TextView) home.findViewById(R.id.currentPageNumber)).getText().toString());
		boolean shown = false;
		// The wheel has several page views as children, so each one is searched for the Beijing
		// plan's title.
		for (int i = 0; i < wheel.getChildCount(); i++) {
			TextView title = (TextView) wheel.getChildAt(i).findViewById(R.id.tripTitle);
			shown |= title != null && "北京出差".equals(title.getText().toString());
		}
		assertTrue(shown);

		// A press and release in place on the wheel opens the plan shown.
		drag(wheel, 0, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(TravelPlansDetail.class.getName(), opened.getComponent().getClassName());
		// The -1 default makes a missing extra fail the check instead of passing by chance.
		assertEquals(ids[0], opened.getLongExtra("extra_id", -1));
	}

	@Test
	public void startUpQueueRunsTheLockThenTheUpgradeNoticeThenHidesTheWelcome() throws Exception {
		UserSession session = UserSession.getInstance();
		// An enabled and saved local password is what makes the start-up queue open the lock
		// screen.
		session.setLocalPassword("1234");
		session.setLocalPasswordEnabled(true);
		session.save();

		final Lanrovan365 home = Robolectric.buildActivity(Lanrovan365.class).setup().visible().get();
		final View welcome = home.findViewById(R.id.welcomeView);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		// After the splash the queue opens the lock first and waits for it.
		waitFor(() -> home.startupChecker instanceof LoadingHelper);
		ShadowActivity.IntentForResult lock = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LocalPasswordMgr.class.getName(), lock.intent.getComponent().getClassName());
		// The lock's result is delivered under this request code.
		assertEquals(27, lock.requestCode);
		assertEquals(View.VISIBLE, welcome.getVisibility());

		// Unlocked: a first launch of this version shows the what's-new notice next.
		shadowOf(home).receiveResult(lock.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.txtUpdateInformation), String.valueOf(shadowOf(notice).getMessage()));
		// The welcome view stays up while the notice is open; it is hidden only when the queue
		// finishes.
		assertEquals(View.VISIBLE, welcome.getVisibility());

		// Its button lets the queue go on to the end, the task it was given: the welcome goes.
		notice.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, welcome.getVisibility());
	}

	@Test
	public void serverJobShowsProgressThenTheServerErrorThenSuccessAfterRelogin() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reports.
		AppServer server = AppServer.start(0);
		try {
			AppContext.serverUrl = "http://127.0.0.1:" + server.getPort();
			// This user name is not known to the server, so the job's first run fails with the
			// server's note.
			UserSession.getInstance().setUserName("nobody");
			UserSession.getInstance().setPassword("secret");
			UserSession.getInstance().save();

			SettingFeedback screen = Robolectric.buildActivity(SettingFeedback.class).setup().visible().get();
			((EditText) screen.findViewById(R.id.etFeedback)).setText("很好用");
			screen.findViewById(R.id.btnOK).performClick();
			// The network warning comes first; its OK starts the job behind the progress dialog.
			ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog);
			assertEquals(screen.getString(R.string.txtTransformData), String.valueOf(shadowOf((ProgressDialog) progress).getMessage()));

			// The server does not know the user: its note is shown and the login screen opened.
			waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
			// The progress dialog has been dismissed by the time the server's note appears.
			assertTrue(!progress.isShowing());
			ShadowActivity.IntentForResult relogin = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(SettingUserMgr.class.getName(), relogin.intent.getComponent().getClassName());
			// The login screen's result comes back under request code 2, which reruns the job that
			// was kept.
			assertEquals(2, relogin.requestCode);

			// Back from the login screen with the unknown account dropped, the kept job runs again,
			// now under this installation's id.
			UserSession.getInstance().setUserName("");
			UserSession.getInstance().save();
			shadowOf(screen).receiveResult(relogin.intent, Activity.RESULT_OK, null);
			final String done = screen.getString(R.string.feedbackSuccessPrompt);
			final String doneAnonymous = screen.getString(R.string.feedbackSuccessPromptAnonymous);
			// Either success prompt counts, since both are strings the screen may show on success.
			waitFor(() -> latestAlertMessage().equals(done) || latestAlertMessage().equals(doneAnonymous));
		} finally {
			server.stop();
		}
	}
}

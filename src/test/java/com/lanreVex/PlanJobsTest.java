/*
 * Runs travel-plan jobs from the home activity as a user would. These cover a first start through
 * the what's-new notice and guide, adding and editing plans, the plan list, deleting, a plan's
 * detail and statistics, reimbursement and the home-screen widget. Screens are chained by taking
 * each started intent from a shadow and building the next activity from it. comeBack returns to a
 * screen with its result, the way the framework would. Stored state is checked with raw SQL
 * through query.
 */
package com.lanreVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.app.Activity.RESULT_OK;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanrovan.EventLogger;
import com.lanrovan.util.CalendarDate;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8's jobs, each run from the launcher on plans made through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {
	/**
	 * The Robolectric application, used for system services, broadcasts and the widget.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start; kept so that backHome and the tests can drive the home activity through its
	 * lifecycle.
	 */
	private ActivityController<Lanrovan365> homeCtl;
	private Lanrovan365 home;

	@After
	public void exit() {
		// The app's own release path, so that the next test opens a fresh database.
		if (MyApp.isInitialized()) {
			// Runs only while the app is still initialized, since twoBacksWithinTwoSecondsExit has
			// already exited it.
			MyApp.exitApp();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times with 10 ms sleeps, about five seconds of real time, idling the
		// looper each round; a timeout fails the final assert.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static int key(int digit) {
		// Resolves btn<digit> by name, so key(5) is the id of btn5; getIdentifier gives 0 when no
		// such id exists.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier("btn" + digit, "id", "com.lanreVex");
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole window through its decor view.
		return text(a.getWindow().getDecorView(), id);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Presses the positive button of the latest dialog, which must be an AlertDialog, and then
	 * runs what that posts.
	 */
	private static void clickOk() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static boolean back(Activity a) {
		// Calls onKeyDown directly with a back key-down; the return value is whether the activity
		// handled it.
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static long query(String sql, String... args) {
		// args are bound to the ? placeholders. The value is column 0 of the first row as a long,
		// or -1 when there is no row.
		Cursor c = AppContext.getInstance().getDatabase().rawQuery(sql, args);
		long value = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return value;
	}

	private static long planId(String name) {
		// Returns -1 when no plan has that name.
		return query("select id from TBL_TRAVELPLANS where name = ?", name);
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent forResult(Activity a) {
		// Throws a NullPointerException when nothing was started for a result.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks that the intent names the expected class before the activity is built and set up.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Leaves for a started screen and comes back with its result. The framework's performRestart
	 * requeries the managed cursors; Robolectric's shadow only keeps them, so that is done here.
	 */
	private static <T extends Activity> void comeBack(ActivityController<T> ctl, Intent started, int result) {
		ctl.pause().stop().restart();
		for (Cursor c : shadowOf(ctl.get()).getManagedCursors()) {
			// Cursors the screen has already closed are left alone.
			if (!c.isClosed()) {
				c.requery();
			}
		}
		// The result arrives after start and before resume, the order in which Android calls
		// onActivityResult; it carries no data intent.
		shadowOf(ctl.start().get()).receiveResult(started, result, null);
		ctl.resume();
		idle();
	}

	/** First start: the what's-new notice holds the start-up queue; the guide stays until dismissed. */
	private void start() throws InterruptedException {
		// With no network the start-up checks that ask the server pass over themselves.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network set above, setup runs create through resume.
		homeCtl = Robolectric.buildActivity(Lanrovan365.class).setup();
		home = homeCtl.get();
		// The notice is polled for rather than expected straight after setup.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertTrue(shown(home, R.id.welcomeView));
		clickOk();
		// The rest of the queue runs on its worker thread.
		waitFor(() -> !shown(home, R.id.welcomeView));
		assertTrue(shown(home, R.id.guideView));
		// The guide's button dismisses it; the next launch finds neither the notice nor the guide.
		click(home, R.id.guideBtnView);
		assertFalse(shown(home, R.id.guideView));
	}

	private InputTravelPlans addFromHome() {
		click(home, R.id.btnAddPlan);
		// The add button starts InputTravelPlans with a plain start, not for a result.
		return open(InputTravelPlans.class, next(home));
	}

	private void backHome() {
		// A full pause-to-resume round trip, so the home screen reloads the plans saved meanwhile.
		homeCtl.pause().stop().restart().start().resume();
	}

	/** Types name and destination, the reimbursement budget on the keypad, and saves. */
	private static void savePlan(InputTravelPlans p, String name, String dest, int... digits) {
		((TextView) p.findViewById(R.id.nameView)).setText(name);
		((TextView) p.findViewById(R.id.destinationView)).setText(dest);
		// The budget row opens the keypad and the digits form the amount; a single 2 shows as 2.00
		// and is stored as 200. With no digits, no budget is typed.
		click(p, R.id.budgetLayout);
		for (int d : digits) {
			click(p, key(d));
		}
		click(p, R.id.btnOK);
	}

	/** Opens the date popup of field; the day is picked as its wheel hands it over. */
	private static void setDate(InputTravelPlans p, int field, int daysFromToday) {
		click(p, field);
		// The listener gets now plus the offset, as the popup's wheel would hand it over; for 3
		// days that is 259,200,000 ms later. The L suffix keeps the product in long arithmetic.
		p.dateListener.onDateChanged(new Date(System.currentTimeMillis() + daysFromToday * 86400000L));
	}

	/** Records an outgo of 1x from the detail's "add"; the keypad shows at once. */
	private static void addOutgo(ActivityController<TravelPlansDetail> detail, int x, boolean reimbursable) {
		// The detail's add starts InputOutgo for a result. Typing key(1) then key(x) gives 1x, so
		// x = 2 records 12.00 and x = 3 records 13.00.
		click(detail.get(), R.id.addView);
		Intent started = forResult(detail.get());
		InputOutgo outgo = open(InputOutgo.class, started);
		click(outgo, key(1));
		click(outgo, key(x));
		if (!reimbursable) {
			// An outgo left alone counts as reimbursable, so one click here makes it
			// non-reimbursable.
			click(outgo, R.id.isCanReimburse);
		}
		click(outgo, R.id.btnOK);
		assertTrue(outgo.isFinishing());
		// comeBack requeries the detail's cursors, so the new outgo shows in its list.
		comeBack(detail, started, RESULT_OK);
	}

	/** One plan of today made from home, its detail opened by a tap on the carousel. */
	private ActivityController<TravelPlansDetail> planDetail() throws Exception {
		// A plan saved without picking dates gets today as both start and end, so its detail shows
		// it as started.
		start();
		savePlan(addFromHome(), "广州出差", "广州", 5, 0);
		backHome();
		// tripTitle is absent while the carousel has no plan, so the wait ends once the saved plan
		// is shown.
		waitFor(() -> home.findViewById(R.id.tripTitle) != null);
		home.findViewById(R.id.mainScreen).performClick();
		// The detail is kept as a controller so that comeBack and addOutgo can pause and resume it
		// later.
		return Robolectric.buildActivity(TravelPlansDetail.class, next(home)).setup();
	}

	private static String names(PlanList list) {
		String names = "";
		ListView lv = list.planListView;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row's title is taken from a view the adapter builds on demand, which needs no
			// layout pass.
			names += " " + text(lv.getAdapter().getView(i, null, lv), R.id.planTitle);
		}
		// trim drops the space before the first name.
		return names.trim();
	}

	@Test
	public void startShowsWelcomeAndGuideOnceAndASyncRefreshesHome() throws Exception {
		// After the first start the guide is logged as shown, and the carousel counts one page
		// even though no plan exists, so there is no trip title. Calling the callback's onResult
		// with 0 then reloads the carousel with the plan saved in the meantime.
		start();
		assertEquals("true", EventLogger.getValue("GuideShow"));
		assertEquals(" / 1", text(home, R.id.totalPageNumber));
		assertNull(home.findViewById(R.id.tripTitle));

		// The end of a sync reloads the carousel with what was written meanwhile.
		savePlan(addFromHome(), "北京出差", "北京", 5);
		new Lanrovan365Callback(home).onResult(0);
		waitFor(() -> home.findViewById(R.id.tripTitle) != null);
		assertEquals("北京出差", text(home, R.id.tripTitle));

		// The next launch shows neither the notice nor the guide.
		Lanrovan365 again = Robolectric.buildActivity(Lanrovan365.class).setup().get();
		waitFor(() -> !shown(again, R.id.welcomeView));
		assertFalse(shown(again, R.id.guideView));
	}

	@Test
	public void twoBacksWithinTwoSecondsExit() throws Exception {
		// The first back is handled and only shows the exit prompt. A second back within two
		// seconds finishes the screen, and destroying it releases the app and kills the process,
		// as ShadowProcess records.
		start();
		assertTrue(back(home));
		assertFalse(home.isFinishing());
		assertEquals(home.getString(R.string.txtExitPromt), ShadowToast.getTextOfLatestToast());
		back(home);
		assertTrue(home.isFinishing());
		homeCtl.pause().stop().destroy();
		assertFalse(MyApp.isInitialized());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void carouselShowsOpenPlansAndATapOpensOne() throws Exception {
		start();
		// The add-plan view is present while no plan exists, and a tap on the carousel then opens
		// the plan entry.
		assertNotNull(home.findViewById(R.id.ibAddPlan));
		// With no plan a tap opens the plan entry.
		home.findViewById(R.id.mainScreen).performClick();
		savePlan(open(InputTravelPlans.class, next(home)), "杭州出差", "杭州", 3);
		InputTravelPlans later = addFromHome();
		// The end is set first, 12 days ahead, then the start, 10 days ahead, so the plan lies
		// wholly in the future. The carousel shows today's plan on page 1 and this one on page 2.
		setDate(later, R.id.endYMDView, 12);
		setDate(later, R.id.startYMDView, 10);
		savePlan(later, "成都出差", "成都", 8);
		backHome();
		waitFor(() -> " / 2".equals(text(home, R.id.totalPageNumber)));
		assertEquals("1", text(home, R.id.currentPageNumber));
		assertEquals("杭州出差", text(home, R.id.tripTitle));
		home.findViewById(R.id.mainScreen).performClick();
		assertEquals("杭州出差", text(open(TravelPlansDetail.class, next(home)), R.id.nameView));
	}

	@Test
	public void addChecksThenSavesAndEditRewritesThePlan() throws Exception {
		start();
		// With no plan yet, "record an outgo" offers to make a plan first.
		click(home, R.id.btnInputOutgo);
		// Accepting the offer starts InputTravelPlans for a result.
		clickOk();
		InputTravelPlans add = open(InputTravelPlans.class, forResult(home));
		// A name of spaces is refused as invalid.
		savePlan(add, "  ", "深圳", 2);
		assertEquals(add.getString(R.string.travelPlansInvalidName), ShadowToast.getTextOfLatestToast());
		// A start three days ahead with the end left at today puts the end before the start, which
		// is refused; neither refused attempt stores a row.
		setDate(add, R.id.startYMDView, 3);
		savePlan(add, "深圳出差", "深圳");
		assertEquals(add.getString(R.string.travelPlansInvalidDate), ShadowToast.getTextOfLatestToast());
		assertEquals(0, query("select count(*) from TBL_TRAVELPLANS"));
		setDate(add, R.id.startYMDView, 0);
		savePlan(add, "深圳出差", "深圳");
		assertTrue(add.isFinishing());
		assertEquals(RESULT_OK, shadowOf(add).getResultCode());
		String id = String.valueOf(planId("深圳出差"));
		// With the start back at today, both dates are today's CalendarDate day key, and the
		// single 2 is stored as 200 with updatestatus 0.
		String today = String.valueOf(CalendarDate.toDateKey(System.currentTimeMillis()));
		assertEquals(1, query("select count(*) from TBL_TRAVELPLANS where id = ? and destination = '深圳'"
				+ " and budgetreimburse = 200 and startymd = ? and endymd = ? and updatestatus = 0", id, today, today));

		InputTravelPlans edit = open(InputTravelPlans.class, new Intent(app, InputTravelPlans.class).putExtra("extra_id", Long.parseLong(id)));
		// The edit screen shows the stored 200 as 2.00. Saving with a new name, destination and 7
		// updates the same id to a budget of 700.
		assertEquals("深圳出差 2.00", text(edit, R.id.nameView) + " " + text(edit, R.id.budgetView));
		savePlan(edit, "深圳会议", "深圳 南山", 7);
		assertTrue(edit.isFinishing());
		assertEquals(1, query("select count(*) from TBL_TRAVELPLANS where id = ? and name = '深圳会议' and destination = '深圳 南山'"
				+ " and budgetreimburse = 700", id));
	}

	@Test
	public void listShowsAddedAndEditedPlansOnReturn() throws Exception {
		// The list puts the plans of today before the one five days ahead, and a second plan of
		// today after the first one.
		start();
		InputTravelPlans later = addFromHome();
		setDate(later, R.id.endYMDView, 5);
		setDate(later, R.id.startYMDView, 5);
		savePlan(later, "西安出差", "西安");
		savePlan(addFromHome(), "武汉出差", "武汉");
		click(home, R.id.btnMorePlan);
		ActivityController<PlanList> ctl = Robolectric.buildActivity(PlanList.class, next(home)).setup();
		PlanList list = ctl.get();
		// The adapter is set only once the list has loaded, which waitFor polls for.
		waitFor(() -> list.planListView.getAdapter() != null);
		assertEquals("武汉出差 西安出差", names(list));

		click(list, R.id.btnOK);
		// The list's OK starts a new plan for a result; comeBack requeries, so the new plan
		// appears in its place.
		Intent started = forResult(list);
		savePlan(open(InputTravelPlans.class, started), "南京出差", "南京");
		comeBack(ctl, started, RESULT_OK);
		assertEquals("武汉出差 南京出差 西安出差", names(list));

		ListView lv = list.planListView;
		// The context menu needs the row views, so the wait is for all three children. Item 1 of
		// the menu edits the plan and item 2 deletes it.
		waitFor(() -> lv.getChildCount() == 3);
		lv.showContextMenuForChild(lv.getChildAt(2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		started = forResult(list);
		savePlan(open(InputTravelPlans.class, started), "西安会议", "西安");
		comeBack(ctl, started, RESULT_OK);
		assertEquals("武汉出差 南京出差 西安会议", names(list));
	}

	@Test
	public void deleteFromTheListMenuAndFromTheDetail() throws Exception {
		// planDetail leaves one plan of today with its detail open; a second plan is then added
		// from home.
		ActivityController<TravelPlansDetail> detail = planDetail();
		savePlan(addFromHome(), "厦门出差", "厦门");
		click(home, R.id.btnMorePlan);
		PlanList list = open(PlanList.class, next(home));
		ListView lv = list.planListView;
		waitFor(() -> lv.getChildCount() == 2);
		lv.showContextMenuForChild(lv.getChildAt(1));
		// Item 2 deletes the plan. The first OK confirms, the delete sends the widget refresh
		// broadcast, and a second dialog is confirmed before the list reloads.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		clickOk();
		assertEquals(0, query("select count(*) from TBL_TRAVELPLANS where name = '厦门出差'"));
		assertEquals("com.lanreVex.action.widget.refresh", shadowOf(app).getBroadcastIntents().get(0).getAction());
		clickOk();
		waitFor(() -> "广州出差".equals(names(list)));

		// Deleting from the detail also takes two confirmations, and then the detail finishes with
		// RESULT_OK.
		click(detail.get(), R.id.deleteView);
		clickOk();
		assertEquals(0, query("select count(*) from TBL_TRAVELPLANS"));
		clickOk();
		assertTrue(detail.get().isFinishing());
		assertEquals(RESULT_OK, shadowOf(detail.get()).getResultCode());
	}

	@Test
	public void detailTabsAndStatisticsOfAPlan() throws Exception {
		ActivityController<TravelPlansDetail> ctl = planDetail();
		TravelPlansDetail detail = ctl.get();
		// A plan that starts today shows as started with its tabs visible, while OK stays hidden
		// until the plan has outgoes.
		assertEquals(detail.getString(R.string.travelPlansHasStart), text(detail, R.id.statusView));
		assertTrue(shown(detail, R.id.tabLayout));
		assertFalse(shown(detail, R.id.btnOK));
		// A comment given on edit shows short; a tap on it shows it whole.
		click(detail, R.id.editView);
		// The edit starts for a result; comeBack brings the saved comment into the detail.
		Intent edit = forResult(detail);
		InputTravelPlans p = open(InputTravelPlans.class, edit);
		((TextView) p.findViewById(R.id.commentView)).setText("发票寄回公司");
		savePlan(p, "广州出差", "广州");
		comeBack(ctl, edit, RESULT_OK);
		click(detail, R.id.commentView);
		assertTrue(shown(detail, R.id.commentView2) && shown(detail, R.id.fgLayout));
		// Two outgoes are recorded, 12.00 reimbursable and 13.00 not, so the left tab lists 2 and
		// the right tab lists 1.
		addOutgo(ctl, 2, true);
		addOutgo(ctl, 3, false);
		ListView lv = detail.findViewById(R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		click(detail, R.id.tabRightView);
		assertEquals(1, lv.getAdapter().getCount());
		click(detail, R.id.tabLeftView);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(shown(detail, R.id.btnOK));

		click(detail, R.id.btnOK);
		TravelPlansStat stat = open(TravelPlansStat.class, forResult(detail));
		// The statistics total is 25.00, that is 12 + 13. The right tab groups by type into one
		// row because both outgoes took the preselected type.
		assertEquals("25.00", text(stat, R.id.totalOutgoView));
		ListView sl = stat.findViewById(R.id.listView);
		assertEquals(2, sl.getAdapter().getCount());
		click(stat, R.id.tabRightView);
		assertEquals(1, sl.getAdapter().getCount());
		View byType = sl.getAdapter().getView(0, null, sl);
		assertEquals("餐饮 25.00", text(byType, R.id.nameView) + " " + text(byType, R.id.moneyView));
		click(stat, R.id.tabLeftView);
		assertEquals(2, sl.getAdapter().getCount());
	}

	@Test
	public void reimburseMarksThePlanAndBooksTheIncome() throws Exception {
		ActivityController<TravelPlansDetail> ctl = planDetail();
		// Only the 12.00 outgo is reimbursable, so the reimburse screen offers 12.00; typing 1 and
		// 0 gives 10.00.
		String plan = String.valueOf(planId("广州出差"));
		addOutgo(ctl, 2, true);
		click(ctl.get(), R.id.btnOK);
		Intent toStat = forResult(ctl.get());
		ActivityController<TravelPlansStat> stat = Robolectric.buildActivity(TravelPlansStat.class, toStat).setup();
		click(stat.get(), R.id.btnOK);
		Intent toReimburse = forResult(stat.get());
		TravelPlansReimburse r = open(TravelPlansReimburse.class, toReimburse);
		assertEquals("12.00", text(r, R.id.reimbursableOutgoView));
		click(r, key(1));
		click(r, key(0));
		assertEquals("10.00", text(r, R.id.reimuberMoneyView));
		// Back closes the keypad, a tap on the amount opens it again.
		assertTrue(back(r));
		// While the keypad is closed its keys are not in the view tree, so btn1 shows whether it
		// is open.
		assertNull(r.findViewById(R.id.btn1));
		click(r, R.id.reimuberMoneyLayout);
		assertNotNull(r.findViewById(R.id.btn1));
		click(r, R.id.btnOK);
		assertTrue(r.isFinishing());
		assertEquals(RESULT_OK, shadowOf(r).getResultCode());

		// Returning from the reimbursement with RESULT_OK makes the statistics screen finish.
		// Returning to the detail then shows the plan as reimbursed, with its tabs hidden.
		comeBack(stat, toReimburse, RESULT_OK);
		assertTrue(stat.get().isFinishing());
		comeBack(ctl, toStat, RESULT_OK);
		assertEquals(ctl.get().getString(R.string.travelPlansReimbursed), text(ctl.get(), R.id.statusView));
		assertFalse(shown(ctl.get(), R.id.tabLayout));
		assertEquals("10.00", text(ctl.get(), R.id.totalRembursedView));
		assertEquals(1, query("select reimburse from TBL_TRAVELPLANS where id = ?", plan));
		// The 10.00 is booked as income of type 14, stored as 1000 for this plan; the plan's
		// reimburse flag becomes 1 and its outgo's becomes 2.
		assertEquals(1000, query("select money from TBL_INCOMEINFO where typeid = 14 and sourceid = ?", plan));
		assertEquals(2, query("select reimburse from TBL_OUTGOINFO where sourceid = ?", plan));
	}

	@Test
	public void widgetCountsTodaysOutgoAndOpensOutgoEntry() throws Exception {
		start();
		// The widget provider is found as the receiver registered for the refresh action.
		BusinessWidgetProvider widget = (BusinessWidgetProvider) shadowOf(app)
				.getReceiversForIntent(new Intent("com.lanreVex.action.widget.refresh")).get(0);
		// With no outgo recorded yet, the refresh gives the no-record description.
		BusinessWidgetProvider.sendRefreshBroadcast(app);
		idle();
		assertEquals(app.getString(R.string.widgetDescNoRecord), text(widgetView(widget), R.id.desc));

		savePlan(addFromHome(), "天津出差", "天津");
		click(home, R.id.btnInputOutgo);
		InputOutgo outgo = open(InputOutgo.class, forResult(home));
		click(outgo, key(8));
		click(outgo, R.id.btnOK);
		assertTrue(outgo.isFinishing());
		View shown = widgetView(widget);
		// After one outgo recorded today, the description is the with-record text formatted with
		// 1.
		assertEquals(String.format(app.getString(R.string.widgetDescHaveRecord), 1), text(shown, R.id.desc));

		// Tapping the widget's main view starts InputOutgo with launchByWidget set.
		shown.findViewById(R.id.widgetMain).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(InputOutgo.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("launchByWidget", false));
	}

	/** What the home screen shows: the provider's views, applied. */
	private View widgetView(BusinessWidgetProvider widget) {
		// widgetViews is a field of the provider read by reflection; apply inflates those
		// RemoteViews into real views under a new FrameLayout.
		return ReflectionHelpers.<RemoteViews>getField(widget, "widgetViews").apply(app, new FrameLayout(app));
	}
}

/*
 * Drives the expense-entry, category, trade-target, nearby-place and location-service screens end
 * to end under Robolectric, typing and tapping as a user would, then checks the rows the app wrote
 * with raw SQL through count. Each test builds the activities it needs. When one screen starts
 * another, the test takes the started intent from the shadow, builds the next activity from it and
 * hands any result back with receiveResult. Jobs that save through the network start a local
 * AppServer and point AppContext.serverUrl at it. tearDown stops that server and resets the static
 * URL, position and app state, so the next test starts clean. Most steps end in idle, so posted
 * main-looper work has run before anything is asserted.
 */
package com.lanreVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanreVex.widget.DateTimePopup;

import java.io.File;
import java.time.Duration;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import locationservice.LocationProvider;
import server.AppServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The outgo, category, trade-target, nearby-place and location-service jobs, each from the app's
 * start (MyApp from the manifest) on input typed into the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoJobsTest {
	/**
	 * Captured once when the class loads, so tearDown can put back the URL that startServer
	 * overwrites.
	 */
	private static final String SERVER_URL = AppContext.serverUrl;
	/**
	 * Set only by startServer; it stays null in tests that never need the server, which is why
	 * tearDown checks it.
	 */
	private AppServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// The URL and the position are static, so without resetting them here a later test would
		// still talk to a stopped server or start at this test's coordinates.
		AppContext.serverUrl = SERVER_URL;
		MyApp.latitude = 0;
		MyApp.longitude = 0;
		// Releases the app's state, so the row counts in the next test start from what a fresh
		// start gives.
		MyApp.exitApp();
	}

	// ---- jobs ----

	@Test
	public void recordOutgo() {
		// Walks one new outgo through every field and then checks each table the save touches.
		InputOutgo a = Robolectric.buildActivity(InputOutgo.class, new Intent()).setup().get();
		idle();
		// the mistake: saving with no amount
		click(a, R.id.btnOK);
		// Pressing OK with no amount must show the invalid-money toast and write no row. The
		// keypad then builds the amount key by key, so 1, 2, dot, 5 displays "12.50" and is stored
		// below as 1250, in hundredths.
		assertEquals(a.getString(R.string.txtInvalidMoney), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_OUTGOINFO"));

		typeAmount(a, R.id.btn1, R.id.btn2, R.id.btnDot, R.id.btn5);
		assertEquals("12.50", text(a, R.id.outgoMoney));

		// the date row opens the date popup and nothing else
		click(a, R.id.chooseTimeItem);
		// activePicker holds the popup or keypad currently open; the date row must put the date
		// popup there.
		assertTrue(a.activePicker instanceof DateTimePopup);

		// category: main type 交通 (2nd cell), then its first sub type 飞机
		click(a, R.id.chooseTypeItem);
		// Cell 1 is the second column of the first row of the main-type page; its sub types then
		// fill the other wheel, where cell 0 picks the first one.
		tapCell(a.findViewById(R.id.wheelMainType), 1);
		tapCell(a.findViewById(R.id.wheelSubType), 0);
		assertEquals("交通", text(a, R.id.outgoMainType));
		assertEquals("飞机", text(a, R.id.outgoSubType));

		// trade target: the picker's blank cell adds one, which comes back checked
		click(a, R.id.outgoTarget);
		// Here cell 0 of the target wheel starts InputTradeTarget for a result instead of choosing
		// a target; addTradeTarget completes that round trip and returns the new id.
		tapCell(a.findViewById(R.id.wheelTarget), 0);
		long targetId = addTradeTarget(a, "机场大巴");
		assertEquals("机场大巴", text(a, R.id.outgoTarget));

		click(a, R.id.btnOK);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The chosen sub type's id and the new target's id must both be stored with the outgo, and
		// the whole amount goes to a single member share.
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_OUTGOINFO WHERE money = 1250 AND subtypeid = 20001 AND targetid = "
				+ targetId + " AND isdelete = 0"));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_OUTGOMEMBERINFO WHERE sharemoney = 1250"));
		// Each reference count is 1 because this is the first outgo to use that sub type and that
		// target.
		assertEquals(1, count("SELECT refcount FROM TBL_OUTGOSUBTYPEINFO WHERE id = 20001"));
		assertEquals(1, count("SELECT refcount FROM TBL_TRADETARGET WHERE id = " + targetId));
		// with no plan, the outgo gets a new one
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_TRAVELPLANS t, TBL_OUTGOINFO o WHERE o.sourceid = t.id AND t.name = '"
				+ a.getString(R.string.txtTravel) + "'"));
	}

	/**
	 * Reopening a saved outgo by its Extra_Id gives the edit title and the stored amount. The
	 * first keys typed then replace that amount rather than extend it, so 3 and 5 after "20.00"
	 * store 3500.
	 */
	@Test
	public void editOutgo() {
		long id = recordOutgo(R.id.btn2, R.id.btn0);
		InputOutgo a = Robolectric.buildActivity(InputOutgo.class, new Intent().putExtra("Extra_Id", id)).setup().get();
		idle();
		assertEquals(a.getString(R.string.txtEditOutgo), text(a, R.id.tvTitle));
		assertEquals("20.00", text(a, R.id.outgoMoney));
		typeAmount(a, R.id.btn3, R.id.btn5);
		// the plan title opens the plan list, with the outgo's plan checked; a row closes it
		click(a, R.id.tvPlanTitle);
		// The plan list holds only the single plan that the first save created.
		ListView plans = (ListView) a.findViewById(R.id.choosePlanList);
		assertEquals(1, plans.getCount());
		View row = plans.getAdapter().getView(0, null, plans);
		assertTrue(((Checkable) row).isChecked());
		row.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.planListLayout).getVisibility());
		((EditText) a.findViewById(R.id.inputText)).setText("出租车回酒店");
		// Saving updates the same row, so the table still holds one outgo, now with the new money
		// and comment.
		click(a, R.id.btnOK);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_OUTGOINFO WHERE id = " + id
				+ " AND money = 3500 AND comment = '出租车回酒店'"));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_OUTGOINFO"));
	}

	/**
	 * Deletes outgoes three ways: from the plan detail's context menu, from the editor's confirmed
	 * Delete, and from the context menu again after the plan is marked reimbursed. A delete is
	 * checked as that id no longer having isdelete 0, and the third outgo must survive the second
	 * delete.
	 */
	@Test
	public void deleteOutgo() {
		long first = recordOutgo(R.id.btn7);
		long second = recordOutgo(R.id.btn8);
		long kept = recordOutgo(R.id.btn9);
		// from the plan detail's context menu
		long plan = count("SELECT sourceid FROM TBL_OUTGOINFO WHERE id = " + first);
		TravelPlansDetail detail = Robolectric.buildActivity(TravelPlansDetail.class, new Intent().putExtra("extra_id", plan)).setup().get();
		// contextItem builds the menu item and carries the outgo id in the place where the handler
		// reads the selected row's id.
		detail.onContextItemSelected(contextItem(R.id.deleteMenu, first));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_OUTGOINFO WHERE id = " + first + " AND isdelete = 0"));

		// from the editor's Delete button, after its confirmation
		InputOutgo a = Robolectric.buildActivity(InputOutgo.class, new Intent().putExtra("Extra_Id", second)).setup().get();
		idle();
		// The Delete button must be visible for an outgo opened by id.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnDelete).getVisibility());
		click(a, R.id.btnDelete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.txtDeleteConfirm), shadowOf(confirm).getMessage().toString());
		// The delete happens after the positive button is pressed; idle lets the posted work
		// finish before the checks.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_OUTGOINFO WHERE id = " + second + " AND isdelete = 0"));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_OUTGOINFO WHERE id = " + kept + " AND isdelete = 0"));

		// from the detail of a plan that is reimbursed by now
		AppContext.getInstance().getDatabase().execSQL("UPDATE TBL_TRAVELPLANS SET reimburse = 1 WHERE id = " + plan);
		// The plan is marked reimbursed directly in the database, and the detail is rebuilt so
		// that it reads that state; deleting must still work.
		detail = Robolectric.buildActivity(TravelPlansDetail.class, new Intent().putExtra("extra_id", plan)).setup().get();
		detail.onContextItemSelected(contextItem(R.id.deleteMenu, kept));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_OUTGOINFO WHERE id = " + kept + " AND isdelete = 0"));
	}

	/**
	 * Main-type management saves through the server, so the local server is started first. The
	 * list starts with four types, and a name already in use is refused with a toast.
	 */
	@Test
	public void manageMainTypes() {
		startServer();
		SettingMainTypeMgr mgr = Robolectric.buildActivity(SettingMainTypeMgr.class, new Intent()).setup().get();
		idle();
		assertEquals(4, ((ListView) mgr.findViewById(R.id.settingList)).getCount());
		click(mgr, R.id.btnOK);
		// OK on the manager starts InputMainType; startNext checks the class and builds the screen
		// from the started intent.
		InputMainType add = startNext(mgr, InputMainType.class);
		// the mistake: a name already taken
		type(add, "餐饮");
		click(add, R.id.btnOK);
		assertEquals(add.getString(R.string.txtNameExist), ShadowToast.getTextOfLatestToast());
		type(add, "会议");
		saveThroughServer(add);
		// The saved type is looked up by name and must be enabled, with an id above the four
		// existing ones, and the same id must come back as ret_id in the result.
		long id = count("SELECT id FROM TBL_OUTGOMAINTYPEINFO WHERE name = '会议' AND enable = 1");
		assertTrue(id > 4);
		assertEquals(id, shadowOf(add).getResultIntent().getLongExtra("ret_id", 0));

		// the list shows it; its row opens the editor, its button the sub types
		mgr = Robolectric.buildActivity(SettingMainTypeMgr.class, new Intent()).setup().get();
		idle();
		ListView list = (ListView) mgr.findViewById(R.id.settingList);
		assertEquals(5, list.getCount());
		// The new row's position is not assumed; the loop steps through the list until an item id
		// matches.
		int row = 0;
		while (list.getItemIdAtPosition(row) != id) {
			row++;
		}
		// A row click starts the editor for that id, prefilled with the saved name.
		list.performItemClick(null, row, id);
		InputMainType edit = startNext(mgr, InputMainType.class);
		assertEquals("会议", ((EditText) edit.findViewById(R.id.etName)).getText().toString());
		type(edit, "会务");
		saveThroughServer(edit);
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_OUTGOMAINTYPEINFO WHERE id = " + id + " AND name = '会务'"));
		// The row's own button, not the row, starts SettingSubTypeMgr with the main type's id as
		// Record_Id. The view is built fresh from the adapter so the click reaches the listener
		// that the adapter binds.
		list.getAdapter().getView(row, null, list).findViewById(R.id.listButton).performClick();
		Intent subTypes = shadowOf(mgr).getNextStartedActivity();
		assertEquals(SettingSubTypeMgr.class.getName(), subTypes.getComponent().getClassName());
		assertEquals(id, subTypes.getLongExtra("Record_Id", 0));
	}

	/**
	 * Sub types of main type 1 are saved through the server. Four exist at first, a blank name is
	 * refused, and the new one is expected at id 10005. A default sub type opens read-only with a
	 * hint and no OK, and the new one is deleted again from its editor.
	 */
	@Test
	public void manageSubTypes() {
		startServer();
		SettingSubTypeMgr mgr = Robolectric.buildActivity(SettingSubTypeMgr.class, new Intent().putExtra("Record_Id", 1L)).setup().get();
		idle();
		assertEquals(4, ((ListView) mgr.findViewById(R.id.settingList)).getCount());
		click(mgr, R.id.btnOK);
		InputType add = startNext(mgr, InputType.class);
		// the mistake: an empty name
		type(add, "  ");
		// A name of spaces counts as empty, so the input is trimmed before the check.
		click(add, R.id.btnOK);
		assertEquals(add.getString(R.string.txtEmptyName), ShadowToast.getTextOfLatestToast());
		type(add, "下午茶");
		saveThroughServer(add);
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_OUTGOSUBTYPEINFO WHERE id = 10005 AND name = '下午茶' AND enable = 1"));

		// a default sub type is read-only
		InputType other = Robolectric.buildActivity(InputType.class,
				new Intent().putExtra("Record_Id", 40001L).putExtra("Parent_Record_Id", 4L)).setup().get();
		assertEquals(View.VISIBLE, other.findViewById(R.id.tvDefaultHint).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.btnOK).getVisibility());

		// delete the new one from its editor
		InputType edit = Robolectric.buildActivity(InputType.class,
				new Intent().putExtra("Record_Id", 10005L).putExtra("Parent_Record_Id", 1L)).setup().get();
		// Delete asks for confirmation. After that the same server chain as a save runs, so
		// finishThroughServer confirms the network notice and the success dialog.
		click(edit, R.id.btnDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		finishThroughServer(edit);
		// The deleted sub type must not remain enabled; the check would also pass if its row were
		// removed.
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_OUTGOSUBTYPEINFO WHERE id = 10005 AND enable = 1"));
	}

	/**
	 * Trade targets are saved without the server: a single OK press closes the editor with the new
	 * id.
	 */
	@Test
	public void manageTradeTargets() {
		SettingTradeTargetMgr mgr = Robolectric.buildActivity(SettingTradeTargetMgr.class, new Intent()).setup().get();
		idle();
		click(mgr, R.id.btnOK);
		InputTradeTarget add = startNext(mgr, InputTradeTarget.class);
		// the mistake: an empty name
		type(add, "");
		click(add, R.id.btnOK);
		assertEquals(add.getString(R.string.txtEmptyName), ShadowToast.getTextOfLatestToast());
		type(add, "老王饭店");
		click(add, R.id.btnOK);
		long first = shadowOf(add).getResultIntent().getLongExtra("ret_id", 0);
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_TRADETARGET WHERE id = " + first + " AND name = '老王饭店' AND enable = 1"));

		// rename from the list
		mgr = Robolectric.buildActivity(SettingTradeTargetMgr.class, new Intent()).setup().get();
		idle();
		ListView list = (ListView) mgr.findViewById(R.id.settingList);
		// With one target in the list, row 0 is the one just added; its item id is passed as the
		// row id.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		InputTradeTarget edit = startNext(mgr, InputTradeTarget.class);
		type(edit, "王记饭店");
		click(edit, R.id.btnOK);
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_TRADETARGET WHERE id = " + first + " AND name = '王记饭店'"));

		// a target an outgo uses is only disabled, and adding its name again revives it
		long outgo = recordOutgo(R.id.btn6);
		// The outgo is reopened and its target is set by cell 0 of the wheel, so that the first
		// target is in use when it is deleted.
		InputOutgo pick = Robolectric.buildActivity(InputOutgo.class, new Intent().putExtra("Extra_Id", outgo)).setup().get();
		click(pick, R.id.outgoTarget);
		tapCell(pick.findViewById(R.id.wheelTarget), 0);
		click(pick, R.id.btnOK);
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_OUTGOINFO WHERE targetid = " + first));
		// Because an outgo refers to it, deleting keeps the row with enable 0. Adding the same
		// name again returns the same id and sets enable back to 1.
		deleteTradeTarget(first);
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_TRADETARGET WHERE id = " + first + " AND enable = 0"));
		InputTradeTarget again = Robolectric.buildActivity(InputTradeTarget.class, new Intent()).setup().get();
		type(again, "王记饭店");
		click(again, R.id.btnOK);
		assertEquals(first, shadowOf(again).getResultIntent().getLongExtra("ret_id", 0));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_TRADETARGET WHERE id = " + first + " AND enable = 1"));

		// an unused target is deleted
		InputTradeTarget other = Robolectric.buildActivity(InputTradeTarget.class, new Intent()).setup().get();
		type(other, "小卖部");
		click(other, R.id.btnOK);
		long second = shadowOf(other).getResultIntent().getLongExtra("ret_id", 0);
		// The second target is unused, so its row is removed outright.
		deleteTradeTarget(second);
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_TRADETARGET WHERE id = " + second));
	}

	/**
	 * Registers a location service and sets the position, then opens the nearby screen from the
	 * outgo's target picker. The place chosen from a search has the same name as a target typed
	 * earlier, so no new row is made. That target gains the place's source and coordinates, and
	 * its id is returned.
	 */
	@Test
	public void pickNearbyPlace() {
		installLocationService();
		// MyApp holds the current position in static fields; tearDown sets them back to 0.
		MyApp.latitude = 39.9150;
		MyApp.longitude = 116.4100;
		// a target of the same name, typed earlier, is merged
		InputTradeTarget typed = Robolectric.buildActivity(InputTradeTarget.class, new Intent()).setup().get();
		type(typed, "商务酒店");
		click(typed, R.id.btnOK);
		long typedId = shadowOf(typed).getResultIntent().getLongExtra("ret_id", 0);

		// opened from the outgo's target picker
		InputOutgo a = Robolectric.buildActivity(InputOutgo.class, new Intent()).setup().get();
		click(a, R.id.outgoTarget);
		click(a, R.id.btnNearby);
		// The nearby button starts ChooseTargetNearBy for a result with request code 24, the same
		// code the add-target request in addTradeTarget uses.
		ShadowActivityResult next = nextForResult(a);
		assertEquals(24, next.requestCode);
		ChooseTargetNearBy nearby = Robolectric.buildActivity(ChooseTargetNearBy.class, next.intent).setup().get();
		ListView list = (ListView) nearby.findViewById(R.id.lvNearby);
		// The list gets its adapter only once the places have loaded, which waitFor polls for.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(12, list.getAdapter().getCount());
		// nearest first: the shop at the fix itself
		assertEquals("百货商场", name(nearby, 0));

		// The first adapter is kept so the wait below can tell when the search has installed a new
		// one.
		ListAdapter all = list.getAdapter();
		((EditText) nearby.findViewById(R.id.etSearchNerby)).setText("酒店");
		nearby.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> list.getAdapter() != all);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("商务酒店", name(nearby, 0));
		// A row click saves the place as a trade target, shows the saved toast and finishes with
		// the target's id.
		list.performItemClick(null, 0, 0);
		assertEquals(nearby.getString(R.string.txtSaveSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(nearby.isFinishing());
		Intent result = shadowOf(nearby).getResultIntent();
		assertEquals(typedId, result.getLongExtra("ret_id", 0));
		// The stored coordinates are the place's own, not the position set above. They are
		// compared within 1e-9 because they are doubles.
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_TRADETARGET WHERE id = " + typedId
				+ " AND source = 1 AND sourceid IS NOT NULL AND ABS(lat - 39.912) < 1e-9 AND ABS(lng - 116.401) < 1e-9"));

		// Handing the result back to the outgo editor fills its target field with the merged
		// target's name.
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, result);
		idle();
		assertEquals("商务酒店", text(a, R.id.outgoTarget));
	}

	/**
	 * With no location service installed, the nearby screen shows its no-connection view and
	 * prompts for a download. Until the storage state is set to mounted, accepting the prompt is
	 * refused with the no-SD-card toast. Once storage is mounted, the APK is fetched from the
	 * local server to ApkDownloader.APK_PATH and an install intent is started.
	 */
	@Test
	public void downloadLocationService() {
		startServer();
		File apk = new File(ApkDownloader.APK_PATH);
		// without the service the nearby screen offers the download; with no storage it is refused
		ChooseTargetNearBy nearby = promptDownload();
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.noconnecttion).getVisibility());
		assertEquals(nearby.getString(R.string.noSDCard), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChooseTargetNearBy ready = promptDownload();
		// The download runs in the background; the finish toast marks its end.
		waitFor(() -> ready.getString(R.string.downloadingFileFinish).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(apk.length() > 0);
		Intent install = shadowOf(ready).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		NotificationManager nm = (NotificationManager) ready.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification is left once the download has finished.
		assertEquals(0, shadowOf(nm).size());

		// the failure path: the server is gone
		server.stop();
		server = null;
		ChooseTargetNearBy again = promptDownload();
		// The APK from the earlier download is gone once the new attempt starts, and the failed
		// attempt leaves none behind.
		assertFalse(apk.exists());
		waitFor(() -> again.getString(R.string.downloadingFileFailed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apk.exists());
	}

	/** Opens the nearby screen with no location service installed and accepts its download prompt. */
	private ChooseTargetNearBy promptDownload() {
		// Builds the screen with a plain intent, then reads the latest dialog, which must be the
		// download prompt, and presses its positive button.
		ChooseTargetNearBy nearby = Robolectric.buildActivity(ChooseTargetNearBy.class, new Intent()).setup().get();
		idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(nearby.getString(R.string.txtTargetNearbyDownload), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return nearby;
	}

	// ---- steps through the screens ----

	/** Records an outgo typed on the keypad, with today's default category, and returns its id. */
	private long recordOutgo(int... keys) {
		// Uses the category the editor preselects and whatever plan it picks; the new outgo is
		// taken to be the one with the highest id.
		InputOutgo a = Robolectric.buildActivity(InputOutgo.class, new Intent()).setup().get();
		idle();
		typeAmount(a, keys);
		click(a, R.id.btnOK);
		assertTrue(a.isFinishing());
		return count("SELECT MAX(id) FROM TBL_OUTGOINFO");
	}

	/** From an open InputTradeTarget request (24), types the name, saves and hands the result back. */
	private long addTradeTarget(InputOutgo a, String name) {
		// The started intent and its request code come from the outgo editor's pending start for a
		// result.
		ShadowActivityResult next = nextForResult(a);
		assertEquals(24, next.requestCode);
		InputTradeTarget input = Robolectric.buildActivity(InputTradeTarget.class, next.intent).setup().get();
		type(input, name);
		click(input, R.id.btnOK);
		Intent result = shadowOf(input).getResultIntent();
		// Delivering the result with the same intent that was started lets the shadow match it to
		// the right request code.
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, result);
		idle();
		// Returns 0 when the result has no ret_id.
		return result.getLongExtra("ret_id", 0);
	}

	/**
	 * Deleting a target takes two confirmations, the delete prompt and a second dialog that
	 * follows it; the editor then finishes with RESULT_OK.
	 */
	private void deleteTradeTarget(long id) {
		InputTradeTarget edit = Robolectric.buildActivity(InputTradeTarget.class, new Intent().putExtra("Record_Id", id)).setup().get();
		click(edit, R.id.btnDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	/** Saves a named item through the server chain InputBasicItem builds. */
	private void saveThroughServer(InputBasicItem item) {
		click(item, R.id.btnOK);
		// A save sends its request through the server, so the same closing steps as a delete
		// follow it.
		finishThroughServer(item);
	}

	/** Confirms the network notice, waits for the chain's success dialog and confirms it, which closes the screen. */
	private void finishThroughServer(InputBasicItem item) {
		// The first dialog after OK is the network notice; its positive button starts the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String done = item.getString(R.string.txtSucceedPrompt);
		// The success dialog arrives after the server round trip, so the latest dialog is polled
		// until it is showing with the success message. An earlier dialog, or one with no message,
		// does not count.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d.isShowing() && shadowOf(d).getMessage() != null && done.equals(shadowOf(d).getMessage().toString());
		});
		// Confirming the success dialog is what finishes the screen with RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(item.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
	}

	// ---- helpers ----

	private static Object name(ChooseTargetNearBy nearby, int row) {
		// results holds one Hashtable per place, in list order; the name is read from it rather
		// than from the row view.
		return ((Hashtable<?, ?>) nearby.results.get(row)).get("name");
	}

	private static MenuItem contextItem(int id, long rowId) {
		// Only getMenuInfo is overridden. It returns info with a null target view and position 0,
		// so the row id is the value meant for the handler.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
			}
		};
	}

	/**
	 * A plain holder that copies Robolectric's IntentForResult fields into this test's own type.
	 */
	private static final class ShadowActivityResult {
		Intent intent;
		int requestCode;
	}

	private static ShadowActivityResult nextForResult(Activity a) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Fails the test when nothing was started for a result; getNextStartedActivityForResult
		// takes the entry off the shadow's queue.
		assertNotNull(r);
		ShadowActivityResult out = new ShadowActivityResult();
		out.intent = r.intent;
		out.requestCode = r.requestCode;
		return out;
	}

	private <T extends Activity> T startNext(Activity from, Class<T> type) {
		// Takes a started intent off the shadow's queue, so each startNext must follow the click
		// that starts that screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	private void startServer() {
		try {
			// Passes 0 and then reads the port in use from getPort; the URL points the app's
			// requests there. IOException is rethrown unchecked so the tests need not declare it.
			server = AppServer.start(0);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		AppContext.serverUrl = "http://127.0.0.1:" + server.getPort();
	}

	private static void installLocationService() {
		// The provider is registered under its authority, and a package with the service's name is
		// installed in the shadow package manager, so the app finds the location service.
		Robolectric.setupContentProvider(LocationProvider.class, LocationProvider.AUTHORITY);
		PackageInfo info = new PackageInfo();
		info.packageName = LocationProvider.PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = LocationProvider.PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static void type(Activity a, String name) {
		((EditText) a.findViewById(R.id.etName)).setText(name);
	}

	private static void typeAmount(InputOutgo a, int... keys) {
		// The money line is clicked only when the keypad is not already the active picker.
		if (!(a.activePicker instanceof MoneyKeypadView)) {
			click(a, R.id.rlOutgoMoneyLine);
		}
		for (int key : keys) {
			a.findViewById(key).performClick();
		}
		idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps cell i of a page laid out as four columns and two rows. */
	private static void tapCell(View wheel, int i) {
		// The wheel needs its measured size, so the looper first runs 100 ms of pending work. A
		// down and an up 50 ms apart at the cell centre make a tap. For i = 1, x is 1.5 × width /
		// 4 and y is 0.5 × height / 2. For i = 5 the column is again 1, but y moves to the second
		// row, 1.5 × height / 2.
		layout();
		float x = (i % 4 + 0.5f) * wheel.getWidth() / 4, y = (i / 4 + 0.5f) * wheel.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		wheel.dispatchTouchEvent(down);
		wheel.dispatchTouchEvent(up);
		idle();
	}

	private static long count(String sql) {
		Cursor c = AppContext.getInstance().getDatabase().rawQuery(sql, null);
		try {
			// Reads column 0 of the first row as a long, so it serves for ids, reference counts
			// and sourceid as well as COUNT(*). It returns -1 when there is no row, and the cursor
			// is closed even when reading throws.
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	private static void idle() {
		// Runs everything queued on the main looper up to the current fake time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void layout() {
		// Advances the main looper's clock by 100 ms and runs what falls due, such as the layout
		// passes posted on it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void waitFor(BooleanSupplier condition) {
		// Polls for up to 20 seconds of real time, idling the looper between 20 ms sleeps so
		// background threads and the callbacks they post can move on. An interrupt is restored and
		// polling continues. The last idle and assert make a timeout fail the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		idle();
		assertTrue(condition.getAsBoolean());
	}
}

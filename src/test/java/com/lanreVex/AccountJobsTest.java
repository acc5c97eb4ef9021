/*
 * Drives the app's account, sync, lock, feedback, news, update and crash-log flows through its
 * real activities against a local server, one scenario per test. setUp starts the server on a free
 * port, points AppContext at it, reinstalls the crash logger and rebuilds the app's singletons;
 * tearDown stops the server and drops those singletons again. The tests act only as a user would:
 * they click views, type into fields, wait for dialogs by their text and press their buttons. They
 * then check the database, the session, the preferences and the lists the server kept. relaunch
 * and freshInstall imitate a new process and a new device, so one test can play two installs of
 * the same account.
 */
package com.lanreVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanrovan.DeviceProfile;
import com.lanrovan.EventLogger;
import com.lanrovan.UserSession;
import com.lanrovan.data.Outgo;
import com.lanrovan.data.TravelPlan;
import com.lanrovan.util.CalendarDate;
import com.lanrovan.util.CrashLogger;
import com.lanrovan.util.TextCodec;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The account and server jobs, each from the app's own screens against the stand-in server
 * (stubs/server/AppServer) started on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private Application app;
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the operating system pick a free port, which getPort then reports for the
		// server URL.
		server = AppServer.start(0);
		AppContext.serverUrl = "http://127.0.0.1:" + server.getPort();
		// Every test's MyApp.onCreate installs the crash logger again in this one JVM, where it would
		// find itself as the previous handler; a process installs it once.
		Thread.setDefaultUncaughtExceptionHandler(null);
		CrashLogger.getInstance().install(app);
		// Runs only after the server URL is set, because MyApp.init may reach the server while it
		// starts up.
		relaunch();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// Clears the singletons so the next test's setUp finds no session or database handle left
		// from this one.
		dropSingletons();
	}

	// ---- jobs ----

	@Test
	public void registerChecksTheFormThenSavesTheAccountTheServerTook() throws Exception {
		SettingUserMgr mgr = Robolectric.buildActivity(SettingUserMgr.class).setup().get();
		mgr.findViewById(R.id.btnRegister).performClick();
		ShadowActivity.IntentForResult next = shadowOf(mgr).getNextStartedActivityForResult();
		// The register button starts the form for a result with request code 13; the manager only
		// reacts once that result comes back.
		assertEquals(13, next.requestCode);
		AccountRegister form = Robolectric.buildActivity(AccountRegister.class, next.intent).setup().get();
		fillRegister(form, "ann@example.com", "ann", "secret1", "secret2");
		form.findViewById(R.id.btnOK).performClick();
		// A confirm field that differs from the password stops the form with a toast before
		// anything is sent.
		assertEquals(str(R.string.txtConfimPassword), ShadowToast.getTextOfLatestToast());

		type(form, R.id.etPasswordConfirm, "secret1");
		form.findViewById(R.id.btnOK).performClick();
		click(waitForDialog(str(R.string.registerSucceedPrompt)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("ann", UserSession.getInstance().getUserName());
		// The session keeps the password as TextCodec.encode gives it, not as typed.
		assertEquals(TextCodec.encode("secret1"), UserSession.getInstance().getPassword());
		// A successful registration is counted once under the MultiPhoneAccount event.
		assertEquals(1L, EventLogger.getLong("MultiPhoneAccount", 0L));

		// Hands the form's OK result back to the manager, as Android would once the form finished,
		// and the manager then closes too.
		shadowOf(mgr).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
		assertTrue(mgr.isFinishing());
	}

	@Test
	public void registerWithATakenNameShowsTheServersNote() throws Exception {
		register("ann", "secret1");
		AccountRegister form = Robolectric.buildActivity(AccountRegister.class).setup().get();
		fillRegister(form, "ann2@example.com", "ann", "other22", "other22");
		form.findViewById(R.id.btnOK).performClick();
		// A name the server already holds brings up a dialog with the server's own note, and the
		// form stays open.
		waitForDialog("已被注册");
		assertFalse(form.isFinishing());
		// The first account's password is still saved, so the refused registration changed nothing
		// locally.
		assertEquals(TextCodec.encode("secret1"), UserSession.getInstance().getPassword());
	}

	@Test
	public void logInRefusesEmptyAndWrongPasswordsAndSavesTheAccountTheServerAccepts() throws Exception {
		register("bob", "secret1");
		// A fresh install has no saved account, so the manager shows the login line instead of the
		// configured-user line.
		freshInstall();
		SettingUserMgr mgr = Robolectric.buildActivity(SettingUserMgr.class).setup().get();
		assertEquals(View.VISIBLE, mgr.findViewById(R.id.configUserLine).getVisibility());
		type(mgr, R.id.etUserName, "bob");
		mgr.findViewById(R.id.btnOK).performClick();
		assertEquals(str(R.string.txtEmptyPassword), ShadowToast.getTextOfLatestToast());

		type(mgr, R.id.etPassword, "wrong99");
		mgr.findViewById(R.id.btnOK).performClick();
		// The wrong-password answer comes back from the server on another thread, so the test
		// polls for its toast.
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(UserSession.getInstance().getUserName());

		type(mgr, R.id.etPassword, "secret1");
		mgr.findViewById(R.id.btnOK).performClick();
		click(waitForDialog(str(R.string.PSWResetSucceedPrompt)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(mgr.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mgr).getResultCode());
		assertEquals("bob", UserSession.getInstance().getUserName());
		assertEquals(TextCodec.encode("secret1"), UserSession.getInstance().getPassword());
	}

	@Test
	public void homeSyncUploadsPendingRowsAndASecondInstallOfTheSameUserGetsThem() throws Exception {
		register("cat", "secret1");
		TravelPlan plan = new TravelPlan();
		plan.setName("杭州出差");
		long today = CalendarDate.toDateKey(System.currentTimeMillis());
		plan.setStartYmd(today);
		plan.setEndYmd(today);
		plan.save();
		Outgo outgo = new Outgo();
		outgo.setMoney(4250);
		outgo.setSubTypeId(20001);
		outgo.setSourceId(plan.getId());
		outgo.save();
		// One day in milliseconds back from now, turned into the same date key that today uses.
		long yesterday = CalendarDate.toDateKey(System.currentTimeMillis() - 86400000L);
		// A usage row for a day already over, which the sync is expected to upload and remove.
		db().execSQL("INSERT INTO TBL_USESTATISTIC (ymd, usecount) VALUES (?, 3)", new Object[] { yesterday });

		Lanrovan365 home = startHome();
		sync(home);
		// Rows still pending carry updatestatus 0 or no uuid, so a count of 0 means every plan was
		// uploaded.
		assertEquals(0, count("select count(*) from TBL_TRAVELPLANS where updatestatus = 0 or uuid is null"));
		assertEquals(0, count("select count(*) from TBL_OUTGOINFO where updatestatus = 0 or uuid is null"));
		// Today's usage row stays; only the finished day's row is gone after the upload.
		assertEquals(0, count("select count(*) from TBL_USESTATISTIC where ymd = " + yesterday));

		freshInstall();
		logIn("cat", "secret1");
		sync(startHome());
		assertEquals(1, count("select count(*) from TBL_TRAVELPLANS where name = '杭州出差' and updatestatus = 1"));
		// The join on sourceid proves the downloaded expense points at the local id of the
		// downloaded plan, not at the first device's id.
		assertEquals(1, count("select count(*) from TBL_OUTGOINFO o join TBL_TRAVELPLANS p on o.sourceid = p.id where o.money = 4250 and o.subtypeid = 20001"));
	}

	@Test
	public void settingsListOpensItsScreensAndItsBackupRowBacksUpToTheServer() throws Exception {
		SettingTab tab = Robolectric.buildActivity(SettingTab.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.settingList);
		shadowOf(list).populateItems();
		// The settings list has eight rows; row 1 opens the user manager and row 0 runs a backup.
		assertEquals(8, list.getCount());
		assertEquals(str(R.string.settingUser), ((TextView) list.getChildAt(1).findViewById(R.id.settingTitle)).getText().toString());
		shadowOf(list).performItemClick(1);
		assertEquals(SettingUserMgr.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		shadowOf(list).performItemClick(0);
		click(waitForDialog(str(R.string.txtSynData)), DialogInterface.BUTTON_POSITIVE);
		waitForDialog(str(R.string.txtSucceedPrompt));
		// A finished backup leaves a positive DataBackupInterval value in the event store.
		assertTrue(EventLogger.getLong("DataBackupInterval", 0L) > 0);

		tab.findViewById(R.id.btnBack).performClick();
		assertTrue(tab.isFinishing());
	}

	@Test
	public void exitUploadsPendingDataThenLeavesTheAccount() throws Exception {
		register("dan", "secret1");
		TravelPlan plan = new TravelPlan();
		plan.setName("北京出差");
		plan.save();
		SettingUserMgr mgr = Robolectric.buildActivity(SettingUserMgr.class).setup().get();
		assertEquals(View.VISIBLE, mgr.findViewById(R.id.userHaveConfiged).getVisibility());
		// With an account saved, the register button is relabelled as the exit button and leads to
		// the exit flow.
		assertEquals(str(R.string.txtExit), ((TextView) mgr.findViewById(R.id.btnRegister)).getText().toString());
		mgr.findViewById(R.id.btnRegister).performClick();
		// Leaving asks first for confirmation and then shows the network notice; both must be
		// accepted before anything is uploaded.
		click(waitForDialog(str(R.string.txtMakeSureExit)), DialogInterface.BUTTON_POSITIVE);
		click(waitForDialog(str(R.string.txtSynData)), DialogInterface.BUTTON_POSITIVE);
		// A finished exit leaves an empty user name rather than null, which is why the condition
		// compares with the empty string.
		waitUntil(() -> "".equals(UserSession.getInstance().getUserName()));
		// The plan saved before leaving was uploaded, since it now has a uuid and updatestatus 1.
		assertEquals(1, count("select count(*) from TBL_TRAVELPLANS where updatestatus = 1 and uuid is not null"));
		assertEquals(View.VISIBLE, mgr.findViewById(R.id.configUserLine).getVisibility());
		assertFalse(UserSession.getInstance().hasAccount());
	}

	@Test
	public void exitRefusedForAWrongPasswordShowsTheLoginFormAgain() throws Exception {
		register("eve", "secret1");
		TravelPlan plan = new TravelPlan();
		plan.setName("广州出差");
		plan.save();
		// Changing the saved password makes the server refuse the upload that leaving needs.
		UserSession.getInstance().setPassword(TextCodec.encode("changed"));
		UserSession.getInstance().save();
		SettingUserMgr mgr = Robolectric.buildActivity(SettingUserMgr.class).setup().get();
		mgr.findViewById(R.id.btnRegister).performClick();
		click(waitForDialog(str(R.string.txtMakeSureExit)), DialogInterface.BUTTON_POSITIVE);
		click(waitForDialog(str(R.string.txtSynData)), DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> mgr.findViewById(R.id.configUserLine).getVisibility() == View.VISIBLE);
		EditText name = (EditText) mgr.findViewById(R.id.etUserName);
		assertEquals("eve", name.getText().toString());
		// After a refused exit the login line returns with the saved name filled in and locked, so
		// only the password can be typed again.
		assertFalse(name.isEnabled());
		assertEquals("eve", UserSession.getInstance().getUserName());
	}

	@Test
	public void localPasswordTurnsOnLocksTheStartChangesAndTurnsOff() throws Exception {
		SettingPasswordMgr settings = Robolectric.buildActivity(SettingPasswordMgr.class).setup().get();
		settings.findViewById(R.id.openLocalPswLine).performClick();
		// Each pad is read back from the intent its caller started; the open row starts it with
		// request code 0.
		LocalPasswordMgr pad = openPad(settings, 0);
		keys(pad, "1234");
		assertEquals(str(R.string.PSWInputLocalAgain), hint(pad));
		// A second entry that differs from the first resets the pad, so the following keys must
		// give the new code twice.
		keys(pad, "1235");
		assertEquals(str(R.string.PSWUnmatched), hint(pad));
		// Eight digits: 1234 entered anew and 1234 confirmed, after which the pad finishes.
		keys(pad, "12341234");
		assertTrue(pad.isFinishing());
		// The settings screen only switches rows once the pad's result is delivered to it.
		returnTo(settings, 0, pad);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.closeAndChangePswLine).getVisibility());
		assertTrue(UserSession.getInstance().isLocalPasswordEnabled());

		Lanrovan365 home = Robolectric.buildActivity(Lanrovan365.class).setup().get();
		// With the lock on, the home screen opens the lock pad by itself at start, with request
		// code 27.
		waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		LocalPasswordMgr lock = openPad(home, 27);
		// The start-up lock hides its back button, so the code is the only way past it.
		assertEquals(View.GONE, lock.findViewById(R.id.btnBack).getVisibility());
		keys(lock, "9999");
		assertEquals(str(R.string.PSWUnmatched), hint(lock));
		keys(lock, "1234");
		returnTo(home, 27, lock);
		assertFalse(home.isFinishing());
		// The what's-new dialog appears only once the lock is passed and must be dismissed before
		// the settings steps go on.
		click(waitForDialog(str(R.string.txtUpdateInformation)), DialogInterface.BUTTON_POSITIVE);

		settings.findViewById(R.id.changeLocalPsw).performClick();
		LocalPasswordMgr change = openPad(settings, 2);
		// Twelve digits: the old code 1234, then the new code 5678 twice; the session then holds
		// 5678.
		keys(change, "123456785678");
		assertTrue(change.isFinishing());
		assertEquals("5678", UserSession.getInstance().getLocalPassword());

		settings.findViewById(R.id.closeLocalPsw).performClick();
		LocalPasswordMgr off = openPad(settings, 1);
		// Turning the lock off takes the current code, which is now 5678.
		keys(off, "5678");
		returnTo(settings, 1, off);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.openLocalPswLine).getVisibility());
		assertFalse(UserSession.getInstance().isLocalPasswordEnabled());
	}

	@Test
	public void forgottenLocalPasswordIsClearedOnceTheServerAcceptsTheAccount() throws Exception {
		register("fay", "secret1");
		UserSession session = UserSession.getInstance();
		// The stored password is an older one, so the account is checked on the server.
		session.setPassword(TextCodec.encode("oldpass"));
		session.setLocalPassword("4321");
		session.setLocalPasswordEnabled(true);
		session.save();
		// Request code 3 opens the pad as the lock that has the forgotten-password link.
		LocalPasswordMgr lock = Robolectric.buildActivity(LocalPasswordMgr.class, LocalPasswordMgr.newIntent(app, 3)).setup().get();
		lock.findViewById(R.id.forgetLocalPassword).performClick();
		click(waitForDialog(str(R.string.PSWForgetSynReset)), DialogInterface.BUTTON_POSITIVE);
		// The login form is the newest dialog once the reset notice is accepted, so it is taken
		// without a text search.
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.input_name)).setText("fay");
		((EditText) login.findViewById(R.id.input_password)).setText("secret1");
		click(login, DialogInterface.BUTTON_POSITIVE);
		click(waitForDialog(str(R.string.PSWResetSucceedPrompt)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		assertEquals("fay", session.getUserName());
		assertEquals(TextCodec.encode("secret1"), session.getPassword());
		assertFalse(session.isLocalPasswordEnabled());
		// Once the server accepts the account, the lock is switched off and its code emptied.
		assertEquals("", session.getLocalPassword());
	}

	@Test
	public void aLockWithoutACodeIsSwitchedOffAndTheUserToldToSetItAgain() throws Exception {
		UserSession.getInstance().setLocalPasswordEnabled(true);
		UserSession.getInstance().save();
		// A relaunch is needed because the check for a lock that has no code runs while the app
		// starts.
		relaunch();
		assertFalse(UserSession.getInstance().isLocalPasswordEnabled());
		// The notice is posted under this id; its content intent leads to the password settings
		// screen.
		Notification notice = shadowOf(notifications()).getNotification(2131361917);
		assertNotNull(notice);
		Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(SettingPasswordMgr.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void feedbackRefusesEmptyAndOverlongTextAndSendsTheRest() throws Exception {
		SettingFeedback feedback = Robolectric.buildActivity(SettingFeedback.class).setup().get();
		feedback.findViewById(R.id.btnOK).performClick();
		assertEquals(str(R.string.txtEmptyFeedback), ShadowToast.getTextOfLatestToast());
		// Builds a string of 501 'a' characters, one that the form refuses as too long.
		type(feedback, R.id.etFeedback, new String(new char[501]).replace('\0', 'a'));
		feedback.findViewById(R.id.btnOK).performClick();
		assertEquals(str(R.string.txtCountOutBound), ShadowToast.getTextOfLatestToast());
		// Neither refused entry reached the server, whose feedback list is still empty.
		assertEquals(0, serverList("feedback").size());

		type(feedback, R.id.etFeedback, "很好用");
		feedback.findViewById(R.id.btnOK).performClick();
		click(waitForDialog(str(R.string.networkProgress)), DialogInterface.BUTTON_POSITIVE);
		click(waitForDialog(str(R.string.feedbackSuccessPromptAnonymous)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(feedback.isFinishing());
		// The server keeps each entry as a prefix followed by ": " and the text, so only the end
		// is compared.
		assertTrue(serverList("feedback").get(0).toString().endsWith(": 很好用"));
	}

	@Test
	public void newsFetchedBySyncIsAnnouncedListedAndMarkedRead() throws Exception {
		// News published on the server is fetched by the next sync.
		server.publishNews("新版上线", "欢迎试用");
		SettingTab tab = Robolectric.buildActivity(SettingTab.class).setup().get();
		shadowOf((ListView) tab.findViewById(R.id.settingList)).performItemClick(0);
		click(waitForDialog(str(R.string.txtSynData)), DialogInterface.BUTTON_POSITIVE);
		waitForDialog(str(R.string.txtSucceedPrompt));
		assertEquals(1, count("select count(*) from TBL_NEWS where title = '新版上线' and isread = 0"));
		// The fetched item is announced under notification id 0, with its title as the
		// notification's title.
		Notification notice = shadowOf(notifications()).getNotification(0);
		assertEquals("新版上线", shadowOf(notice).getContentTitle().toString());

		org.robolectric.android.controller.ActivityController<SettingNews> news = Robolectric.buildActivity(SettingNews.class).setup();
		assertEquals(1, ((ListView) news.get().findViewById(R.id.IOList)).getAdapter().getCount());
		// Opening the news list cancels the notification.
		assertNull(shadowOf(notifications()).getNotification(0));
		// Turned while open, it lists the row again; a row that arrives meanwhile stays unread.
		news.recreate();
		assertEquals(1, ((ListView) news.get().findViewById(R.id.IOList)).getAdapter().getCount());
		// A row inserted while the screen is open; it was never listed, so it must stay unread.
		AppContext.getInstance().getDatabase().execSQL("INSERT INTO TBL_NEWS (title, comments) VALUES ('新活动', '稍后')");
		news.get().findViewById(R.id.btnBack).performClick();
		assertTrue(news.get().isFinishing());
		news.destroy();
		// Closing the screen marks read only the rows it listed.
		assertEquals(1, count("select count(*) from TBL_NEWS where isread = 1 and title = '新版上线'"));
		assertEquals(1, count("select count(*) from TBL_NEWS where isread = 0 and title = '新活动'"));
	}

	@Test
	public void softwarePageLoadsTheServersPageAndClosesWithoutNetwork() throws Exception {
		// End dates are kept in seconds, so the clock is divided by 1000 before the offsets are
		// added.
		long now = System.currentTimeMillis() / 1000;
		// One link expired a minute ago and one ends in an hour; opening the page deletes only the
		// expired one.
		db().execSQL("INSERT INTO TBL_FRIENDLYLINK (uuid, enddate) VALUES ('old', ?), ('new', ?)", new Object[] { now - 60, now + 3600 });
		SoftIntroduce page = Robolectric.buildActivity(SoftIntroduce.class).setup().get();
		assertEquals(1, count("select count(*) from TBL_FRIENDLYLINK where uuid = 'new'"));
		assertEquals(1, count("select count(*) from TBL_FRIENDLYLINK"));
		// The page URL is the server URL, the page path, the platform and the machine code of this
		// device.
		assertEquals(AppContext.serverUrl + "/wap/softRecommend.jsp?platform=android&mc=" + DeviceProfile.getInstance().getMachineCode(),
				shadowOf(page.webView).getLastLoadedUrl());
		// Calls the web view client by hand, since nothing loads the page here; a started page
		// shows the hint and a finished one hides it.
		shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, "", null);
		waitUntil(() -> page.hintView.getVisibility() == View.VISIBLE);
		shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "");
		waitUntil(() -> page.hintView.getVisibility() == View.GONE);

		// With no active network the page shows a toast and finishes instead of loading.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SoftIntroduce offline = Robolectric.buildActivity(SoftIntroduce.class).setup().get();
		assertEquals(str(R.string.txtNoNetworkPrompt), ShadowToast.getTextOfLatestToast());
		assertTrue(offline.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheCopyright() throws Exception {
		SettingAbout about = Robolectric.buildActivity(SettingAbout.class).setup().get();
		assertEquals(str(R.string.copyRightVersion, "1.0.1"), ((TextView) about.findViewById(R.id.id_aboutTitle)).getText().toString());
		about.findViewById(R.id.btnOK).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		SettingCopyRight copyRight = Robolectric.buildActivity(SettingCopyRight.class, next).setup().get();
		copyRight.findViewById(R.id.btnBack).performClick();
		assertTrue(copyRight.isFinishing());
	}

	@Test
	public void startUpShowsWhatsNewOnceActivatesOnceAndOffersTheNewVersion() throws Exception {
		server.publishVersion("2.0", "更快");
		// Two versions are published; the offer names only the later one, 2.1, with its note.
		server.publishVersion("2.1", "更稳");
		// Mounted external storage lets the update be downloaded to a file before it is offered
		// for install.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Lanrovan365 home = Robolectric.buildActivity(Lanrovan365.class).setup().get();
		click(waitForDialog(str(R.string.txtUpdateInformation)), DialogInterface.BUTTON_POSITIVE);
		// Dismissing what's-new records the running version, 1.0, in TBL_USERINFO, so it is not
		// shown on the next start.
		assertEquals("1.0", text("select appversion from TBL_USERINFO"));
		waitUntil(() -> EventLogger.getLong("PropActivated", 0L) == 1L);
		// The first start activates the install once, both in the event store and on the server.
		assertEquals(1, serverList("activations").size());
		AlertDialog offer = waitForDialog(str(R.string.newVersionDes, "2.1", "更稳"));
		// The offer may appear while the welcome view is still up; the test waits for that view to
		// go before pressing OK.
		waitUntil(() -> home.findViewById(R.id.welcomeView).getVisibility() == View.GONE);
		click(offer, DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (ZipFile apk = new ZipFile(install.getData().getPath())) {
			// The downloaded package is a zip whose README names the offered version.
			assertTrue(new String(apk.getInputStream(apk.getEntry("README.txt")).readAllBytes(), StandardCharsets.UTF_8).contains("com.lanreVex 2.1"));
		}

		// On a second start what's-new stays hidden and no second activation is sent, yet the
		// newer version is offered again.
		relaunch();
		Lanrovan365 again = Robolectric.buildActivity(Lanrovan365.class).setup().get();
		waitUntil(() -> again.findViewById(R.id.welcomeView).getVisibility() == View.GONE);
		waitForDialog(str(R.string.newVersionDes, "2.1", "更稳"));
		assertNull(findDialog(str(R.string.txtUpdateInformation)));
		assertEquals(1, serverList("activations").size());
	}

	@Test
	public void anUncaughtExceptionWritesACrashLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashLogger);
		// The log folder is a private static field, read by reflection so the test looks where the
		// logger writes.
		Field dir = CrashLogger.class.getDeclaredField("LOG_DIR");
		dir.setAccessible(true);
		File logDir = new File((String) dir.get(null));
		// Names already in the folder are kept, so only the log written by this crash is counted.
		List<String> before = logDir.exists() ? Arrays.asList(logDir.list()) : Arrays.<String>asList();
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		List<File> logs = new ArrayList<File>();
		for (File f : logDir.listFiles()) {
			if (!before.contains(f.getName())) {
				logs.add(f);
			}
		}
		assertEquals(1, logs.size());
		// A log name starts with "lanrovan-", today's date key and a dash, and its text includes
		// the version 1.0.
		assertTrue(logs.get(0).getName().startsWith("lanrovan-" + CalendarDate.toDateKey(System.currentTimeMillis()) + "-"));
		assertTrue(new String(Files.readAllBytes(logs.get(0).toPath()), "UTF-8").contains("1.0"));
	}

	@Test
	public void aCrashLogThatCannotBeOpenedStillEndsInTheDefaultHandler() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field dir = CrashLogger.class.getDeclaredField("LOG_DIR");
		dir.setAccessible(true);
		File logDir = new File((String) dir.get(null));
		File moved = new File(logDir.getPath() + ".moved");
		// Moving the real folder aside and putting a plain file in its place makes the log
		// impossible to open.
		logDir.renameTo(moved);
		logDir.getParentFile().mkdirs();
		assertTrue(logDir.createNewFile());
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// This handler is installed before the crash logger, so the logger finds it as the
		// previous handler and the test records what is passed on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		CrashLogger.getInstance().install(app);
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} finally {
			logDir.delete();
			moved.renameTo(logDir);
		}
		// Even when writing the log fails, the exception still reaches the previous handler.
		assertEquals("boom", passedOn.get(0).getMessage());
	}

	// ---- the app's steps, as a user takes them ----

	/** Registers through the user screen and its register form; the account is then saved. */
	private void register(String name, String password) throws Exception {
		AccountRegister form = Robolectric.buildActivity(AccountRegister.class).setup().get();
		fillRegister(form, name + "@example.com", name, password, password);
		form.findViewById(R.id.btnOK).performClick();
		click(waitForDialog(str(R.string.registerSucceedPrompt)), DialogInterface.BUTTON_POSITIVE);
		assertEquals(name, UserSession.getInstance().getUserName());
		// Forgets this run's dialogs, so a later wait for the same success text cannot match this
		// one.
		ShadowDialog.reset();
	}

	private void logIn(String name, String password) throws Exception {
		SettingUserMgr mgr = Robolectric.buildActivity(SettingUserMgr.class).setup().get();
		type(mgr, R.id.etUserName, name);
		type(mgr, R.id.etPassword, password);
		mgr.findViewById(R.id.btnOK).performClick();
		click(waitForDialog(str(R.string.PSWResetSucceedPrompt)), DialogInterface.BUTTON_POSITIVE);
		assertEquals(name, UserSession.getInstance().getUserName());
		ShadowDialog.reset();
	}

	/** Starts the home screen and waits until its start-up queue has run. */
	private Lanrovan365 startHome() throws Exception {
		Lanrovan365 home = Robolectric.buildActivity(Lanrovan365.class).setup().get();
		// Every start shows the what's-new dialog; its OK lets the start-up queue go on until the
		// welcome view is hidden.
		click(waitForDialog(str(R.string.txtUpdateInformation)), DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> home.findViewById(R.id.welcomeView).getVisibility() == View.GONE);
		return home;
	}

	/** The home screen's sync button, the network notice's OK, then the success message. */
	private void sync(Lanrovan365 home) throws Exception {
		home.findViewById(R.id.btnSyn).performClick();
		click(waitForDialog(str(R.string.txtSynData)), DialogInterface.BUTTON_POSITIVE);
		click(waitForDialog(str(R.string.txtSucceedPrompt)), DialogInterface.BUTTON_POSITIVE);
		// Clears the dialog list, so a second sync waits for fresh dialogs rather than this run's.
		ShadowDialog.reset();
	}

	private static void fillRegister(AccountRegister form, String email, String name, String password, String confirm) {
		type(form, R.id.etEmail, email);
		type(form, R.id.etUserName, name);
		type(form, R.id.etPassword, password);
		type(form, R.id.etPasswordConfirm, confirm);
	}

	private LocalPasswordMgr openPad(Activity from, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		// Checks that the caller asked with the expected request code before building the pad from
		// its intent.
		assertEquals(requestCode, next.requestCode);
		return Robolectric.buildActivity(LocalPasswordMgr.class, next.intent).setup().get();
	}

	private static void returnTo(Activity caller, int requestCode, Activity pad) {
		// Delivers the pad's result code and data to the caller, as Android would when the pad
		// finished.
		shadowOf(caller).receiveResult(pad.getIntent(), shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
	}

	/**
	 * Indexed by digit value, so DIGITS[3] is the button for 3.
	 */
	private static final int[] DIGITS = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9 };

	private static void keys(Activity pad, String digits) {
		for (char c : digits.toCharArray()) {
			// c - '0' turns the digit character into its index; characters other than digits are
			// not handled.
			pad.findViewById(DIGITS[c - '0']).performClick();
		}
	}

	private static String hint(Activity pad) {
		return ((TextView) pad.findViewById(R.id.tvPswHint)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	// ---- installs, waiting and looking ----

	/** A new process on the same install: the singletons go, the app's files stay. */
	private void relaunch() throws Exception {
		dropSingletons();
		MyApp.init(app);
	}

	/** A second install on another device: no database, no settings, a new machine code. */
	private void freshInstall() throws Exception {
		dropSingletons();
		// Deleting the database and clearing both preference files leaves no account, settings or
		// seeded rows, so MyApp.init starts as on a new device.
		app.deleteDatabase("lanrovan.db");
		app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().clear().commit();
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
		// Earlier dialogs are forgotten, so findDialog only sees those of the new install.
		ShadowDialog.reset();
		MyApp.init(app);
	}

	private static void dropSingletons() throws Exception {
		AppContext.release();
		for (Class<?> c : new Class<?>[] { UserSession.class, DeviceProfile.class }) {
			// Each singleton keeps itself in a private static field named instance; nulling it
			// makes the next getInstance build a new one from storage.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Resetting this flag lets MyApp.init run again instead of returning early.
		Field f = MyApp.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.set(null, false);
		// The new AppContext gets the application as its context, so database calls that come
		// before MyApp.init still work.
		AppContext.getInstance().attachContext(RuntimeEnvironment.getApplication());
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Allows 20 seconds for work on the server and on background threads before the test
		// fails.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass runs the main looper's queued tasks, so results posted from background
			// threads reach the views before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// A short sleep lets background threads progress between polls.
			Thread.sleep(20);
		}
	}

	/** The showing dialog whose title or message holds text. */
	private static AlertDialog findDialog(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first, so of two matching dialogs the latest is returned.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
				ShadowAlertDialog d = Shadow.extract(shown.get(i));
				// String.valueOf makes a missing title or message the text "null" rather than
				// throwing.
				if (String.valueOf(d.getTitle()).contains(text) || String.valueOf(d.getMessage()).contains(text)) {
					return (AlertDialog) shown.get(i);
				}
			}
		}
		return null;
	}

	private static AlertDialog waitForDialog(String text) throws InterruptedException {
		AlertDialog[] found = new AlertDialog[1];
		// A one-element array lets the lambda hand out the dialog it found, since a captured local
		// cannot be assigned.
		waitUntil(() -> (found[0] = findDialog(text)) != null);
		return found[0];
	}

	private static void click(AlertDialog dialog, int which) throws InterruptedException {
		dialog.getButton(which).performClick();
		// Running the looper lets the button's listener finish its posted work before the caller
		// looks again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String str(int id, Object... args) {
		return app.getString(id, args);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static android.database.sqlite.SQLiteDatabase db() {
		return AppContext.getInstance().getDatabase();
	}

	private static long count(String sql) {
		Cursor c = db().rawQuery(sql, null);
		try {
			// Returns -1 when the query yields no row, which no count assertion expects.
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	private static String text(String sql) {
		Cursor c = db().rawQuery(sql, null);
		try {
			// Returns null when the query yields no row.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** What the stand-in server kept, read from its private state. */
	private List<?> serverList(String field) throws Exception {
		// The server's lists are private fields, reached by reflection under the name given.
		Field f = AppServer.class.getDeclaredField(field);
		f.setAccessible(true);
		// The field is read while holding the server object's monitor, ordering the read with any
		// code that locks the same object.
		synchronized (server) {
			return (List<?>) f.get(server);
		}
	}
}

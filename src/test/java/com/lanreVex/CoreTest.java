/*
 * Checks the app's core without any screen: the database seeding, the persistence of session and
 * settings, the start-up clearing of a lock that has no code, and pinyin conversion. relaunch
 * stands for a new process: it releases AppContext, nulls the UserSession and DeviceProfile
 * singletons and calls AppContext.init again on the same application, so files and database
 * survive while memory does not. Each test writes state, relaunches and reads it back through the
 * fresh singletons.
 */
package com.lanreVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrovan.AppContext;
import com.lanrovan.Callback;
import com.lanrovan.EventLogger;
import com.lanrovan.UserSession;
import com.lanrovan.util.CalendarDate;
import com.lanrovan.util.PinyinConverter;
import com.lanrovan.util.TextCodec;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	/**
	 * Counts the notifier's calls during a relaunch.
	 */
	private int notices;

	@Before
	public void setUp() throws Exception {
		relaunch(null);
	}

	@After
	public void tearDown() {
		AppContext.release();
	}

	/** Drops the in-memory singletons, as a new process would, and starts the app's core again. */
	private void relaunch(Callback notifier) throws Exception {
		AppContext.release();
		// DeviceProfile is reached by name; like UserSession it holds its singleton in a static
		// field named instance.
		for (Class<?> c : new Class<?>[] { UserSession.class, Class.forName("com.lanrovan.DeviceProfile") }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		AppContext app = AppContext.getInstance();
		// The notifier is set before init, so a notice raised during start-up reaches it.
		app.setNotifier(notifier);
		assertTrue(app.init(RuntimeEnvironment.getApplication()));
	}

	private static long queryLong(String sql, String... args) {
		Cursor c = AppContext.getInstance().getDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	@Test
	public void firstLaunchSeedsTheDatabaseAndTheNextLaunchFindsTheSameRows() throws Exception {
		SQLiteDatabase db = AppContext.getInstance().getDatabase();
		assertSame(db, AppContext.getDbHelper().getDatabase());
		assertSame(db, AppContext.getDatabaseHelper().getDatabase());
		assertEquals(1, queryLong("select count(*) from TBL_USERINFO"));
		// The first start seeds reference rows: four enabled expense subtypes from 10001 to 10004
		// and exactly one default subtype.
		assertEquals(4, queryLong("select count(*) from TBL_OUTGOSUBTYPEINFO where id between 10001 and 10004 and enable = 1"));
		assertEquals(1, queryLong("select count(*) from TBL_OUTGOSUBTYPEINFO where isdefault = 1"));
		assertEquals(2, queryLong("select count(*) from TBL_INCOMEMAINTYPEINFO where id in (1, 14)"));
		assertEquals(2, queryLong("select count(*) from TBL_PROJECTINFO where id in (1, 5)"));
		assertEquals(1, queryLong("select count(*) from TBL_ACCOUNTINFO where id = 1 and moneytype in (select id from TBL_MONEYTYPE)"));
		assertEquals(1, queryLong("select count(*) from TBL_MEMBERINFO where id = 1"));
		String today = String.valueOf(CalendarDate.toDateKey(System.currentTimeMillis()));
		long uses = queryLong("select usecount from TBL_USESTATISTIC where ymd = ?", today);
		long subTypes = queryLong("select count(*) from TBL_OUTGOSUBTYPEINFO");
		// Saved before the relaunch, to show that the version survives and that the seeding is not
		// run twice.
		AppContext.saveAppVersion("2.0");

		relaunch(null);
		assertEquals(subTypes, queryLong("select count(*) from TBL_OUTGOSUBTYPEINFO"));
		assertEquals(1, queryLong("select count(*) from TBL_USERINFO where appversion = '2.0'"));
		// Each start adds one to today's use count, so the second start leaves it one higher.
		assertEquals(uses + 1, queryLong("select usecount from TBL_USESTATISTIC where ymd = ?", today));
	}

	@Test
	public void sessionAndSettingsPersistAcrossLaunches() throws Exception {
		UserSession session = UserSession.getInstance();
		session.setUserName("alice");
		session.setPassword(TextCodec.encode("secret1"));
		session.setUserId("42");
		session.setLocalPassword("1234");
		session.setLocalPasswordEnabled(true);
		session.setVersion(77L);
		session.save();
		// Per-month versions are stored by year and month; a month never set reads back as 0.
		UserSession.setUserSyncedVersion(2024, 5, 99L);
		EventLogger.putString("GuideShow", "true");
		EventLogger.setLong("ShowNetworkWarning", 0L);
		EventLogger.logEvent("MultiPhoneAccount", "1");

		relaunch(null);
		session = UserSession.getInstance();
		assertEquals("alice", session.getUserName());
		assertEquals(TextCodec.encode("secret1"), session.getPassword());
		// The id is saved as the string "42" and read back as a number.
		assertEquals(42L, session.getUserId());
		assertTrue(session.hasAccount());
		assertEquals("1234", session.getLocalPassword());
		assertTrue(session.isLocalPasswordEnabled());
		assertEquals(77L, session.getBaseModifyTime(true));
		assertEquals(99L, UserSession.getMonthVersion(2024, 5, false));
		assertEquals(0L, UserSession.getMonthModifyTime(2024, 6, true));
		assertEquals("true", EventLogger.getValue("GuideShow"));
		assertEquals(0L, EventLogger.getLong("ShowNetworkWarning", 1L));
		assertEquals(1L, EventLogger.getLong("MultiPhoneAccount", -1L));
		assertNull(EventLogger.getValue("PropActivated"));
	}

	@Test
	public void aLockWithoutCodeIsClearedAndAnnouncedAtStart() throws Exception {
		UserSession.getInstance().setLocalPassword("");
		UserSession.getInstance().setLocalPasswordEnabled(true);
		UserSession.getInstance().save();

		relaunch(new Callback() {
			@Override
			public void onCallback() {
				notices++;
			}
		});
		// A lock enabled with an empty code is switched off while the app starts, and the notifier
		// is called exactly once.
		assertEquals(1, notices);
		assertFalse(UserSession.getInstance().isLocalPasswordEnabled());
	}

	@Test
	public void pinyinOfChineseNamesKeepsOtherCharactersLowerCased() {
		// Chinese characters become lower-case pinyin without spaces, and the other characters are
		// lower-cased and kept in place.
		assertEquals("chuzuchea1", PinyinConverter.toPinyin("出租车A1"));
		// Pinyin gives a sort order for Chinese names, where beijing comes before shanghai.
		assertTrue(PinyinConverter.toPinyin("北京").compareTo(PinyinConverter.toPinyin("上海")) < 0);
	}
}

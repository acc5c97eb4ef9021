/*
 * Robolectric tests of the data layer: plans, outgoes with member shares, sub types and trade
 * targets are saved, loaded, exported to XML and parsed back through the same element parsers that
 * sync uses. Further tests cover money held in cents, daily schedules across a clock change,
 * checks that shares add up, delete flags and name clashes. Each test opens AppContext on the
 * Robolectric application and releases it afterwards, and the checks read the SQLite tables
 * directly through queryLong.
 */
package com.lanrovan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lanrovan.AppContext;
import com.lanrovan.util.CalendarDate;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@Before
	public void setUp() {
		assertTrue(AppContext.getInstance().init(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		AppContext.release();
	}

	/**
	 * Binds every argument as a string and returns the first column of the first row, or -1 when
	 * there are no rows. The cursor is closed in every case.
	 */
	private static long queryLong(String sql, Object... args) {
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++)
			params[i] = String.valueOf(args[i]);
		Cursor c = AppContext.getInstance().getDatabase().rawQuery(sql, params);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/** The first element named tag in the exported XML, as the sync parsers receive it. */
	private static Element parse(StringBuffer xml, String tag) throws Exception {
		// The exported text can hold several sibling elements, so it is wrapped in one root
		// element to make a well-formed document. The first element named tag is returned, or null
		// if there is none.
		byte[] bytes = ("<wac-response>" + xml + "</wac-response>").getBytes(StandardCharsets.UTF_8);
		return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes))
				.getElementsByTagName(tag).item(0);
	}

	@Test
	public void planWithOutgoAndMemberShareSaveLoadExportAndParseBack() throws Exception {
		TravelPlan plan = new TravelPlan();
		plan.setName("上海出差");
		plan.setStartYmd(20240305);
		plan.setEndYmd(20240308);
		// 1500.5 becomes 150050 cents, as checked after the reload.
		plan.setBudgetReimburse(DataUtil.toLongMoney(1500.5));
		plan.setUuid("plan-1");
		plan.setSynced(false);
		plan.save();
		TravelPlan loaded = TravelPlan.findById(plan.getId());
		assertEquals("上海出差", loaded.getName());
		assertEquals(150050, loaded.getBudgetReimburse());

		Outgo outgo = new Outgo();
		outgo.setMoney(DataUtil.toLongMoney(12.34));
		outgo.setSubTypeId(10002);
		outgo.setSourceId(plan.getId());
		// Only the member key is set; the test expects the saved share to come back holding the
		// whole 1234.
		ReminderItem share = new ReminderItem(outgo);
		share.setKey(1);
		outgo.getMembers().add(share);
		outgo.setUuid("outgo-1");
		outgo.setUploaded(false);
		outgo.save();
		Outgo stored = Outgo.loadById(outgo.getId());
		assertEquals(1234, stored.getMoney());
		assertEquals(1, stored.getMembers().size());
		assertEquals(1234, stored.getMembers().get(0).getValue());

		StringBuffer plans = new StringBuffer();
		assertEquals(1, TravelPlan.appendAllXml(plans));
		TravelPlan back = TravelPlan.fromXmlElement(parse(plans, "cd"));
		assertEquals("上海出差", back.getName());
		assertEquals(20240308, back.getEndYmd());
		assertEquals(150050, back.getBudgetReimburse());

		// getOutgoDate is in seconds, so it is turned into milliseconds before making the yyyymmdd
		// key. ymd / 10000 gives the year and ymd / 100 % 100 the month, for example 20240305
		// gives 2024 and 3.
		long ymd = CalendarDate.toDateKey(stored.getOutgoDate() * 1000L);
		StringBuffer outgos = new StringBuffer();
		assertEquals(1, Outgo.writeMonthXml(ymd / 10000, ymd / 100 % 100, outgos));
		Outgo parsed = Outgo.fromXml(parse(outgos, "o"));
		assertEquals(1234, parsed.getMoney());
		assertEquals(plan.getId(), parsed.getSourceId());
		assertEquals(1, parsed.getMembers().size());
		assertEquals(1, parsed.getMembers().get(0).getKey());
		assertEquals(1234, parsed.getMembers().get(0).getValue());

		// As the sync parser does with server data: stored over the same row, no longer pending.
		parsed.setSynced(true);
		parsed.save();
		// Saving the parsed copy kept one outgo row and one share row, so it wrote over the stored
		// row instead of adding a new one.
		assertEquals(1, queryLong("select count(*) from TBL_OUTGOINFO"));
		assertEquals(1, queryLong("select count(*) from TBL_OUTGOMEMBERINFO where outgoid = ?", outgo.getId()));
		// Once marked synced, the outgo drops out of the month export, which now counts 0.
		assertEquals(0, Outgo.writeMonthXml(ymd / 10000, ymd / 100 % 100, new StringBuffer()));
	}

	@Test
	public void subTypeAndTradeTargetSaveLoadExportAndParseBack() throws Exception {
		OutgoSubType subType = new OutgoSubType();
		subType.setParentId(2);
		subType.setName("地铁");
		subType.setUuid("st-1");
		subType.save();
		// The test expects this id for the first user sub type under parent 2.
		assertEquals(20004, subType.getId());
		assertEquals("地铁", OutgoSubType.loadById(20004).getName());
		StringBuffer buf = new StringBuffer();
		subType.appendXml(buf);
		OutgoSubType subBack = OutgoSubType.fromXml(parse(buf, "e"), true);
		assertEquals("地铁", subBack.getName());
		assertEquals(20004, subBack.getId());

		TradeTarget target = new TradeTarget();
		// The ampersand checks that the name survives escaping on export and parsing back.
		target.setName("红宝石 & 咖啡");
		target.setLat(31.25);
		target.setLng(121.5);
		target.setUploaded(false);
		target.save();
		TradeTarget found = TradeTarget.findById(target.getId());
		assertEquals(31.25, found.getLat(), 0);
		StringBuffer targets = new StringBuffer();
		assertEquals(1, TradeTarget.exportXml(targets, true));
		TradeTarget targetBack = TradeTarget.fromXml(parse(targets, "g"), false);
		assertEquals("红宝石 & 咖啡", targetBack.getName());
		assertEquals(121.5, targetBack.getLng(), 0);
	}

	@Test
	public void subTypeWithoutItsMainTypeExportsAnEmptyParent() {
		OutgoSubType subType = new OutgoSubType();
		subType.setName("地铁");
		StringBuffer buf = new StringBuffer();
		subType.appendXml(buf);
		// With no parent set, the parent is exported as an empty aa element rather than being left
		// out.
		assertTrue(buf.toString().contains("<aa></aa>"));
	}

	@Test
	public void noStatisticsIsNoHistory() {
		AppContext.getInstance().getDatabase().execSQL("delete from TBL_USESTATISTIC");
		assertFalse(UseStatistics.hasSevenDaysHistory());
	}

	@Test
	public void dailySchedulesOverTheAutumnClockChangeGiveOneRowADay() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// In this zone the range below includes the day the clocks go back, which is 25 hours
		// long.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			Calendar day = new GregorianCalendar(2024, Calendar.OCTOBER, 26);
			long start = day.getTimeInMillis() / 1000;
			day.add(Calendar.DAY_OF_MONTH, 2);
			// s holds the name, and ai and aj hold the start and end in seconds, two days apart,
			// so three days are expected.
			StringBuffer xml = new StringBuffer("<x><s>房租</s><ai>" + start + "</ai><aj>" + day.getTimeInMillis() / 1000 + "</aj></x>");
			ScheduleOutgo.fromXml(parse(xml, "x")).save();
			// Three rows with three distinct ymd values show that the daily step neither repeats
			// nor skips a day across the longer day.
			assertEquals(3, queryLong("select count(*) from TBL_OUTGOINFO"));
			assertEquals(3, queryLong("select count(distinct ymd) from TBL_OUTGOINFO"));
			ReminderParser.fromXml(parse(xml, "x")).save();
			assertEquals(3, queryLong("select count(*) from TBL_INCOMEINFO"));
			assertEquals(3, queryLong("select count(distinct ymd) from TBL_INCOMEINFO"));
		} finally {
			// The default zone is process-wide, so it is put back even when an assert fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void moneyIsStoredInCentsWithOneScale() {
		assertEquals(1234, DataUtil.toLongMoney(12.34));
		assertEquals(-5, DataUtil.toLongMoney(-0.05));
		assertEquals("12.34", DataUtil.format(DataUtil.toDouble(1234), 2));
		assertEquals("0.05", DataUtil.formatMoney(5));
		// 123456780 cents format as 1234567.80, with no grouping separators.
		assertEquals("1234567.80", DataUtil.formatMoney(123456780));
	}

	@Test
	public void sharesThatDoNotAddUpToTheMoneyAreNotSaved() {
		Outgo outgo = new Outgo();
		outgo.setMoney(1000);
		for (int member = 1; member <= 2; member++) {
			ReminderItem share = new ReminderItem(outgo);
			share.setKey(member);
			share.setValue(400);
			outgo.getMembers().add(share);
		}
		// The shares add up to 800 against 1000, so nothing is stored.
		outgo.save();
		assertEquals(0, queryLong("select count(*) from TBL_OUTGOINFO"));
		outgo.getMembers().get(1).setValue(600);
		// With 400 plus 600 the shares match the money and the row is saved.
		outgo.save();
		assertEquals(1, queryLong("select count(*) from TBL_OUTGOINFO"));
	}

	@Test
	public void deleteOfASyncedOutgoIsQueuedForUploadButALocalOneIsRemoved() {
		Outgo synced = new Outgo();
		synced.setMoney(100);
		synced.setUuid("outgo-2");
		synced.setSynced(true);
		synced.save();
		Outgo local = new Outgo();
		local.setMoney(200);
		local.save();
		// The synced outgo stays as a row flagged isdelete with updatestatus 0, while the
		// local-only one is removed, so one row is left.
		synced.delete();
		local.delete();
		assertEquals(1, queryLong("select count(*) from TBL_OUTGOINFO"));
		assertEquals(0, queryLong("select updatestatus from TBL_OUTGOINFO where isdelete = 1 and uuid = 'outgo-2'"));
	}

	@Test
	public void nameIsTakenOnlyByAnotherEnabledRow() {
		OutgoMainType food = OutgoMainType.findById(1);
		OutgoMainType other = new OutgoMainType();
		assertTrue(other.isNameTaken(food.getName()));
		assertFalse(food.isNameTaken(food.getName()));
		// With false passed, the type is disabled and not removed: the row stays with enable = 0,
		// and its name no longer counts as taken.
		food.delete(false);
		assertFalse(other.isNameTaken(food.getName()));
		assertEquals(0, queryLong("select updatestatus from TBL_OUTGOMAINTYPEINFO where id = 1 and enable = 0"));
	}
}

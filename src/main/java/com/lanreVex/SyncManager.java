/*
 * Builds a sync as a queue of network tasks on a TaskManager. createSyncTask first runs uploadAll,
 * which queues base-data, optional sync-time and news, travel-plan and per-month uploads. It then
 * queues a download and a TradeSyncTask for each month from two months back to one month ahead,
 * and ends with a travel-plan sync. A request is usually followed directly by the parser or
 * UuidUpdateTask that handles its reply.
 */
package com.lanreVex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.task.NewsParseTask;
import com.lanrovan.task.PreferParseTask;
import com.lanrovan.task.TaskManager;
import com.lanrovan.task.TradeSyncTask;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.UuidListParser;
import com.lanrovan.task.UuidUpdateTask;
import com.lanrovan.task.XmlCommands;
import com.lanrovan.task.XmlDataParser;
import com.lanrovan.task.XmlResponseTask;
import com.lanrovan.util.CalendarDate;

public final class SyncManager
{
	// 已有uuid的交易对象标记为需要更新
	static void markTradeTargetsForUpdate()
	{
		// Rows whose uuid is NULL or empty keep their status; every other trade target is set to
		// updatestatus 1.
		AppContext.getDatabaseHelper().getDatabase().execSQL("UPDATE TBL_TRADETARGET SET updatestatus = 1 where uuid IS NOT NULL AND uuid <> ''");
	}
	
	public static void createSyncTask(TaskManager tm)
	{
		// 先上传基表的数据
		uploadAll(tm, true);
		// 然后更新流水数据
		CalendarDate date = new CalendarDate(System.currentTimeMillis());
		// The end month is one after the current month, and three previousMonth calls from there
		// give a start two months before the current one.
		date.nextMonth();
		int m_nYearE = date.year;
		int m_nMonthE = date.month;
		
		date.previousMonth();
		date.previousMonth();
		date.previousMonth();
		int m_nYearS = date.year;
		int m_nMonthS = date.month;
		Log.i("createSynTask", "m_nYearS:" + m_nYearS 
				+ ", m_nMonthS:" + m_nMonthS 
				+ ", m_nYearE:" + m_nYearE 
				+ ", m_nMonthE:" + m_nMonthE);

		int nIndex;
		// Inclusive count of months from start to end. For example, current month 2 of year Y
		// gives start 12 of Y-1 and end 3 of Y, so 1*12 + 3 - 12 + 1 = 4.
		int nMonth = ( m_nYearE - m_nYearS ) * 12 + m_nMonthE - m_nMonthS + 1;

		long year = m_nYearS;
		long month = m_nMonthS;

		for(nIndex = 0; nIndex < nMonth; nIndex++) {

			if ( tm != null ) {
				// download data from server
				UploadTask download = new UploadTask();
				download.setBody(XmlCommands.buildMonthDataRequest( year, month));

				String pattern = MyApp.appContext.getResources().getText(R.string.txtDownloadStringFormat).toString();

				download.setTag(String.format(pattern, year, month));
				
				tm.addTask(download);
				
				// 添加同步信息任务
				TradeSyncTask syncTask = new TradeSyncTask();
				syncTask.setYear(year);
				syncTask.setMonth(month);
				tm.addTask(syncTask);
			}

			month ++;

			// Months run from 1 to 12; after 12 the loop wraps to month 1 of the next year.
			if ( month > 12 ) {
				month = 1;
				year++;
			}

		}
		// 把旅行计划列表发到服务器上
		tm.addTask(new TravelPlansSourceSyncTask());
	}
	
	/**
	 * Queues one month's upload, first requesting uuids for any of its records that still lack
	 * one. Nothing is queued for a null manager or for a month with no work.
	 */
	private static void uploadMonth(TaskManager tmgr, long year, long month)
	{
		if (tmgr != null)
		{
			// Dates are yyyymmdd numbers, so month 3 of year Y spans Y*10000+300 up to but not
			// including Y*10000+399, which covers every day of the month.
			long startDate = year * 10000 + month * 100;
			long endDate = startDate + 99;

			Cursor c = null;
			UuidUpdateTask uuidTask = null;
			int count = 0;

			StringBuffer sb = new StringBuffer(256);
			// Unions the month's uuid-less rows from five tables, each tagged with its table name.
			// Outgo and income rows are skipped when paybackid or their schedule id is nonzero,
			// transfers need type 0, and budgets match on stymd.
			sb.append(String.format("select '%s' as tableName, id from TBL_OUTGOINFO where ( uuid IS NULL OR uuid = '' ) " +
					"AND paybackid = 0 " +
					"AND ymd >= %d AND ymd < %d AND scheduleoutgoid = 0 ",
					"TBL_OUTGOINFO", startDate, endDate));

			sb.append(String.format(" UNION ALL select '%s' as tableName, id from TBL_INCOMEINFO where ( uuid IS NULL OR uuid = '' ) " +
					"AND paybackid = 0 " +
					"AND ymd >= %d AND ymd < %d AND scheduleincomeid = 0 ",
					"TBL_INCOMEINFO", startDate, endDate));

			sb.append(String.format(" UNION ALL select '%s' as tableName, id from TBL_TRANSFERINFO where ( uuid IS NULL OR uuid = '' ) AND type = 0 AND ymd >= %d AND ymd < %d ",
					"TBL_TRANSFERINFO", startDate, endDate));

			sb.append(String.format(" UNION ALL select '%s' as tableName, id from TBL_MYNOTE where ( uuid IS NULL OR uuid = '' ) AND  ymd >= %d AND ymd < %d ",
					"TBL_MYNOTE", startDate, endDate));
			
			sb.append(String.format(" UNION ALL select '%s' as tableName, id from TBL_BUDGET where ( uuid IS NULL OR uuid = '' ) AND  stymd >= %d AND stymd < %d ",
					"TBL_BUDGET", startDate, endDate));

			SQLiteDatabase db = AppContext.getDatabaseHelper().getDatabase();
			try {
				c = db.rawQuery( sb.toString() , null);
				if ( c != null && c.moveToFirst() )
				{
					uuidTask = new UuidUpdateTask();
					count = c.getCount();
					do {
						String table = c.getString(c.getColumnIndex("tableName"));
						long id = c.getLong(c.getColumnIndex("id"));
						uuidTask.addUpdateTarget(table, String.valueOf(id));
					} while (c.moveToNext());
				}
			}
			finally
			{
				if ( c != null ) c.close();
			}

			String pattern = MyApp.appContext.getResources().getText(R.string.txtUploadStringFormat).toString();
			String tag = String.format(pattern, year, month);
			StringBuffer filter = new StringBuffer();
			// Rows needing uuids queue a count request, the uuid list parser and the update task
			// ahead of the upload. With no such rows, the month is dropped unless
			// appendMonthCommand returns a positive value.
			if (uuidTask != null && count > 0)
			{
				UploadTask countTask = new UploadTask();
				countTask.setBody(XmlCommands.buildCountRequest(count));
				countTask.setTag(tag);
				tmgr.addTask(countTask);
				// 此处需要解释服务器返回的uuid列表
				tmgr.addTask(new UuidListParser());
				// uuid更新任务
				tmgr.addTask(uuidTask);
			}
			else if ( XmlCommands.appendMonthCommand(year, month, filter) <= 0 ) return;

			// This is reached only when uuid work was queued or appendMonthCommand reported data
			// for the month.
			UploadTask uploadTask = new UploadTask();
			uploadTask.setTag(tag);
			uploadTask.setConnectTimeout(year);
			uploadTask.setReadTimeout(month);
			uploadTask.setGuard(new ReportTextTask());
			tmgr.addTask(uploadTask);
			XmlResponseTask syncTask = new TradeSyncTask();
			// The upload is followed by a TradeSyncTask that completes through a MonthDataTask for
			// the same year and month.
			syncTask.setCompletionHandler(new MonthDataTask(year, month));
			tmgr.addTask(syncTask);
		}
	}
	
	/**
	 * Queues every upload stage in a fixed order, with transfer adding the sync-time and news
	 * requests. tmgr must be non-null from the multi-phone request onward.
	 */
	public static void uploadAll(TaskManager tmgr, boolean transfer)
	{
		// 先同步基础数据
		uploadBaseData(tmgr, true);
		uploadBaseData(tmgr, false);
		if (transfer)
		{
			// Both requests are sent with notifications off, and the sync-time reply parser stores
			// its result through SaveLastModifyListener.
			if (tmgr != null)
			{
				UploadTask prefer = new UploadTask();
				prefer.setBody(XmlCommands.buildSyncTimeRequest());
				prefer.setNotifyEnabled(false);
				tmgr.addTask(prefer);
				PreferParseTask preferParser = new PreferParseTask();
				preferParser.setNotifyEnabled(false);
				preferParser.setCompletionHandler(new SaveLastModifyListener());
				tmgr.addTask(preferParser);
			}
			if (tmgr != null)
			{
				UploadTask news = new UploadTask();
				news.setBody(XmlCommands.buildNewsTypeRequest());
				news.setNotifyEnabled(false);
				tmgr.addTask(news);
				XmlDataParser newsParser = new NewsParseTask();
				newsParser.setNotifyEnabled(false);
				tmgr.addTask(newsParser);
			}
		}
		UploadTask countTask = new UploadTask();
		countTask.setBody( XmlCommands.buildMultiPhonePrefer(1L));
		tmgr.addTask(countTask);
		
		Cursor c = null;
		boolean isList = false;
		SQLiteDatabase db;

		db = AppContext.getDatabaseHelper().getDatabase();

		try {
			// Plans with updatestatus 0 and no uuid get uuids first: a count request, the uuid
			// list parser, then the update task.
			c = db.rawQuery( "select id from TBL_TRAVELPLANS where updatestatus = 0 and (uuid is null or uuid == '')", null );
			if ( c != null && c.moveToFirst() )
			{
				UuidUpdateTask uuidTask = new UuidUpdateTask();
				do {
					uuidTask.addUpdateTarget("TBL_TRAVELPLANS", String.valueOf(c.getLong(c.getColumnIndex("id"))));
				} while (c.moveToNext());
				// 添加一个uuid任务
				countTask = new UploadTask();
				countTask.setBody(XmlCommands.buildCountRequest(c.getCount()));
				tmgr.addTask(countTask);
				// 解释返回的uuid列表
				tmgr.addTask(new UuidListParser());
				// uuid更新任务
				tmgr.addTask(uuidTask);
				// isList forces the plan upload below even if appendTravelCommand reports nothing.
				isList = true;
				
			}
		}
		finally
		{
			if ( c != null ) c.close();
		}
		
		StringBuffer filter = new StringBuffer();
		// Plans are uploaded when uuids were requested or when appendTravelCommand finds entries to
		// send.
		if ( isList || XmlCommands.appendTravelCommand(filter) > 0 )
		{
			UploadTask upload = new UploadTask();
			// The upload's guard is a BufferedOutputTask wrapping this same upload, and its
			// TradeSyncTask finishes with TravelPlansUpdateStatusFinishListener.
			upload.setGuard(new BufferedOutputTask(upload));
			tmgr.addTask(upload);
			XmlResponseTask syncTask = new TradeSyncTask();
			syncTask.setCompletionHandler(new TravelPlansUpdateStatusFinishListener());
			tmgr.addTask(syncTask);
		}
		
		db = AppContext.getDatabaseHelper().getDatabase();
		try {
			// Lists each month that holds unsynced records: ymd / 100 drops the day and group by
			// leaves one row per month, with budgets counted by stymd.
			c = db.rawQuery( "select ymd / 100 as _ymd from (" +
				"select ymd from TBL_OUTGOINFO where updatestatus = 0 AND scheduleoutgoid = 0 AND paybackid = 0" +
				" UNION ALL select ymd from TBL_INCOMEINFO where updatestatus = 0 AND scheduleincomeid = 0 AND paybackid = 0" +
				" UNION ALL select ymd from TBL_TRANSFERINFO where updatestatus = 0 AND type = 0"+
				" UNION ALL select ymd from TBL_MYNOTE where updatestatus = 0" +
				" UNION ALL select stymd from TBL_BUDGET where updatestatus = 0"+
			" ) group by _ymd", null );

			if ( c != null && c.moveToFirst() )
			{
				do {
					long synTime = c.getLong( c.getColumnIndexOrThrow("_ymd") );
					// For example, _ymd Y*100+7 splits into year Y and month 7, which uploadMonth
					// turns back into a date range.
					long year = synTime / 100;
					long month = synTime % 100;
					
					uploadMonth(tmgr, year, month);
				} while(c.moveToNext());
			}
		}
		finally
		{
			if ( c != null ) c.close();
		}
	}
	
	/**
	 * Static state shared across calls: uploadBaseData zeroes unsyncedTargetCount before its
	 * finish pass, and clearPending resets all three fields.
	 */
	static int unsyncedTargetCount = 0;
	static String[] pendingNames = null;
	static long[] pendingIds = null;

	static void clearPending()
	{
		unsyncedTargetCount = 0;
		pendingNames = null;
		pendingIds = null;
	}
	
	/**
	 * Queues the trade-target upload only when appendTradeTargetCommand returns a positive value,
	 * and sends filter's text as the body.
	 */
	private static void uploadBaseData(TaskManager tmgr, boolean finish)
	{
		if (tmgr != null)
		{
			StringBuffer filter = new StringBuffer();
			// Nothing is queued unless appendTradeTargetCommand returns a positive value.
			if ( XmlCommands.appendTradeTargetCommand(filter, finish) > 0 )
			{
				StringBuilder body = new StringBuilder(filter.toString());
				UploadTask task = new UploadTask();
				task.setBody(body.toString());
				task.setTag(MyApp.appContext.getResources().getText(R.string.txtUploadingBaseData).toString());
				tmgr.addTask(task);

				PreferParseTask parseBase = new PreferParseTask();
				parseBase.setDeepParse(finish);
				tmgr.addTask(parseBase);
				
				// The finish=false pass ends here, with ClearPendingListener as the parser's
				// completion handler.
				if ( ! finish )
				{
					parseBase.setCompletionHandler(new ClearPendingListener());
					return;
				}

				if (tmgr == null) return;
				
				// The finish=true pass zeroes the count and adds five guarded tasks: an upload,
				// the uuid list parser, the uuid update, a submit upload, and a parser completed
				// by TradeTargetStatusUpdater.
				unsyncedTargetCount = 0;

				UploadTask baseUpload = new UploadTask();
				baseUpload.setTag(MyApp.appContext.getResources().getText(R.string.txtUploadingBaseData).toString());
				tmgr.addTask(baseUpload);
				baseUpload.setGuard(new UnsyncedCountTask());

				UuidListParser uuidParser = new UuidListParser();
				tmgr.addTask(uuidParser);
				uuidParser.setGuard(new NoPendingDataCheckTask());

				UuidUpdateTask uuidTask = new UuidUpdateTask();
				tmgr.addTask(uuidTask);
				uuidTask.setGuard(new UnsyncedTradeTargetTask());

				UploadTask submit = new UploadTask();
				submit.setGuard(new PendingDataUploadTask());
				tmgr.addTask(submit);

				PreferParseTask submitParser = new PreferParseTask();
				submitParser.setGuard(new NoPendingDataTask());
				submitParser.setCompletionHandler(new TradeTargetStatusUpdater());
				tmgr.addTask(submitParser);
			}
		}
	}
}

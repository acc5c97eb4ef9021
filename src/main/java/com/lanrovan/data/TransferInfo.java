/*
 * Models a transfer between two accounts and keeps it in TBL_TRANSFERINFO, storing amounts as
 * longs and the date in seconds together with a derived ymd key. Plain transfers (type 0) sync as
 * XML: writeUnsyncedXml exports one month of them, fromXml and setField read them back, and save()
 * or delete() store them. Rows with a non-zero type and an owner id are managed by
 * saveLoanTransfer and deleteByOwner, keyed by that pair, and are left out of the export.
 */
package com.lanrovan.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.UserSession;
import com.lanrovan.util.CalendarDate;

import java.util.Date;

import org.w3c.dom.Element;

public final class TransferInfo extends BaseEntity {

	private long 		transferOutMoney = 0;// 转出账户的金额
	private long 		transferInMoney = 0;// 转入账户的金额
	/**
	 * Seconds since the epoch; save() multiplies by 1000 to derive the ymd key.
	 */
	private long 		date;// 转账时间
	private boolean 		isDeleted = false;// 是否被删除
	private long 		transferOutAccountId = 0;// 转出的账户
	private long 		transferInAccountId = 0;// 转入的账户
	private String 		comment = "";// 备注

	public TransferInfo() {
		this(true);
	}
	
	/**
	 * true gives the defaults for a new entry (the first account on both sides, the current time);
	 * false, used by fromXml, sets both accounts to 1 and leaves date at 0 until the ap tag is
	 * read.
	 */
	private TransferInfo(boolean initWithDefaultValue) {
		super("TBL_TRANSFERINFO");
		
		if (initWithDefaultValue) {
			this.transferOutAccountId = AccountInfo.queryFirstAccountId(false);
			this.transferInAccountId = AccountInfo.queryFirstAccountId(false);
			// Milliseconds are divided by 1000 so the field holds seconds.
			this.date = new Date().getTime() / 1000;
		}
		else {
			this.transferOutAccountId = 1;
			this.transferInAccountId = 1;
		}
	}
	
	/**
	 * 将本地已修改，但是还未同步到远端服务器的转账数据写入指定的缓冲区
	 * @param year 年份
	 * @param month 月份
	 * @param buffer 用于读取结果的缓冲区
	 * @return 返回写入缓冲区的未同步的转账数据条目数，没有数据时返回0
	 */
	public static int writeUnsyncedXml(long year, long month, StringBuffer buffer) {
		// Selects transfers with a non-empty uuid, a ymd inside the requested month, type 0 and
		// updatestatus 0; year*10000 + month*100 is the lower bound and the same value plus 99 is
		// the exclusive upper bound.
		final String sql = "select TBL_TRANSFERINFO.id as id"
			+ ", TBL_TRANSFERINFO.uuid as uuid"
			+ ", TBL_TRANSFERINFO.transferoutmoney as transferoutmoney"
			+ ", TBL_TRANSFERINFO.transferinmoney as transferinmoney"
			+ ", TBL_TRANSFERINFO.date as date"
			+ ", TBL_TRANSFERINFO.transferoutaccountid as transferoutaccountid"
			+ ", TBL_TRANSFERINFO.transferinaccountid as transferinaccountid"
			+ ", TBL_TRANSFERINFO.comment as comment"
			+ ", TBL_TRANSFERINFO.isdelete as isdelete"
			+ " from TBL_TRANSFERINFO"
			+ " where TBL_TRANSFERINFO.uuid IS NOT NULL"
			+ " AND TBL_TRANSFERINFO.uuid <> '' AND "
			+ "TBL_TRANSFERINFO.ymd >= " +
			(10000*year + 100*month) + " AND "
			+ "TBL_TRANSFERINFO.ymd < "
			+ (10000*year + 100*month + 99) 
			+ " AND TBL_TRANSFERINFO.type = 0"
			+ " AND TBL_TRANSFERINFO.updatestatus = 0 ";

		SQLiteDatabase db = AppContext.getInstance().getDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, null);

			// An empty result returns 0 without looking up the month version.
			if (cur == null) {
				return 0;
			}
			else if (!cur.moveToFirst()) {
				return 0;
			}
			
			final int count = cur.getCount();
			long version = 0;
			
			// The month version is read once, and the same value goes into every <ar> element.
			if (count > 0) {
				// 只要有一条有更新的数据，首先取出月版本号
				version = UserSession.getMonthVersion(year, month, false);
			}
			
			// Iterates by count, calling moveToNext at the end of each pass, and relies on the
			// moveToFirst above.
			for (int i = 0; i < count; ++i) {
				buffer.append("<q>");
				buffer.append("<r>");
				
				int fieldIndex = cur.getColumnIndexOrThrow("uuid");
				String uuid = cur.getString(fieldIndex);
				buffer.append(uuid);
				
				buffer.append("</r>");
				buffer.append("<as>");
				
				fieldIndex = cur.getColumnIndexOrThrow("transferoutaccountid");
				// Account ids are replaced by the account's uuid, so each row costs two extra
				// queries.
				long accountId = cur.getInt(fieldIndex);
				uuid = DataUtil.queryField("TBL_ACCOUNTINFO",
						"uuid", accountId);
				buffer.append(uuid);
				
				buffer.append("</as>");
				buffer.append("<aw>");
				
				fieldIndex = cur.getColumnIndexOrThrow("transferinaccountid");
				accountId = cur.getInt(fieldIndex);
				uuid = DataUtil
				.queryField("TBL_ACCOUNTINFO",
						"uuid", accountId);
				buffer.append(uuid);
				
				buffer.append("</aw>");
				buffer.append("<ax>");
				
				fieldIndex = cur.getColumnIndexOrThrow("transferoutmoney");
				long money = cur.getLong(fieldIndex);
				buffer.append(DataUtil.format(DataUtil.toDouble(money), 2));
				
				buffer.append("</ax>");
				buffer.append("<ay>");
				
				fieldIndex = cur.getColumnIndexOrThrow("transferinmoney");
				money = cur.getLong(fieldIndex);
				buffer.append(DataUtil.format(DataUtil.toDouble(money), 2));
				
				buffer.append("</ay>");
				buffer.append("<ap>");
				
				fieldIndex = cur.getColumnIndexOrThrow("date");
				long date = cur.getLong(fieldIndex);
				buffer.append(date);
				
				buffer.append("</ap>");
				buffer.append("<aq>");
				
				fieldIndex = cur.getColumnIndexOrThrow("comment");
				String comment = cur.getString(fieldIndex);
				// The comment is the only free text in the element, so it is escaped for XML.
				buffer.append(escapeXml(comment));
				
				buffer.append("</aq>");
				buffer.append("<al>");
				
				fieldIndex = cur.getColumnIndexOrThrow("isdelete");
				int isdelete = cur.getInt(fieldIndex);
				buffer.append(isdelete);
				
				buffer.append("</al>");
				
				buffer.append("<ar>");
				buffer.append(version);
				buffer.append("</ar>");
				
				buffer.append("</q>");
				cur.moveToNext();
			}
			
			return count;
		}
		finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	public static TransferInfo fromXml(Element itemNode) {
		if (itemNode == null) {
			return null;
		}

		// Built with the XML defaults, so a missing as or aw tag leaves account 1.
		TransferInfo transfer = new TransferInfo(false);
		return (TransferInfo)BaseEntity.parseXml(itemNode, transfer, false);
	}

	@Override
	protected final void setField(String fieldName, String fieldValue) {
		if (fieldName == null || fieldValue == null) {
			return;
		}
		
		if (fieldName.equalsIgnoreCase("r")) {
			setUuid(fieldValue);
		} else if (fieldName.equalsIgnoreCase("ax")) {
			this.transferOutMoney = DataUtil.toLongMoney(Double
					.parseDouble(fieldValue));
		} else if (fieldName.equalsIgnoreCase("ay")) {
			this.transferInMoney = DataUtil.toLongMoney(Double
					.parseDouble(fieldValue));
		} else if (fieldName.equalsIgnoreCase("as")) {
			this.transferOutAccountId = DataUtil.lookupId(
					"TBL_ACCOUNTINFO", "id",
					fieldValue, 1);
		} else if (fieldName.equalsIgnoreCase("aw")) {
			this.transferInAccountId = DataUtil
					.lookupId("TBL_ACCOUNTINFO",
							"id", fieldValue, 1);
		} else if (fieldName.equalsIgnoreCase("ap")) {
			this.date = Long.parseLong(fieldValue);
		} else if (fieldName.equalsIgnoreCase("aq")) {
			this.comment = fieldValue;
		} else if (fieldName.equalsIgnoreCase("al")) {
			// Any positive value means deleted.
			this.isDeleted = (Long.parseLong(fieldValue) > 0);
		}
	}

	@Override
	public final void save() {
		String sql;
		boolean exists = existsInDb();
		
		if (exists) {
			// ymd is recomputed from date on every save, which keeps the month filter of
			// writeUnsyncedXml consistent; comment is escaped because it is formatted into the
			// statement.
			sql = String.format("UPDATE %s SET transferoutmoney = %d, transferinmoney = %d, date = %d" + 
					", transferoutaccountid = %d, transferinaccountid = %d, comment = '%s'" + 
					", updatestatus = %d, ymd = %d, isdelete = %d WHERE id = %d", 
					getTableName(), transferOutMoney, transferInMoney, date, transferOutAccountId, transferInAccountId, 
					escapeSql(comment), isModified() ? 1 : 0, CalendarDate.toDateKey(date * 1000L), 
					isDeleted ? 1 : 0, getId());
			AppContext.getInstance().getDatabase().execSQL(sql);
		}
		else {
			sql = String.format("INSERT INTO %s (transferoutmoney, transferinmoney, date, transferoutaccountid, transferinaccountid" +
					", comment, isdelete, updatestatus, ymd, uuid) VALUES (%d, %d, %d, %d, %d, '%s', %d, %d, %d, ?)", 
					getTableName(), transferOutMoney, transferInMoney, date, transferOutAccountId, transferInAccountId, 
					escapeSql(comment), isDeleted ? 1 : 0, isModified() ? 1 : 0, CalendarDate.toDateKey(date *
					1000L));
			AppContext.getInstance().getDatabase().execSQL(sql, new Object[] { getUuid() });
			// The new row's id is read back by its uuid.
			setId(queryIdByUuid(getTableName()));
		}
	}
	
	@Override
	public final void delete() {
		if (getId() > 0) {
			// Rows that never got a uuid are removed; rows with a uuid are kept, marked deleted
			// and saved with updatestatus 0, so the next export carries them.
			if (getUuid() == null || getUuid().length() <= 0) {
				deleteById("TBL_TRANSFERINFO", getId());
			}
			else {
				// 已有uuid的记录仅标记为删除
				isDeleted = true;
				setModified(false);
				save();
			}
		}
	}
	
	/**
	 * Removes every transfer tied to the owner; type 0 or an owner id that is not positive is
	 * ignored, so plain transfers are never touched.
	 */
	static void deleteByOwner(int type, long ownerId) {
		if (type != 0 && ownerId > 0) {
			final String sql = "DELETE FROM TBL_TRANSFERINFO" + 
				" WHERE type = " + type + " AND ownerid = " + ownerId;
			AppContext.getInstance().getDatabase().execSQL(sql);
		}
	}
	
	static boolean saveLoanTransfer(long money, long datetime, long transferOutAccountId, long transferInAccountId, int type, long ownerId) {
		boolean saved = false;
		// The amount and both account ids must be positive, type non-zero and ownerId positive;
		// otherwise nothing is written, an error is logged and false is returned.
		if (money > 0 && transferOutAccountId > 0 && transferInAccountId > 0 && type != 0 && ownerId > 0) {
			String sql;
			
			// Keeps one row per type and owner: an existing row is overwritten, otherwise a new
			// one is inserted.
			if (existsForOwner(type, ownerId)) {
				// Both sides get the same amount, the comment is cleared and updatestatus is 1,
				// which, like the non-zero type, keeps the row out of writeUnsyncedXml.
				sql = String.format("UPDATE %s SET transferoutmoney = %d" + 
						", transferinmoney = %d" + 
						", date = %d" + 
						", transferoutaccountid = %d" + 
						", transferinaccountid = %d" + 
						", comment = ''" + 
						", updatestatus = 1" + 
						", ymd = %d" + 
						" WHERE type = %d AND " 
						+ "ownerid = %d", 
						"TBL_TRANSFERINFO", money, money, datetime, 
						transferOutAccountId, transferInAccountId, 
						CalendarDate.toDateKey(datetime * 1000L),
						type, ownerId);
				AppContext.getInstance().getDatabase().execSQL(sql);
			}
			else {
				sql = String.format("INSERT INTO %s (transferoutmoney" + 
						", transferinmoney" + 
						", date" +  
						", transferoutaccountid" + 
						", transferinaccountid" + 
						", updatestatus" + 
						", ymd" + 
						", type" + 
						", ownerid) VALUES (" + 
						"%d, %d, %d, %d, %d, 1, %d, %d, %d)", 
						"TBL_TRANSFERINFO", money, money, datetime, 
						transferOutAccountId, transferInAccountId, 
						CalendarDate.toDateKey(datetime * 1000L),
						type, ownerId);
			}
			AppContext.getInstance().getDatabase().execSQL(sql);
			
			saved = true;
		}
		else {
			Log.e("TransferItem", "Save Loan related tranfer illegal!");
		}
		return saved;
	}
	
	/**
	 * True when at least one row has this type and owner; invalid keys return false without
	 * running a query.
	 */
	private static boolean existsForOwner(int type, long ownerId) {
		boolean found = false;
		
		if (ownerId > 0 && type != 0) {
			final String sql = String.format("SELECT id from TBL_TRANSFERINFO WHERE type = %d AND ownerid = %d", 
					type, ownerId);
			Cursor cur = null;
			try {
				cur = AppContext.getInstance().getDatabase().rawQuery(sql, null);
				if (cur != null && cur.moveToFirst()) found = true;
			}
			finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return found;
	}
}

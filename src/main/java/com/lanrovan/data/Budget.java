/*
 * Maps budgets in TBL_BUDGET to and from the compact XML used for syncing, and stores each budget
 * together with its subject links. writeBudgetsXml reads one month of rows straight from the
 * database and writes one <bp> element per row, using the same short tags that setField reads back
 * when fromXml parses an incoming element. save() runs in one transaction: it decides whether the
 * row exists, rewrites the budget row, then deletes the budget's subject rows and saves every
 * BudgetSubject again under the budget id. delete() does not remove the row; it marks the budget
 * deleted and saves it.
 */
package com.lanrovan.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrovan.AppContext;
import com.lanrovan.UserSession;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * tbl_Budget: 预算
 */
public final class Budget extends BaseEntity {

	/**
	 * Every assignment in this class goes through setMoney, which also recomputes warnThreshold
	 * from it.
	 */
	private long 		money;// 预算金额
	private long 		moneyTypeId = 1;// 货币类型
	private long 		startYmd;// 预算的开始日期
	private long 		endYmd;// 预算的结束日期
	/**
	 * Written to the warnbl column; it is only ever set by setMoney, as a tenth of money, because
	 * the incoming x tag is ignored.
	 */
	private long 		warnThreshold; // 预警阈值
	private long 		tag = 1;// 预算界面切换标识
	/**
	 * Written to genflag; save() forces it to 1 for a budget without a server id, and a value of 1
	 * makes save() clear genflag on other cycling budgets.
	 */
	private long 		genFlag;// 生成标志
	/**
	 * Recomputed by save() from money, where zero means deleted, so a value read from the al tag
	 * is overridden on save.
	 */
	private boolean 		isDeleted;// 是否被删除
	/**
	 * Stored as 1 or 0 in the cycle column and used together with the dates to match an existing
	 * row in existsInDb.
	 */
	private boolean 		cycleEnabled = true;// 是否循环预算
	/**
	 * Filled from bs elements by fromXml; save() deletes every subject row of this budget and then
	 * saves each entry again with the current id.
	 */
	private ArrayList<BudgetSubject> 		subjects = new ArrayList<>(); // 主体科目关联数组
	
	/**
	 * Private, so instances come only from fromXml, always with the table name TBL_BUDGET.
	 */
	private Budget(String tableName) {
		super(tableName);
	}
	
	/**
	 * 将指定年份月份的预算信息编码为Xml写入缓冲区
	 * @param year 年份
	 * @param month 月份
	 * @param buffer 写入缓冲区
	 * @return 返回写入缓冲区的条目数
	 */
	public static int writeBudgetsXml(long year, long month, StringBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("the buffer can not be null!");
		}

		int count = 0;

		// Only rows with a non-empty uuid and updatestatus 0 are exported; save() writes
		// updatestatus 0 whenever isModified() is false. The left join keeps budgets whose mtid
		// has no matching money-type row.
		final String sql = "select a.id as _id" + ", a.name"
				+ " as _name" + ", a.stymd as _stymd"
				+ ", a.enymd as _enymd" + ", a."
				+ "money as _money" + ", a.mtid"
				+ " as _mtid" 
				+ ", a."
				+ "genflag"
				+ " as _genflag"
				+ ", a."
				+ "cycle"
				+ " as _cycle"
				+ ", a."
				+ "isdelete"
				+ " as _isdelete"
				+ ", a."
				+ "tag"
				+ " as _tag"
				+ ", a."
				+ "warnbl"
				+ " as _warnbl"
				+ ", a."
				+ "uuid"
				+ " as _auuid"
				+ ", b.uuid"
				+ " as _buuid"
				+ " from TBL_BUDGET"
				+ " a left join TBL_MONEYTYPE b on a.mtid"
				+ " = b.id where a.uuid is not null"
				+ " and a.uuid <> '' and a."
				+ "updatestatus = 0 ";

		// Packs year and month as year*10000 + month*100: year 12, month 5 gives 120500, so the
		// filters below keep rows with stymd >= 120500 and enymd < 120599.
		final long yearMonth = 10000 * year + 100 * month;
		String query = sql + " and a."
				+ "stymd >= " + yearMonth;
		
		query += " and a.enymd"
				+ " < " + (yearMonth + 99);
		
		SQLiteDatabase db = AppContext.getInstance().getDatabase();
		Cursor cur = null;
		try {
			cur = db.rawQuery(query, null);

			// An empty result returns 0 and leaves the buffer untouched.
			if (cur == null) {
				return count;
			}
			else if (!cur.moveToFirst()) {
				return count;
			}

			// Read before the loop, so the return value equals the number of <bp> elements
			// appended.
			count = cur.getCount();

			int fieldIndex;
			do {
				// Tags match the ones setField accepts: r uuid, ai start, aj end, ab money, z
				// money-type uuid, x warning value, aq empty, bq tag, ad cycle, ba genflag, al
				// deleted.
				buffer.append("<bp>");
				buffer.append("<r>");
				
				fieldIndex = cur.getColumnIndexOrThrow("_auuid");
				buffer.append(cur.getString(fieldIndex));
				
				buffer.append("</r>");
				buffer.append("<ai>");
				
				fieldIndex = cur.getColumnIndexOrThrow("_stymd");
				final long begin = cur.getLong(fieldIndex);
				buffer.append(begin);

				buffer.append("</ai>");
				buffer.append("<aj>");
				
				fieldIndex = cur.getColumnIndexOrThrow("_enymd");
				final long end = cur.getLong(fieldIndex);
				buffer.append(end);

				buffer.append("</aj>");
				buffer.append("<ab>");
				
				fieldIndex = cur.getColumnIndexOrThrow("_money");
				final long budgetMoney = cur.getLong(fieldIndex);
				buffer.append(DataUtil.format(DataUtil.toDouble(budgetMoney), 2));
				
				buffer.append("</ab>");
				buffer.append("<z>");
				
				fieldIndex = cur.getColumnIndexOrThrow("_buuid");
				buffer.append(cur.getString(fieldIndex));

				buffer.append("</z>");
				buffer.append("<x>");
				
				fieldIndex = cur.getColumnIndexOrThrow("_warnbl");
				final long budgetWarnbl = cur.getLong(fieldIndex);
				buffer.append(DataUtil.format(DataUtil.toDouble(budgetWarnbl), 2));
				
				buffer.append("</x>");
				buffer.append("<aq>");

				buffer.append("</aq>");
				buffer.append("<bq>");
				
				fieldIndex = cur.getColumnIndexOrThrow("_tag");
				final long tag = cur.getLong(fieldIndex);
				buffer.append(tag);

				buffer.append("</bq>");
				buffer.append("<ad>");
				
				fieldIndex = cur.getColumnIndexOrThrow("_cycle");
				final long cycle = cur.getLong(fieldIndex);
				buffer.append(cycle);

				buffer.append("</ad>");
				buffer.append("<ba>");
				
				fieldIndex = cur.getColumnIndexOrThrow("_genflag");
				final long genFlag = cur.getLong(fieldIndex);
				buffer.append(genFlag);

				buffer.append("</ba>");
				buffer.append("<al>");
				
				fieldIndex = cur.getColumnIndexOrThrow("_isdelete");
				final long isDelete = cur.getLong(fieldIndex);
				buffer.append(isDelete);

				buffer.append("</al>");

				// The subject links of this budget are nested inside <br>, written by
				// BudgetSubject from the row's local id.
				buffer.append("<br>");
				fieldIndex = cur.getColumnIndexOrThrow("_id");
				final long budgetId = cur.getLong(fieldIndex);
				
				BudgetSubject.appendXmlForBudget(budgetId, buffer);

				buffer.append("</br>");
				buffer.append("</bp>");
			} while (cur.moveToNext());

			return count;
		}
		finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	/**
	 * Returns null for a null element, for any exception while parsing, and when the element only
	 * carries a uuid rename; otherwise it returns a new, unsaved Budget with its subjects.
	 */
	public static Budget fromXml(Element itemNode) {
		if (itemNode == null) {
			return null;
		}
		
		try {
			// getElementsByTagName searches all descendants, so r elements nested inside subject
			// children are scanned as well.
			NodeList nodeList = itemNode.getElementsByTagName("r");
			
			int length = nodeList.getLength();
			boolean hasReplace = false;
			
			for (int i = 0; i < length; ++i) {
				Node node = nodeList.item(i);
				Element uuidElement = (Element)node;
				
				if (uuidElement.hasAttributes()) {
					// getAttribute returns an empty string when the attribute is absent, and the
					// length check below skips that case.
					String oldUuid = uuidElement.getAttribute("old");
					
					if (oldUuid != null && oldUuid.length() > 0) {
						// update uuid of the budget record from the old uuid to the new uuid
						String uuid = getNodeText(uuidElement);
						
						if (uuid != null && uuid.length() > 0) {
							String sql = "update TBL_BUDGET set uuid = ? where uuid = ?";
							// The rename is applied to the database at once, and the first rename
							// found ends the scan.
							AppContext.getInstance().getDatabase().execSQL(sql, new Object[] { uuid, oldUuid });
							hasReplace = true;
							break;
						}
					}
				}
			}
			
			// An element that carried a rename yields no entity, so the caller gets null.
			if (hasReplace) {
				return null;
			}
			else {
				Budget budget = new Budget("TBL_BUDGET");
				// The element's field tags are handled by setField below; subjects are added
				// afterwards from the bs children.
				budget = (Budget)BaseEntity.parseXml(itemNode, budget, false);
				
				nodeList = itemNode.getElementsByTagName("bs");
				length = nodeList.getLength();
				
				for (int i = 0; i < length; ++i) {
					// Each bs child becomes a BudgetSubject; its budget id is set only when save()
					// runs.
					Element subjectNode = (Element)nodeList.item(i);
					BudgetSubject subject = BudgetSubject.fromXml(subjectNode);
					budget.subjects.add(subject);
				}
				
				return budget;
			}
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Removes every subject row of the current id; save() calls it before saving the subjects
	 * again, and delete() calls it too.
	 */
	private void deleteSubjects() {
		String sql = String.format("delete from TBL_BUDGET_SUBJECT where budgetid = %d", 
				getId());
		AppContext.getInstance().getDatabase().execSQL(sql);
	}
	
	private void setMoney(long money) {
		this.money = money;
		// The warning threshold is 10% of money, cut toward zero by the cast: 5005 gives 500.
		this.warnThreshold = (long)(money * 0.1F);
	}
	
	@Override
	protected final boolean existsInDb() {
		// A positive id means the row was already loaded or matched, so no query is needed.
		if (getId() > 0) {
			return true;
		}
		else if (getUuid() == null || getUuid().length() == 0) {
			 // Without a uuid there is nothing to match on, so the budget counts as new even if a
			 // row with the same dates exists.
			 return false;
		} else {
			//判断将要存储的数据是否已经存在
			String sql = String.format(
				"select * from TBL_BUDGET where (uuid is not null and uuid = ?) or (stymd = %d and enymd = %d and cycle = %d)", 
				this.startYmd, this.endYmd, 
				cycleEnabled ? 1 : 0);
			Cursor cur = null;
			try {
				cur = AppContext.getInstance().getDatabase().rawQuery(sql, new String[] { getUuid() });

				if (cur == null) {
					return false;
				}
				else if (!cur.moveToFirst()) {
					return false;
				}

				final int fieldIndex = cur.getColumnIndexOrThrow("id");
				final long id = cur.getLong(fieldIndex);
				this.setId(id);
				return true;
			}
			finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
	}
	
	@Override
	protected final void setField(String fieldName, String fieldValue) {
		// Null names or values are skipped, so the defaults stay in place.
		if (fieldName == null || fieldValue == null) {
			return;
		}
		
		if (fieldName.equalsIgnoreCase("r")) {
			setUuid(fieldValue);
		} else if (fieldName.equalsIgnoreCase("s")) {
			// 忽略
		} else if (fieldName.equalsIgnoreCase("ai")) {
			// Long.parseLong and Double.parseDouble throw on malformed text; fromXml catches the
			// exception and returns null.
			this.startYmd = Long.parseLong(fieldValue);
		} else if (fieldName.equalsIgnoreCase("aj")) {
			this.endYmd = Long.parseLong(fieldValue);
		} else if (fieldName.equalsIgnoreCase("ab")) {
			// Goes through setMoney, so warnThreshold is recomputed from the new amount.
			setMoney(DataUtil.toLongMoney(Double.parseDouble(fieldValue)));
		} else if (fieldName.equalsIgnoreCase("z")) {
			// The money type is resolved from its uuid with DataUtil.lookupId and falls back to 1.
			this.moneyTypeId = DataUtil.lookupId(
					"TBL_MONEYTYPE", "id",
					fieldValue, 1);
		} else if (fieldName.equalsIgnoreCase("x") || fieldName.equalsIgnoreCase("aq")) {
			// 忽略
		} else if (fieldName.equalsIgnoreCase("bq")) {
			this.tag = Long.parseLong(fieldValue);
		} else if (fieldName.equalsIgnoreCase("ad")) {
			// Only the value 1 turns cycling on; any other number turns it off.
			this.cycleEnabled = (Long.parseLong(fieldValue) == 1);
		} else if (fieldName.equalsIgnoreCase("ba")) {
			this.genFlag = Long.parseLong(fieldValue);
		} else if (fieldName.equalsIgnoreCase("al")) {
			this.isDeleted = (Long.parseLong(fieldValue) == 1);
		}
	}

	@Override
	public final void save() {
		String sql;
		// The existence check runs before the transaction starts and may set the id as a side
		// effect.
		boolean exists = existsInDb();
		boolean hasServerId = hasServerId();
		SQLiteDatabase db = AppContext.getInstance().getDatabase();
		
		try {
			// Everything below commits together; an exception skips setTransactionSuccessful, so
			// endTransaction rolls the work back.
			db.beginTransaction();
			
			// A budget without a server id gets genflag 1 and is saved as unmodified (updatestatus
			// 0), which makes it eligible for writeBudgetsXml.
			if (!hasServerId) {
				this.genFlag = 1;
				setModified(false);
			}
			else {
				// For a budget that has a server id, rmdflag is cleared on the budget row and on
				// all of its subject rows.
				sql = String.format("update TBL_BUDGET set rmdflag = 0 where id = %d", 
						getId());
				db.execSQL(sql);
				sql = String.format("update TBL_BUDGET_SUBJECT set rmdflag = 0 where budgetid = %d", 
						getId());
				db.execSQL(sql);
			}
			
			// 预算总额为 0 时标记为删除
			if (this.money == 0) {
				this.isDeleted = true;
			}
			else {
				this.isDeleted = false;
			}
			
			// 一个预订仅剩最后一次自动生成
			if (this.genFlag == 1) {
				// Clears genflag on every cycling budget whose start and end both differ from this
				// one, so budgets of other periods lose the flag.
				sql = String
				.format("update TBL_BUDGET set genflag = 0 where cycle = 1 and stymd <> %d and enymd <> %d", 
						startYmd, endYmd);
				db.execSQL(sql);
			}
			
			// The old subject rows are removed before the loop below saves this.subjects again; an
			// empty list leaves the budget with no subjects.
			deleteSubjects();
			
			final String uuid = getUuid();
			
			if (exists) {
				// The uuid column is only rewritten when a uuid is set, and the value is bound as
				// a parameter rather than formatted into the statement.
				if (uuid != null && uuid.length() > 0) {
					sql = String.format("update %s set money = %d, mtid = %d, genflag = %d" +
							", cycle = %d, isdelete = %d, tag = %d, warnbl = %d, updatestatus = %d, uuid = ? " +
							"where id = %d ", 
							getTableName(), money, moneyTypeId, genFlag, 
							cycleEnabled ? 1 : 0, isDeleted ? 1 : 0, tag, warnThreshold, 
							isModified() ? 1 : 0, getId());
					db.execSQL(sql, new Object[] { uuid });
				}
				else {
					sql = String.format("update %s set money = %d, mtid = %d, genflag = %d" +
							", cycle = %d, isdelete = %d, tag = %d, warnbl = %d, updatestatus = %d" +
							" where id = %d ", 
							getTableName(), money, moneyTypeId, genFlag, 
							cycleEnabled ? 1 : 0, isDeleted ? 1 : 0, tag, warnThreshold, 
							isModified() ? 1 : 0, getId());
					db.execSQL(sql);
				}
			}
			else {
				if (!hasServerId) {
					// A new local budget takes the session's default money type, replacing any
					// value parsed from the z tag.
					this.moneyTypeId = UserSession.getInstance().getDefaultMoneyTypeId();
				}
				
				sql = String.format("insert into %s(stymd, enymd, money, mtid, genflag" +
						", cycle, isdelete, tag, warnbl, updatestatus, uuid) values(" + 
						"%d, %d, %d, %d, %d, %d, %d, %d, %d, %d, ?); ", 
						getTableName(), startYmd, endYmd, money, moneyTypeId, genFlag, 
						cycleEnabled ? 1 : 0, isDeleted ? 1 : 0, tag, warnThreshold, isModified() ? 1 : 0);
				db.execSQL(sql, new Object[] { getUuid() });
				// The new row's id is read back by its uuid.
				setId(queryIdByUuid(getTableName()));
			}
			
			// subjects update
			for (BudgetSubject s : this.subjects) {
				// Subjects need the budget id, so they are saved only after the insert or update
				// has settled it.
				s.setBudgetId(getId());
				s.save();
			}
			
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	@Override
	public final void delete() {
		if (getId() > 0) {
			// Clearing the list and zeroing money make save() mark the row deleted and save no
			// subjects.
			subjects.clear();
			setMoney(0);
			deleteSubjects();
			isDeleted = true;	// 仅标注为删除
			// updatestatus becomes 0, so a deleted budget that has a uuid is picked up by the next
			// writeBudgetsXml.
			setModified(false);
			this.save();
		}
	}
}

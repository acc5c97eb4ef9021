/*
 * Reads budget subjects from XML, writes them back to XML from the table, and inserts them.
 * appendXmlForBudget joins each subject to its main type so that it sends the type's uuid instead
 * of the local typeid. On download, fromXml fills the fields, the budget sets its id with
 * setBudgetId, and save inserts a new row.
 */
package com.lanrovan.data;

import android.database.Cursor;

import com.lanrovan.AppContext;

import org.w3c.dom.Element;

/**
 * The amount of one outgo main type inside a budget (TBL_BUDGET_SUBJECT); in XML
 * <bs><r>uuid</r><aa>main type uuid</aa><ab>money</ab></bs> inside the budget's <br>.
 */
public final class BudgetSubject extends BaseEntity {
	private long budgetId;
	/**
	 * 1 is also the fallback for a main type uuid that no local row has.
	 */
	private long typeId = 1;
	private long money;

	private BudgetSubject() {
		super("TBL_BUDGET_SUBJECT");
	}

	public static BudgetSubject fromXml(Element element) {
		return (BudgetSubject) parseXml(element, new BudgetSubject(), false);
	}

	/** Appends one <bs> per subject of the budget. */
	public static void appendXmlForBudget(long budgetId, StringBuffer buf) {
		// The left join keeps subjects whose type row is gone; their null uuid comes out as an
		// empty <aa>.
		Cursor cursor = AppContext.getInstance().getDatabase().rawQuery(
				"select a.uuid, b.uuid, a.money from TBL_BUDGET_SUBJECT a left join TBL_OUTGOMAINTYPEINFO b on b.id = a.typeid where a.budgetid = ?",
				new String[] { String.valueOf(budgetId) });
		try {
			while (cursor.moveToNext()) {
				buf.append("<bs><r>").append(escapeXml(cursor.getString(0)));
				buf.append("</r><aa>").append(escapeXml(cursor.getString(1)));
				// Cents back to two decimals: 150000 is written as 1500.00.
				buf.append("</aa><ab>").append(format(toDouble(cursor.getLong(2)), 2));
				buf.append("</ab></bs>");
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void setFieldValue(String tag, String value) {
		if (tag == null || value == null)
			return;
		if (tag.equalsIgnoreCase("r"))
			setUuid(value);
		else if (tag.equalsIgnoreCase("aa"))
			this.typeId = lookupId("TBL_OUTGOMAINTYPEINFO", "id", value, 1);
		else if (tag.equalsIgnoreCase("ab"))
			this.money = toLongMoney(Double.parseDouble(value));
	}

	public void setBudgetId(long budgetId) {
		this.budgetId = budgetId;
	}

	/** The budget deletes its old subjects before it saves them again. */
	@Override
	public void save() {
		// Always inserts and never updates; budgetId is 0 unless setBudgetId ran first.
		AppContext.getInstance().getDatabase().execSQL("INSERT INTO TBL_BUDGET_SUBJECT (uuid, budgetid, typeid, money) VALUES (?, ?, ?, ?)",
				new Object[] { getUuid(), budgetId, typeId, money });
	}
}

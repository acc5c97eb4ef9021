/*
 * Stores travel plans in TBL_TRAVELPLANS and ties outgo and income rows to them through their
 * sourceid column. findById loads a plan and save writes it inside a transaction. delete becomes a
 * save with the deleted flag set, which also removes or marks the linked rows. For XML,
 * appendAllXml finds each start month with plans not yet uploaded and appendMonthXml writes those
 * plans, while fromXmlElement either renames a stored uuid or parses a whole plan through
 * applyXmlField. reimburse marks a plan reimbursed, may add an income record, and moves its outgo
 * from reimburse state 1 to 2 in one transaction.
 */
package com.lanrovan.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.UserSession;
import com.lanrovan.util.CalendarDate;
import com.lanreVex.R;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class TravelPlan extends BaseEntity
{
  private String name;
  /**
   * Dates are keys of the form year * 10000 + month * 100 + day, so 20150314 falls in month
   * 201503; 0 means no start date.
   */
  private long startYmd;
  private long endYmd;
  private String destination;
  private String comment;
  private boolean deleted;
  private long budgetOutgo;
  /**
   * Budget amounts are stored as longs, and XML carries them as decimal text through formatMoney
   * and toLongMoney.
   */
  private long budgetReimburse;
  private boolean reimbursed;
  /**
   * Set only by findById, when the stored start is 0; fillDateRange reads it but does not clear
   * it.
   */
  private boolean datesMissing;

  public TravelPlan()
  {
    super("TBL_TRAVELPLANS");
  }

  /**
   * The range covers every day key of the given year and month:
   * year 2015, month 3 gives 20150300 to 20150399. Only rows with updatestatus 0 and a non-empty
   * uuid are written, and the return value is the number of plans appended.
   */
  private static int appendMonthXml(long year, long month, StringBuffer buf)
  {
    String sql = "select uuid, isdelete, name, startymd, endymd, destination,  comment, budgetoutgo, budgetreimburse, reimburse from TBL_TRAVELPLANS where startymd >= " + (10000L * year + 100L * month) + " and startymd <= " + (10000L * year + 100L * month + 99L) + " and uuid is not null and uuid <> '' and updatestatus = 0 ";

    Cursor cursor = null;
    int count = 0;
    try {
      cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
      // A null or empty cursor returns 0 without writing anything to buf.
      if (cursor == null)
        return 0;if (!cursor.moveToFirst()) {
        return 0;
      }
      count = cursor.getCount();
      int row = 0;
      long monthVersion = 0L;
      // The month version is looked up once and repeated in every plan's ar element.
      if (count > 0)
        monthVersion = UserSession.getMonthVersion(year, month, false);

      while (row < count) {
        buf.append("<cd>");
        buf.append("<r>");
        buf.append(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));

        buf.append("</r>");

        buf.append("<s>");
        buf.append(escapeXml(cursor.getString(cursor.getColumnIndexOrThrow("name"))));

        buf.append("</s>");

        buf.append("<ai>");
        int ymd = cursor.getInt(cursor.getColumnIndexOrThrow("startymd"));

        // A start or end of 0 leaves its element empty, which applyXmlField reads back as no
        // change.
        if (ymd > 0)
          buf.append(ymd);
        buf.append("</ai>");

        buf.append("<aj>");
        ymd = cursor.getInt(cursor.getColumnIndexOrThrow("endymd"));

        if (ymd > 0)
          buf.append(ymd);
        buf.append("</aj>");

        buf.append("<ab>");
        buf.append(formatMoney(cursor.getLong(cursor.getColumnIndexOrThrow("budgetreimburse"))));

        buf.append("</ab>");

        buf.append("<ce>");
        buf.append(formatMoney(cursor.getLong(cursor.getColumnIndexOrThrow("budgetoutgo"))));

        buf.append("</ce>");

        buf.append("<cf>");
        buf.append(escapeXml(cursor.getString(cursor.getColumnIndexOrThrow("destination"))));

        buf.append("</cf>");

        buf.append("<aq>");
        buf.append(escapeXml(cursor.getString(cursor.getColumnIndexOrThrow("comment"))));

        buf.append("</aq>");

        buf.append("<ak>");
        buf.append(cursor.getInt(cursor.getColumnIndexOrThrow("reimburse")));

        buf.append("</ak>");

        buf.append("<al>");
        buf.append(cursor.getInt(cursor.getColumnIndexOrThrow("isdelete")));

        buf.append("</al>");
        buf.append("<ar>");
        buf.append(monthVersion);

        buf.append("</ar>");
        buf.append("</cd>");

        // The loop is bounded by the row count taken above, not by the result of moveToNext.
        cursor.moveToNext();
        row++;
      }
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return count;
  }

  public static int appendAllXml(StringBuffer buf)
  {
    if (buf == null) {
      return 0;
    }
    Cursor cursor = null;
    int count = 0;
    try {
      // Groups start dates by startymd / 100: 20150314 becomes 201503, which the loop splits into
      // year 2015 and month 3. The returned count can be lower than the number of pending plans,
      // because appendMonthXml also skips plans with no uuid.
      cursor = AppContext.getInstance().getDatabase().rawQuery("select ymd / 100 as _ymd from ( select startymd ymd from TBL_TRAVELPLANS where updatestatus = 0 ) group by _ymd", null);

      if ((cursor != null) && (cursor.moveToFirst()))
      {
        do
        {
          long yearMonth = cursor.getLong(cursor.getColumnIndexOrThrow("_ymd"));

          count += appendMonthXml(yearMonth / 100L, yearMonth % 100L, buf);
        }while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return count;
  }

  /**
   * planId is matched against outgo sourceid. reimburseOnly keeps only outgo
   * marked reimburse = 1, and invoiceOnly keeps only outgo with an invoice. Deleted outgo is
   * never counted, and no result row gives 0.
   */
  public static long sumOutgo(long planId, boolean reimburseOnly, boolean invoiceOnly)
  {
    // The inner join drops outgo whose subtypeid has no row in TBL_OUTGOSUBTYPEINFO. The optional
    // filters are appended before planId is formatted into the single %d.
    String sql = " select sum(a.money) as _money  from TBL_OUTGOINFO a , TBL_OUTGOSUBTYPEINFO c   where a.isdelete = 0 and   c.id = a.subtypeid and   a.sourceid = %d";
    if (reimburseOnly) {
      sql = sql + " and a.reimburse = 1";
    }
    if (invoiceOnly) {
      sql = sql + " and haveinvoice = 1";
    }
    Cursor cursor = null;
    long sum = 0L;
    try {
      cursor = AppContext.getInstance().getDatabase().rawQuery(String.format(sql, new Object[] { Long.valueOf(planId) }), null);

      if (cursor == null)
        return 0L;
      if (!cursor.moveToFirst()) {
        return 0L;
      }
      sum = cursor.getLong(cursor.getColumnIndexOrThrow("_money"));
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return sum;
  }

  public static TravelPlan findById(long id)
  {
    if (id <= 0L)
      return null;
    TravelPlan plan = null;
    String sql = String.format("select * from %s where id = %d", new Object[] { "TBL_TRAVELPLANS", Long.valueOf(id) });

    Cursor cursor = null;
    try {
      cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);

      if (cursor == null)
        return null;
      if (!cursor.moveToFirst())
        return null;
      if ((cursor != null) && (cursor.getPosition() >= 0) && (cursor.getPosition() < cursor.getCount()))
      {
        plan = new TravelPlan();
        plan.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));

        plan.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));

        // An updatestatus of 0 means the plan still waits for upload; any other value reads as
        // uploaded.
        plan.setUploaded(cursor.getInt(cursor.getColumnIndexOrThrow("updatestatus")) != 0);

        plan.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));

        plan.startYmd = cursor.getLong(cursor.getColumnIndexOrThrow("startymd"));

        plan.endYmd = cursor.getLong(cursor.getColumnIndexOrThrow("endymd"));

        plan.destination = cursor.getString(cursor.getColumnIndexOrThrow("destination"));

        plan.comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));

        // isdelete counts as deleted when above 0, but reimburse counts only when exactly 1.
        plan.deleted = (cursor.getInt(cursor.getColumnIndexOrThrow("isdelete")) > 0);

        plan.budgetReimburse = cursor.getLong(cursor.getColumnIndexOrThrow("budgetreimburse"));

        plan.budgetOutgo = cursor.getLong(cursor.getColumnIndexOrThrow("budgetoutgo"));

        plan.reimbursed = (cursor.getInt(cursor.getColumnIndexOrThrow("reimburse")) == 1);
      }

      // A stored start of 0 marks the plan for fillDateRange, which reimburse calls before saving.
      plan.datesMissing = (plan.startYmd == 0L);
    }
    finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return plan;
  }

  public static TravelPlan fromXmlElement(Element element)
  {
    if (element == null) {
      return null;
    }
    try {
      // getElementsByTagName searches all descendants, so any nested r element can carry the
      // rename.
      NodeList uuidNodes = element.getElementsByTagName("r");
      int count = uuidNodes.getLength();
      boolean renamed = false;
      for (int index = 0; index < count; index++) {
        Element uuidElement = (Element)uuidNodes.item(index);
        String newUuid;
        if (uuidElement.hasAttributes()) {
          // DOM getAttribute returns an empty string when the attribute is absent, so the length
          // check is what skips plain uuid elements.
          String oldUuid = uuidElement.getAttribute("old");
          if (oldUuid != null)
            if (oldUuid.length() > 0) {
              newUuid = getNodeText(uuidElement);
              if ((newUuid != null) && (newUuid.length() > 0)) {
                // The first r element with both an old attribute and text renames that stored uuid
                // to the new one, using bound arguments, and stops the scan.
                AppContext.getInstance().getDatabase().execSQL(String.format("update %s set uuid = ? where uuid = ?", new Object[] { "TBL_TRAVELPLANS" }), new Object[] { newUuid, oldUuid });

                renamed = true;
                break;
              }
            }
        }
      }
      // A rename consumes the element: no plan is parsed and null is returned. Any exception
      // thrown while reading also gives null.
      if (!renamed) {
        return (TravelPlan)BaseEntity.parseXml(element, new TravelPlan(), false);
      }

      return null;
    }
    catch (Exception e) {
    }
    return null;
  }

  /**
   * Acts only on plans loaded with no start date. The start becomes the plan's earliest outgo
   * date, or today if it has no outgo, and the end always becomes today.
   */
  public static void fillDateRange(TravelPlan plan)
  {
    if (plan.datesMissing) {
      // Every outgo row of this plan counts here, deleted ones included.
      String sql = String.format("select min(ymd) _min, max(ymd) _max from %s where sourceid = %d", new Object[] { "TBL_OUTGOINFO", Long.valueOf(plan.getId()) });

      Cursor cursor = null;
      try {
        cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);

        long today = CalendarDate.toDateKey(System.currentTimeMillis());

        // min over no rows is SQL NULL, so the isNull check sends a plan without outgo to today.
        if ((cursor != null) && (cursor.moveToFirst()) && (!cursor.isNull(0)))
          plan.startYmd = cursor.getLong(cursor.getColumnIndexOrThrow("_min"));
        else {
          plan.startYmd = today;
        }

        // The dates are only set in memory; the caller saves the plan.
        plan.endYmd = today;
      } finally {
        if (cursor != null)
          cursor.close();
      }
    }
  }

  public static boolean reimburse(long planId, long realOutgo, long reimburseMoney)
  {
    // Rejects a non-positive id or a negative amount and returns false. An amount of 0 is allowed
    // and marks the plan reimbursed without adding income.
    if ((planId <= 0L) || (reimburseMoney < 0L)) {
      Log.e("WAC_TravelPlans", new StringBuilder().append("reimburseTravelPlans(), invalid parameter! id:").append(planId).append(", money").append(reimburseMoney).toString());
      return false;
    }
    TravelPlan plan = findById(planId);
    if (plan == null) {
      Log.e("WAC_TravelPlans", new StringBuilder().append("reimburseTravelPlans(), invalid parameter! id:").append(planId).toString());
      return false;
    }
    plan.reimbursed = true;
    plan.setUploaded(false);
    // Everything below runs in one transaction on this database. setTransactionSuccessful is
    // reached only when every step returns normally; otherwise endTransaction rolls back and the
    // exception leaves the method.
    SQLiteDatabase db = AppContext.getInstance().getDatabase();

    Context context = AppContext.getInstance().getContext();
    try {
      db.beginTransaction();

      // The plan was just loaded, so a start of 0 here matches datesMissing, and fillDateRange
      // fills both dates before the save.
      if (plan.startYmd == 0L) {
        fillDateRange(plan);
      }
      // save begins and ends its own transaction inside this one, so its writes commit only with
      // the outer transaction.
      plan.save();
      if (reimburseMoney > 0L) {
        IncomeRecord income = new IncomeRecord();
        income.setTypeId(14L);
        income.setIncomeDate(System.currentTimeMillis() / 1000L);

        income.setAccountId(1L);
        income.setProjectId(5L);
        ReminderItem member = new ReminderItem(income);
        member.setKey(1L);
        income.getMembers().add(member);

        StringBuilder comment = new StringBuilder();
        // The income comment holds the date range, the plan name, the real outgo and the
        // reimbursed money, each amount passed through formatMoney.
        comment.append(CalendarDate.format(plan.startYmd, true, true, true, false));

        if (plan.startYmd != plan.endYmd) {
          // Years are compared by dividing the keys by 10000: 20151230 and 20160102 give 2015 and
          // 2016, so showEndYear is true.
          boolean showEndYear = plan.startYmd / 10000L != plan.endYmd / 10000L;

          comment.append(context.getString(R.string.textTo));

          comment.append(CalendarDate.format(plan.endYmd, showEndYear, true, true, false));
        }

        comment.append(plan.name);
        comment.append(", ");
        comment.append(context.getString(R.string.textRealOutgo));

        comment.append(formatMoney(realOutgo));
        comment.append(", ");
        comment.append(context.getString(R.string.textReimbuserMoney));

        comment.append(formatMoney(reimburseMoney));
        income.setComment(comment.toString());

        income.setSourceId(planId);
        income.setMoney(reimburseMoney);
        income.setUploaded(false);

        income.save();
      }

      // Runs whatever the amount: this plan's outgo in reimburse state 1 moves to 2 and is set
      // pending upload again, whether or not income was added.
      db.execSQL(String.format("update %s set reimburse = %d, updatestatus = 0 where sourceid = %d and reimburse = %d", new Object[] { "TBL_OUTGOINFO", Long.valueOf(2L), Long.valueOf(planId), Long.valueOf(1L) }));

      db.setTransactionSuccessful();
    }
    finally
    {
      db.endTransaction();
    }

    return true;
  }

  public static void deleteById(long id)
  {
    if (id <= 0L)
      return;
    // Loading first lets delete apply the same linked-row cleanup as save. Missing plans and ids
    // of zero or below do nothing.
    TravelPlan plan = findById(id);
    if (plan == null)
      return;
    plan.delete();
  }

  public static boolean hasReimbursedOutgo(long planId)
  {
    Cursor cursor = null;
    try {
      // Counts the plan's non-deleted outgo still in reimburse state 1, the state that reimburse
      // moves to 2.
      String sql = String.format("select count(id) as _count from %s where sourceid = %d and isdelete <> 1 and reimburse = 1 ", new Object[] { "TBL_OUTGOINFO", Long.valueOf(planId) });

      cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);

      if (cursor == null)
        return false;
      if (!cursor.moveToFirst())
        return false;
      int count = cursor.getInt(cursor.getColumnIndexOrThrow("_count"));

      if (count > 0)
        return true;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return false;
  }

  public final String getName()
  {
    return this.name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  /**
   * Unknown tags and null input are ignored. ai and aj keep the current date when the text is
   * empty. ab and ce are parsed as decimals and converted with toLongMoney, throwing
   * NumberFormatException on bad text. ak and al are true only for the exact text 1.
   */
  @Override
  protected final void applyXmlField(String tag, String value) {
    if ((tag == null) || (value == null)) {
      return;
    }if (tag.equalsIgnoreCase("r")) {
      setUuid(value);
    }
    else if (tag.equalsIgnoreCase("s")) {
      this.name = value;
    }
    else if (tag.equalsIgnoreCase("ai")) {
      if ((value != null) && (!value.equals("")))
        this.startYmd = Long.parseLong(value);
    }
    else if (tag.equalsIgnoreCase("aj")) {
      if ((value != null) && (!value.equals("")))
        this.endYmd = Long.parseLong(value);
    }
    else if (tag.equalsIgnoreCase("ab")) {
      this.budgetReimburse = toLongMoney(Double.parseDouble(value));
    }
    else if (tag.equalsIgnoreCase("ce")) {
      this.budgetOutgo = toLongMoney(Double.parseDouble(value));
    }
    else if (tag.equalsIgnoreCase("cf")) {
      this.destination = value;
    }
    else if (tag.equalsIgnoreCase("aq")) {
      this.comment = value;
    }
    else if (tag.equalsIgnoreCase("ak")) {
      this.reimbursed = "1".equals(value);
    }
    else if (tag.equalsIgnoreCase("al"))
      this.deleted = "1".equals(value);
  }

  public final long getStartYmd()
  {
    return this.startYmd;
  }

  public final void setDestination(String destination) {
    this.destination = destination;
  }

  /**
   * A deleted plan is written only when it is already stored. On delete, child records
   * without a uuid are removed, while synced ones are marked deleted and pending upload, all
   * inside the same transaction.
   */
  @Override
  public final void save()
  {
    // A plan that is deleted but was never stored is skipped entirely, with no transaction.
    if ((existsInDb()) || (!this.deleted))
    {
      SQLiteDatabase db = AppContext.getInstance().getDatabase();
      try
      {
        db.beginTransaction();

        if (this.deleted) {
          // Linked rows that were never synced are removed first, so the updates that follow only
          // mark rows with a uuid as deleted and pending upload.
          String sql = String.format("delete from %s where sourceid = %d and (uuid is null or uuid = '' )", new Object[] { "TBL_OUTGOINFO", Long.valueOf(getId()) });

          db.execSQL(sql);
          sql = String.format("delete from %s where sourceid = %d and (uuid is null or uuid = '' )", new Object[] { "TBL_INCOMEINFO", Long.valueOf(getId()) });

          db.execSQL(sql);

          // Rows already marked deleted keep their current updatestatus.
          sql = String.format("update %s set updatestatus = 0, isdelete = 1 where sourceid = %d and isdelete <> 1; ", new Object[] { "TBL_OUTGOINFO", Long.valueOf(getId()) });

          db.execSQL(sql);

          sql = String.format("update %s set updatestatus = 0, isdelete = 1 where sourceid = %d and isdelete <> 1; ", new Object[] { "TBL_INCOMEINFO", Long.valueOf(getId()) });

          db.execSQL(sql);

          // a plan never synced is removed outright
          if ((getUuid() == null) || (getUuid().length() == 0)) {
            deleteById("TBL_TRAVELPLANS", getId());

            // Marking success before the return means the finally block commits the row removals.
            db.setTransactionSuccessful();
            return;
          }
        }
        String sql;
        // A positive id updates the stored row; otherwise a new row is inserted and its id read
        // back below, so a second save updates it. isUploaded is written as updatestatus 1 or 0.
        if (getId() > 0L)
          sql = String.format("update %s set uuid = '%s', updatestatus = %d, isdelete = %d, name = '%s', startymd = %d, endymd = %d, destination = '%s', comment = '%s', budgetoutgo = %d, budgetreimburse = %d, reimburse = %d where id = %d", new Object[] { "TBL_TRAVELPLANS", escapeSql(getUuid()), Integer.valueOf(isUploaded() ? 1 : 0), Integer.valueOf(this.deleted ? 1 : 0), escapeSql(this.name), Long.valueOf(this.startYmd), Long.valueOf(this.endYmd), escapeSql(this.destination), escapeSql(this.comment), Long.valueOf(this.budgetOutgo), Long.valueOf(this.budgetReimburse), Integer.valueOf(this.reimbursed ? 1 : 0), Long.valueOf(getId()) });
        else {
          sql = String.format("insert into %s (uuid, updatestatus, isdelete, name, startymd, endymd, destination, comment, budgetoutgo, budgetreimburse, reimburse) values('%s', %d, %d, '%s', %d, %d, '%s', '%s', %d, %d, %d)", new Object[] { "TBL_TRAVELPLANS", escapeSql(getUuid()), Integer.valueOf(isUploaded() ? 1 : 0), Integer.valueOf(this.deleted ? 1 : 0), escapeSql(this.name), Long.valueOf(this.startYmd), Long.valueOf(this.endYmd), escapeSql(this.destination), escapeSql(this.comment), Long.valueOf(this.budgetOutgo), Long.valueOf(this.budgetReimburse), Integer.valueOf(this.reimbursed ? 1 : 0) });
        }
        db.execSQL(sql);

        if (getId() <= 0L) {
          setId(getLastInsertId(getTableName()));
        }
        db.setTransactionSuccessful(); } finally {
        db.endTransaction();
      }
    }
  }

  public final void setComment(String comment) {
    this.comment = comment;
  }

  public final long getEndYmd()
  {
    return this.endYmd;
  }

  public final void setStartYmd(long startYmd) {
    this.startYmd = startYmd;
  }

  @Override
  public final void delete()
  {
    // Marks the plan pending upload so the deletion is sent, then lets save handle the linked
    // rows.
    this.deleted = true;
    setUploaded(false);
    save();
  }

  public final void setEndYmd(long endYmd) {
    this.endYmd = endYmd;
  }

  public final String getDestination()
  {
    return this.destination;
  }

  public final void setBudgetOutgo(long budgetOutgo) {
    this.budgetOutgo = budgetOutgo;
  }

  public final String getComment()
  {
    return this.comment;
  }

  public final void setBudgetReimburse(long budgetReimburse) {
    this.budgetReimburse = budgetReimburse;
  }

  public final boolean isDatesMissing()
  {
    return this.datesMissing;
  }

  public final boolean isReimbursed()
  {
    return this.reimbursed;
  }

  public final long getBudgetOutgo()
  {
    return this.budgetOutgo;
  }

  public final long getBudgetReimburse()
  {
    return this.budgetReimburse;
  }
}

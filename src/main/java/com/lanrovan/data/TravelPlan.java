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

/**
 * One row of TBL_TRAVELPLANS. Start and end dates are yyyymmdd numbers, and 0 means no date. Sync
 * uses the short XML tags handled in applyXmlField and appendMonthXml.
 */
public final class TravelPlan extends BaseEntity
{
  private String name;
  private long startYmd;
  private long endYmd;
  private String destination;
  private String comment;
  private boolean deleted;
  private long budgetOutgo;
  private long budgetReimburse;
  private boolean reimbursed;
  private boolean datesMissing;

  public TravelPlan()
  {
    super("TBL_TRAVELPLANS");
  }

  /**
   * paramLong1 is the year and paramLong2 the month. The range covers every day key of that month:
   * year 2015, month 3 gives 20150300 to 20150399. Only rows with updatestatus 0 and a non-empty
   * uuid are written, and the return value is the number of plans appended.
   */
  private static int appendMonthXml(long paramLong1, long paramLong2, StringBuffer paramStringBuffer)
  {
    String str = "select uuid, isdelete, name, startymd, endymd, destination,  comment, budgetoutgo, budgetreimburse, reimburse from TBL_TRAVELPLANS where startymd >= " + (10000L * paramLong1 + 100L * paramLong2) + " and startymd <= " + (10000L * paramLong1 + 100L * paramLong2 + 99L) + " and uuid is not null and uuid <> '' and updatestatus = 0 ";

    Cursor localCursor = null;
    int i = 0;
    try {
      localCursor = AppContext.getInstance().getDatabase().rawQuery(str, null);
      if (localCursor == null)
        return 0;if (!localCursor.moveToFirst()) {
        return 0;
      }
      i = localCursor.getCount();
      int j = 0;
      long l = 0L;
      if (i > 0)
        l = UserSession.getMonthVersion(paramLong1, paramLong2, false);

      while (j < i) {
        paramStringBuffer.append("<cd>");
        paramStringBuffer.append("<r>");
        paramStringBuffer.append(localCursor.getString(localCursor.getColumnIndexOrThrow("uuid")));

        paramStringBuffer.append("</r>");

        paramStringBuffer.append("<s>");
        paramStringBuffer.append(escapeXml(localCursor.getString(localCursor.getColumnIndexOrThrow("name"))));

        paramStringBuffer.append("</s>");

        paramStringBuffer.append("<ai>");
        int k = localCursor.getInt(localCursor.getColumnIndexOrThrow("startymd"));

        // A zero date is written as an empty element, which applyXmlField reads back as "leave
        // unchanged".
        if (k > 0)
          paramStringBuffer.append(k);
        paramStringBuffer.append("</ai>");

        paramStringBuffer.append("<aj>");
        k = localCursor.getInt(localCursor.getColumnIndexOrThrow("endymd"));

        if (k > 0)
          paramStringBuffer.append(k);
        paramStringBuffer.append("</aj>");

        paramStringBuffer.append("<ab>");
        paramStringBuffer.append(formatMoney(localCursor.getLong(localCursor.getColumnIndexOrThrow("budgetreimburse"))));

        paramStringBuffer.append("</ab>");

        paramStringBuffer.append("<ce>");
        paramStringBuffer.append(formatMoney(localCursor.getLong(localCursor.getColumnIndexOrThrow("budgetoutgo"))));

        paramStringBuffer.append("</ce>");

        paramStringBuffer.append("<cf>");
        paramStringBuffer.append(escapeXml(localCursor.getString(localCursor.getColumnIndexOrThrow("destination"))));

        paramStringBuffer.append("</cf>");

        paramStringBuffer.append("<aq>");
        paramStringBuffer.append(escapeXml(localCursor.getString(localCursor.getColumnIndexOrThrow("comment"))));

        paramStringBuffer.append("</aq>");

        paramStringBuffer.append("<ak>");
        paramStringBuffer.append(localCursor.getInt(localCursor.getColumnIndexOrThrow("reimburse")));

        paramStringBuffer.append("</ak>");

        paramStringBuffer.append("<al>");
        paramStringBuffer.append(localCursor.getInt(localCursor.getColumnIndexOrThrow("isdelete")));

        paramStringBuffer.append("</al>");
        paramStringBuffer.append("<ar>");
        paramStringBuffer.append(l);

        paramStringBuffer.append("</ar>");
        paramStringBuffer.append("</cd>");

        localCursor.moveToNext();
        j++;
      }
    } finally {
      if (localCursor != null)
        localCursor.close();
    }
    return i;
  }

  /**
   * Pending plans are grouped by yyyymm: 20150312 / 100 gives 201503, which splits into year 2015
   * and month 3. A null buffer returns 0, and the result is the total number of plans appended.
   */
  public static int appendAllXml(StringBuffer paramStringBuffer)
  {
    if (paramStringBuffer == null) {
      return 0;
    }
    Cursor localCursor = null;
    int i = 0;
    try {
      localCursor = AppContext.getInstance().getDatabase().rawQuery("select ymd / 100 as _ymd from ( select startymd ymd from TBL_TRAVELPLANS where updatestatus = 0 ) group by _ymd", null);

      if ((localCursor != null) && (localCursor.moveToFirst()))
      {
        do
        {
          long l = localCursor.getLong(localCursor.getColumnIndexOrThrow("_ymd"));

          i += appendMonthXml(l / 100L, l % 100L, paramStringBuffer);
        }while (localCursor.moveToNext());
      }
    } finally {
      if (localCursor != null)
        localCursor.close();
    }
    return i;
  }

  /**
   * paramLong is the plan id, matched against outgo sourceid. paramBoolean1 keeps only outgo
   * marked reimburse = 1, and paramBoolean2 keeps only outgo with an invoice. Deleted outgo is
   * never counted, and no result row gives 0.
   */
  public static long sumOutgo(long paramLong, boolean paramBoolean1, boolean paramBoolean2)
  {
    String str = " select sum(a.money) as _money  from TBL_OUTGOINFO a , TBL_OUTGOSUBTYPEINFO c   where a.isdelete = 0 and   c.id = a.subtypeid and   a.sourceid = %d";
    if (paramBoolean1) {
      str = str + " and a.reimburse = 1";
    }
    if (paramBoolean2) {
      str = str + " and haveinvoice = 1";
    }
    Cursor localCursor = null;
    long l = 0L;
    try {
      localCursor = AppContext.getInstance().getDatabase().rawQuery(String.format(str, new Object[] { Long.valueOf(paramLong) }), null);

      if (localCursor == null)
        return 0L;
      if (!localCursor.moveToFirst()) {
        return 0L;
      }
      l = localCursor.getLong(localCursor.getColumnIndexOrThrow("_money"));
    } finally {
      if (localCursor != null)
        localCursor.close();
    }
    return l;
  }

  /**
   * Returns null for ids of zero or below and when no row exists. datesMissing records whether the
   * stored start date was 0, which fillDateRange relies on.
   */
  public static TravelPlan findById(long paramLong)
  {
    if (paramLong <= 0L)
      return null;
    TravelPlan localTravelPlan = null;
    String str = String.format("select * from %s where id = %d", new Object[] { "TBL_TRAVELPLANS", Long.valueOf(paramLong) });

    Cursor localCursor = null;
    try {
      localCursor = AppContext.getInstance().getDatabase().rawQuery(str, null);

      if (localCursor == null)
        return null;
      if (!localCursor.moveToFirst())
        return null;
      if ((localCursor != null) && (localCursor.getPosition() >= 0) && (localCursor.getPosition() < localCursor.getCount()))
      {
        localTravelPlan = new TravelPlan();
        localTravelPlan.setId(localCursor.getInt(localCursor.getColumnIndexOrThrow("id")));

        localTravelPlan.setUuid(localCursor.getString(localCursor.getColumnIndexOrThrow("uuid")));

        localTravelPlan.setUploaded(localCursor.getInt(localCursor.getColumnIndexOrThrow("updatestatus")) != 0);

        localTravelPlan.name = localCursor.getString(localCursor.getColumnIndexOrThrow("name"));

        localTravelPlan.startYmd = localCursor.getLong(localCursor.getColumnIndexOrThrow("startymd"));

        localTravelPlan.endYmd = localCursor.getLong(localCursor.getColumnIndexOrThrow("endymd"));

        localTravelPlan.destination = localCursor.getString(localCursor.getColumnIndexOrThrow("destination"));

        localTravelPlan.comment = localCursor.getString(localCursor.getColumnIndexOrThrow("comment"));

        localTravelPlan.deleted = (localCursor.getInt(localCursor.getColumnIndexOrThrow("isdelete")) > 0);

        localTravelPlan.budgetReimburse = localCursor.getLong(localCursor.getColumnIndexOrThrow("budgetreimburse"));

        localTravelPlan.budgetOutgo = localCursor.getLong(localCursor.getColumnIndexOrThrow("budgetoutgo"));

        localTravelPlan.reimbursed = (localCursor.getInt(localCursor.getColumnIndexOrThrow("reimburse")) == 1);
      }

      localTravelPlan.datesMissing = (localTravelPlan.startYmd == 0L);
    }
    finally {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return localTravelPlan;
  }

  /**
   * An <r> element with a non-empty "old" attribute and non-empty text renames that uuid in the
   * local table and returns null. Only the first such rename is applied. Without one, the element
   * is parsed as a plan. Any exception gives null.
   */
  public static TravelPlan fromXmlElement(Element paramElement)
  {
    if (paramElement == null) {
      return null;
    }
    try {
      NodeList localNodeList = paramElement.getElementsByTagName("r");
      int i = localNodeList.getLength();
      int j = 0;
      for (int k = 0; k < i; k++) {
        Element localElement = (Element)localNodeList.item(k);
        String str2;
        if (localElement.hasAttributes()) {
          String str1 = localElement.getAttribute("old");
          if (str1 != null)
            if (str1.length() > 0) {
              str2 = getNodeText(localElement);
              if ((str2 != null) && (str2.length() > 0)) {
                AppContext.getInstance().getDatabase().execSQL(String.format("update %s set uuid = ? where uuid = ?", new Object[] { "TBL_TRAVELPLANS" }), new Object[] { str2, str1 });

                j = 1;
                break;
              }
            }
        }
      }
      if (j == 0) {
        return (TravelPlan)BaseEntity.parseXml(paramElement, new TravelPlan(), false);
      }

      return null;
    }
    catch (Exception localException) {
    }
    return null;
  }

  /**
   * Acts only on plans loaded with no start date. The start becomes the plan's earliest outgo
   * date, or today if it has no outgo, and the end always becomes today.
   */
  public static void fillDateRange(TravelPlan paramTravelPlan)
  {
    if (paramTravelPlan.datesMissing) {
      String str = String.format("select min(ymd) _min, max(ymd) _max from %s where sourceid = %d", new Object[] { "TBL_OUTGOINFO", Long.valueOf(paramTravelPlan.getId()) });

      Cursor localCursor = null;
      try {
        localCursor = AppContext.getInstance().getDatabase().rawQuery(str, null);

        long l = CalendarDate.toDateKey(System.currentTimeMillis());

        if ((localCursor != null) && (localCursor.moveToFirst()) && (!localCursor.isNull(0)))
          paramTravelPlan.startYmd = localCursor.getLong(localCursor.getColumnIndexOrThrow("_min"));
        else {
          paramTravelPlan.startYmd = l;
        }

        paramTravelPlan.endYmd = l;
      } finally {
        if (localCursor != null)
          localCursor.close();
      }
    }
  }

  /**
   * Arguments are the plan id, the actual outgo and the reimbursed amount. Returns false only for
   * a bad id, a negative amount or a missing plan. The plan save, the income record and the outgo
   * update run in one transaction, so they commit together or not at all.
   */
  public static boolean reimburse(long paramLong1, long paramLong2, long paramLong3)
  {
    if ((paramLong1 <= 0L) || (paramLong3 < 0L)) {
      Log.e("WAC_TravelPlans", new StringBuilder().append("reimburseTravelPlans(), invalid parameter! id:").append(paramLong1).append(", money").append(paramLong3).toString());
      return false;
    }
    TravelPlan localTravelPlan = findById(paramLong1);
    if (localTravelPlan == null) {
      Log.e("WAC_TravelPlans", new StringBuilder().append("reimburseTravelPlans(), invalid parameter! id:").append(paramLong1).toString());
      return false;
    }
    localTravelPlan.reimbursed = true;
    localTravelPlan.setUploaded(false);
    boolean bool = true;
    SQLiteDatabase localSQLiteDatabase = AppContext.getInstance().getDatabase();

    Context localContext = AppContext.getInstance().getContext();
    try {
      localSQLiteDatabase.beginTransaction();

      // Dates are filled before saving, so the stored plan and the income comment both carry a
      // range.
      if (localTravelPlan.startYmd == 0L) {
        fillDateRange(localTravelPlan);
      }
      localTravelPlan.save();
      // A zero amount marks the plan reimbursed without creating an income record.
      if (paramLong3 > 0L) {
        IncomeRecord localIncomeRecord = new IncomeRecord();
        localIncomeRecord.setTypeId(14L);
        localIncomeRecord.setIncomeDate(System.currentTimeMillis() / 1000L);

        localIncomeRecord.setAccountId(1L);
        localIncomeRecord.setProjectId(5L);
        ReminderItem localReminderItem = new ReminderItem(localIncomeRecord);
        localReminderItem.setKey(1L);
        localIncomeRecord.getMembers().add(localReminderItem);

        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(CalendarDate.format(localTravelPlan.startYmd, true, true, true, false));

        if (localTravelPlan.startYmd != localTravelPlan.endYmd) {
          // The end date shows its year only when it differs from the start year: 20151230 to
          // 20160102 shows both years.
          boolean bool1 = localTravelPlan.startYmd / 10000L != localTravelPlan.endYmd / 10000L;

          localStringBuilder.append(localContext.getString(R.string.textTo));

          localStringBuilder.append(CalendarDate.format(localTravelPlan.endYmd, bool1, true, true, false));
        }

        localStringBuilder.append(localTravelPlan.name);
        localStringBuilder.append(", ");
        localStringBuilder.append(localContext.getString(R.string.textRealOutgo));

        localStringBuilder.append(formatMoney(paramLong2));
        localStringBuilder.append(", ");
        localStringBuilder.append(localContext.getString(R.string.textReimbuserMoney));

        localStringBuilder.append(formatMoney(paramLong3));
        localIncomeRecord.setComment(localStringBuilder.toString());

        localIncomeRecord.setSourceId(paramLong1);
        localIncomeRecord.setMoney(paramLong3);
        localIncomeRecord.setUploaded(false);

        localIncomeRecord.save();
      }

      // Only this plan's outgo with reimburse = 1 moves to 2 and is queued for upload. Rows with
      // other values are not touched.
      localSQLiteDatabase.execSQL(String.format("update %s set reimburse = %d, updatestatus = 0 where sourceid = %d and reimburse = %d", new Object[] { "TBL_OUTGOINFO", Long.valueOf(2L), Long.valueOf(paramLong1), Long.valueOf(1L) }));

      localSQLiteDatabase.setTransactionSuccessful();
    }
    finally
    {
      localSQLiteDatabase.endTransaction();
    }

    return bool;
  }

  /**
   * A soft delete through delete(). Nothing happens for ids of zero or below or for a missing
   * plan.
   */
  public static void deleteById(long paramLong)
  {
    if (paramLong <= 0L)
      return;
    TravelPlan localTravelPlan = findById(paramLong);
    if (localTravelPlan == null)
      return;
    localTravelPlan.delete();
  }

  /**
   * True when at least one non-deleted outgo of the plan still has reimburse = 1.
   */
  public static boolean hasReimbursedOutgo(long paramLong)
  {
    Cursor localCursor = null;
    try {
      String str = String.format("select count(id) as _count from %s where sourceid = %d and isdelete <> 1 and reimburse = 1 ", new Object[] { "TBL_OUTGOINFO", Long.valueOf(paramLong) });

      localCursor = AppContext.getInstance().getDatabase().rawQuery(str, null);

      if (localCursor == null)
        return false;
      if (!localCursor.moveToFirst())
        return false;
      int i = localCursor.getInt(localCursor.getColumnIndexOrThrow("_count"));

      if (i > 0)
        return true;
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return false;
  }

  public final String getName()
  {
    return this.name;
  }

  public final void setName(String paramString) {
    this.name = paramString;
  }

  /**
   * A null tag or value is ignored. Empty date values keep the current dates. Money tags are
   * parsed as decimals, and ak and al are true only for "1".
   */
  @Override
  protected final void applyXmlField(String paramString1, String paramString2) {
    if ((paramString1 == null) || (paramString2 == null)) {
      return;
    }if (paramString1.equalsIgnoreCase("r")) {
      setUuid(paramString2);
    }
    else if (paramString1.equalsIgnoreCase("s")) {
      this.name = paramString2;
    }
    else if (paramString1.equalsIgnoreCase("ai")) {
      if ((paramString2 != null) && (!paramString2.equals("")))
        this.startYmd = Long.parseLong(paramString2);
    }
    else if (paramString1.equalsIgnoreCase("aj")) {
      if ((paramString2 != null) && (!paramString2.equals("")))
        this.endYmd = Long.parseLong(paramString2);
    }
    else if (paramString1.equalsIgnoreCase("ab")) {
      this.budgetReimburse = toLongMoney(Double.parseDouble(paramString2));
    }
    else if (paramString1.equalsIgnoreCase("ce")) {
      this.budgetOutgo = toLongMoney(Double.parseDouble(paramString2));
    }
    else if (paramString1.equalsIgnoreCase("cf")) {
      this.destination = paramString2;
    }
    else if (paramString1.equalsIgnoreCase("aq")) {
      this.comment = paramString2;
    }
    else if (paramString1.equalsIgnoreCase("ak")) {
      this.reimbursed = "1".equals(paramString2);
    }
    else if (paramString1.equalsIgnoreCase("al"))
      this.deleted = "1".equals(paramString2);
  }

  public final long getStartYmd()
  {
    return this.startYmd;
  }

  public final void setDestination(String paramString) {
    this.destination = paramString;
  }

  /**
   * A deleted plan is written only when it is already stored. On delete, child records
   * without a uuid are removed, while synced ones are marked deleted and pending upload, all
   * inside the same transaction.
   */
  @Override
  public final void save()
  {
    if ((existsInDb()) || (!this.deleted))
    {
      SQLiteDatabase localSQLiteDatabase = AppContext.getInstance().getDatabase();
      try
      {
        localSQLiteDatabase.beginTransaction();

        if (this.deleted) {
          String str1 = String.format("delete from %s where sourceid = %d and (uuid is null or uuid = '' )", new Object[] { "TBL_OUTGOINFO", Long.valueOf(getId()) });

          localSQLiteDatabase.execSQL(str1);
          str1 = String.format("delete from %s where sourceid = %d and (uuid is null or uuid = '' )", new Object[] { "TBL_INCOMEINFO", Long.valueOf(getId()) });

          localSQLiteDatabase.execSQL(str1);

          str1 = String.format("update %s set updatestatus = 0, isdelete = 1 where sourceid = %d and isdelete <> 1; ", new Object[] { "TBL_OUTGOINFO", Long.valueOf(getId()) });

          localSQLiteDatabase.execSQL(str1);

          str1 = String.format("update %s set updatestatus = 0, isdelete = 1 where sourceid = %d and isdelete <> 1; ", new Object[] { "TBL_INCOMEINFO", Long.valueOf(getId()) });

          localSQLiteDatabase.execSQL(str1);

          // a plan never synced is removed outright
          if ((getUuid() == null) || (getUuid().length() == 0)) {
            deleteById("TBL_TRAVELPLANS", getId());

            localSQLiteDatabase.setTransactionSuccessful();
            return;
          }
        }
        String str2;
        // updatestatus is 1 once uploaded and 0 while pending, which is the value the XML export
        // selects.
        if (getId() > 0L)
          str2 = String.format("update %s set uuid = '%s', updatestatus = %d, isdelete = %d, name = '%s', startymd = %d, endymd = %d, destination = '%s', comment = '%s', budgetoutgo = %d, budgetreimburse = %d, reimburse = %d where id = %d", new Object[] { "TBL_TRAVELPLANS", escapeSql(getUuid()), Integer.valueOf(isUploaded() ? 1 : 0), Integer.valueOf(this.deleted ? 1 : 0), escapeSql(this.name), Long.valueOf(this.startYmd), Long.valueOf(this.endYmd), escapeSql(this.destination), escapeSql(this.comment), Long.valueOf(this.budgetOutgo), Long.valueOf(this.budgetReimburse), Integer.valueOf(this.reimbursed ? 1 : 0), Long.valueOf(getId()) });
        else {
          str2 = String.format("insert into %s (uuid, updatestatus, isdelete, name, startymd, endymd, destination, comment, budgetoutgo, budgetreimburse, reimburse) values('%s', %d, %d, '%s', %d, %d, '%s', '%s', %d, %d, %d)", new Object[] { "TBL_TRAVELPLANS", escapeSql(getUuid()), Integer.valueOf(isUploaded() ? 1 : 0), Integer.valueOf(this.deleted ? 1 : 0), escapeSql(this.name), Long.valueOf(this.startYmd), Long.valueOf(this.endYmd), escapeSql(this.destination), escapeSql(this.comment), Long.valueOf(this.budgetOutgo), Long.valueOf(this.budgetReimburse), Integer.valueOf(this.reimbursed ? 1 : 0) });
        }
        localSQLiteDatabase.execSQL(str2);

        // The new id is read inside the transaction, right after this insert.
        if (getId() <= 0L) {
          setId(getLastInsertId(getTableName()));
        }
        localSQLiteDatabase.setTransactionSuccessful(); } finally {
        localSQLiteDatabase.endTransaction();
      }
    }
  }

  public final void setComment(String paramString) {
    this.comment = paramString;
  }

  public final long getEndYmd()
  {
    return this.endYmd;
  }

  public final void setStartYmd(long paramLong) {
    this.startYmd = paramLong;
  }

  /**
   * A soft delete: the plan is marked not uploaded so the deletion is sent on the next sync.
   */
  @Override
  public final void delete()
  {
    this.deleted = true;
    setUploaded(false);
    save();
  }

  public final void setEndYmd(long paramLong) {
    this.endYmd = paramLong;
  }

  public final String getDestination()
  {
    return this.destination;
  }

  public final void setBudgetOutgo(long paramLong) {
    this.budgetOutgo = paramLong;
  }

  public final String getComment()
  {
    return this.comment;
  }

  public final void setBudgetReimburse(long paramLong) {
    this.budgetReimburse = paramLong;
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

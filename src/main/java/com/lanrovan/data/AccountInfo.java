/*
 * Account record kept in TBL_ACCOUNTINFO, read from and written to XML through one-letter tags and
 * saved with hand-built SQL. fromXml hands a fresh instance to parseXml, which feeds each tag to
 * applyXmlField; appendXml writes the same tags back out. save writes the row and then notifies
 * UserSession. The static queries pick a default account id: first the one used most in recent
 * records, and otherwise the first enabled ordinary account by order number.
 */
package com.lanrovan.data;

import android.database.Cursor;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.UserSession;
import com.lanrovan.util.PinyinConverter;

import org.w3c.dom.Element;

public final class AccountInfo extends BaseDataRecord {
    /**
     * Amount in the long money unit made by DataUtil.toLongMoney; appendXml turns it back into a
     * number with two decimals.
     */
    private long balance;
    private int type;
    /**
     * Row id in TBL_MONEYTYPE, 1 by default; save refuses to write when no such row exists.
     */
    private int moneyType;
    private long balanceDate;
    /**
     * Set only when a y tag is read; it decides whether appendXml writes the balance and its date.
     */
    private boolean hasBalance;
    private long warningBalance;
    private boolean hasWarning;

    public AccountInfo() {
        super("TBL_ACCOUNTINFO");
        this.balance = 0L;
        this.type = 0;
        this.moneyType = 1;
        this.balanceDate = 0L;
        this.hasBalance = false;
        this.warningBalance = 0L;
        this.hasWarning = false;
    }

    public static AccountInfo fromXml(Element elem, boolean newUuid) {
        if (elem == null) {
            return null;
        }
        return (AccountInfo) parseXml(elem, new AccountInfo(), newUuid);
    }

    // Most frequent account among the ten latest non-scheduled records of the table,
    // falling back to the first ordinary account.
    public static long queryMostUsedAccountId(String tableName) {
        Cursor cursor = null;
        try {
            // The inner query keeps the ten newest undeleted rows whose account is enabled. For
            // the outgo and income tables it leaves out rows created by a schedule (schedule id
            // not 0) and orders by their date; any other table is ordered by startdate. The outer
            // query counts each account among those ten, most frequent first: six rows on account
            // 4 and four on account 2 give 4.
            String hasAccSQL = String.format("select _accid, count(_accid) as _freq from (select a.accountid as _accid from %s a join TBL_ACCOUNTINFO b on b.id=a.accountid and b.enable=1 where a.isdelete=0 %s limit 0, 10) group by _accid order by _freq DESC", tableName, 
                                            tableName.equals("TBL_OUTGOINFO") ? " and scheduleoutgoid=0 order by outgodate DESC " : tableName.equals("TBL_INCOMEINFO") ? " and scheduleincomeid=0 order by incomedate DESC " : " order by startdate DESC ");
            StringBuilder sql = new StringBuilder();
            sql.append(hasAccSQL);
            cursor = AppContext.getInstance().getDatabase().rawQuery(sql.toString(), null);
            if (cursor == null) {
            }
            else if (cursor.moveToFirst()) {
                long mostUsedAccId = cursor.getLong(cursor.getColumnIndexOrThrow("_accid"));
                return mostUsedAccId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached when the cursor is null or empty or the query threw, so the caller still gets an
        // ordinary account id, or -1 when there is none.
        long firstAccId = queryFirstAccountId(false);
        return firstAccId;
    }

    public static long queryFirstAccountId(boolean onlyCreditCard) {
        StringBuilder buf = new StringBuilder("select id");
        buf.append(" from ").append("TBL_ACCOUNTINFO");
        buf.append(" where enable = 1 ");
        // True keeps only type 3 and false keeps every other type; the lowest orderno wins.
        if (onlyCreditCard)
            buf.append("AND type = 3");
        else {
            buf.append("AND type <> 3");
        }
        buf.append(" order by orderno ASC");

        Cursor cursor = null;
        try {
            cursor = AppContext.getInstance().getDatabase().rawQuery(buf.toString(), null);
            if (cursor == null) return -1L;
            if (!cursor.moveToFirst()) return -1L;
            return cursor.getLong(0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    protected final void applyXmlField(String tagName, String tagVal) {
        // A null name or value leaves the record unchanged and unknown tags are ignored; a numeric
        // tag that does not parse throws NumberFormatException to the caller.
        if (tagName == null || tagVal == null)
            return;

        if (tagName.equalsIgnoreCase("r"))
            setUuid(tagVal);
        else if (tagName.equalsIgnoreCase("s"))
            setName(tagVal);
        else if (tagName.equalsIgnoreCase("t"))
            this.type = Integer.parseInt(tagVal);
        else if (tagName.equalsIgnoreCase("w"))
            setOrderNo(Long.parseLong(tagVal));
        else if (tagName.equalsIgnoreCase("u"))
            setEnabled(Integer.parseInt(tagVal) > 0);
        else if (tagName.equalsIgnoreCase("v"))
            setDefault(Integer.parseInt(tagVal) > 0);
        else if (tagName.equalsIgnoreCase("x"))
            this.balance = DataUtil.toLongMoney(Double.parseDouble(tagVal));
        else if (tagName.equalsIgnoreCase("y")) {
            // A y tag marks the balance as present even when no x tag came with it.
            this.hasBalance = true;
            this.balanceDate = Long.parseLong(tagVal);
        } else if (tagName.equalsIgnoreCase("z"))
            this.moneyType = ((int) DataUtil.lookupId("TBL_MONEYTYPE", "id", tagVal, 1L));
    }

    @Override
    public final void appendXml(StringBuffer buf) {
        if (buf == null)
            return;

        buf.append("<a><r>");
        buf.append(getUuid());
        buf.append("</r><s>");
        buf.append(escapeXml(getName()));
        buf.append("</s><w>");
        buf.append(getOrderNo());
        buf.append("</w><t>");
        buf.append(this.type);

        buf.append("</t><z>");
        // The money type goes out as its uuid from TBL_MONEYTYPE, not the local row id; on
        // reading, z is resolved back through DataUtil.lookupId.
        buf.append(queryField("TBL_MONEYTYPE", "uuid", this.moneyType));

        buf.append("</z><u>");
        buf.append(isEnabled() ? 1 : 0);
        buf.append("</u>");

        // Without a balance, only an empty y element is written.
        if (this.hasBalance) {
            buf.append("<x>");
            buf.append(DataUtil.format(DataUtil.toDouble(this.balance), 2));

            buf.append("</x><y>");
            buf.append(this.balanceDate);
            buf.append("</y>");
        } else {
            buf.append("<y>");
            buf.append("</y>");
        }
        buf.append("</a>");
    }

    @Override
    public final void save() {
        // Each check logs and returns before the database is touched, so UserSession is not
        // notified either.
        if (getName() == null || getName().length() <= 0) {
            Log.e("WAC_Account", "Invalide name when save account");
            return;
        }

        if (!existsInTable("TBL_MONEYTYPE", this.moneyType)) {
            Log.e("WAC_Account", "Invalide money type when save account");
            return;
        }

        if (isSaved()) {
            // An update leaves uuid, orderno and isdefault as stored and resets updatestatus to 0;
            // the pinyin column is recomputed from the name on every save.
            String sql = String.format("UPDATE %s SET name = '%s', enable = %d, type = %d, updatestatus = 0, balance = %d, balancedate = %d, hasbalance = %d, warningbalance = %d, haswarning = %d, moneytype = %d, pinyin = '%s' WHERE id = %d", new Object[] { getTableName(), escapeSql(getName()), Integer.valueOf(isEnabled() ? 1 : 0), Integer.valueOf(this.type), Long.valueOf(this.balance), Long.valueOf(this.balanceDate), Integer.valueOf(this.hasBalance ? 1 : 0), Long.valueOf(this.warningBalance), Integer.valueOf(this.hasWarning ? 1 : 0), Integer.valueOf(this.moneyType), escapeSql(PinyinConverter.toPinyin(getName())), Long.valueOf(getId()) });

            AppContext.getInstance().getDatabase().execSQL(sql);
        } else {
            String sql = String.format("INSERT INTO %s (uuid, name, enable, type, orderno, isdefault, updatestatus, balance, balancedate, hasbalance, warningbalance, haswarning, moneytype, pinyin) VALUES ('%s', '%s', %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, '%s')", new Object[] { getTableName(), escapeSql(getUuid()), escapeSql(getName()), Integer.valueOf(isEnabled() ? 1 : 0), Integer.valueOf(this.type), Long.valueOf(getOrderNo()), Integer.valueOf(isDefault() ? 1 : 0), Integer.valueOf(getUpdateStatus() ? 1 : 0), Long.valueOf(this.balance), Long.valueOf(this.balanceDate), Integer.valueOf(this.hasBalance ? 1 : 0), Long.valueOf(this.warningBalance), Integer.valueOf(this.hasWarning ? 1 : 0), Integer.valueOf(this.moneyType), escapeSql(PinyinConverter.toPinyin(getName())) });

            AppContext.getInstance().getDatabase().execSQL(sql);

            // The new row id is read back right after the insert and kept on the object.
            long id = getLastInsertId(getTableName());
            setId(id);
        }
        // Runs after both an insert and an update, but not after a rejected save.
        UserSession.onAccountsChanged();
    }
}

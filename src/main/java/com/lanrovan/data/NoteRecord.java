/*
 * Stores memo notes in TBL_MYNOTE and converts them to and from a compact XML form. exportMonthXml
 * writes one bn element per note of a month that has a uuid and updatestatus 0, and parseField
 * reads the same r, aq, al and ap tags back when fromXmlElement hands an element to
 * BaseRecord.parseXml. save inserts, updates or removes the row depending on the deleted flag and
 * whether the row exists, and delete goes through save for notes that carry a uuid.
 */
package com.lanrovan.data;

import android.database.Cursor;

import org.w3c.dom.Element;

import com.lanrovan.AppContext;
import com.lanrovan.util.CalendarDate;

	/**
	 * 表示生活备忘录的数据对象类。
	 *
	 */
	public final class NoteRecord extends BaseRecord {
	    public static final String TABLE_NAME = "TBL_MYNOTE";

	    /**
	     * <h1>查询数据库中的记录，并使用StringBuffer对象生成XML格式的数据</h1>
	     *  <p>
	     *  取与年、月匹配的记录。
	     *  </p>  
	     * @param year  （long）年
	     * @param month （long）月
	     * @param out   输出的StringBuffer对象
	     * @return  int 记录条数
	     */
	    public static int exportMonthXml(final long year, final long month, StringBuffer out) {
	        if (out == null) {
	            throw new NullPointerException("the buffer can not be null!");
	        }
	        Cursor cur = null;
	        try {
	            // The range runs from year*10000 + month*100 up to but excluding that value + 99,
	            // e.g. month 5 of year Y covers Y*10000+500 to below Y*10000+599, which takes in
	            // every two-digit day.
	            final String YMDRANG = " AND TBL_MYNOTE.ymd >= " + (year * 10000 + month * 100) + " AND TBL_MYNOTE.ymd < " + (year * 10000 + month * 100 + 99);
	            final String sql = String.format("SELECT * FROM %s WHERE ( uuid IS NOT NULL AND uuid <> '' AND updatestatus = 0 )", TABLE_NAME) + YMDRANG;
	            cur = AppContext.getDbHelper().getDatabase().rawQuery(
	                    sql, null);
	            if (cur == null) {
	                return 0;
	            }
	            boolean exist = cur.moveToFirst();
	            if (!exist) {
	                return 0;
	            }
	            // One NoteRecord is reused for every row, serving only as scratch space while the
	            // XML is written.
	            NoteRecord record = new NoteRecord();
	            do {
	                record.setUuid(cur.getString(cur.getColumnIndexOrThrow("uuid")));
	                record.comment = cur.getString(cur.getColumnIndexOrThrow("comment"));
	                record.deleted = cur.getLong(cur.getColumnIndexOrThrow("isdelete")) > 0;
	                record.createTime = cur.getLong(cur.getColumnIndexOrThrow("createdate"));
	                if (out == null) {
	                    throw new NullPointerException("buf can not be null !");
	                }
	                out.append("<bn>");

	                out.append("<r>");
	                out.append(record.getUuid());
	                out.append("</r>");

	                out.append("<aq>");
	                // Only the comment is escaped; the uuid and the numbers are written as they
	                // are.
	                out.append(escapeXml(record.comment));
	                out.append("</aq>");

	                out.append("<al>");
	                out.append(record.deleted ? 1 : 0);
	                out.append("</al>");

	                out.append("<ap>");
	                out.append(record.createTime);
	                out.append("</ap>");

	                out.append("</bn>");
	            } while (cur.moveToNext());
	            // Returns the cursor's row count, which equals the number of bn elements appended.
	            return cur.getCount();
	        } finally {
	            if (cur != null) {
	                cur.close();
	            }
	        }
	    }

	    /**
	     * <h1> 从XML中取得一条数据，封装成一个NoteRecord对象 </h1>
	     * 
	     * @param element XML的<bn>节点
	     * @return NoteRecord 封装一条记录的对象
	     */
	    public static NoteRecord fromXmlElement(Element element) {
	        if (element == null) {
	            return null;
	        }
	        NoteRecord record = new NoteRecord();
	        return (NoteRecord) BaseRecord.parseXml(element, record, false);
	    }


	    @Override
	    protected final void parseField(String fieldName, String fieldVal) {
	        if (fieldName.equalsIgnoreCase("r")) {
	            setUuid(fieldVal);
	        } else if (fieldName.equalsIgnoreCase("aq")) {
	            this.comment = fieldVal;
	        } else if (fieldName.equalsIgnoreCase("al")) {
	            // al and ap must be numeric, because Long.parseLong throws NumberFormatException
	            // otherwise; tags other than these four are ignored.
	            this.deleted = (Long.parseLong(fieldVal) > 0);
	        } else if (fieldName.equalsIgnoreCase("ap")) {
	            this.createTime = Long.parseLong(fieldVal);
	        }
	    }

	    public NoteRecord() {
	        super(TABLE_NAME);
	    }
	    private String comment = "";
	    /** UNIX 系统时间 **/
	    private long createTime = 0;
	    private boolean deleted = false;
	    

	    @Override
	    public final void save() {

	        boolean exist = existsInDb();
	        // A deleted note with a server id loses its local row outright; otherwise a deleted
	        // note is kept with isdelete written as 1.
	        if (deleted && hasServerId()) {
	            if (exist) {
	                DataUtil.deleteById(TABLE_NAME, getId());
	            }
	        } else {
	            if (exist) {
	                // An update always resets updatestatus to 0, and createTime is in seconds, so
	                // it is multiplied by 1000 to form the millisecond value toDateKey is also
	                // given elsewhere.
	                final String template = "UPDATE %s SET createdate = ?, comment = ?, isdelete = ?, updatestatus = 0, ymd = ? WHERE id = ?";
	                long ymd = CalendarDate.toDateKey(createTime * 1000);
	                String sql = String.format(template, getTableName());
	                AppContext.getDbHelper().getDatabase().execSQL(sql, new Object[] {
	                        Long.valueOf(createTime), comment, Integer.valueOf(deleted ? 1 : 0),
	                        Long.valueOf(ymd), Long.valueOf(getId()) });
	            } else {
	                String template = "INSERT INTO %s (createdate, comment, isdelete, updatestatus, uuid, ymd) VALUES (?, ?, ?, ?, ?, ?)";
	                long ymd = CalendarDate.toDateKey(createTime * 1000);
	                String sql = String.format(template, getTableName());
	                // On insert, updatestatus is 1 when the record is flagged modified, else 0.
	                AppContext.getDbHelper().getDatabase().execSQL(sql, new Object[] {
	                        Long.valueOf(createTime), comment, Integer.valueOf(deleted ? 1 : 0),
	                        Integer.valueOf(isModified() ? 1 : 0), getUuid(), Long.valueOf(ymd) });
	                // The new row's id is fetched with queryIdByUuid and stored on the record.
	                long id = queryIdByUuid(getTableName());
	                setId(id);
	            }
	        }
	    }

	    @Override
	    public final void delete() {
	        // Notes never saved (id 0 or less) are ignored. A note with a uuid is marked deleted,
	        // its modified flag cleared, and saved, which deletes the row when hasServerId holds
	        // and otherwise writes isdelete 1; without a uuid the row is removed directly.
	        if (getId() > 0) {
	            String uuid = getUuid();
	            if (uuid != null && uuid.length() > 0) {
	                deleted = true;
	                setModified(false);
	                save();
	            } else {
	                DataUtil.deleteById(TABLE_NAME, getId());
	            }
	        }
	    }
	    
	}

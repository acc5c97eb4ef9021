/*
 * Persists income entries to SQLite and converts them to and from the compact XML used for
 * exchange. Field values come in from a Cursor through loadFromCursor or from short XML tags
 * through setFieldValue. They go out through the generated INSERT and UPDATE statements, or
 * through exportMonthXml. save checks that the referenced type, account and project rows exist and
 * that member shares agree with the amount before handing off to saveRecord, then bumps the trade
 * target's reference count. Dates are stored in seconds, with a derived ymd day key used to select
 * a month for export.
 */
package com.lanrovan.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.UserSession;
import com.lanrovan.util.CalendarDate;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class IncomeRecord extends BaseRecord
{
    /**
     * Seconds since the epoch; multiplied by 1000 wherever a day key is derived from it.
     */
    private long incomeDate;
    /**
     * Only read from the database; exportMonthXml skips rows where this column is non-zero.
     */
    private long scheduleIncomeId;
    private long typeId;
    private String comment;
    /**
     * Row id in TBL_TRAVELPLANS, or 0 when the plan is known only by sourceUuid.
     */
    private long sourceId = 0;
    private String sourceUuid = "";
    /**
     * When positive, delete routes through BankParser instead of the normal record delete.
     */
    private long paybackId;
	
    /**
     * New records take the type table's default type and the current time. Records meant to be
     * filled from the database or XML start with type 1 and leave the date at 0 until loaded.
     */
    private IncomeRecord(boolean isNew)
    {
    	super("TBL_INCOMEINFO", isNew);
    	
        if (isNew)
        {
            this.typeId = defaultIdOf("TBL_INCOMEMAINTYPEINFO");
            // Divides milliseconds by 1000 to match the seconds stored in incomedate.
            this.incomeDate = (System.currentTimeMillis() / 1000L);
        }
        else
        {
            this.typeId = 1L;
        }
        
        this.scheduleIncomeId = 0L;
        this.comment = "";
    }
    
    public IncomeRecord()
    {
    	this(true);
    }

    @Override
	public String getTableName() {
		return "TBL_INCOMEMEMBERINFO";
	}

    @Override
    public String getParentIdColumn() {
        return "incomeid";
    }
	
    public void setIncomeDate(long aIncomeDate)
    {
        this.incomeDate = aIncomeDate;
    }

    public void setComment(String aComment)
    {
        this.comment = aComment;
    }

    public void setTypeId(long aTypeId)
    {
        this.typeId = aTypeId;
    }

    public void setSourceId(long aSourceId)
    {
        this.sourceId = aSourceId;
    }

    @Override
    protected void setFieldValue(String fieldName, String fieldValue)
    {
        // A missing tag or value is ignored, leaving the field unchanged.
        if ((fieldName == null) || (fieldValue == null))
        {
            return;
        }

        if (fieldName.equalsIgnoreCase("t"))
        {
            // The XML carries the type's identifier rather than its row id; lookupId resolves it
            // against TBL_INCOMEMAINTYPEINFO and falls back to 1 when nothing matches.
            this.typeId = DataUtil.lookupId("TBL_INCOMEMAINTYPEINFO", "id", fieldValue, 1L);
        }
        else if (fieldName.equalsIgnoreCase("ap"))
        {
            // A non-numeric date throws NumberFormatException out of this method.
            this.incomeDate = Long.parseLong(fieldValue);
        }
        else if (fieldName.equalsIgnoreCase("aq"))
        {
        	this.comment = fieldValue;
        }
        else if (fieldName.equalsIgnoreCase("cc"))
        {
        	// A value that resolves to an existing travel plan is kept as its row id. Otherwise
        	// the raw text is stored in sourceUuid with sourceId 0, so a lookup returning 0 yields
        	// sourceId 0 and sourceUuid equal to the tag text. When the lookup succeeds,
        	// sourceUuid keeps whatever it held before.
        	long id = DataUtil.lookupId("TBL_TRAVELPLANS", "id", fieldValue, 0L);
        	if (id > 0) {
        		this.sourceId = id;
        	} else {
        		this.sourceId = 0;
        		this.sourceUuid = fieldValue;
        	}
        }
        else
        {
            // Tags not handled here, such as amount or account, are left to the superclass.
            super.setFieldValue(fieldName, fieldValue);
        }
    }
    
    @Override
    protected void loadFromCursor(Cursor cursor)
    {
        if (cursor == null)
        {
            return;  
        }
        
        // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select one of
        // these columns, so callers must select them all.
        this.typeId  = cursor.getLong(cursor.getColumnIndexOrThrow("typeid"));
        this.incomeDate = cursor.getLong(cursor.getColumnIndexOrThrow("incomedate"));
        this.comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        this.scheduleIncomeId = cursor.getLong(cursor.getColumnIndexOrThrow("scheduleincomeid"));
        this.paybackId = cursor.getLong(cursor.getColumnIndexOrThrow("paybackid"));
        this.sourceId = cursor.getLong(cursor.getColumnIndexOrThrow("sourceid"));
        this.sourceUuid = cursor.getString(cursor.getColumnIndexOrThrow("sourceuuid"));
        
    	// Subclass fields are filled first, then the shared fields the superclass reads.
    	super.loadFromCursor(cursor);
    }
    
    @Override
    protected String buildInsertSql()
    {
        // The ymd column is the day key of incomeDate, recomputed on every insert and update so
        // month exports stay aligned with the date. Text values go through escapeSql because they
        // are spliced into the SQL string.
        return String.format("INSERT INTO %s (" +
                "money, typeid, incomedate, accountid, projectid, comment, " +
                "isdelete, updatestatus, uuid, ymd, targetid, sourceid, sourceuuid)" +
                " VALUES (%d, %d, %d, %d, %d, '%s', %d, %d, '%s', %d, %d, %d, '%s')",
    		    getMainTable(),
                getMoney(),
                this.typeId,
                this.incomeDate,
                getAccountId(), 
                getProjectId(),
                escapeSql(this.comment),
                this.isDeleted() ? 1 : 0,
                (this.isUpdated())
                ? 1 : 0,
                escapeSql(getUuid()),
                CalendarDate.toDateKey(this.incomeDate * 1000),
                this.getTargetId(),
                this.sourceId,
                escapeSql(this.sourceUuid));
    }
    
    @Override
    protected String buildUpdateSql()
    {
    	// Same columns as the insert, keyed by getId(), so the record must already have a row id.
    	return String.format("UPDATE %s SET " +
                "money = %d, typeid = %d, incomedate = %d, accountid = %d, projectid = %d," +
                " targetid = %d, comment = '%s', isdelete = %d, updatestatus = %d, uuid = '%s'," +
                " ymd = %d, sourceid = %d, sourceuuid = '%s' WHERE id = %d",
                getMainTable(),
                getMoney(),
                this.typeId,
                this.incomeDate,
                this.getAccountId(),
                this.getProjectId(),
                this.getTargetId(),
                escapeSql(this.comment),
                this.isDeleted() ? 1 : 0,
                this.isUpdated() ? 1 : 0,
                escapeSql(getUuid()),
                CalendarDate.toDateKey(this.incomeDate * 1000),
                this.sourceId,
                escapeSql(this.sourceUuid),
                this.getId());
    }
    
    @Override
    public void save() {
		// Each failed check only logs and returns, so nothing is written and callers get no signal
		// beyond the log. Deleted records skip the member-share check.
		if (!existsInTable("TBL_INCOMEMAINTYPEINFO", this.typeId)) {
			Log.e("WAC_Income", "Invalide income type when save data");
		} else if (!existsInTable("TBL_ACCOUNTINFO", this.getAccountId())) {
			Log.e("WAC_Income", "Invalide account when save data");
		} else if (!existsInTable("TBL_PROJECTINFO", this.getProjectId())) {
			Log.e("WAC_Income", "Invalide project when save data");
		} else if (!this.isDeleted() && !this.isMemberShareValid()) {
			Log.e("WAC_Income", "Money conflict with member shares!");
		} else {
			saveRecord();
			// Runs after every successful save, update or insert alike, so each save of a record
			// with a target adds one to that target's refcount.
			if (this.getTargetId() > 0) {
				String sql = "UPDATE TBL_TRADETARGET SET refcount = refcount+1 WHERE id = " + this.getTargetId();
				AppContext.getInstance().getDatabase().execSQL(sql);
			}
		}
    }
    
    @Override
	protected void onSaveComplete() {
	}

    @Override
	public void delete() {
    	// Records created from a payback are removed by payback id, which leaves the deletion of
    	// this row to BankParser.
    	if (this.paybackId > 0) {
    		BankParser.deleteByPaybackId(this.paybackId);
    	} else {
    		super.delete();
    	}
	}
    
    /**
     * Appends one <p> element per exportable income in the month and returns how many were
     * written. A null buffer or an empty result returns 0 and appends nothing. Exceptions from the
     * query propagate, with the cursor still closed in finally.
     */
    public static int exportMonthXml(long year, long month, StringBuffer outputBuf)
    {
        int nCount = 0;
        long monthVersion = 0;
        Cursor cursor = null;
        
        if (outputBuf == null)
        {
            return nCount;
        }
        
        String sql = "select TBL_INCOMEINFO.id as id, TBL_INCOMEINFO.uuid as uuid," +
                " TBL_INCOMEINFO.money as money, TBL_INCOMEMAINTYPEINFO.uuid as tuuid," +
                " TBL_INCOMEINFO.incomedate as dt, TBL_ACCOUNTINFO.uuid as accuuid," +
                " TBL_PROJECTINFO.uuid as prjuuid, TBL_INCOMEINFO.targetid as tgtid," +
                " TBL_INCOMEINFO.comment as comment, TBL_INCOMEINFO.isdelete as isdelete " +
                ",TBL_INCOMEINFO.sourceid as sourceid" +
                " from TBL_INCOMEINFO, TBL_INCOMEMAINTYPEINFO, TBL_PROJECTINFO, TBL_ACCOUNTINFO where" +
                " TBL_INCOMEINFO.uuid IS NOT NULL AND TBL_INCOMEINFO.uuid <> '' " +
                " AND TBL_INCOMEINFO.paybackid=0" +
                " AND TBL_INCOMEINFO.ymd >= " + (year * 10000 + month * 100) +
                " AND TBL_INCOMEINFO.ymd < " + (year * 10000 + month * 100 + 99) +
                " AND TBL_INCOMEINFO.updatestatus = 0 AND TBL_INCOMEINFO.scheduleincomeid = 0" +
                " AND TBL_INCOMEMAINTYPEINFO.id = TBL_INCOMEINFO.typeid" +
                " AND TBL_PROJECTINFO.id = TBL_INCOMEINFO.projectid" +
                " AND TBL_ACCOUNTINFO.id = TBL_INCOMEINFO.accountid" +
                " GROUP BY TBL_INCOMEINFO.id";

        try
        {
            SQLiteDatabase db = AppContext.getInstance().getDatabase();
            cursor = db.rawQuery(sql, null);
            if ((cursor == null) || !cursor.moveToFirst())
            {
                return nCount;
            }
            
            nCount = cursor.getCount();
            
            if (nCount > 0) {
            	// One version value is read for the month and written unchanged into every row's
            	// <ar> element.
            	monthVersion = UserSession.getMonthValue(year, month, false);
            }
            
            // One non-new instance is reused as the member owner for every exported row.
            IncomeRecord memberOwner = new IncomeRecord(false);
            for (int i = 0; i < nCount; i++) {
                outputBuf.append("<p>");
                
                // uid
                outputBuf.append("<r>");
                outputBuf.append(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
                outputBuf.append("</r>");
                
                // amount
                outputBuf.append("<ab>");
                outputBuf.append(format(toDouble(cursor.getLong(cursor.getColumnIndexOrThrow("money"))), 2));
                outputBuf.append("</ab>");

                // typeId
                outputBuf.append("<t>");
                outputBuf.append(cursor.getString(cursor.getColumnIndexOrThrow("tuuid")));
                outputBuf.append("</t>");

                //	date
                outputBuf.append("<ap>");
                // Tags mirror those read back by setFieldValue, e.g. <ap> is the date in seconds
                // and <aq> the comment.
                outputBuf.append(cursor.getInt(cursor.getColumnIndexOrThrow("dt")));
                outputBuf.append("</ap>");
                
                //	accountid
                outputBuf.append("<af>");
                outputBuf.append(cursor.getString(cursor.getColumnIndexOrThrow("accuuid")));
                outputBuf.append("</af>");
                
                //	projectid
                outputBuf.append("<ag>");
                outputBuf.append(cursor.getString(cursor.getColumnIndexOrThrow("prjuuid")));
                outputBuf.append("</ag>");
                
                //	targetid
                outputBuf.append("<ah>");
                // A target id of 0 leaves <ah> empty; otherwise the target's uuid is written
                // instead of its local row id.
                long targetId = cursor.getLong(cursor.getColumnIndexOrThrow("tgtid"));
                if (targetId > 0) {
                	outputBuf.append(DataUtil.queryField("TBL_TRADETARGET", "uuid", (int)targetId));
                }
                outputBuf.append("</ah>");

                //	comment
                outputBuf.append("<aq>");
                outputBuf.append(escapeXml(cursor.getString(cursor.getColumnIndexOrThrow("comment"))));
                outputBuf.append("</aq>");
                
                //	isdelete
                outputBuf.append("<al>");
                outputBuf.append(cursor.getInt(cursor.getColumnIndexOrThrow("isdelete")));
                outputBuf.append("</al>");
                
                outputBuf.append("<am>");
                // Members of the row with this id are serialised through the shared non-new owner
                // instance.
                ReminderItem.appendMembersXml(memberOwner, cursor.getInt(cursor.getColumnIndexOrThrow("id")), outputBuf);
                outputBuf.append("</am>");

                outputBuf.append("<ar>");
                outputBuf.append(monthVersion);
                outputBuf.append("</ar>");
                
                //	travelplan
                outputBuf.append("<cc>");
                // Written as the travel plan's uuid, which setFieldValue later resolves back
                // through the "cc" tag.
                long travelPlanId = cursor.getLong(cursor.getColumnIndexOrThrow("sourceid"));
                if (travelPlanId > 0) {
                	outputBuf.append(DataUtil.queryField("TBL_TRAVELPLANS", "uuid", (int)travelPlanId));
                }
                outputBuf.append("</cc>");
                
                outputBuf.append("</p>");

                // Advances once per pass, so the cursor.getCount() iterations visit each row
                // exactly once.
                cursor.moveToNext();
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }     
        }
        
        return nCount;
    }
    
    /**
     * Builds an income from an XML element, then adds one member for each descendant <an> element.
     * A null element or any exception during parsing yields null.
     */
    public static IncomeRecord fromXml(Element xmlElement)
    {
        if (xmlElement == null)
        {
            return null;
        }

        try
        {
        	// Uses a non-new instance, so no default type or current date is applied before the
        	// tags are parsed.
        	IncomeRecord info = (IncomeRecord)BaseEntity.parseXml(xmlElement, new IncomeRecord(false), false);
            // getElementsByTagName searches all descendants, not only direct children.
            NodeList nodeList = xmlElement.getElementsByTagName("an");
            
            int nCount = nodeList.getLength();
            for (int i = 0; i < nCount; i++) {
                ReminderItem tmp = ReminderItem.fromXml((Element)nodeList.item(i), info);
                info.getMembers().add(tmp);
            }
            
            return info;
        }
        catch (Exception ex)
        {
            // Just let it return null
        }

        return null;
    }
}

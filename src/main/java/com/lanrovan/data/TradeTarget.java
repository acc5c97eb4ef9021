/*
 * Stores named trade targets in TBL_TRADETARGET, each with an optional source type and id and a
 * longitude/latitude pair. Targets are serialised to <g> elements whose tags match those read back
 * by setFieldValue. save chooses UPDATE or INSERT depending on whether the row is already saved,
 * recomputing the pinyin column from the name each time. delete keeps referenced targets as
 * disabled rows and removes only unreferenced ones, with isReferenced treating any target that has
 * a uuid as referenced. The static finders and exportXml rebuild instances directly from cursor
 * rows.
 */
package com.lanrovan.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.util.PinyinConverter;

import org.w3c.dom.Element;

public final class TradeTarget extends NamedRecord
{
	/**
	 * Zero means no source; appendXml writes the source tags only when this is non-zero.
	 */
	private long sourceType = 0;
	/**
	 * Kept non-null by setSourceId, which turns null into an empty string.
	 */
	private String sourceId = "";
	/**
	 * Coordinates default to 0, and appendXml treats a pair where both are 0 as absent.
	 */
	private double lng;
	private double lat;
	
	public TradeTarget() {
		super("TBL_TRADETARGET");
	}

	public long getSourceType() {
		return sourceType;
	}

	public void setSourceId(String id) {
		this.sourceId = (id != null) ? id : "";
	}

	public String getSourceId() {
		return (this.sourceId != null) ? this.sourceId : "";
	}

	public void setSourceType(long type) {
		this.sourceType = type;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	@Override
	protected void setFieldValue(String fieldName, String fieldValue) {
    	if ((fieldName == null) || (fieldValue == null)) {
    		return;
    	}
    	
    	if (fieldName.equalsIgnoreCase("r")) {
    		this.setUuid(fieldValue);
    	} else if (fieldName.equalsIgnoreCase("s")) {
    		this.setName(fieldValue);
	    } else if (fieldName.equalsIgnoreCase("w")) {
    		this.setOrderNo(Long.parseLong(fieldValue));
    	} else if (fieldName.equalsIgnoreCase("u")) {
    		// Any value above 0 enables the target, so "1" and "2" both enable it, while "0" or
    		// negative values disable it.
    		this.setEnabled(Integer.parseInt(fieldValue) > 0);
    	} else if (fieldName.equalsIgnoreCase("bx")) {
    		this.sourceType = Long.parseLong(fieldValue);
    	} else if (fieldName.equalsIgnoreCase("by")) {
    		this.setSourceId(fieldValue);
    	} else if (fieldName.equalsIgnoreCase("bv")) {
    		this.lng = Double.parseDouble(fieldValue);
    	} else if (fieldName.equalsIgnoreCase("bw")) {
    		this.lat = Double.parseDouble(fieldValue);
    	}
	}
	
	@Override
	public void appendXml(StringBuffer outputBuf) {
		outputBuf.append("<g>");
		outputBuf.append("<r>");
		outputBuf.append(this.getUuid());
		outputBuf.append("</r>");
		outputBuf.append("<s>");
		outputBuf.append(escapeXml(this.getName()));
		outputBuf.append("</s>");
		outputBuf.append("<w>");
		outputBuf.append(this.getOrderNo());
		outputBuf.append("</w>");
		outputBuf.append("<u>");
		outputBuf.append(this.isEnabled() ? 1 : 0);
		outputBuf.append("</u>");
		if (this.sourceType != 0) {
			outputBuf.append("<bx>");
			outputBuf.append(this.sourceType);
			outputBuf.append("</bx>");
			outputBuf.append("<by>");
			outputBuf.append(this.getSourceId());
			outputBuf.append("</by>");
		}
		// Either coordinate being non-zero writes both, so a point on the equator still exports
		// its latitude of 0.
		if (lat != 0 || lng != 0) {
			outputBuf.append("<bv>");
			outputBuf.append(lng);
			outputBuf.append("</bv>");
			outputBuf.append("<bw>");
			outputBuf.append(lat);
			outputBuf.append("</bw>");
		}
		outputBuf.append("</g>");
	}
	
    @Override
    public void save()
    {
        // A null or empty name makes save a no-op, for new and existing rows alike.
        if ((this.getName() == null) || (this.getName().length() <= 0))
        {
            return;
        }
        
        String sql = "";
        if (this.isSaved())
        {
            // Coordinates are written with ten decimal places in the SQL text. Text fields go
            // through escapeSql because they are spliced into the statement.
            sql = String.format("UPDATE %s SET" +
                " name = '%s', pinyin = '%s', enable = %d, uuid = '%s', orderno = %d, updatestatus = %d, source = %d, sourceid = '%s', lng = %.10f, lat = %.10f WHERE id = %d",
                this.getMainTable(),
                this.escapeSql(this.getName()),
                this.escapeSql(PinyinConverter.toPinyin(this.getName())),
                (this.isEnabled() ? 1 : 0),
                this.escapeSql(this.getUuid()),
                this.getOrderNo(),
                this.isUpdated() ? 1 : 0,
                this.sourceType,
                this.escapeSql(this.getSourceId() == null ? "" : this.getSourceId()),
                this.lng,
                this.lat,
                this.getId());
            
            AppContext.getInstance().getDatabase().execSQL(sql);
        }
        else
        {
            sql = String.format("INSERT INTO %s (uuid, name, pinyin, enable, orderno, updatestatus, source, sourceid, lng, lat) VALUES" +
                " ('%s', '%s', '%s', %d, %d, %d, %d, '%s', %.10f, %.10f)",
                this.getMainTable(),
                this.escapeSql(this.getUuid()),
                this.escapeSql(this.getName()),
                this.escapeSql(PinyinConverter.toPinyin(this.getName())),
                (this.isEnabled() ? 1 : 0),
                this.getOrderNo(),
                this.isUpdated() ? 1 : 0,
                this.sourceType,
                this.escapeSql(this.getSourceId() == null ? "" : this.getSourceId()),
                this.lng,
                this.lat
                );

            AppContext.getInstance().getDatabase().execSQL(sql);
            
        	// The new row id is read back onto this object, so delete, which needs a positive id,
        	// can act on it afterwards.
        	this.setId(getLastInsertId(getMainTable()));
        }
    }
    
    @Override
    public void delete()
    {
        // Unsaved targets have nothing to delete.
        if (this.getId() <= 0)
        {
            return;
        }
        
        // Referenced targets stay in the table as disabled rows with updatestatus 0, which puts
        // them back in the set exportXml selects. Only unreferenced targets are removed.
        if (this.isReferenced())
        {
            this.setEnabled(false);
            this.setUpdated(false);
            this.save();
        }
        else
        {
        	deleteById("TBL_TRADETARGET", this.getId());
        }
    }
    
    /** Return whether current target's id is used in the given column of the given table. **/
    private boolean isReferencedInTable(String table, String idColumn)
    {
        boolean bReferenced = false;
        Cursor cursor = null;

        if ((table == null) || (table.length() <= 0) || (idColumn == null) || (idColumn.length() <= 0))
        {
            return false;
        }

        try
        {
            String sql = "select count(*) from " + table + " where " + idColumn + " = " + this.getId();

            cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
            if ((cursor != null) && cursor.moveToFirst())
            {
                bReferenced = (cursor.getInt(0) > 0);
            }
        }
        catch (Exception ex)
        {
            Log.e("TradeTarget", "isReferredInTable" + " e=" + ex.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return bReferenced;
    }
    
    /** Return whether current tag is referenced by any trade record(income, outgo, schedule income, schedule outgo). **/
    public boolean isReferenced()
    {
        // Checks the cheapest cases first: no id means never saved, and a non-empty uuid counts as
        // referenced without any query. Otherwise the four OR'd queries stop at the first table
        // that uses the id.
        if (this.getId() <= 0)
        {
            return false;
        }

        if ((this.getUuid() != null) && (this.getUuid().length() > 0))
        {
        	return true;
        }
        
        return isReferencedInTable("TBL_OUTGOINFO", "targetid") ||
               isReferencedInTable("TBL_INCOMEINFO", "targetid") ||
               isReferencedInTable("TBL_SCHEDULEOUTGOINFO", "targetid") ||
               isReferencedInTable("TBL_SCHEDULEINCOMEINFO", "targetid");
    }

    /**
     * With untracked true, exports rows that have no uuid; otherwise, rows that have one. Both
     * take only rows with updatestatus 0, and the return value is the number of <g> elements
     * appended.
     */
    public static int exportXml(StringBuffer outputBuf, boolean untracked)
    {
        int nCount = 0;
        Cursor cursor = null;
        
        if (outputBuf == null)
        {
            return nCount;
        }
        
        String sql = "";
        if (untracked)
        {
            sql = "select * from TBL_TRADETARGET where updatestatus = 0 AND (uuid IS NULL OR uuid = '')";
        }
        else
        {
        	sql = "select * from TBL_TRADETARGET where updatestatus = 0 AND (uuid IS NOT NULL AND uuid != '')"; 
        }

        try
        {
            SQLiteDatabase db = AppContext.getInstance().getDatabase();
            cursor = db.rawQuery(sql, null);
            if ((cursor == null) || !cursor.moveToFirst())
            {
                return nCount;
            }
            
            nCount = cursor.getCount();
            // One instance is reused for every row; setId is never called here, and appendXml does
            // not write the id.
            TradeTarget tmp = new TradeTarget();
            
            for (int i = 0; i < nCount; ++i)
            {
            	tmp.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            	tmp.setEnabled(cursor.getLong(cursor.getColumnIndexOrThrow("enable")) > 0 ? true : false);
            	String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
            	tmp.setUuid(uuid != null ? uuid : "");
            	tmp.setOrderNo(cursor.getLong(cursor.getColumnIndexOrThrow("orderno")));
            	tmp.sourceType = cursor.getLong(cursor.getColumnIndexOrThrow("source"));
            	// sourceId is refreshed only when the row has a source, so it may keep the
            	// previous row's value. appendXml writes <by> only under the same condition.
            	if (tmp.sourceType != 0) {
            		tmp.setSourceId(cursor.getString(cursor.getColumnIndexOrThrow("sourceid")));
            	}
            	tmp.lng = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
            	tmp.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
            	
            	tmp.appendXml(outputBuf);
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
     * Non-positive ids return null without a query. Any exception while reading the row also
     * yields null, and the cursor is closed either way.
     */
    public static TradeTarget findById(long id)
    {
    	if (id <= 0) {
    		return null;
    	}
    	
        String sql = "select * from TBL_TRADETARGET where id = " + id;
        
        Cursor cursor = null;
        try
        {
        	cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
            if (cursor == null || !cursor.moveToFirst())
            {
            	return null;
            }

            TradeTarget tmp = new TradeTarget();
            
        	tmp.setId(id);
			tmp.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			tmp.setEnabled(cursor.getLong(cursor.getColumnIndexOrThrow("enable")) > 0 ? true : false);
			// uuid may be null here, unlike in exportXml, which replaces null with an empty
			// string.
			tmp.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
			tmp.setOrderNo(cursor.getLong(cursor.getColumnIndexOrThrow("orderno")));
			tmp.setUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("updatestatus")) > 0 ? true : false);
        	tmp.sourceType = cursor.getLong(cursor.getColumnIndexOrThrow("source"));
        	if (tmp.sourceType != 0) {
        		tmp.setSourceId(cursor.getString(cursor.getColumnIndexOrThrow("sourceid")));
        	}
        	tmp.lng = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
        	tmp.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
           	
            return tmp;
        }
        catch (Exception ex)
        {
        	// Just let it return null
        }
        finally
        {
            if (cursor != null)
            {
            	cursor.close();
            }
        }
        
        return null;
    }
	
    /**
     * Matches names case-insensitively through SQLite's LOWER, which by default folds only ASCII
     * letters. Among several matches it returns the first enabled one, or the last row if none is
     * enabled.
     */
    public static TradeTarget findByName(String targetName)
    {
        TradeTarget target = null;
        Cursor cursor = null;
        
    	if ((targetName == null) || (targetName.length() <= 0))
    	{
    		return null;
    	}
    	
        try
        {
            String tempName = escapeSql(targetName);
            
            String sql = "select * from TBL_TRADETARGET where LOWER(name) = LOWER('" + tempName + "')";
            cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
            if ((cursor == null) || !cursor.moveToFirst())
            {
                return null;
            }

            target = new TradeTarget();
            // Each pass overwrites the same object and stops as soon as a row is enabled. For rows
            // disabled A, enabled B, disabled C, the first pass loads A and moves on, then B is
            // loaded and the loop stops, returning B. If all three were disabled, C is returned.
            do
            {
            	target.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            	target.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            	target.setEnabled(cursor.getLong(cursor.getColumnIndexOrThrow("enable")) > 0 ? true : false);
            	target.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
            	target.setOrderNo(cursor.getLong(cursor.getColumnIndexOrThrow("orderno")));
            	target.setUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("updatestatus")) > 0 ? true : false);
            	target.sourceType = cursor.getLong(cursor.getColumnIndexOrThrow("source"));
            	target.setSourceId(cursor.getString(cursor.getColumnIndexOrThrow("sourceid")));
            	target.lng = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
            	target.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
            } while (!target.isEnabled() && cursor.moveToNext());
        }
        catch (Exception ex)
        {
            // Any failure while reading, such as a missing column, returns null rather than a
            // partly filled target.
            target = null;
        }
        finally
        {
            if (cursor != null)
            {
            	cursor.close();
            }
        }

        return target;
    }

    /**
     * memUpdateOnly is passed straight through to BaseEntity.parseXml.
     */
    public static TradeTarget fromXml(Element xmlElement, boolean memUpdateOnly)
    {
        if (xmlElement == null)
        {
            return null;
        }

        return (TradeTarget)BaseEntity.parseXml(xmlElement, new TradeTarget(), memUpdateOnly);
    }

}

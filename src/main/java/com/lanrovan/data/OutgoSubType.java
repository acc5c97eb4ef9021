/*
 * Manages expense subcategories stored in TBL_OUTGOSUBTYPEINFO, whose ids are grouped into blocks
 * of 10000 per parent category. The parent is always recovered as id / 10000. New rows get the
 * next free id inside the parent's block, and duplicate-name checks use the same division to stay
 * within one parent. Objects are filled from XML tags or a database row, written back with insert
 * or update SQL, and serialised to an <e> element.
 */
package com.lanrovan.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.util.PinyinConverter;

import org.w3c.dom.Element;

public final class OutgoSubType extends BaseDataRecord {

    /**
     * 所属支出大类的id，缺省为-1。
     */
    private long parentId = -1;
    /**
     * star and refCount are set only by loadById; save writes neither column.
     */
    private boolean star = false;
    private int refCount = 0;

    public OutgoSubType() {
        super("TBL_OUTGOSUBTYPEINFO");
    }

    /**
     * Returns the next id in the parent's block. For parentId 3, it queries ids from 30000 to
     * 39999; a maximum of 30005 gives 30006, and an empty block gives 30000+1 = 30001. The parent
     * must be set before this is called.
     */
    private long nextId() {
        String sql = String.format("select max(id) from TBL_OUTGOSUBTYPEINFO where id >= %d AND id < %d",
                parentId * 10000,
                (parentId + 1) * 10000);
        long maxId = 0;
        Cursor c = null;
        try {
            SQLiteDatabase database = AppContext.getDbHelper().getDatabase();
            c = database.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                maxId = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // max(id) over no rows comes back as SQL NULL, and getLong reads that as 0, which is why 0
        // marks an empty block.
        if (0 == maxId) {
            maxId = parentId * 10000;
        }
        return maxId + 1;
    }

    /**
     * A null element gives null. forReminder is passed through unchanged to BaseEntity.parseXml.
     */
    public static OutgoSubType fromXml(Element subtype, boolean forReminder) {
        return subtype == null ? null : (OutgoSubType) BaseEntity.parseXml(
                subtype, new OutgoSubType(), forReminder);
    }

    @Override
    protected final void parseField(String tag, String value) {
        if (tag == null || value == null) {
            return;
        }
        // Only these six tags are handled and nothing is delegated to a base class, so any other
        // tag is silently ignored. For w, u and v, a non-numeric value throws
        // NumberFormatException.
        if (tag.equalsIgnoreCase("r")) {
            setUuid(value);
        } else if (tag.equalsIgnoreCase("s")) {
            setName(value);
        } else if (tag.equalsIgnoreCase("w")) {
            setOrderNo(Long.parseLong(value));
        } else if (tag.equalsIgnoreCase("u")) {
            setEnabled(Integer.parseInt(value) > 0);
        } else if (tag.equalsIgnoreCase("v")) {
            setDefault(Integer.parseInt(value) > 0);
        } else if (tag.equalsIgnoreCase("aa")) {
            // The parent is resolved from its uuid to a local main-type id, falling back to 1.
            parentId = DataUtil.lookupId("TBL_OUTGOMAINTYPEINFO", "id", value, 1);
        }
    }

    @Override
    public final void appendXml(StringBuffer sbtmp) {
        // The default flag is not written; the parent is written as the uuid of the main type,
        // which mirrors how parseField reads <aa>.
        sbtmp.append("<e>").append("<r>");
        sbtmp.append(getUuid());
        sbtmp.append("</r>").append("<aa>");
        sbtmp.append(DataUtil.queryField("TBL_OUTGOMAINTYPEINFO", "uuid", parentId));
        sbtmp.append("</aa>").append("<s>");
        sbtmp.append(escapeXml(getName()));
        sbtmp.append("</s>").append("<w>");
        sbtmp.append(getOrderNo());
        sbtmp.append("</w>").append("<u>");
        sbtmp.append(isEnabled() ? 1 : 0);
        sbtmp.append("</u>");
        sbtmp.append("</e>");
    }

    /**
     * 从数据库中读取outgosubtype对象。
     * 
     * @param recordId
     *            要读取的对象的id
     * @return 读取到的outgosubtype对象，如果没有返回null
     */
    public static OutgoSubType loadById(long recordId) {
        String sql = "select * from TBL_OUTGOSUBTYPEINFO where id = " + recordId;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = AppContext.getDbHelper().getDatabase();
            cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            OutgoSubType instance = new OutgoSubType();
            instance.setId(recordId);
            instance.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            instance.setEnabled(cursor.getLong(cursor.getColumnIndexOrThrow("enable")) > 0);
            instance.setDefault(cursor.getLong(cursor.getColumnIndexOrThrow("isdefault")) > 0);
            instance.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
            instance.setOrderNo(cursor.getLong(cursor.getColumnIndexOrThrow("orderno")));
            instance.setUpdateStatus(cursor.getLong(cursor
                    .getColumnIndexOrThrow("updatestatus")) > 0);
            instance.star = cursor.getInt(cursor.getColumnIndexOrThrow("star")) > 0;
            instance.refCount = cursor.getInt(cursor.getColumnIndexOrThrow("refcount"));
            // The parent comes from integer division of the id, for example 30006 / 10000 = 3, not
            // from a stored column.
            instance.parentId = recordId / 10000;
            return instance;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * 把对象保存到数据库中，在保存到数据库前一定会检测名称是否为空。
     */
    @Override
    public final void save() {
        // A null or empty name aborts the save with only a log entry.
        if (getName() == null || getName().length() <= 0) {
            Log.e("WAC_OutgoSubType", "Invalidate name when save data.");
            return;
        }
        String sql;
        // The update keeps the existing id, so changing parentId afterwards does not move the row
        // into another block. The pinyin column is recomputed from the name on both paths.
        if (existsInDb()) {
            sql = String
                    .format("UPDATE %s SET name = '%s', pinyin = '%s', enable = %d, isdefault = %d, uuid = '%s', orderno = %d, updatestatus = %d WHERE id = %d",
                            getTableName(),
                            escapeSql(getName()),
                            escapeSql(PinyinConverter.toPinyin(getName())),
                            isEnabled() ? 1 : 0,
                            isDefault() ? 1 : 0,
                            escapeSql(getUuid()),
                            getOrderNo(),
                            isUpdated() ? 1 : 0,
                            getId());
        } else {
            // The id is assigned before the insert SQL is built, so the new row lands inside the
            // parent's block.
            setId(nextId());
            sql = String
                    .format("INSERT INTO %s (id, uuid, name, pinyin, enable, orderno, isdefault, updatestatus) VALUES (%d, '%s', '%s', '%s', %d, %d, %d, %d)",
                            getTableName(),
                            getId(),
                            escapeSql(getUuid()),
                            escapeSql(getName()),
                            escapeSql(PinyinConverter.toPinyin(getName())),
                            isEnabled() ? 1 : 0,
                            getOrderNo(),
                            isDefault() ? 1 : 0,
                            isUpdated() ? 1 : 0);
        }
        SQLiteDatabase database = AppContext.getDbHelper().getDatabase();
        database.execSQL(sql);
    }

    /**
     * 检测名称是否被占用，同一支出大类下的小类名称不允许重复。
     * 
     * @return true表示名称被占用，false表示名称没被占用。
     */
    @Override
    public final boolean isNameTaken(String whereFields) {
        // Null or empty input returns false without a query. Otherwise the check is
        // case-insensitive, excludes this object's own id, and counts only enabled rows whose id /
        // 10000 equals parentId, so disabled subtypes and other parents never conflict.
        boolean result = false;
        if (whereFields != null && whereFields.length() > 0) {
            String sql = String.format("select * from %s where LOWER(name) = LOWER('%s')"
                    + " and id <> %d and id / 10000 = %d and enable = 1", getTableName(),
                    DataUtil.escapeSql(whereFields), getId(), parentId);
            Cursor cursor = null;
            try {
                SQLiteDatabase db = AppContext.getDbHelper().getDatabase();
                cursor = db.rawQuery(sql, null);
                result = (cursor != null && cursor.moveToFirst());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

}

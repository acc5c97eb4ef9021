/*
 * Holds a quick-entry template for an income or expense record and maps it between the sync XML
 * and TBL_SHORTCUTSINFO. fromXml builds an instance with defaults looked up in the database and
 * lets setField overwrite them tag by tag. save() inserts or updates the row, or removes it when a
 * record that has a server id arrives marked deleted.
 */
package com.lanrovan.data;

import com.lanrovan.AppContext;

import org.w3c.dom.Element;

public final class ShortcutsInfo extends BaseEntity {

	private String name = "";// name
	private int type = 0;// 0，支出，1，收入
	/**
	 * These defaults are looked up in the database each time an instance is created, so
	 * construction runs queries.
	 */
	private long typeId = DataUtil.defaultOutgoSubTypeId(); // 类型
	private long memberId = DataUtil.defaultIdOf("TBL_MEMBERINFO"); // 成员id
	private long accountId = AccountInfo.queryFirstAccountId(false); // 账户id
	private long projectId = DataUtil.defaultIdOf("TBL_PROJECTINFO"); // 项目id
	private long reimburse = 0; // 报销
	private long targetId;
	private boolean isDeleted;// 是否删除
	
	public ShortcutsInfo() {
		super("TBL_SHORTCUTSINFO");
	}

	public static ShortcutsInfo fromXml(Element itemNode) {
		if (itemNode == null) {
			return null;
		}

		ShortcutsInfo shortcut = new ShortcutsInfo();
		return (ShortcutsInfo)BaseEntity.parseXml(itemNode, shortcut, false);
	}

	@Override
	protected final void setField(String fieldName, String fieldValue) {
		if (fieldName == null || fieldValue == null) {
			return;
		}
		
		if (fieldName.equalsIgnoreCase("r")) {
			setUuid(fieldValue);
		} else if (fieldName.equalsIgnoreCase("t")) {
			// A change of type resets typeId to that type's default; if the ac tag was applied
			// before t, its looked-up value is replaced here.
			final int tempType = Integer.parseInt(fieldValue);
			
			if (this.type != tempType) {
				// 不同的type，typeId的意义不同，需要重新初始化
				this.type = tempType;

				if (tempType == 0) {
					this.typeId = DataUtil.defaultOutgoSubTypeId();
				} else if (tempType == 1) {
					this.typeId = DataUtil
							.defaultIdOf("TBL_INCOMEMAINTYPEINFO");
				}
			}
		} else if (fieldName.equalsIgnoreCase("s")) {
			this.name = fieldValue;
		} else if (fieldName.equalsIgnoreCase("ac")) {
			// The lookup table depends on the current type, so ac only uses the right table when t
			// was applied first; an unknown uuid falls back to 10001 for expenses and 1 for
			// income.
			if (this.type == 0) {
				this.typeId = DataUtil.lookupId(
						"TBL_OUTGOSUBTYPEINFO",
						"id", fieldValue, 10001);
			} else {
				this.typeId = DataUtil
						.lookupId("TBL_INCOMEMAINTYPEINFO",
								"id", fieldValue, 1);
			}
		} else if (fieldName.equalsIgnoreCase("ao")) {
			this.memberId = DataUtil.lookupId(
					"TBL_MEMBERINFO", "id",
					fieldValue, 1);
		} else if (fieldName.equalsIgnoreCase("af")) {
			this.accountId = DataUtil.lookupId(
					"TBL_ACCOUNTINFO", "id",
					fieldValue, 1);
		} else if (fieldName.equalsIgnoreCase("ag")) {
			this.projectId = DataUtil.lookupId("TBL_PROJECTINFO",
					"id", fieldValue, 1);
		}  else if (fieldName.equalsIgnoreCase("ah")) {
			// Unlike the other lookups, targetId falls back to 0 rather than 1.
			this.targetId =  DataUtil.lookupId("TBL_TRADETARGET",
					"id", fieldValue, 0);
		} else if (fieldName.equalsIgnoreCase("ak")) {
			this.reimburse = Long.parseLong(fieldValue);
		} else if (fieldName.equalsIgnoreCase("u")) {
			// Here a value of 0 or less means deleted, unlike the al tag of Budget and
			// TransferInfo.
			this.isDeleted = (Long.parseLong(fieldValue) <= 0);
		}
	}

	@Override
	public final void save() {
		boolean exists = existsInDb();
		
		// A deleted record that has a server id is removed outright instead of being stored.
		if (this.isDeleted && hasServerId()) {
			if (exists) {
				DataUtil.deleteById("TBL_SHORTCUTSINFO", getId());
			}
			return;
		}

		String sql;

		if (exists) {
			sql = String
					.format("UPDATE %s SET name = '%s', type = %d, typeid = %d, memberid = %d, accountid = %d"
							+ ", projectid = %d, reimburse = %d, updatestatus = %d, isdelete = %d, targetid = %d WHERE id = %d",
							getTableName(), escapeSql(name), type, typeId, memberId, accountId, projectId,
							reimburse, isModified() ? 1 : 0, isDeleted ? 1 : 0, targetId, getId());
			AppContext.getInstance().getDatabase().execSQL(sql);
		}
		else {
			sql = String
					.format("INSERT INTO %s (name, type, typeid, memberid, accountid, projectid, reimburse, updatestatus, isdelete, targetid, uuid)"
							+ " VALUES ('%s', %d, %d, %d, %d, %d, %d, %d, %d, %d, ?)",
							getTableName(), escapeSql(name), type, typeId, memberId, accountId,  projectId, reimburse, isModified() ? 1
									: 0, isDeleted ? 1 : 0, targetId);
			AppContext.getInstance().getDatabase().execSQL(sql, new Object[] { getUuid() });
			// The new row's id is read back by its uuid.
			setId(queryIdByUuid(getTableName()));
		}
	}
	
	@Override
	public final void delete() {
		if (getId() > 0) {
			final String uuid = getUuid();
			
			if ( uuid != null && uuid.length() > 0) {
				// 已有uuid的记录仅标记为删除
				isDeleted = true;
				setModified(false);
				save();
			} else {
				// A record without a uuid is deleted from the table directly.
				deleteById("TBL_SHORTCUTSINFO", getId());
			}
		}
	}
}

/*
 * Loads expense subtypes into PageController when a main type is chosen. It runs the query, stores
 * the cursor on the controller and then calls loadSubTypes with the same id.
 */
package com.lanreVex;

import com.lanrovan.AppContext;

/**
 * The subtype id listener 
 */
final class SubTypeQueryListener implements SelectionCallback {
	private PageController pageController;
	SubTypeQueryListener(PageController controller){
		pageController = controller;
	}

	@Override public final void onSelected(long id) {
		String sql;
		// An id of 0 or less selects the 16 most-used enabled subtypes across enabled main types.
		// Ties favour a fixed id set, then main types 2 and 6. Within each ordering key, matching
		// rows get 0 and other rows NULL, and SQLite places NULL last in DESC order.
		if(id <= 0){
			sql = "SELECT A.ID AS _ID, A.NAME AS _NAME FROM TBL_OUTGOSUBTYPEINFO A LEFT JOIN TBL_OUTGOMAINTYPEINFO B ON A.ID / 10000 = B.ID WHERE A.ENABLE = 1 AND B.ENABLE = 1 ORDER BY A.REFCOUNT DESC, (CASE WHEN _ID IN (20009, 20011, 20001, 20003, 20002, 60006, 10001, 10002, 10003, 30011, 80002, 30002, 10005, 40001, 40006, 30008) THEN 0 END) DESC, (CASE WHEN _ID / 10000 = 2 THEN 0 END) DESC, (CASE WHEN _ID / 10000 = 6 THEN 0 END) DESC, A.ORDERNO ASC limit 0, 16";
		} else {
			// Integer division maps a subtype to its main type; for example 20009 / 10000 is 2.
			sql = "SELECT ID AS _ID, NAME AS _NAME FROM TBL_OUTGOSUBTYPEINFO WHERE ENABLE = 1 AND ID / 10000 = " + id + " ORDER BY ORDERNO ASC";
		}
		// The cursor is assigned before loadSubTypes runs, so that method can use the new rows.
		pageController.cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
		pageController.loadSubTypes(id);
	}
}

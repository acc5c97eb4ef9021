/*
 * Background task that relinks outgo and income rows to travel plans by uuid: where sourceuuid
 * matches a plan, sourceid becomes that plan's id and sourceuuid is emptied; unmatched rows keep
 * both values.
 */
package com.lanreVex;

import com.lanrovan.AppContext;
import com.lanrovan.task.Task;

final class TravelPlansSourceSyncTask extends Task {
    @Override
    protected final boolean execute() {
        // SQLite evaluates every SET expression against the row's old values, so the sourceid
        // lookup still sees the original sourceuuid although the same statement empties it.
        AppContext.getInstance().getDatabase().execSQL("update TBL_OUTGOINFO set sourceuuid = ifnull((select '' from TBL_TRAVELPLANS where uuid = sourceuuid),sourceuuid) ,  sourceid = ifnull((select id from TBL_TRAVELPLANS where uuid = sourceuuid), sourceid)   where sourceuuid is NOT NULL and sourceuuid <> '' ");
        AppContext.getInstance().getDatabase().execSQL(" update TBL_INCOMEINFO set sourceuuid = ifnull((select '' from TBL_TRAVELPLANS where uuid = sourceuuid),sourceuuid) ,  sourceid = ifnull((select id from TBL_TRAVELPLANS where uuid = sourceuuid), sourceid)   where sourceuuid is NOT NULL and sourceuuid <> '' ");
        return true;
    }

    @Override
    public final void onTaskResult(final Object o) {
    }
}

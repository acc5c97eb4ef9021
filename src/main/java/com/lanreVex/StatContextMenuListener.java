/*
 * Builds the TravelPlansStat context menu from outgo_list_context only while reimbursedOnly is
 * set. Otherwise it leaves the menu it was passed untouched.
 */
package com.lanreVex;

import android.view.ContextMenu;
import android.view.View;

final class StatContextMenuListener implements View.OnCreateContextMenuListener {
    
    private TravelPlansStat stat;

    StatContextMenuListener(TravelPlansStat stat) {
        this.stat = stat;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (stat.reimbursedOnly) {
            menu.clear();
            stat.getMenuInflater().inflate(R.menu.outgo_list_context, menu);
        }
    }

}

/*
 * Builds the context menu for the detail's list: clears any existing items, then inflates
 * outgo_list_context through the activity's MenuInflater, so repeated opens never pile up items.
 */
package com.lanreVex;

import android.view.ContextMenu;
import android.view.View;

final class TravelPlansDetailContextMenuListener implements View.OnCreateContextMenuListener {
    private TravelPlansDetail detail;

    TravelPlansDetailContextMenuListener(TravelPlansDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        this.detail.getMenuInflater().inflate(R.menu.outgo_list_context, menu);
    }
}

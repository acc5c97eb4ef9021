/*
 * Opens the InputOutgo screen for the tapped list row, passing the adapter row id as "Extra_Id"
 * and starting it for a result with request code 19, so the detail activity can react when editing
 * ends.
 */
package com.lanreVex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class TravelPlansDetailItemClickListener implements AdapterView.OnItemClickListener {
    private TravelPlansDetail detail;

    TravelPlansDetailItemClickListener(final TravelPlansDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position,
            final long id) {
        final Intent intent = AppUtils.newEmptyIntent();
        intent.setClass(this.detail, InputOutgo.class);
        intent.putExtra("Extra_Id", id);
        this.detail.startActivityForResult(intent, 19);
    }
}

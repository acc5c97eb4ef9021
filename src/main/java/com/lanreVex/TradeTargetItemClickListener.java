/*
 * Item click listener for the trade-target list that sends the tapped row's position to
 * SettingTradeTargetMgr.openTradeTarget.
 */
package com.lanreVex;

import android.view.View;
import android.widget.AdapterView;

final class TradeTargetItemClickListener implements AdapterView.OnItemClickListener {
    
    private SettingTradeTargetMgr mgr;

    TradeTargetItemClickListener(SettingTradeTargetMgr mgr) {
        this.mgr = mgr;
    }

    /**
     * If the list has header views, the position counts them as well.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the list position, not the row id, to openTradeTarget.
        mgr.openTradeTarget(position);
    }
}

/*
 * Item click handler that forwards only the clicked position to SettingSubTypeMgr.openSubType; the
 * view and row id are not used.
 */
package com.lanreVex;

import android.view.View;
import android.widget.AdapterView;

final class SubTypeItemClickListener implements AdapterView.OnItemClickListener {
    
    private SettingSubTypeMgr manager;

    SubTypeItemClickListener(SettingSubTypeMgr manager) {
        this.manager = manager;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        manager.openSubType(position);
    }
}

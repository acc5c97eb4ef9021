/*
 * Maps the tab radio group onto the detail's reimbursedOnly flag: tabRightView clears it and any
 * other button sets it. The list adapter is rebuilt only when the flag actually changes, so
 * reselecting the same tab does no work.
 */
package com.lanreVex;

import android.widget.RadioGroup;

final class TravelPlansDetailTabChangeListener implements RadioGroup.OnCheckedChangeListener {
    private TravelPlansDetail detail;

    TravelPlansDetailTabChangeListener(TravelPlansDetail activity) {
        this.detail = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int radioButtonId) {
        if (radioButtonId == R.id.tabRightView) {
            if (this.detail.reimbursedOnly) {
                this.detail.reimbursedOnly = false;
                this.detail.updateListAdapter();
            }
        } else {
            if (!this.detail.reimbursedOnly) {
                this.detail.reimbursedOnly = true;
                this.detail.updateListAdapter();
            }
        }
    }
}

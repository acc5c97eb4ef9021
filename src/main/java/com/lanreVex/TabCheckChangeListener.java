/*
 * Keeps TravelPlansStat.reimbursedOnly in step with the tabs: tabRightView clears it, and any
 * other checked id sets it.
 */
package com.lanreVex;

import android.widget.RadioGroup;

/**
 * 切换标签时的处理，状态改变时刷新列表
 */
final class TabCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
    
    private TravelPlansStat stat;

    TabCheckChangeListener(TravelPlansStat stat) {
        this.stat = stat;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.tabRightView) {
            // updateListAdapter runs only when the flag actually flips, so re-selecting the
            // current tab does not rebuild the list. The else branches just reassign the same
            // value.
            if (stat.reimbursedOnly) {
                stat.reimbursedOnly = false;
                stat.updateListAdapter();
            } else {
                stat.reimbursedOnly = false;
            }
        } else {
            if (!stat.reimbursedOnly) {
                stat.reimbursedOnly = true;
                stat.updateListAdapter();
            } else {
                stat.reimbursedOnly = true;
            }
        } 
    }

}

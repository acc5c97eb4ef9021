/*
 * On btnOK, opens TravelPlansReimburse for the current plan's id under request code 41. Any other
 * clicked view finishes the TravelPlansStat screen.
 */
package com.lanreVex;

import android.content.Intent;
import android.view.View;

/**
 * 确定按钮打开报销界面，其他按钮关闭统计界面
 */
final class ReimburseButtonClickListener implements View.OnClickListener {
    
    private TravelPlansStat stat;

    ReimburseButtonClickListener(TravelPlansStat stat) {
        this.stat = stat;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnOK:
            Intent intent = AppUtils.newEmptyIntent();
            intent.setClass(stat.getApplicationContext(), TravelPlansReimburse.class);
            // The plan must be set on the stat screen before a click, since its id is read here.
            intent.putExtra("extra_id", stat.plan.getId());
            stat.startActivityForResult(intent, 41);
            break;
        default:
            stat.finish();
            break;
        }
    }
}

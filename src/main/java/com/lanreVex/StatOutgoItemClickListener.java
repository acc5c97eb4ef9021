/*
 * While the stat screen shows reimbursedOnly data, a row tap opens InputOutgo with the row id as
 * Extra_Id under request code 19. Otherwise taps are ignored.
 */
package com.lanreVex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class StatOutgoItemClickListener implements AdapterView.OnItemClickListener {
    
    private TravelPlansStat stat;

    StatOutgoItemClickListener(TravelPlansStat stat) {
        this.stat = stat;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (stat.reimbursedOnly) {
            Intent intent = AppUtils.newEmptyIntent();
            intent.setClass(stat, InputOutgo.class);
            intent.putExtra("Extra_Id", id);
            stat.startActivityForResult(intent, 19);
        }
    }

}

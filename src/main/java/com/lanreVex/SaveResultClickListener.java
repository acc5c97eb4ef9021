/*
 * Dialog handler that closes InputTradeTarget with RESULT_OK and returns its launch intent as
 * data.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 关闭交易对象界面，有ID时一并返回
 */
final class SaveResultClickListener implements DialogInterface.OnClickListener {
    
    private InputTradeTarget activity;

    SaveResultClickListener(InputTradeTarget activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = activity.getIntent();
        // An unsaved target with an id of 0 or less still returns RESULT_OK, only without the
        // ret_id extra.
        if (activity.target.getId() > 0) {
            intent.putExtra("ret_id", activity.target.getId());
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}

/*
 * Dialog handler that, for any button, closes InputTradeTarget with RESULT_OK and no data intent.
 * Unlike SaveResultClickListener, it does not return the id.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 确认后以成功结果关闭InputTradeTarget
 */
final class ResultOkClickListener implements DialogInterface.OnClickListener {
    
    private InputTradeTarget activity;

    ResultOkClickListener(InputTradeTarget activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}

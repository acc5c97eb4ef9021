/*
 * Dialog handler that ignores which button was pressed and closes the LocalPasswordMgr activity
 * with RESULT_OK and no result intent.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 确认后以成功结果关闭LocalPasswordMgr
 */
final class ConfirmFinishClickListener implements DialogInterface.OnClickListener {
    
    private LocalPasswordMgr mgr;

    ConfirmFinishClickListener(LocalPasswordMgr mgr) {
        this.mgr = mgr;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mgr.setResult(Activity.RESULT_OK);
        mgr.finish();
    }

}

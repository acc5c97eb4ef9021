/*
 * Maps a confirmation dialog's buttons onto a SyncTaskController: the positive button starts its
 * task and the negative button cancels it.
 */
package com.lanreVex;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 进度条的确认对话框提供用户取消操作的选择
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    
    private SyncTaskController dialog;

    ConfirmDialogListener(SyncTaskController dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
        case Dialog.BUTTON_POSITIVE:
            dialog.startTask();
            break;
        case Dialog.BUTTON_NEGATIVE:
            dialog.cancelTask();
            break;
        // Any other button value, such as a neutral button, does nothing here.
        default:
            break;
        }
        
    }

}

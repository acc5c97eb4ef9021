/*
 * Wraps another dialog click listener: on the positive button it first stores the checkbox state
 * under "ShowNetworkWarning" through EventLogger, 0 when checked and 1 when not, then forwards
 * every click, whatever the button, to the wrapped listener.
 */
package com.lanreVex;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lanrovan.EventLogger;

final class NetworkWarningClickListener implements DialogInterface.OnClickListener {
    private CheckBox checkBox;
    private DialogInterface.OnClickListener listener;

    NetworkWarningClickListener(CheckBox checkBox, DialogInterface.OnClickListener listener) {
        this.checkBox = checkBox;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                EventLogger.setLong("ShowNetworkWarning", this.checkBox.isChecked() ? 0L : 1L);
                break;
        }
        this.listener.onClick(dialog, which);
    }
}

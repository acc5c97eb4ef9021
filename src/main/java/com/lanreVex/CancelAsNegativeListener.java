/*
 * Turns a dialog cancel into a negative-button click on the wrapped listener, so cancelling and
 * declining share one handler; the listener must be non-null.
 */
package com.lanreVex;

import android.content.DialogInterface;

final class CancelAsNegativeListener implements DialogInterface.OnCancelListener {
    private DialogInterface.OnClickListener listener;

    CancelAsNegativeListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}

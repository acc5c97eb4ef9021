/*
 * Forwards a dialog cancel to the wrapped click listener as BUTTON_POSITIVE, so backing out counts
 * as confirming; when the listener is null the cancel is ignored.
 */
package com.lanreVex;

import android.content.DialogInterface;

final class CancelAsPositiveListener implements DialogInterface.OnCancelListener {
    private DialogInterface.OnClickListener listener;

    CancelAsPositiveListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (listener != null) {
            this.listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}

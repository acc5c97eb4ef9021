/*
 * Forwards a dialog cancel to the wrapped click listener as a negative-button click, so cancelling
 * is handled like declining; a null listener makes cancel a no-op.
 */
package com.lanreVex;

import android.content.DialogInterface;

final class NullSafeCancelAsNegativeListener implements DialogInterface.OnCancelListener {
    private DialogInterface.OnClickListener listener;

    NullSafeCancelAsNegativeListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.listener != null) {
            this.listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}

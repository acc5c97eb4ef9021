/*
 * Forwards a dialog cancel to the wrapped click listener as BUTTON_POSITIVE, so cancelling acts
 * like confirming. A null listener ignores cancels.
 */
package com.lanreVex;

import android.content.DialogInterface;

final class DialogCancelPositiveListener implements DialogInterface.OnCancelListener {
	private DialogInterface.OnClickListener listener;
	DialogCancelPositiveListener(DialogInterface.OnClickListener obj){
		listener = obj;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(listener != null){
			listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
	}
}

/*
 * Relays restore events to the UI thread of the SettingUserMgr reached through the confirm
 * listener. Every status change posts a RestoreTask.
 */
package com.lanreVex;

import com.lanrovan.task.ParseResult;

/**
 * The restore event listener
 */
final class TransactionListener implements EventListener {
	final SyncDataConfirmListener confirmListener;
	
	TransactionListener(SyncDataConfirmListener c){
		confirmListener = c;
	}

	@Override public final void onStatusChanged(final int status) {
		this.confirmListener.settingUserMgr.runOnUiThread(new RestoreTask(this));
	}

	@Override public final void onResultReceived(ParseResult result) {
		// Only results whose count is 50 or 51 start OwnerStartRunnable; null or other results are
		// ignored.
		if(result==null || (result.count != 50 && result.count != 51))return;
		this.confirmListener.settingUserMgr.runOnUiThread(new OwnerStartRunnable(this));
	}
}

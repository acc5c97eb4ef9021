package com.lanreVex;

import com.lanrovan.task.ParseResult;

/**
 * The restore event listener
 */
final class TransactionListener implements EventListener {
	final SyncDataConfirmListener activityRef;
	
	TransactionListener(SyncDataConfirmListener c){
		activityRef = c;
	}

	@Override public final void onStatusChanged(final int status) {
		this.activityRef.settingUserMgr.runOnUiThread(new RestoreTask(this));
	}

	@Override public final void onResultReceived(ParseResult result) {
		if(result==null || (result.count != 50 && result.count != 51))return;
		this.activityRef.settingUserMgr.runOnUiThread(new OwnerStartRunnable(this));
	}
}

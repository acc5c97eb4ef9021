/*
 * Each onResult, whatever the index, posts an OwnerRunnable for this callback to mgr's UI thread.
 */
package com.lanreVex;

final class SettingUserMgrResultCallback implements IndexListener
{
	final SettingUserMgr mgr;
	
	SettingUserMgrResultCallback(SettingUserMgr mgr)
	{
		this.mgr = mgr;
	}
	
	@Override
	public void onResult(int index)
	{
		mgr.runOnUiThread(new OwnerRunnable(this));
	}
}

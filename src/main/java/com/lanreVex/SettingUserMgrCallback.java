/*
 * Carries an account name and password to UserMgrRunnable and posts it to mgr's UI thread on each
 * onResult, whatever the index.
 */
package com.lanreVex;

final class SettingUserMgrCallback implements IndexListener
{
	final SettingUserMgr mgr;
	final String accountName;
	final String accountPassword;
	
	SettingUserMgrCallback(SettingUserMgr mgr, String name, String psw)
	{
		this.mgr = mgr;
		accountName = name;
		accountPassword = psw;
	}
	
	@Override
	public void onResult(int index)
	{
		mgr.runOnUiThread(new UserMgrRunnable(this));
	}
}

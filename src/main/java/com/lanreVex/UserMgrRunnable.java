/*
 * Reads the account name and password from its SettingUserMgrCallback when run, not when built,
 * and passes them to the manager's confirmAndSaveAccount.
 */
package com.lanreVex;

/**
 * Saves the verified account on the UI thread.
 */
final class UserMgrRunnable implements Runnable
{
	private SettingUserMgrCallback owner;
	
	UserMgrRunnable(SettingUserMgrCallback owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.mgr.confirmAndSaveAccount(owner.accountName, owner.accountPassword);
	}
}

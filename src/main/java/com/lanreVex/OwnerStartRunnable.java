/*
 * Shows the user info form again after a login failure, posted as a Runnable.
 */
package com.lanreVex;

/**
 * Shows the login form again when the server refused the stored name or password.
 */
final class OwnerStartRunnable implements Runnable
{
	private TransactionListener owner;
	
	OwnerStartRunnable(TransactionListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		// Reaches the user settings screen through the listener that started the login.
		owner.confirmListener.settingUserMgr.showUserInfo();
	}
}

/*
 * Clears the stored account after the exit upload and redraws the user screen.
 */
package com.lanreVex;

import com.lanrovan.UserSession;

/**
 * After the exit upload, leaves the account and shows the user screen without it.
 */
final class RestoreTask implements Runnable
{
	private TransactionListener owner;
	
	RestoreTask(TransactionListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		UserSession session = UserSession.getInstance();
		session.setUserName("");
		session.setPassword("");
		session.setUserId("");
		session.setToken("");
		session.setSessionKey("");
		// Saved before the views are rebuilt, so they read the empty account.
		session.save();
		owner.confirmListener.settingUserMgr.initViews();
	}
}

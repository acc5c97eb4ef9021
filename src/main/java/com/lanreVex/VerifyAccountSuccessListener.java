/*
 * Keeps the name and password given at construction and passes them to
 * SettingUserMgr.confirmAndSaveAccount when any dialog button is clicked, since which is ignored.
 */
package com.lanreVex;

import android.content.DialogInterface;

/**
 * Listener of the dialog shown after the server accepted the typed name and password; saves them.
 */
final class VerifyAccountSuccessListener implements DialogInterface.OnClickListener
{
	private SettingUserMgr mgr;
	private String name;
	private String password;
	
	VerifyAccountSuccessListener(SettingUserMgr mgr, String name, String password)
	{
		this.mgr = mgr;
		this.name = name;
		this.password = password;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		mgr.confirmAndSaveAccount(name, password);
	}
}

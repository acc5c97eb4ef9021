/*
 * Shows the titled registration-success dialog on the owner's register activity and wires its
 * button to RegisterFinishListener, which saves the account and finishes.
 */
package com.lanreVex;

final class RegisterSucceedThread extends Thread
{
	final AccountRegisterUiCallback owner;
	
	RegisterSucceedThread(AccountRegisterUiCallback owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		AppUtils.showTitledInfoDialog(owner.register, owner.register.getString(R.string.registerSucceedTitle), owner.register.getString(R.string.registerSucceedPrompt), new RegisterFinishListener(this));
	}
}

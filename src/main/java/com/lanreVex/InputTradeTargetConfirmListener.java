/*
 * Only the positive button runs InputTradeTarget.performDelete on the holder's activity, and every
 * other button does nothing.
 */
package com.lanreVex;

import android.content.DialogInterface;

final class InputTradeTargetConfirmListener implements DialogInterface.OnClickListener
{
	private DeleteClickListener holder;
	
	InputTradeTargetConfirmListener(DeleteClickListener holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			InputTradeTarget.performDelete(holder.activity);
			break;

		default:
			break;
		}
	}
}

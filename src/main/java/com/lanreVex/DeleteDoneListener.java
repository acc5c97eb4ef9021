/*
 * Ends the delete flow: whichever button closes the success prompt, the owning
 * DeletePlanListener's plan list reloads.
 */
package com.lanreVex;

import android.content.DialogInterface;

final class DeleteDoneListener implements DialogInterface.OnClickListener
{
	DeleteDoneListener(DeletePlanListener owner)
	{
		super();
		parent = owner;
	}
	
	private DeletePlanListener parent;
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// 重新显示列表
		parent.planList.loadPlans();
	}
}

/*
 * Runs PlanList.queryPlans for its owning list on a separate thread.
 */
package com.lanreVex;

final class PlanSyncThread extends Thread
{
	PlanSyncThread(PlanList owner)
	{
		super();
		list = owner;
	}
	
	private PlanList list;
	
	@Override
	public final void run()
	{
		PlanList.queryPlans(list);
	}
}

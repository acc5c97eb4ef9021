/*
 * Runnable that applies state to SoftIntroduce's hintView as a View visibility value such as
 * VISIBLE or GONE, unchanged.
 */
package com.lanreVex;

/**
 * Shows or hides the loading bar of the software page on the UI thread.
 */
final class UiUpdateRunnable implements Runnable
{
	private SoftIntroduce introduce;
	private int state;
	
	UiUpdateRunnable(SoftIntroduce introduce, int state)
	{
		this.introduce = introduce;
		this.state = state;
	}
	
	@Override
	public final void run()
	{
		introduce.hintView.setVisibility(state);
	}
}

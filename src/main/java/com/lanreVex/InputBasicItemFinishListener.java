/*
 * A click closes the InputBasicItem activity, and no result is set here.
 */
package com.lanreVex;

import android.view.View;

final class InputBasicItemFinishListener implements View.OnClickListener
{
	private InputBasicItem item;
	
	InputBasicItemFinishListener(InputBasicItem item)
	{
		this.item = item;
	}

	@Override
	public void onClick(View v)
	{
		item.finish();
	}
}

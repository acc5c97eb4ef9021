package com.lanreVex;

import android.view.View;

final class InputBasicItemCancelListener implements View.OnClickListener
{
	private InputBasicItem item;
	
	InputBasicItemCancelListener(InputBasicItem item)
	{
		this.item = item;
	}

	@Override
	public void onClick(View v)
	{
		// Ends editing with false, unlike the delete confirmation, which passes true.
		item.finishEditing(false);
	}
}

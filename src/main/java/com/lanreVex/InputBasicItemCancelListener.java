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
		// Uploads with validation (false), unlike the delete confirmation, which skips it (true).
		InputBasicItem.uploadItem(item, false);
	}
}

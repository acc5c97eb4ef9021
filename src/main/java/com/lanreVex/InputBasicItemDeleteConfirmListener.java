package com.lanreVex;

import android.content.DialogInterface;

final class InputBasicItemDeleteConfirmListener implements DialogInterface.OnClickListener
{
	private InputBasicItem item;
	
	InputBasicItemDeleteConfirmListener(InputBasicItem item)
	{
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			// Deletes first, then uploads without validation (true). Other buttons leave the item
			// untouched.
			item.item.delete(false);
			InputBasicItem.uploadItem(item, true);
			break;
			
		default:
			break;
		}
	}
}

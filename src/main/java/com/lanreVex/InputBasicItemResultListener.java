/*
 * Any button returns RESULT_OK with the activity's own intent and then closes the activity. The
 * item id is added as ret_id only when it is greater than zero.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class InputBasicItemResultListener implements DialogInterface.OnClickListener
{
	private InputBasicItem item;
	
	InputBasicItemResultListener(InputBasicItem item)
	{
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		Intent retIntent = item.getIntent();
		
		if(item.item.getId() > 0L)
		{
			retIntent.putExtra("ret_id", item.item.getId());
		}
		item.setResult(Activity.RESULT_OK, retIntent);
		item.finish();
	}
}

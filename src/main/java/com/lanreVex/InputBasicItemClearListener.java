/*
 * A click empties the item screen's name field, and nothing else changes.
 */
package com.lanreVex;

import android.view.View;

final class InputBasicItemClearListener implements View.OnClickListener
{
	private InputBasicItem item;
	
	InputBasicItemClearListener(InputBasicItem item)
	{
		this.item = item;
	}

	@Override
	public void onClick(View v)
	{
		item.nameEdit.setText("");
	}
}

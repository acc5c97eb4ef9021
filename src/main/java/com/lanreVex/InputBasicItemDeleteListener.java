package com.lanreVex;

import android.view.View;

final class InputBasicItemDeleteListener implements View.OnClickListener
{
	private InputBasicItem item;
	
	InputBasicItemDeleteListener(InputBasicItem item)
	{
		this.item = item;
	}

	@Override
	public void onClick(View v)
	{
		// Only asks for confirmation. Deletion happens in item.deleteConfirmListener when the dialog is
		// answered.
		AppUtils.showMessageDialog(item, R.string.txtDeleteConfirm, item.deleteConfirmListener);
	}
}

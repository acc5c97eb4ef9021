/*
 * Any button dismisses the dialog and then finishes the feedback activity, so every answer leaves
 * that screen.
 */
package com.lanreVex;

import android.content.DialogInterface;

final class SettingFeedbackDismissListener implements DialogInterface.OnClickListener
{
	private SettingFeedback feedback;
	
	SettingFeedbackDismissListener(SettingFeedback feedback)
	{
		this.feedback = feedback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
		feedback.finish();		
	}
}

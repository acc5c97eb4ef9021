package com.lanreVex;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

import com.lanrovan.data.VersionItem;

import java.io.File;

final class VersionUpdateDialogListener implements DialogInterface.OnClickListener
{
	final Activity activity;
	private VersionItem version;
	
	VersionUpdateDialogListener(Activity activity, VersionItem version)
	{
		this.activity = activity;
		this.version = version;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Dismissed for any button.
		dialog.dismiss();

		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			File dir = Environment.getExternalStorageDirectory();
			// The file is named after the version and placed in the external storage root, so each
			// version gets its own file.
			String title = dir + "/Ledger" + version.version + ".apk";
			ApkDownloader.startNotificationDownload(activity, version.downloadUrl, title, new VersionDownloadCallback(this));
		}
	}
	
}

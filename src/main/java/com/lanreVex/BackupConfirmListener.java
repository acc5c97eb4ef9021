/*
 * Handles the answer to an update-confirmation dialog. On the positive button it shows a
 * no-storage message if external storage is not ready; otherwise it starts a notification download
 * of the DeviceProfile update URL into ApkDownloader.APK_PATH, with an UpdateFileCallback for this
 * listener.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrovan.DeviceProfile;

final class BackupConfirmListener implements DialogInterface.OnClickListener
{
	final Activity activity;
	
	BackupConfirmListener(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which)
		{
		// 更新
		case DialogInterface.BUTTON_POSITIVE:
			if (!AppUtils.isExternalStorageReady())
			{
				AppUtils.showAnimationWithMessage(activity, null, 0, null, R.string.noSDCard);
			}
			else
			{
				ApkDownloader.startNotificationDownload(activity, 
						DeviceProfile.getInstance().getUpdateUrl(),
						ApkDownloader.APK_PATH, 
						new UpdateFileCallback(this));
			}
			break;

		default:
			break;
		}
	}
}

/*
 * Updates the download notification from ApkDownloader state on the thread whose looper it was
 * created on. Message 0 redraws the progress bar. Message 1 cancels notification 3 and toasts
 * success or failure. Messages arriving while the current thread is interrupted are skipped.
 */
package com.lanreVex;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class DownloadProgressHandler extends Handler
{
	private ApkDownloader downloader;
	
	DownloadProgressHandler(ApkDownloader downloader)
	{
		super();
		this.downloader = downloader;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		if (!java.lang.Thread.currentThread().isInterrupted())
		{
			switch (msg.what) 
			{
			case 0:
				// Multiplying by 100L before the division keeps whole percents; for example, 3000
				// of 12000 bytes gives 25.
				int progress = (int)(downloader.downloadedBytes * 100L / downloader.totalBytes);
				
				downloader.notification.contentView.setProgressBar(
						R.id.progressbar_download, 100, progress, false);
				((NotificationManager) downloader.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(3, downloader.notification);
				break;
				
			case 1:
				((NotificationManager) downloader.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);
				Toast.makeText(downloader.context, (downloader.success ? downloader.context.getResources()
						.getString(R.string.downloadingFileFinish) : downloader.context.getResources()
						.getString(R.string.downloadingFileFailed)), Toast.LENGTH_LONG).show();
				break;
				
			default:
				break;
			}
		}
		super.handleMessage(msg);
	}
}

/*
 * Downloads downloader.url on its own thread and passes the file to downloader.callback if one is
 * set. Any exception is printed and skips the callback.
 */
package com.lanreVex;

import java.io.File;

final class DownloadThread extends Thread
{
	private ApkDownloader downloader;
	
	DownloadThread(ApkDownloader downloader)
	{
		super();
		this.downloader = downloader;
	}
	
	@Override
	public void run()
	{
		try
		{
			File apkFile = downloader.downloadFile(downloader.url);
			if (downloader.callback != null)
			{
				downloader.callback.onFileReady(apkFile);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

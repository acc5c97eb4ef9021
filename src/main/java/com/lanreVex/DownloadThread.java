package com.lanreVex;

import java.io.File;

final class DownloadThread extends Thread
{
	private ApkDownloader mContext;
	
	DownloadThread(ApkDownloader context)
	{
		super();
		mContext = context;
	}
	
	@Override
	public void run()
	{
		try
		{
			// The callback runs on this background thread. On any exception the trace is printed
			// and the callback is skipped.
			File apkFile = mContext.downloadFile(mContext.url);
			if (mContext.callback != null)
			{
				mContext.callback.onFileReady(apkFile);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

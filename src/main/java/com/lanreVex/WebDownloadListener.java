/*
 * Download listener that turns every download start into an ACTION_VIEW intent for its URL,
 * started from SoftIntroduce.
 */
package com.lanreVex;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download link of the software page to the system.
 */
final class WebDownloadListener implements DownloadListener
{
	private SoftIntroduce introduce;
	
	WebDownloadListener(SoftIntroduce introduce)
	{
		this.introduce = introduce;
	}
	
	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		// Only the URL is used; the user agent, disposition, MIME type and length are ignored.
		introduce.startActivity(AppUtils.newActionIntent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

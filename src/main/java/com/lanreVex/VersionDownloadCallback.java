/*
 * Receives the download result and passes the file, together with the listener's activity, to
 * AppUtils.installApk.
 */
package com.lanreVex;

import java.io.File;

/**
 * Installs the downloaded new version
 */
final class VersionDownloadCallback implements FileCallback {
	private VersionUpdateDialogListener listener;
	
	VersionDownloadCallback(VersionUpdateDialogListener c){
		listener = c;
	}
	
	@Override
	public final void onFileReady(File targetFile) {
		// A null file is skipped without any notice.
		if(targetFile != null){
			AppUtils.installApk(targetFile,listener.activity);
		}
	}
}

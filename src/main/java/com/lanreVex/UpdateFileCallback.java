/*
 * Receives the result of an APK download and starts its installation through the activity held by
 * BackupConfirmListener.
 */
package com.lanreVex;

import java.io.File;

/**
 * Internal file callback for APK updates, ending the installation process
 */
final class UpdateFileCallback implements FileCallback {
	/**
	 * The listener holding the activity that started the download
	 */
	private BackupConfirmListener downloadContext;
	
	UpdateFileCallback(BackupConfirmListener c){
		downloadContext = c;
	}
	
	@Override
	public final void onFileReady(File targetFile) {
		// A null file, which downloadFile returns on failure, means nothing is installed.
		if(targetFile != null){
			AppUtils.installApk(targetFile,downloadContext.activity);
		}		
	}	
}

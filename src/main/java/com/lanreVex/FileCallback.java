/*
 * DownloadThread calls onFileReady with the file its download returned.
 */
package com.lanreVex;

import java.io.File;

/**
 * 回调接口. 获取到已下载的文件。
 */
public interface FileCallback
{
	void onFileReady(File file);
}

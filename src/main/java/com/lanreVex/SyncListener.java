package com.lanreVex;

/**
 * Callback of the category picker (PageController): onBegin once it shows, onProgress with the
 * picked sub type id, onEnd once it closes.
 */
public interface SyncListener {
	void onBegin();

	void onProgress(long subTypeId);

	void onEnd();
}

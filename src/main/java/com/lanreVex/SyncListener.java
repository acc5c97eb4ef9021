package com.lanreVex;

/**
 * Receives sync callbacks named for the begin, progress and end phases.
 */
public interface SyncListener {
	void onBegin();

	void onProgress(long progress);

	void onEnd();
}

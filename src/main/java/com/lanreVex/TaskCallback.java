package com.lanreVex;

/**
 * Callback of the trade-target picker: onBegin once it shows, onResult with the picked target's id
 * and name, onEnd once it closes.
 */
public interface TaskCallback {
	void onBegin();

	void onResult(int id, String name);

	void onEnd();
}

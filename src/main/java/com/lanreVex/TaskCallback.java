package com.lanreVex;

/**
 * Task lifecycle callback. onResult carries an integer code and a message.
 */
public interface TaskCallback {
	void onBegin();

	void onResult(int endTask, String message);

	void onEnd();
}

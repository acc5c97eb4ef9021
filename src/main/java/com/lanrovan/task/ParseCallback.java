/*
 * Callbacks reporting a parse result, an error message, or total and current progress counts.
 */
package com.lanrovan.task;

public interface ParseCallback {

	void onResult(ParseResult result);

	void onError(String message);

	void onProgress(int total, int current);
}

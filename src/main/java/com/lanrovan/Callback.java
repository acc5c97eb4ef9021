/*
 * A single notice without arguments, given by AppContext after it clears an unusable local lock.
 */
package com.lanrovan;

/**
 * A notice without arguments, such as AppContext's notifier.
 */
public interface Callback {
	void onCallback();
}

/*
 * Records on success that the device has been activated; errors and progress are ignored.
 */
package com.lanreVex;

import com.lanrovan.EventLogger;
import com.lanrovan.task.ParseCallback;
import com.lanrovan.task.ParseResult;

/**
 * Marks the device activated once the server accepted the activation.
 */
final class ActivationResultListener implements ParseCallback
{
	@Override
	public final void onResult(ParseResult result)
	{
		// A result that is not enabled leaves the stored flag untouched.
		if (result.enabled)
		{
			EventLogger.setLong("PropActivated", 1L);
		}
	}
	
	@Override
	public final void onError(String message)
	{
	}
	
	@Override
	public final void onProgress(int total, int current)
	{
	}
}

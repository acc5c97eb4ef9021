/*
 * Stores the backup time when a backup task reports success; the result code is ignored.
 */
package com.lanreVex;

/**
 * Saves the time of a backup once the data has reached the server.
 */
final class BackupTimeListener implements IndexListener
{
	@Override
	public final void onResult(int index)
	{
		AppUtils.saveBackupTime();
	}
}

/*
 * Accepts every task. As a side effect it deletes old use statistics whenever the result is
 * non-null and enabled.
 */
package com.lanrovan.task;

import com.lanrovan.data.UseStatistics;

final class RecordFilterImpl implements RecordFilter {

	private TaskManager owner;

	RecordFilterImpl(TaskManager manager) {
		this.owner = manager;
	}

	@Override
	public final boolean accept(Task task, ParseResult result) {

		if (result != null && result.enabled) {
			UseStatistics.deleteOldStatistics();
		}

		return true;
	}

}

package com.lanreVex;

import com.lanrovan.task.ParseResult;

/**
 * 网络任务结束后的回调；在任务线程中调用
 */
public interface EventListener {
	/**
	 * 任务成功结束
	 * 
	 * @param status 结果码
	 */
	void onStatusChanged(int status);

	/**
	 * 任务结束，无论成功与否
	 * 
	 * @param result 任务结果
	 */
	void onResultReceived(ParseResult result);
}

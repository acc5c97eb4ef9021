package com.lanreVex;

/**
 * 网络任务成功结束后的回调，参数是结果码；在任务线程中调用
 */
public interface IndexListener {
	/**
	 * 任务成功结束
	 * 
	 * @param code 结果码
	 */
	void onResult(int code);
}

package com.lanreVex;

/**
 * 弹出输入框（金额键盘）的回调
 */
public interface ProgressCallback {
	/**
	 * 弹出框已显示
	 */
	void onStart();

	/**
	 * 输入的值改变
	 * 
	 * @param value 当前值
	 */
	void onProgress(double value);

	/**
	 * 弹出框已关闭
	 */
	void onComplete();
}

/*
 * A single onResult call carries an int code and a message, and the caller sets what both mean.
 */
package com.lanreVex;

/**
 * 回调接口. 通用的回调接口，可返回一个整数值，和一个字符串
 */
public interface CodeMessageCallback
{
	void onResult(int code, String message);
}

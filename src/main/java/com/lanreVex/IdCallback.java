package com.lanreVex;

/**
 * 回调接口. 获取到 ID 。
 */
public interface IdCallback
{
	/**
	 * Called with the id the user picked.
	 */
	void onIdSelected(long id);
}

/*
 * Dialog listener that, for any button, sets RESULT_OK on the detail screen reached through
 * holder.holder and finishes it, so that screen's caller receives success.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 点击弹出框后结束指定界面
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {
	// 持有要结束的界面的侦听器
	private DataDeleteConfirmListener holder;

	/**
	 * 创建结束界面的事件侦听器
	 */
	FinishOnClickListener(DataDeleteConfirmListener holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		holder.holder.detail.setResult(Activity.RESULT_OK);
		holder.holder.detail.finish();
	}
}

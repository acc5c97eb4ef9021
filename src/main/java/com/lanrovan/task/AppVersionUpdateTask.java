/*
 * Stores the current application version, read from UserSession after the app context is
 * initialised, in the appversion column of every row of TBL_USERINFO, since the update has no
 * WHERE clause. The task always returns true and ignores any result handed to it.
 */
package com.lanrovan.task;

import com.lanrovan.AppContext;
import com.lanrovan.UserSession;

/**
 * @ClassName: AppVersionUpdateTask
 * @Description: 应用程序版本号更新任务
 */
public final class AppVersionUpdateTask extends Task {

	/**
	 * 构造函数
	 */
	public AppVersionUpdateTask() {
		super(false);
	}

	@Override
	public void onTaskResult(Object result) {
	}

	@Override
	protected boolean execute() {

		AppContext.getInstance().init();
		UserSession.getInstance();
        String version = UserSession.getAppVersion();
        String sql = String.format("update TBL_USERINFO set appversion = '%s'", version);
        AppContext.getInstance().getDatabase().execSQL(sql);
		return true;
	}

}

package com.lanreVex;

/**
 * 执行主界面引导初始化的任务
 */
final class Lanrovan365Task extends com.lanrovan.task.Task {
	// 主界面
	private Lanrovan365 activity;

	/**
	 * 创建执行主界面引导初始化的任务
	 * 
	 * @param lanrovan
	 *            主界面
	 */
	Lanrovan365Task(Lanrovan365 lanrovan) {
		activity = lanrovan;
	}

	/**
	 * 不处理任务结果
	 */
	@Override
	public final void onTaskResult(Object result) {
	}

	/**
	 * 初始化主界面的引导
	 * 
	 * @see com.lanrovan.task.Task#execute()
	 */
	@Override
	protected final boolean execute() {
		// Always reports success, whatever initGuide does.
		activity.initGuide();
		return true;
	}
}

/*
 * Runs a task and, only when it succeeds, posts the linked next task to the main thread, forming a
 * chain.
 */
package com.garvira.sportal.sdk.auth;

import com.garvira.comm.utils.SPIntentUtil;

public abstract class SPAuthPostTask implements Runnable { 
	
	/// 后置任务,执行成功后投递到主线程
	public SPAuthPostTask next = null;

	@Override
	public void run() {
		/// 如果失败,不执行下一个任务,可递归执行
		if (execute() && null != next) {
			SPIntentUtil.runOnMainThread(next, 1);		
		}
	}
	
	protected abstract boolean execute();
}

/*
 * Gets a code for a newly created object and stores it as the uuid of a NamedRecord. getPayload
 * wraps the record's XML in a raw request, and onTaskResult keeps the first string of the list
 * that comes back. execute then copies that code into the model, or records failure -7 when no
 * code arrived. setModel must therefore be called before the request is built, and onTaskResult
 * must run before execute.
 */
package com.lanrovan.task;

import com.lanrovan.AppContext;
import com.lanrovan.data.NamedRecord;
import com.lanreVex.R;

import java.util.ArrayList;

/**
 * @ClassName: ObjectCodeTask
 * @Description: 创建对象时获取对象code的验证码的任务
 */
public final class ObjectCodeTask extends Task {
	
	/**
	 * 构造函数
	 */
	public ObjectCodeTask() {
		super(false);
	}

	/**
	 * 对象code
	 */
	private String code;
	/**
	 * 对象模型
	 */
	private NamedRecord model;

	/**
	 * 设置本地模型
	 * 
	 * @param model
	 */
	public void setModel(NamedRecord model) {
		this.model = model;
	}

	/**
	 * 执行
	 */
	@Override
	protected boolean execute() {
		try {
			// 设置对象的验证码
			if (code != null && code.length() != 0) {
				// If setModel was never called, model is null here, and the exception it raises is
				// handled by the catch below.
				model.setUuid(code);
				return true;
			} else {
				result.enabled = false;
				result.count = -7;
				result.remark = "获取新建对象验证码失败，请稍后重新操作!";
				return false;
			}
		} catch (Exception e) {
			// Only the first failure is recorded: when result is already disabled, its earlier
			// count and remark are left as they are.
			if(result.enabled){
				result.enabled = false;
				result.count = -7;
				result.remark = AppContext.getInstance().getContext().getString(R.string.txtExceptionOper);
				if(e.getLocalizedMessage() != null){
					result.remark += e.getLocalizedMessage();
				}else if(e.getMessage() != null){
					result.remark += e.getMessage();
				}
			}
			return false;
		}
	}

	/**
	 * 返回payload对象
	 */
	@Override
	protected Object getPayload() {
		String body;
		if (model == null)
			body = null;
		else {
			StringBuffer buf = new StringBuffer();
			model.appendXml(buf);
			body = XmlCommands.buildRawRequest(buf.toString());
		}
		return body;
	}

	/**
	 * 任务结果
	 */
	@Override
	public final void onTaskResult(Object result) {
		if (result instanceof ArrayList<?>) {
			ArrayList<String> s = (ArrayList<String>) result;
			if(s != null && s.isEmpty() == false){
				code = s.get(0);
			}
		}
	}

}

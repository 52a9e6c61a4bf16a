/*
 * Base result of every job: a success flag and a message, which fastjson writes through the
 * getters as successed and message.
 */
package com.quavolix.antispam.tclip.bean;

/**
 * udf调用的响应结果,由fastjson转成json返回
 */
public class ServletResponse {
	// 本次调用是否成功
	private boolean successed;
	private String message;

	public ServletResponse(boolean successed, String message) {
		this.successed = successed;
		this.message = message;
	}

	public boolean isSuccessed() {
		return successed;
	}

	public String getMessage() {
		return message;
	}
}

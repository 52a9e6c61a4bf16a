/*
 * Only the constructor parameter is called picHash; the JSON field is extra, after the getter's
 * name.
 */
package com.quavolix.antispam.tclip.bean;

/**
 * 相似图片hash的响应结果,hash值存放在extra字段中
 */
public class SimPicResponse extends ServletResponse {
	private String extra;

	public SimPicResponse(boolean successed, String message, String picHash) {
		super(successed, message);
		this.extra = picHash;
	}

	public String getExtra() {
		return extra;
	}
}

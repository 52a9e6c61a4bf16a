/*
 * Adds whether a QR code was found; the getter's name makes fastjson write the field as isQRCode.
 */
package com.quavolix.antispam.tclip.bean;

/**
 * 二维码检测的响应结果
 */
public class QRCodeResponse extends ServletResponse {
	private boolean isQRCode;

	public QRCodeResponse(boolean successed, String message, boolean isQRCode) {
		super(successed, message);
		this.isQRCode = isQRCode;
	}

	public boolean getIsQRCode() {
		return isQRCode;
	}
}

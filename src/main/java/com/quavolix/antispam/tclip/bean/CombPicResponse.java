/*
 * Adds the picture hash to a QR-code result; fastjson writes it as picHash next to successed,
 * message and isQRCode.
 */
package com.quavolix.antispam.tclip.bean;

/**
 * 组合图片(qrcode/simpic)的响应结果
 */
public class CombPicResponse extends QRCodeResponse {
	private String picHash;

	public CombPicResponse(boolean successed, String message, boolean isQRCode,
			String picHash) {
		super(successed, message, isQRCode);
		this.picHash = picHash;
	}

	public String getPicHash() {
		return picHash;
	}
}

/*
 * Returns the ImageInfo of the image that a crop or a GIF compression wrote to OSS, written by
 * fastjson as imageInfo.
 */
package com.quavolix.antispam.tclip.bean;

/**
 * 图片裁剪/gif压缩的响应结果,带新图片的ImageInfo
 */
public class TclipResponse extends ServletResponse {
	private ImageInfo imageInfo;

	public TclipResponse(boolean successed, String message, ImageInfo imageInfo) {
		super(successed, message);
		this.imageInfo = imageInfo;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}
}

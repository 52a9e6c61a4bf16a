/*
 * Holds what OSS's image/info reports for one object, namely width, height and format, with its
 * key and public URL, as AliyunOssManager.getImageInfo builds it.
 */
package com.quavolix.antispam.tclip.bean;

/**
 * OSS上图片的信息
 */
public class ImageInfo {
	/**
	 * Doubles because the sizes are parsed with getDoubleValue from OSS's string values.
	 */
	private double width;
	private double height;
	// OSS上的文件名
	private String key;
	private String format;
	private String url;

	public ImageInfo(double width, double height, String key, String format,
			String url) {
		this.width = width;
		this.height = height;
		this.key = key;
		this.format = format;
		this.url = url;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public String getKey() {
		return key;
	}

	public String getFormat() {
		return format;
	}

	public String getUrl() {
		return url;
	}
}

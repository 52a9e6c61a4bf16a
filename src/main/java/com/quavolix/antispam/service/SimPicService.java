/*
 * Computes a 64-bit average hash of an image, either fetched by URL or given directly, as 16 hex
 * digits. getHash returns null on any failure, including an image getImage could not read.
 */
package com.quavolix.antispam.service;

import com.quavolix.antispam.utils.QuavoLixHttpClient;

import java.awt.Image;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/**
 * 
 * 相似图片hash服务
 * 
 * @类名: SimPicService
 */
public class SimPicService {

	private static final Logger logger = Logger.getLogger(SimPicService.class);
	// hash边长,8x8共64位
	private static final int SIZE = 8;

	/**
	 * 下载图片并计算相似hash
	 * 
	 * @param imageUrl - oss 图片地址
	 * @return 图片的hash值,失败时为null
	 */
	public String getHash(String imageUrl) {
		try {
			return getImageHash(QuavoLixHttpClient.getImage(imageUrl, 9000));
		} catch (Exception e) {
			logger.info("image: " + imageUrl + " occur an exception", e);
		}
		return null;
	}

	/**
	 * 图片缩放为8x8灰度图,像素大于均值的位为1,输出16位16进制
	 * 
	 * @param image
	 * @return 图片的hash值
	 */
	public String getImageHash(BufferedImage image) {
		BufferedImage gray = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_GRAY);
		gray.getGraphics().drawImage(
				image.getScaledInstance(SIZE, SIZE, Image.SCALE_AREA_AVERAGING), 0, 0, null);
		int[] pixels = gray.getRaster().getPixels(0, 0, SIZE, SIZE, (int[]) null);
		double mean = 0;
		for (int pixel : pixels) {
			mean += pixel / (double) pixels.length;
		}
		long hash = 0;
		for (int pixel : pixels) {
			// Pixels go in raster order, row by row, so the top-left pixel ends in the highest
			// bit; only pixels strictly above the mean set a bit, so a flat image hashes to all
			// zeros.
			hash = (hash << 1) | (pixel > mean ? 1 : 0);
		}
		// %016x pads to 16 digits and prints a negative long as unsigned: only the top-left bit
		// set gives 8000000000000000.
		return String.format("%016x", hash);
	}
}

/*
 * Checks a remote image in memory by fetching the URL and decoding the body with ImageIO. It tests
 * the image for a QR code and computes a similarity hash only when none is found. A non-200
 * status, a missing body or any exception ends in the same failure response.
 */
package com.quavolix.antispam.service;

import com.quavolix.antispam.tclip.bean.CombPicResponse;
import com.quavolix.antispam.utils.QuavoLixHttpClient;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * 
 * 组合图片服务,qrcode/simpic
 * 
 * @类名: CombPicService
 */
public class CombPicService {
	private static final Logger logger = Logger.getLogger("record");

	/**
	 * 返回组合图片的检查结果
	 * 
	 * @param imageUrl - oss 图片地址
	 * @return
	 */
	public static CombPicResponse getCombResult(String imageUrl) {
		try {
			QuavoLixHttpClient.checkImageUrl(imageUrl);
			HttpGet get = new HttpGet(imageUrl);
			HttpResponse response = QuavoLixHttpClient.getHttpClient(10000).execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					try {
						// ImageIO.read returns null when no reader fits the data; hasImageText
						// then throws NullPointerException, which the outer catch logs before the
						// failure response is returned.
						BufferedImage image = ImageIO.read(entity.getContent());
						// 判断是否为二维码
						boolean isQRCode = QRCodeService.hasImageText(image);
						// 获取图片相似信息hash
						String imageHash = null;
						if(!isQRCode) {
							imageHash = new SimPicService().getImageHash(image);
						}
						return new CombPicResponse(true, "调用成功", isQRCode, imageHash);
					} finally {
						EntityUtils.consumeQuietly(entity);
					}
				}
			}
			EntityUtils.consumeQuietly(response.getEntity());
		} catch (Exception e) {
			logger.info("image: " + imageUrl + " occur an exception", e);
		}
		return new CombPicResponse(false, "调用失败", false, null);
	}	
}

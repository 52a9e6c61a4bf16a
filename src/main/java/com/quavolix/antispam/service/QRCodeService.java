/*
 * Detects QR codes with the ZXing reader. isQRCode fetches an image URL over HTTP and decodes it
 * with ImageIO. hasImageText then converts the pixels to luminance, binarizes them and tries a QR
 * decode. Any exception inside isQRCode ends as false.
 */
package com.quavolix.antispam.service;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavolix.antispam.utils.QuavoLixHttpClient;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * 
 * 二维码检测服务
 * 
 * @类名: QRCodeService
 */
public class QRCodeService {

	private static final Logger logger = Logger.getLogger(QRCodeService.class);

	public static boolean isQRCode(String imageUrl) {
		try {
			QuavoLixHttpClient.checkImageUrl(imageUrl);
			HttpGet get = new HttpGet(imageUrl);
			HttpResponse response = QuavoLixHttpClient.getHttpClient(9000).execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					return false;
				}
				try {
					BufferedImage image = ImageIO.read(entity.getContent());
					long beginTime = System.currentTimeMillis();
					boolean result = hasImageText(image);
					long endTime = System.currentTimeMillis();
					// Only the decode is timed; the download and ImageIO.read fall outside the
					// measured span.
					logger.info("qrcode time consuming：" + (endTime - beginTime) + "ms");
					return result;
				} finally {
					EntityUtils.consumeQuietly(entity);
				}
			}
			EntityUtils.consumeQuietly(response.getEntity());
		} catch (Exception e) {
			logger.info("image: " + imageUrl + " occur an exception", e);
		}
		return false;
	}

	public static boolean hasImageText(BufferedImage image) {
		try {
			// getRGB copies all pixels into one row-major int array whose scan length equals the
			// width, so a 4000x3000 image needs 12,000,000 ints (48 MB) at once.
			int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(),
					null, 0, image.getWidth());
			RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(),
					image.getHeight(), pixels);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();
			Result result = reader.decode(bitmap);
			// A QR code that decodes to blank text counts as no QR code.
			return StringUtils.isNotBlank(result.getText());
		} catch (NotFoundException e) {
		} catch (ChecksumException e) {
		} catch (FormatException e) {
		}
		// Reached when the reader throws NotFoundException, ChecksumException or FormatException;
		// other exceptions, such as a NullPointerException for a null image, propagate to the
		// caller.
		return false;
	}
}

/*
 * Downloads an image by URL, converts it to a grey float image and runs BoofCV's SIFT detector on
 * it, returning each keypoint's position, radius, orientation and descriptor in an
 * ExtractSIFTResponse. Any exception on the way is logged and becomes a plain failed
 * ServletResponse; a null image from the download counts too, because extractFeatures then throws.
 */
package com.quavolix.antispam.service;

import boofcv.abst.feature.detdesc.ConfigCompleteSift;
import boofcv.abst.feature.detdesc.DetectDescribePoint;
import boofcv.factory.feature.detdesc.FactoryDetectDescribe;
import boofcv.struct.feature.TupleDesc_F64;
import boofcv.struct.image.GrayF32;
import com.quavolix.antispam.tclip.bean.ExtractSIFTResponse;
import com.quavolix.antispam.tclip.bean.ExtractSIFTResponse.Feature;
import com.quavolix.antispam.tclip.bean.ServletResponse;
import com.quavolix.antispam.utils.QuavoLixHttpClient;

import georegression.struct.point.Point2D_F64;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * 图片SIFT特征提取服务
 * 
 * @类名: ExtractSIFTService
 */
public class ExtractSIFTService {

	private static final Logger logger = Logger.getLogger(ExtractSIFTService.class);

	public static ServletResponse extractSIFT(String imageUrl) {
		try {
			// 9000 ms is both the connect and the socket timeout; getImage returns null on a
			// non-200 status or a body ImageIO cannot decode.
			BufferedImage image = QuavoLixHttpClient.getImage(imageUrl, 9000);
			// Timing starts after the download, so the logged figure covers feature extraction
			// only.
			long beginTime = System.currentTimeMillis();
			List<Feature> features = extractFeatures(image);
			long endTime = System.currentTimeMillis();
			logger.info("extract sift time consuming：" + (endTime - beginTime) + "ms");
			return new ExtractSIFTResponse(true, "SIFT特征提取成功", features);
		} catch (Exception e) {
			logger.info("image: " + imageUrl + " occur an exception", e);
		}
		return new ServletResponse(false, "SIFT特征提取失败");
	}

	/**
	 * 灰度图上检测SIFT特征点并计算描述子
	 */
	private static List<Feature> extractFeatures(BufferedImage image) {
		GrayF32 gray = new GrayF32(image.getWidth(), image.getHeight());
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				// Each grey value is the plain mean of the red, green and blue bytes, with alpha
				// ignored: 0xFF8000 gives (255 + 128 + 0) / 3 = 127.67.
				gray.set(x, y, ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3f);
			}
		}
		ConfigCompleteSift config = new ConfigCompleteSift();
		// 对比度阈值(灰度0-255),平坦区域的高斯差分只有舍入误差,不应成为特征点
		config.detector.extract.threshold = 1f;
		DetectDescribePoint<GrayF32, TupleDesc_F64> sift = FactoryDetectDescribe.sift(config,
				GrayF32.class);
		sift.detect(gray);
		List<Feature> features = new ArrayList<Feature>();
		for (int i = 0; i < sift.getNumberOfFeatures(); i++) {
			Point2D_F64 location = sift.getLocation(i);
			// The detector's radius is stored as the scale, and the descriptor array is cloned so
			// each Feature holds its own array apart from the detector's descriptor object.
			features.add(new Feature(location.x, location.y, sift.getRadius(i),
					sift.getOrientation(i), sift.getDescription(i).data.clone()));
		}
		return features;
	}
}

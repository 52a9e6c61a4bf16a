/*
 * Carries the SIFT keypoints of a successful extraction; fastjson writes each Feature through its
 * getters as x, y, scale, orientation and descriptor.
 */
package com.quavolix.antispam.tclip.bean;

import java.util.List;

/**
 * SIFT特征提取的响应结果
 */
public class ExtractSIFTResponse extends ServletResponse {
	private List<Feature> features;

	public ExtractSIFTResponse(boolean successed, String message, List<Feature> features) {
		super(successed, message);
		this.features = features;
	}

	public List<Feature> getFeatures() {
		return features;
	}

	/**
	 * 一个SIFT特征点: 位置、尺度、方向和128维描述子
	 */
	public static class Feature {
		/**
		 * Pixel coordinates of the keypoint in the image; scale holds the detector's radius.
		 */
		private double x;
		private double y;
		private double scale;
		private double orientation;
		private double[] descriptor;

		public Feature(double x, double y, double scale, double orientation,
				double[] descriptor) {
			this.x = x;
			this.y = y;
			this.scale = scale;
			this.orientation = orientation;
			// The array is kept as passed in; ExtractSIFTService passes a fresh clone.
			this.descriptor = descriptor;
		}

		public double getX() {
			return x;
		}

		public double getY() {
			return y;
		}

		public double getScale() {
			return scale;
		}

		public double getOrientation() {
			return orientation;
		}

		public double[] getDescriptor() {
			return descriptor;
		}
	}
}

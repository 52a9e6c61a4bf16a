/*
 * Runs extractsift through /udf on three inputs: a QR code yields keypoints with 128-value
 * descriptors, an all-black image yields none, and a missing object fails.
 */
package com.quavolix.antispam.service;

import static com.quavolix.antispam.TestServers.OSS;
import static com.quavolix.antispam.TestServers.put;
import static com.quavolix.antispam.TestServers.qrCode;
import static com.quavolix.antispam.TestServers.udf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavolix.antispam.TestServers;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ExtractSIFTServiceTest {

	@Test
	public void extractsiftFindsFeaturesOnlyWhereThereIsStructure() throws Exception {
		TestServers.start();
		JSONObject res = udf(put("sift-qr.png", qrCode()), "name_extractsift", null);
		assertTrue(res.getBooleanValue("successed"));
		JSONArray features = res.getJSONArray("features");
		assertFalse(features.isEmpty());
		assertEquals(128, features.getJSONObject(0).getJSONArray("descriptor").size());

		// A new TYPE_INT_RGB image is all zeros, so the grey image is flat and the contrast
		// threshold of 1 leaves no keypoints.
		BufferedImage flat = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		res = udf(put("sift-flat.png", flat), "name_extractsift", null);
		assertTrue(res.getBooleanValue("successed"));
		assertTrue(res.getJSONArray("features").isEmpty());

		// The OSS server answers 404 for a key it does not hold, so the download gives no image.
		assertFalse(udf(OSS + "sift-none.png", "name_extractsift", null).getBooleanValue("successed"));
	}
}

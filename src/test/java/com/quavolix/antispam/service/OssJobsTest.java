/*
 * Runs the two jobs that write a new image into OSS through /udf and reads the result back. tclip
 * must store a crop of the requested size under the MD5 of the source URL plus the sizes;
 * compressgif4c must store a GIF no larger than its input.
 */
package com.quavolix.antispam.service;

import static com.quavolix.antispam.TestServers.OSS;
import static com.quavolix.antispam.TestServers.brokenOff;
import static com.quavolix.antispam.TestServers.get;
import static com.quavolix.antispam.TestServers.photo;
import static com.quavolix.antispam.TestServers.put;
import static com.quavolix.antispam.TestServers.udf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quavolix.antispam.TestServers;
import com.quavolix.antispam.tclip.utils.MD5Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that put their result into OSS (tclip, compressgif4c), through /udf.
 */
public class OssJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServers.start();
	}

	@Test
	public void tclipPutsCroppedImageUnderNewKey() throws Exception {
		String url = put("oss-photo.jpg", photo());
		JSONObject res = udf(url, "name_tclip,width_100,height_80", "oss-photo.jpg");
		assertTrue(res.getString("message"), res.getBooleanValue("successed"));
		JSONObject info = res.getJSONObject("imageInfo");
		// A 100 x 80 crop of URL u is keyed md5hex(u) + "_100_80.jpg", and its public URL is OSS
		// followed by that key.
		String key = MD5Util.encode2hex(url) + "_100_80.jpg";
		assertEquals(key, info.getString("key"));
		assertEquals(OSS + key, info.getString("url"));
		BufferedImage cropped = ImageIO.read(new ByteArrayInputStream(get(OSS + key)));
		assertEquals(100, cropped.getWidth());
		assertEquals(80, cropped.getHeight());

		res = udf(url, "name_tclip,width_60,height_60", "oss-photo.jpg");
		assertEquals(MD5Util.encode2hex(url) + "_60_60.jpg", res.getJSONObject("imageInfo").getString("key"));
		// The resUrl exists, but the object names no stored key, and the job fails.
		assertFalse(udf(url, "name_tclip,width_100,height_80", "oss-none.jpg").getBooleanValue("successed"));
		// A fragment with a space appended to the URL does not stop the job.
		assertTrue(udf(url + "#a b", "name_tclip,width_100,height_80", "oss-photo.jpg").getBooleanValue("successed"));
		res = udf(brokenOff(get(url)) + "oss-photo.jpg", "name_tclip,width_100,height_80", "oss-photo.jpg");
		assertFalse(res.getBooleanValue("successed"));
	}

	@Test
	public void compressgif4cPutsNoLargerGif() throws Exception {
		// ImageMagick's convert writes a two-frame animated GIF to stdout, a red-to-blue gradient
		// and a clone with a white circle, each shown for 10 hundredths of a second.
		Process convert = new ProcessBuilder("convert", "-delay", "10", "-size", "200x200",
				"gradient:red-blue", "(", "+clone", "-fill", "white", "-draw", "circle 100,100 100,130",
				")", "gif:-").start();
		byte[] gif = convert.getInputStream().readAllBytes();
		String url = put("oss-anim.gif", gif);
		JSONObject res = udf(url, "name_compressgif4c,width_100,height_80", null);
		assertTrue(res.getString("message"), res.getBooleanValue("successed"));
		byte[] compressed = get(OSS + MD5Util.encode2hex(url) + "_100_80.gif");
		// The stored result must start with the GIF signature and be no larger than the input.
		assertEquals("GIF8", new String(compressed, 0, 4, "US-ASCII"));
		assertTrue(compressed.length <= gif.length);
	}
}

/*
 * Uploads four images once per class and runs the hashing and QR jobs against them through /udf.
 * assertHashes checks one hash job: 16 hex digits, one hash for the photo and its smaller copy,
 * another for the QR code, failure for a missing or cut-off image, and one stable answer under
 * concurrent requests. assertComb checks that a combined job hashes only a picture without a QR
 * code.
 */
package com.quavolix.antispam.service;

import static com.quavolix.antispam.TestServers.OSS;
import static com.quavolix.antispam.TestServers.brokenOff;
import static com.quavolix.antispam.TestServers.get;
import static com.quavolix.antispam.TestServers.photo;
import static com.quavolix.antispam.TestServers.put;
import static com.quavolix.antispam.TestServers.qrCode;
import static com.quavolix.antispam.TestServers.resized;
import static com.quavolix.antispam.TestServers.udf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quavolix.antispam.TestServers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that work on the image in Java (qrcode, simpic, combpic) and their counterparts that run the
 * programs of stubs/ (qrcode4c, simpic4c, combpic4c), through /udf.
 */
public class ImageJobsTest {
	/**
	 * URLs of the uploaded images, set in putImages; qrGif is the same QR code, written as GIF
	 * because of its extension.
	 */
	private static String qr;
	private static String photo;
	private static String photoResized;
	private static String qrGif;

	@BeforeClass
	public static void putImages() throws Exception {
		TestServers.start();
		qr = put("jobs-qr.png", qrCode());
		photo = put("jobs-photo.jpg", photo());
		photoResized = put("jobs-photo-resized.png", resized(photo(), 160, 160));
		qrGif = put("jobs-qr.gif", qrCode());
	}

	private static void assertQRCode(String name, String url, boolean expected) throws Exception {
		JSONObject res = udf(url, "name_" + name, null);
		assertTrue(res.getBooleanValue("successed"));
		assertEquals(name + " " + url, expected, res.getBooleanValue("isQRCode"));
	}

	private static void assertHashes(String name) throws Exception {
		JSONObject res = udf(photo, "name_" + name, null);
		assertTrue(res.getBooleanValue("successed"));
		String hash = res.getString("extra");
		assertTrue(hash, hash.matches("[0-9a-f]{16}"));
		// The 160 x 160 PNG copy is expected to give exactly the photo's hash despite its other
		// size and format.
		assertEquals(hash, udf(photoResized, "name_" + name, null).getString("extra"));
		assertNotEquals(hash, udf(qr, "name_" + name, null).getString("extra"));
		assertFalse(udf(OSS + "jobs-none.png", "name_" + name, null).getBooleanValue("successed"));
		// The photo's bytes are served cut off at half; since brokenOff ignores the path, the
		// appended name only makes the URL end in an image file name.
		String brokenOffPhoto = brokenOff(get(photo)) + "jobs-photo.jpg";
		assertFalse(udf(brokenOffPhoto, "name_" + name, null).getBooleanValue("successed"));
		// requests for the same picture at once each get its hash
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<JSONObject>> answers = new ArrayList<>();
		// 16 tasks on 8 threads keep up to 8 requests in flight together, and every answer must
		// match the single-request hash.
		for (int i = 0; i < 16; i++) {
			answers.add(pool.submit(() -> udf(photo, "name_" + name, null)));
		}
		for (Future<JSONObject> answer : answers) {
			assertEquals(hash, answer.get().getString("extra"));
		}
		pool.shutdown();
	}

	private static void assertComb(String name, String hashName) throws Exception {
		JSONObject res = udf(qr, "name_" + name, null);
		assertTrue(res.getBooleanValue("successed"));
		assertTrue(res.getBooleanValue("isQRCode"));
		// A QR code is answered without a hash, so picHash is null.
		assertNull(res.getString("picHash"));
		res = udf(photo, "name_" + name, null);
		assertFalse(res.getBooleanValue("isQRCode"));
		// The combined job's hash for the photo must equal what its hash job alone returns for it.
		assertEquals(udf(photo, "name_" + hashName, null).getString("extra"), res.getString("picHash"));
	}

	@Test
	public void qrcodeTellsQRCodeFromPhoto() throws Exception {
		assertQRCode("qrcode", qr, true);
		assertQRCode("qrcode", photo, false);
	}

	@Test
	public void simpicHashesResizedCopyAlikeAndFailsOn404() throws Exception {
		assertHashes("simpic");
		assertEquals("图片hash调用失败", udf(OSS + "jobs-none.png", "name_simpic", null).getString("message"));
	}

	@Test
	public void combpicHashesOnlyWhatIsNoQRCode() throws Exception {
		assertComb("combpic", "simpic");
	}

	@Test
	public void qrcode4cTellsQRCodeFromPhotoAndReadsGifAsJpg() throws Exception {
		assertQRCode("qrcode4c", qr, true);
		assertQRCode("qrcode4c", photo, false);
		assertQRCode("qrcode4c", qrGif, true);
		// only pictures on the host of oss.cdn.url are fetched
		assertQRCode("qrcode4c", qr.replace("127.0.0.1", "localhost"), false);
	}

	@Test
	public void simpic4cHashesResizedCopyAlikeAndFailsOn404() throws Exception {
		assertHashes("simpic4c");
	}

	@Test
	public void combpic4cHashesOnlyWhatIsNoQRCode() throws Exception {
		assertComb("combpic4c", "simpic4c");
	}
}

/*
 * Calls IdentifyPicService.isMiji directly with a readable image and with a missing one, and
 * expects successed false in both cases, each with its own fixed message.
 */
package com.quavolix.antispam.service;

import static com.quavolix.antispam.TestServers.OSS;
import static com.quavolix.antispam.TestServers.put;
import static com.quavolix.antispam.TestServers.qrCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quavolix.antispam.TestServers;
import com.quavolix.antispam.tclip.bean.ServletResponse;

import org.junit.Test;

public class IdentifyPicServiceTest {

	@Test
	public void isMijiAnswersCaseZeroForImageAndDefaultOnError() throws Exception {
		TestServers.start();
		ServletResponse res = IdentifyPicService.isMiji(put("miji-qr.png", qrCode()), "udf", "miji-qr.png");
		assertFalse(res.isSuccessed());
		assertEquals("\u975e\u5bc6\u96c6\u6050\u6016", res.getMessage());
		// The OSS server answers 404 for this key, and its /miji answers 400 for any URL it cannot
		// read as an image.
		res = IdentifyPicService.isMiji(OSS + "miji-none.png", "udf", "miji-none.png");
		assertFalse(res.isSuccessed());
		assertEquals("\u65e0\u6cd5\u8bc6\u522b", res.getMessage());
	}
}

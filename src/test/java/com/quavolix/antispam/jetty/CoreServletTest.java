/*
 * Checks through the running application that /ping answers pong and that each malformed udfParam
 * makes /udf answer successed false with its own message.
 */
package com.quavolix.antispam.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.quavolix.antispam.TestServers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

public class CoreServletTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServers.start();
	}

	@Test
	public void pingAnswersPong() throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:9000/ping").openStream()) {
			assertEquals("pong", new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
		}
	}

	@Test
	public void udfParamErrorsAnswerTheirMessages() throws Exception {
		String[][] cases = {
				{ "", "udfParam参数为空" },
				{ "name_nosuch", "udf程序不存在" },
				{ "width_1", "udfName参数未指定" },
				{ "name_tclip,width_200", "udfParam参数错误，tclip程序调用，宽或高未指定！" },
				{ "name_compressgif4c,height_200", "udfParam参数错误，gif压缩程序调用，宽或高未指定！" } };
		// Every case posts the same resUrl and object; only udfParam changes: empty, an unknown
		// name, no name at all, then tclip and compressgif4c each lacking one size.
		for (String[] c : cases) {
			JSONObject res = TestServers.udf(TestServers.OSS + "a.jpg", c[0], "a.jpg");
			assertFalse(c[0], res.getBooleanValue("successed"));
			assertEquals(c[0], c[1], res.getString("message"));
		}
	}
}

/*
 * Test fixture shared by all test classes. start launches the OSS server of stubs/ in a child JVM
 * and the application through Main, once per JVM, then waits for the OSS port. The other methods
 * store and read objects there, post /udf requests to the application on port 9000, serve cut-off
 * downloads and draw the test images.
 */
package com.quavolix.antispam;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavolix.antispam.tclip.utils.AliyunOssManager;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Starts the OSS stand-in of stubs/ and the server as Main does, once for all tests, and draws the
 * images the tests put on the stand-in.
 */
public class TestServers {
	// the stand-in serves the objects at the bucket's public address
	public static final String OSS = AliyunOssManager.CDN_URL;
	/**
	 * Guarded by the class lock of start; it turns true only once the OSS port has accepted a
	 * connection.
	 */
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// The child runs the single-file source with this JVM's own java binary and shares its
		// console; the shutdown hook kills it when the test JVM exits.
		Process oss = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/OssStandIn.java").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(oss::destroy));
		Main.main(new String[0]);
		URL url = new URL(OSS);
		// Polls the OSS port every 200 ms, and the 151st failed connect, after about 30 seconds,
		// rethrows its exception; only the OSS port is awaited, not port 9000.
		for (int i = 0; !started; i++) {
			try (Socket socket = new Socket(url.getHost(), url.getPort())) {
				started = true;
			} catch (IOException e) {
				if (i == 150) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Puts the bytes on the stand-in under key and returns their URL. */
	public static String put(String key, byte[] data) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(OSS + key).openConnection();
		connection.setRequestMethod("PUT");
		connection.setDoOutput(true);
		connection.getOutputStream().write(data);
		// Reading the status sends the request and waits for the reply; the status is not checked,
		// so the URL is returned whatever the answer.
		connection.getResponseCode();
		return OSS + key;
	}

	public static String put(String key, BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The format comes from the key's extension: jobs-qr.gif is written as GIF, jobs-photo.jpg
		// as JPEG.
		ImageIO.write(image, key.substring(key.lastIndexOf('.') + 1), out);
		return put(key, out.toByteArray());
	}

	public static byte[] get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Serves data at any path under the returned URL, but breaks off after half of it. */
	public static String brokenOff(byte[] data) throws IOException {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					// A single read of up to 8192 bytes takes in the request without parsing it,
					// which is why any path works.
					socket.getInputStream().read(new byte[8192]);
					OutputStream out = socket.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + data.length + "\r\n\r\n")
							.getBytes(StandardCharsets.US_ASCII));
					// Content-Length announces every byte, but only the first half is sent before
					// the socket closes, e.g. 10000 announced and 5000 sent, so the client gets a
					// cut-off body.
					out.write(data, 0, data.length / 2);
				} catch (IOException e) {
					return;
				}
			}
		});
		// As a daemon thread the accept loop does not keep the JVM alive; it ends only on an
		// IOException.
		thread.setDaemon(true);
		thread.start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/";
	}

	/** Posts a /udf request and returns its JSON answer. */
	public static JSONObject udf(String resUrl, String udfParam, String object) throws IOException {
		JSONObject request = new JSONObject();
		request.put("resUrl", resUrl);
		request.put("udfParam", udfParam);
		request.put("bucket", "udf");
		request.put("object", object);
		// Writing to the output makes this a POST; getInputStream throws if the server answers
		// with an error status.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9000/udf")
				.openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(request.toJSONString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static BufferedImage qrCode() throws Exception {
		// ZXing encodes "quavolix" into a 200 x 200 matrix; set cells become black pixels, the
		// rest white.
		BitMatrix matrix = new QRCodeWriter().encode("quavolix", BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		return image;
	}

	/** A photo-like picture: a colour gradient with a light disc and a dark block. */
	public static BufferedImage photo() {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The gradient runs diagonally from orange at the top-left to blue at the bottom-right;
		// the white disc and black block add hard edges.
		g.setPaint(new GradientPaint(0, 0, Color.ORANGE, 256, 256, Color.BLUE));
		g.fillRect(0, 0, 256, 256);
		g.setColor(Color.WHITE);
		g.fillOval(32, 32, 96, 96);
		g.setColor(Color.BLACK);
		g.fillRect(160, 128, 64, 96);
		g.dispose();
		return image;
	}

	public static BufferedImage resized(BufferedImage image, int width, int height) {
		BufferedImage copy = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = copy.createGraphics();
		// Bilinear interpolation smooths the scaled copy.
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return copy;
	}
}

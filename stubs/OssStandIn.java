/*
 * Stand-in for the Aliyun OSS server, and for the remote miji identification service, on this machine.
 * Run from the project root: java stubs/OssStandIn.java
 * It listens on 127.0.0.1 at the port of oss.endpoint in src/main/resources/config.properties. The SDK takes
 * an endpoint outside aliyuncs.com for a custom domain bound to one bucket, so objects are kept in memory
 * under their path alone, whatever the bucket:
 *   PUT /key                             keeps the body
 *   GET /key                             the bytes; 404 for what it does not hold
 *   GET /key?x-oss-process=image/info    the image's width, height and format in OSS's JSON shape
 *   GET /key?imageView2/1/format/jpg     the image re-encoded as JPEG
 *   GET /miji?url=U                      fetches U and answers {"code":0} when it reads as an image,
 *                                        400 when it doesn't; it classifies nothing
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class OssStandIn {
	private static final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();

	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream("src/main/resources/config.properties")) {
			config.load(in);
		}
		int port = URI.create(config.getProperty("oss.endpoint")).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", OssStandIn::handle);
		// /miji fetches from this same server, so requests need threads of their own
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("OSS stand-in started at 127.0.0.1:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] data = objects.get(path);
		try {
			if ("PUT".equals(exchange.getRequestMethod())) {
				objects.put(path, exchange.getRequestBody().readAllBytes());
				send(exchange, 200, new byte[0]);
			} else if ("/miji".equals(path)) {
				if (ImageIO.read(new URL(query.substring("url=".length()))) == null) {
					throw new IOException("not an image");
				}
				send(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
			} else if (data == null) {
				send(exchange, 404, ("<Error><Code>NoSuchKey</Code><Message>" + path
						+ "</Message></Error>").getBytes(StandardCharsets.UTF_8));
			} else if ("x-oss-process=image/info".equals(query)) {
				send(exchange, 200, imageInfo(data).getBytes(StandardCharsets.UTF_8));
			} else if ("imageView2/1/format/jpg".equals(query)) {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
				BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(),
						BufferedImage.TYPE_INT_RGB);
				rgb.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(rgb, "jpg", out);
				send(exchange, 200, out.toByteArray());
			} else {
				send(exchange, 200, data);
			}
		} catch (Exception e) {
			send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String imageInfo(byte[] data) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		String format = reader.getFormatName().toLowerCase().replace("jpeg", "jpg");
		return "{\"FileSize\":{\"value\":\"" + data.length + "\"},\"Format\":{\"value\":\"" + format
				+ "\"},\"ImageHeight\":{\"value\":\"" + reader.getHeight(0)
				+ "\"},\"ImageWidth\":{\"value\":\"" + reader.getWidth(0) + "\"}}";
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}

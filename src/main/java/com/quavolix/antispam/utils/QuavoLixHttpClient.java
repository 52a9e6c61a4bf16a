/*
 * Downloads images with Apache HttpClient and refuses, before any connection, any URL that is not
 * http or https on the host of oss.cdn.url. getImage checks the URL, fetches it with a fresh
 * client built for the given timeout and decodes the body with ImageIO.
 */
package com.quavolix.antispam.utils;

import com.quavolix.antispam.tclip.utils.ConfigReader;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient工具类
 */
public class QuavoLixHttpClient {

	/**
	 * 获取连接和读取超时均为timeout毫秒的HttpClient
	 */
	public static CloseableHttpClient getHttpClient(int timeout) {
		// The timeout bounds connecting and each wait for data, not the whole download.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout)
				.setSocketTimeout(timeout).build();
		return HttpClients.custom().setDefaultRequestConfig(config).build();
	}

	/**
	 * 只允许下载http(s)且与oss.cdn.url同域名的图片地址,否则抛出IOException
	 */
	public static void checkImageUrl(String imageUrl) throws IOException {
		URL url = new URL(imageUrl);
		String host = new URL(ConfigReader.get("oss.cdn.url")).getHost();
		// Only the host is compared, ignoring case, so any port and path on that host passes; a
		// malformed URL already fails in new URL with MalformedURLException, an IOException.
		if (!("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))
				|| !host.equalsIgnoreCase(url.getHost())) {
			throw new IOException("image url not allowed: " + imageUrl);
		}
	}

	/**
	 * 下载图片,状态码不是200或无法读成图片时返回null
	 */
	public static BufferedImage getImage(String imageUrl, int timeout) throws IOException {
		checkImageUrl(imageUrl);
		HttpResponse response = getHttpClient(timeout).execute(new HttpGet(imageUrl));
		HttpEntity entity = response.getEntity();
		try {
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				return null;
			}
			// ImageIO.read also returns null when no reader recognises the bytes.
			return ImageIO.read(entity.getContent());
		} finally {
			// Consuming the entity in finally releases the connection whether decoding succeeded,
			// threw or was skipped.
			EntityUtils.consumeQuietly(entity);
		}
	}
}

/*
 * Answers whether a remote image holds a QR code by downloading it to a uniquely named file,
 * running the QR command-line tool on that path and then deleting the file. Any failure, including
 * a failed download, yields false, so callers cannot tell a clean image from an error.
 */
package com.quavolix.antispam.service;

import com.quavolix.antispam.tclip.QRcodeCmdLine;
import com.quavolix.antispam.tclip.utils.ConfigReader;
import com.quavolix.antispam.utils.QuavoLixHttpClient;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * 
 * 二维码检测,cmdLine
 * 
 * @类名: QRCode4CService
 */
public class QRCode4CService {

	private static final Logger logger = Logger.getLogger(QRCode4CService.class);
	private static String downloadDir = ConfigReader.get("qrcode.pic.download.dir");

	public static boolean isQRCode(String url) {
		File file = null;
		try {
			// downloadPicture returns null on failure; getAbsolutePath then throws and the catch
			// returns false.
			file = downloadPicture(url);
			return QRcodeCmdLine.isQrcode(file.getAbsolutePath());
		} catch (Exception e) {
			logger.error("Execution qrcode calculate exception", e);
			return false;
		} finally {
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * 下载图片到临时文件
	 * 
	 * @param urlString
	 * @return
	 */
	private static File downloadPicture(String urlString) {
		File file = null;
		try {
			// The local name comes from the URL as given, before the gif suffix is added, and
			// downloadDir is prefixed directly, so it needs a trailing separator.
			String imageName = downloadDir + UUID.randomUUID() + "_" + getImageName(urlString);
		    // 如果当前为gif图片，则先将其转换成jpg图片再下载
		    if(urlString.endsWith("gif")) {
		        urlString = urlString + "?imageView2/1/format/jpg";
		        logger.info("该图片为gif图片,先转成jpg");
		    }
			QuavoLixHttpClient.checkImageUrl(urlString);
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			file = new File(imageName);
			try (DataInputStream dataInputStream = new DataInputStream(connection.getInputStream());
					FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				int length;

				while ((length = dataInputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, length);
				}
			}
			// 连接中途断开时图片不完整
			if (connection.getContentLengthLong() > file.length()) {
				throw new IOException("download pic incomplete: " + file.length() + " bytes");
			}
		} catch (Exception e) {
			logger.error("download pic: " + urlString + " occur an error", e);
			// 下载失败时删除不完整的图片
			if (file != null) {
				file.delete();
				file = null;
			}
		}
		return file;
	}

	private static String getImageName(String urlString) {
		String[] str = urlString.split("/");
		// Validation rejects a last segment that is empty, "." or "..", or that File would split
		// into a parent and a name.
		String name = str[str.length - 1];
		if (name.length() == 0 || ".".equals(name) || "..".equals(name)
				|| !name.equals(new File(name).getName())) {
			throw new IllegalArgumentException("invalid image name: " + name);
		}
		return name;
	}
}

/*
 * Wraps one OSSClient, built from config.properties when the class loads and shared through
 * getInstance. getImageInfo reads an object through OSS's image/info processing and turns the
 * reply into an ImageInfo whose URL is CDN_URL plus the key. putFile uploads a local file to the
 * configured bucket.
 */
package com.quavolix.antispam.tclip.utils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.OSSObject;
import com.quavolix.antispam.tclip.bean.ImageInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * 阿里云OSS操作类,bucket等配置见config.properties
 */
public class AliyunOssManager {
	private static final Logger logger = Logger.getLogger(AliyunOssManager.class);
	// bucket中文件的公网访问地址前缀
	public static final String CDN_URL = ConfigReader.get("oss.cdn.url");
	private static final String BUCKET = ConfigReader.get("oss.bucket");
	private static final AliyunOssManager instance = new AliyunOssManager();

	private final OSSClient client;

	private AliyunOssManager() {
		client = new OSSClient(ConfigReader.get("oss.endpoint"),
				ConfigReader.get("oss.accessKeyId"),
				ConfigReader.get("oss.accessKeySecret"));
	}

	public static AliyunOssManager getInstance() {
		return instance;
	}

	/**
	 * 通过OSS的image/info处理获得图片的信息
	 */
	public ImageInfo getImageInfo(String bucket, String object) throws IOException {
		GetObjectRequest request = new GetObjectRequest(bucket, object);
		// With this process set, OSS answers with JSON about the image instead of its bytes; each
		// entry has the form {"value": "..."}, so ImageWidth {"value":"256"} becomes 256.0 through
		// getDoubleValue.
		request.setProcess("image/info");
		OSSObject ossObject = client.getObject(request);
		JSONObject info;
		// try-with-resources closes the object stream whether or not the body parses.
		try (InputStream in = ossObject.getObjectContent()) {
			info = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		logger.info("image info of " + bucket + "/" + object + ": " + info);
		return new ImageInfo(info.getJSONObject("ImageWidth").getDoubleValue("value"),
				info.getJSONObject("ImageHeight").getDoubleValue("value"), object,
				info.getJSONObject("Format").getString("value"), CDN_URL + object);
	}

	/**
	 * 上传文件到配置的bucket
	 */
	public void putFile(File file, String key) {
		// Uploads always go to oss.bucket; the bucket argument of getImageInfo plays no part here.
		client.putObject(BUCKET, key, file);
		logger.info("put file " + file.getName() + " to oss, key: " + key);
	}
}

/*
 * Shrinks a remote GIF by downloading it to a configured directory and running an external
 * compression command on its path. It then uploads that same file to OSS under a key derived from
 * the URL and the requested size, and returns the key with its CDN URL. Download, key building,
 * compression and upload run in that order inside one try, so a failure at any step becomes a
 * failure response. The local file is removed in finally.
 */
package com.quavolix.antispam.service;

import com.alibaba.fastjson.JSONObject;
import com.quavolix.antispam.tclip.CompressGifCmdLine;
import com.quavolix.antispam.tclip.bean.ImageInfo;
import com.quavolix.antispam.tclip.bean.ServletResponse;
import com.quavolix.antispam.tclip.bean.TclipResponse;
import com.quavolix.antispam.tclip.utils.AliyunOssManager;
import com.quavolix.antispam.tclip.utils.ConfigReader;
import com.quavolix.antispam.tclip.utils.MD5Util;
import com.quavolix.antispam.utils.QuavoLixHttpClient;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * 
 * 图片压缩,gif
 * 
 * @类名: CompressGif4CService
 */
public class CompressGif4CService {
    private static final Logger logger = Logger.getLogger(CompressGif4CService.class);
    private static final String downloadDir = ConfigReader.get("gif.pic.download.dir");

    /**
     * gif压缩
     * 
     * @param url 原图的url
     * @param params 相关参数
     * @return 压缩结果
     */
    public static ServletResponse compressGif(String url, Map<String, String> params) {
        ServletResponse res = null;
        File file = null;
        try {
            // A failed download returns null, which makes getAbsolutePath throw below; the outer
            // catch reports it.
            file = downloadPicture(url);
            AliyunOssManager oss = AliyunOssManager.getInstance();
            // Width and height are parsed here, before compression, so a non-numeric value throws
            // NumberFormatException and the command never runs.
            ImageInfo newInfo = getNewImageInfo(url, params);
            boolean compressed = false;
            try {
                compressed = CompressGifCmdLine.compressGif(file.getAbsolutePath());
            } catch (Exception e) {
                res = new ServletResponse(false, "执行GIF图片压缩shell脚本调用异常");
                logger.error("Execution gif picture compress shell script call exception",
                        e);
                // The rethrow reaches the outer catch, which replaces res, so the caller receives
                // the outer message and this block contributes only its own log line.
                throw e;
            }
            if (!compressed) {
                res = new ServletResponse(false, "GIF图片压缩失败");
            } else {
                // 上传oss
                oss.putFile(file, newInfo.getKey());
                res = new TclipResponse(true, "GIF图片压缩成功", newInfo);
            }
        } catch (Exception e) {
            res = new ServletResponse(false, "GIF图片压缩调用异常,error:"
                    + JSONObject.toJSONString(e));
            logger.error("Execution gif picture compress call exception", e);
            return res;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
        return res;
    }

    /**
     * 生成新的图片信息
     * 
     * @param url - 原始图片url地址
     * @param params - 图片处理参数
     * @return
     */
    private static ImageInfo getNewImageInfo(String url, Map<String, String> params) {
        // The key uses the raw parameter strings: the URL hash plus width "100" and height "80"
        // gives "<hex>_100_80.gif". As a result "100" and "100.0" name different keys, although
        // both parse to 100.0.
        String newKey = MD5Util.encode2hex(url) + "_" + params.get("width") + "_"
                + params.get("height") + ".gif";
        return new ImageInfo(Double.parseDouble(params.get("width")),
                Double.parseDouble(params.get("height")), newKey, "gif",
                AliyunOssManager.CDN_URL + newKey);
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
            // Unlike the other downloaders, this one checks and fetches the URL unchanged, with no
            // format suffix, so the file keeps the original GIF bytes.
            QuavoLixHttpClient.checkImageUrl(urlString);
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            String imageName = downloadDir + UUID.randomUUID() + "_" + getImageName(urlString);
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
        // The last path segment becomes the file name. Empty, ".", ".." and names that File would
        // split further are refused with IllegalArgumentException, which downloadPicture catches.
        String name = str[str.length - 1];
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)
                || !name.equals(new File(name).getName())) {
            throw new IllegalArgumentException("invalid image name: " + name);
        }
        return name;
    }
}

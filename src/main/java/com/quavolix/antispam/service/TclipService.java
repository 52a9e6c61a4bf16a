/*
 * Crops an image fetched from a URL to a requested width and height with an external program,
 * uploads the result to Aliyun OSS, and returns a response carrying the new image's metadata.
 * tclipPhoto downloads the source locally and asks AliyunOssManager for the stored ImageInfo of
 * bucket and object. It then derives the target ImageInfo through getNewImageInfo, runs
 * TclipCmdLine to write the cropped file into the download directory, and uploads that file under
 * the derived key. Both local files are deleted in the finally block.
 */
package com.quavolix.antispam.service;

import com.alibaba.fastjson.JSONObject;
import com.quavolix.antispam.tclip.TclipCmdLine;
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
 * 裁剪算法封装类. <br> 
 * 裁剪算法的调用入口为: {@link TclipService#tclipPhoto(String, Map, String, String)} 方法.<br>
 * 需要传入的参数为 : url 、 params 、 bucket 和 object. <br> 
 *     bucket : 阿里云的bucket. <br>
 *     object : 上传至阿里云上的文件名. <br>
 *     params : 格式为Map ,键值为width 和 height. <br>
 * 流程如下: <br>
 *    第一步: 根据图片的原始url地址下载该图片到本地. <br>
 *    第二步: 根据传入的阿里云的bucket和object获得原始图片的{@link ImageInfo}. <br>
 *    第三步: 根据原始的{@link ImageInfo}和裁剪参数得到新的{@link ImageInfo}. <br>
 *    第四步: 裁剪图片并把裁剪后的图片上传到阿里云OSS. <br>
 */
public class TclipService {
    private static final Logger logger = Logger.getLogger(TclipService.class);
    // pic的下载目录
    private static String downloadDir = ConfigReader.get("pic.download.dir");
    
	/**
	* <br> 功能:裁剪的调用入口.
	*		 
	* @param url 图片的原始url地址
	* @param params 裁剪的参数 <br>
	*                   格式为: <br>
	*                   {width,200}
	*                   {height,200} <br>
	* @param bucket 阿里云的bucket
	* @param object 阿里云上的文件名
	* @return	ServletResponse
	*/
	public static ServletResponse tclipPhoto(String url, 
			Map<String, String> params, String bucket, String object) {
		ServletResponse res = null;

		// Declared outside the try so the finally block can delete whichever of the two files was
		// created.
		File file = null,newFile = null;
		try {
		    // 0.根据图片的原始地址去下载到本地
			file = downloadPicture(url);
			// The OSS lookup runs before the downloaded file is touched, so a failed download
			// (null file) surfaces only at the getAbsolutePath call below.
			AliyunOssManager oss = AliyunOssManager.getInstance();
			// 2.从阿里云上获得bucket和object对应的ImageInfo
			ImageInfo info = oss.getImageInfo(bucket,object);
			ImageInfo newInfo = getNewImageInfo(params,info);
			// 3.执行调用图片操作shell脚本
			try {
                // The UUID prefix separates concurrent crops that derive the same key, such as two
                // 200x200 requests for one image.
                String newFileName = downloadDir + UUID.randomUUID() + "_" + newInfo.getKey();
                // The boolean result is not read; success is decided below by whether the output
                // file exists.
                TclipCmdLine.tclipPhoto(file.getAbsolutePath(), newFileName,newInfo.getWidth(), newInfo.getHeight());
                // 4. 上传文件到阿里云OSS上
                newFile = new File(newFileName);
                if (newFile.exists()) {
                    // Uploaded under the derived key, which also ends the CDN URL held in newInfo.
                    oss.putFile(newFile, newInfo.getKey());
                    // 5.根据shell执行结果封装ServletResponse的属性
                    res = new TclipResponse(true, "图片裁剪成功",newInfo);
                } else {
                    res = new ServletResponse(false, "图片裁剪调用失败");
                }
            } catch (Exception e) {
                res = new ServletResponse(
                        false,
                        "执行图片裁剪shell脚本调用异常");
                logger.error("Execution picture tclip shell script call exception", e);
                // Rethrown, so the outer catch replaces this response with one carrying the
                // serialized exception. This block adds only its own log line.
                throw e;
            } 
		} catch (Exception e) {
			res = new ServletResponse(
					false,
					"图片裁剪服务调用异常,error:" + JSONObject.toJSONString(e));
			logger.error("Execution picture tclip  call exception", e);
			// The finally block still runs after this return and removes both local files.
			return res;
		} finally{
		    // 在finally中删除该下载的文件和新生成的文件
		    if (file != null) {
		        file.delete();
		    }
		    if (newFile != null) {
                newFile.delete();
            }
		}
		return res;
	}

	/**
	* 根据源图片的ImageInfo和裁剪参数获得经过裁剪后的ImageInfo<br>
	* 新图片的key的生成规则为: 原始图片url的md5值_width_height.ext 
	* 例:3ea0ef2a86495f28fe1c18d3c0f5d046_200_200.jpg   <br>
	*  
	* @param parameters 裁剪的参数
	* @param oldinfo 源图片的ImageInfo	<br>                 
	* @return	ImageInfo 经过裁剪后的ImageInfo .
	*/
    private static ImageInfo getNewImageInfo(
            Map<String, String> parameters, ImageInfo oldinfo) {
        // The raw width and height strings go into the key: md5 <md5>, width 200, height 200 and
        // format jpg give <md5>_200_200.jpg, so 200 and 200.0 produce different keys.
        String newKey = MD5Util.encode2hex(oldinfo.getUrl()) +
        		"_" + parameters.get("width") + "_" + parameters.get("height") +
        		"." + oldinfo.getFormat();
        // A missing or non-numeric width or height makes parseDouble throw, and tclipPhoto turns
        // that into a failure response. The new URL is the CDN prefix followed by the key.
        return new ImageInfo(
        		Double.parseDouble(parameters.get("width")),
        		Double.parseDouble(parameters.get("height")),
        		newKey,oldinfo.getFormat(),AliyunOssManager.CDN_URL + newKey);
    }
    
    @SuppressWarnings("null")
    private static File downloadPicture(String urlString) {
        File file = null;
        try{
            // There is no gif conversion here. The URL is checked and parsed before the local name
            // is built, so a malformed URL fails before any file exists.
            QuavoLixHttpClient.checkImageUrl(urlString);
            URL url = new URL(urlString) ;
            
            String[] str = urlString.split("/");
            String imageName = downloadDir + UUID.randomUUID() + "_" + str[str.length-1];
            // The local name is a UUID plus the last URL path segment, and it must resolve
            // directly inside the download directory or the download aborts.
            if (!isInDownloadDir(new File(imageName))) {
                throw new IOException("invalid picture file name: " + imageName);
            }
            URLConnection connection = url.openConnection();
            
            file = new File(imageName);
            try (DataInputStream dataInputStream = new DataInputStream(connection.getInputStream());
                    FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                
                while ( (length = dataInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
            }
            // 连接中途断开时图片不完整
            if (connection.getContentLengthLong() > file.length()) {
                // getContentLengthLong is -1 when no length is announced, so this fires only for a
                // known length that was not fully received.
                throw new IOException("download pic incomplete: " + file.length() + " bytes");
            }
            
           }catch (Exception e){
              // Returns null on any failure, after removing a partial file.
              logger.error("download pic: "+ urlString +" occur an error", e);
              // 下载失败时删除不完整的图片
              if (file != null) {
                  file.delete();
                  file = null;
              }
        }
        return file;
    }

    private static boolean isInDownloadDir(File file) throws IOException {
        // The parent of the dummy name is the directory that generated names land in; /data/crop/
        // gives /data/crop, compared in canonical form.
        File dir = new File(downloadDir + "x").getCanonicalFile().getParentFile();
        File parent = file.getCanonicalFile().getParentFile();
        return dir != null && dir.equals(parent);
    }

}

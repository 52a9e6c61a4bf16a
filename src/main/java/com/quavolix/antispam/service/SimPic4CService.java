/*
 * Downloads an image from a URL into a configured local directory, runs an external hashing
 * program on that copy through SimPicCmdLine, and wraps the result in a ServletResponse.
 * calculatePicHash drives the flow. downloadPicture fetches the bytes and returns null on any
 * failure, isInDownloadDir keeps the generated local name inside the download directory, and the
 * finally block removes the copy whether or not hashing succeeded. The directory is read from
 * configuration once, at class load, and every call shares it.
 */
package com.quavolix.antispam.service;

import com.alibaba.fastjson.JSONObject;
import com.quavolix.antispam.tclip.SimPicCmdLine;
import com.quavolix.antispam.tclip.bean.ServletResponse;
import com.quavolix.antispam.tclip.bean.SimPicResponse;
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
 * 相似图片Hash值算法封装类. <br> 
 * 相似图片哈希值算法的调用入口为: {@link SimPic4CService#calculatePicHash(String)} 方法.<br>
 * 需要传入的参数只需要一个,图片的原始url地址.<br> 
 */
public class SimPic4CService {
    private static final Logger logger = Logger.getLogger(SimPic4CService.class);
    
    /**
     * Concatenated directly with generated names. With /data/pics/ the files land in /data/pics.
     * Without the trailing separator they land beside that directory, with the directory name as a
     * prefix.
     */
    private static String downloadDir = ConfigReader.get("sim.pic.download.dir");
    
	/**
	* <br> 功能:相似图片哈希值算法的调用入口.
	*       successed 字段代表本次执行结果,生成的哈希值存放在extra字段中.
	* @param url 图片的原始url地址
	* @return	ServletResponse
	*/
	public static ServletResponse calculatePicHash(
			String url) {
		ServletResponse res = null;

		File file = null;
		try {
		    // 0.根据图片的原始地址去下载到本地，计算哈希值之后，在finally中删除该文件
			file = downloadPicture(url);
			// 1.执行计算图片哈希值shell脚本
			String picHash = SimPicCmdLine.calculatePicHash(file.getAbsolutePath());
			
			// 2.根据shell执行结果封装ServletResponse的属性
			if (picHash != null) {
			    res = new SimPicResponse(true, "图片Hash值计算成功", picHash);
			} else {
				res = new ServletResponse(false, "图片相似Hash值失败");
			}
		} catch (Exception e) {
			res = new ServletResponse(
					false,
					"图片相似Hash值计算异常,error:" + JSONObject.toJSONString(e));
			logger.error("Execution picture hash  calculate exception", e);
			// The finally block still runs after this return, so the local copy is deleted on the
			// error path too.
			return res;
		} finally{
		    // 在finally中删除该下载的文件
		    if (file != null) {
		        file.delete();
		    }
		}
		return res;
	}
	
	@SuppressWarnings("null")
    private static File downloadPicture(String urlString) {
        File file = null;
        String[] str = urlString.split("/");
        // The random UUID prefix keeps concurrent downloads of the same URL from sharing a file.
        // The name is fixed here, before any gif suffix is appended, so it keeps the original
        // segment.
        String imageName = downloadDir + UUID.randomUUID() + "_" + str[str.length-1];
        try {
            // gif图片先转成jpg再下载
            if (urlString.endsWith("gif")) {
                urlString += "?imageView2/1/format/jpg" ;
                logger.info("该图片为gif图片,先转成jpg");
            }
            // The check sees the final URL, including any appended suffix.
            QuavoLixHttpClient.checkImageUrl(urlString);
            URL url = new URL(urlString);
            // A name whose canonical parent is not the download directory is rejected before any
            // connection is opened.
            if (!isInDownloadDir(new File(imageName))) {
                throw new IOException("invalid picture file name: " + imageName);
            }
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
                // getContentLengthLong is -1 when the server announces no length, so this only
                // fires when a length was sent and fewer bytes arrived.
                throw new IOException("download pic incomplete: " + file.length() + " bytes");
            }
        } catch (Exception e) {
            // Every failure ends here, and callers see only a null return.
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
        // Appending a dummy name and taking its parent gives the directory that generated names
        // actually land in, so /data/pics/ gives /data/pics. Canonical forms resolve .. and links
        // before the comparison.
        File dir = new File(downloadDir + "x").getCanonicalFile().getParentFile();
        File parent = file.getCanonicalFile().getParentFile();
        return dir != null && dir.equals(parent);
    }

}

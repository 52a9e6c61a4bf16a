/*
 * Asks a remote HTTP service whether an image is a dense-pattern picture and turns the numeric
 * code it returns into a ServletResponse. isMiji times getMijiCode, which sends a GET to the
 * configured "miji.url" value with the image URL appended, reads the "code" field of the JSON
 * reply, and falls back to 2 on any failure.
 */
package com.quavolix.antispam.service;

import com.quavolix.antispam.tclip.bean.ServletResponse;
import com.quavolix.antispam.tclip.utils.ConfigReader;
import com.quavolix.antispam.utils.QuavoLixJsonUtil;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * <p> Description :  密集恐惧图片识别 </p>
 */
public class IdentifyPicService {

    private static final Logger logger = Logger.getLogger(IdentifyPicService.class);

    /***
     * 密集恐惧图片识别
     */
    public static ServletResponse isMiji(String imageurl, String bucket, String key) {
        long start = System.currentTimeMillis();
        Integer code = getMijiCode(imageurl);
        long end = System.currentTimeMillis();
        logger.info("identify pic time consuming：" + (end - start) + "ms");
        // Only code 1 gives true; 0, the fallback 2 and any other value give false, each with its
        // own message.
        switch (code) {
            case 0:
                return new ServletResponse(false, "\u975e\u5bc6\u96c6\u6050\u6016");
            case 1:
                return new ServletResponse(true, "\u5bc6\u96c6\u6050\u6016");
            default:
                return new ServletResponse(false, "\u65e0\u6cd5\u8bc6\u522b");
        }
    }

    /***
     * 密集恐惧识别接口调用，失败时返回 2
     */
    private static Integer getMijiCode(String imageurl){
        CloseableHttpClient client = null;
        CloseableHttpResponse res = null;
        try {
            client = HttpClients.createDefault();
            // The image URL is appended as-is, without encoding, so the configured value must end
            // just where the image URL belongs.
            String url = ConfigReader.get("miji.url") + imageurl;
            HttpGet get = new HttpGet(url);
            res = client.execute(get);
            // Any status below 400, including redirects, is treated as success and its body is
            // parsed as JSON.
            if (res.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST) {
                String result = EntityUtils.toString(res.getEntity());
                return QuavoLixJsonUtil.getProperty(result, "code", Integer.class);
            }
            res.close();
            client.close();
            logger.error("Execution miji pic identify exception");
        } catch (Exception e) {
            // Network, I/O and JSON parsing errors are logged here and end in the fallback code.
            logger.error("Execution miji pic identify exception", e);
        } finally {
            // The finally block also runs after the return above, so the response and client are
            // released on every path. Close errors are ignored.
            if (res != null) {
                try {
                    res.close();
                } catch (Exception e) {

                }
            }
            if (client != null) {
                try {
                    client.close();
                } catch (Exception e) {

                }
            }
        }
        // Reached on error statuses or exceptions, and maps to the default branch in isMiji.
        return 2;
    }

}

/*
 * Asks an external program whether a local image contains a QR code, treating a printed 1 as yes.
 * A nonzero exit, blank output or any other output all give false, so callers cannot tell a failed
 * run from a negative answer.
 */
package com.quavolix.antispam.tclip;

import com.quavolix.antispam.tclip.utils.ConfigReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 二维码识别. <br>
 * 该类用于子进程调用shell脚本，封装方法为入口调用方法 <br>  
 */
public class QRcodeCmdLine {
    private static final Logger logger = Logger.getLogger(QRcodeCmdLine.class);
    
    private static String qrcodePath = ConfigReader.get("qrcode.path");
    
    /**
     * 针对check二维码,传入图片在本机的路径,返回是否为二维码
     * 
     * @param picPath 为原始图片存储在本机的绝对路径
     * @return 脚本输出为"1"时返回true
     * @throws IOException InterruptedException 
     */
    public static boolean isQrcode(String picPath)
            throws IOException,InterruptedException {
        logger.info("picPath:" + picPath);
        //获得执行shell的进程
        long beginTime = System.currentTimeMillis();
        // The path is passed as a separate argument, so it is not split on spaces.
        Process process = Runtime.getRuntime().exec(new String[] {qrcodePath, picPath});
        int exitValue = process.waitFor();
        if (0 != exitValue) {
            logger.error("call shell failed. error code is :" + exitValue);
            //调用shell失败，
            return false;
        }
        // Output is read only after the process has exited.
        InputStream is = process.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuffer sbf = new StringBuffer();
       String tmp = "";
       //读取命令执行结果
       while ((tmp = br.readLine()) != null) {
           // Lines are appended without separators, so 1 printed on two lines becomes 11, which
           // does not equal 1 and yields false.
           sbf.append(tmp);
       }
       String result = sbf.toString();
       long endTime = System.currentTimeMillis();
       // Blank covers both empty and whitespace-only output.
       if (StringUtils.isBlank(result)) { 
            logger.error("call shell failed. pichash is null");
            return false;
        } else {
            logger.info("qrcode4c time consuming：" + (endTime - beginTime) + "ms");
            return "1".equals(result);
        }
    }
}

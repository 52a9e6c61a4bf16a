/*
 * Runs an external hashing program on a local image with the -s flag and returns its standard
 * output as the hash. It returns null when the program exits nonzero or prints only whitespace,
 * and SimPic4CService treats null as failure.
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
 * 相似图片hash算法. <br>  
 * 该类用于子进程调用shell脚本，封装方法为入口调用方法 <br>  
 */
public class SimPicCmdLine {
    private static final Logger logger = Logger.getLogger(SimPicCmdLine.class);
    
    private static String simPicPath = ConfigReader.get("simpic.path");
    
    /**
     * 调用shell脚本计算图片的相似hash值
     * 
     * @param picPath 图片在本机的路径
     * @return 图片的hash值,失败时为null
     * @throws IOException InterruptedException 
     */
    public static String calculatePicHash(String picPath)
            throws IOException,InterruptedException {
        logger.info("picPath:" + picPath);
        //获得执行shell的进程
        long beginTime = System.currentTimeMillis();
        Process process = Runtime.getRuntime().exec(new String[] {simPicPath, "-s", picPath});
        // Waits for exit before reading stdout, so the hash comes from a finished process.
        int exitValue = process.waitFor();
        if (0 != exitValue) {
            logger.error("call shell failed. error code is :" + exitValue);
            //调用shell失败，
            return null;
        }
        InputStream is = process.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuffer sbf = new StringBuffer();
       String tmp = "";
       //读取命令执行结果
       while ((tmp = br.readLine()) != null) {
           // Line breaks are dropped, so a hash printed over two lines comes back as one string.
           sbf.append(tmp);
       }
       String picHash = sbf.toString();
       long endTime = System.currentTimeMillis();
       // Whitespace-only output counts as no hash. Otherwise spaces within lines stay in the
       // returned value.
       if (StringUtils.isBlank(picHash)) {
            picHash = null;
           logger.error("call shell failed. pichash is null");
       } else {
           logger.error("call shell successed. pichash is " + picHash);
           logger.info("simpic hash time consuming：" + (endTime - beginTime) + "ms");
       }
       return picHash;
        
    }
}

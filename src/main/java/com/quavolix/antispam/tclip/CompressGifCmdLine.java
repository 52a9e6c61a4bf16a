/*
 * Runs an external gif compression program on a local file, passing it the path of a gifsicle
 * binary, and reports whether the program's printed output signals success. Both program paths are
 * read from configuration at class load.
 */
package com.quavolix.antispam.tclip;

import com.quavolix.antispam.tclip.utils.ConfigReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * gif图片压缩. <br>
 * 该类用于子进程调用shell脚本，封装方法为入口调用方法 <br>  
 */
public class CompressGifCmdLine {
    private static final Logger logger = Logger.getLogger(CompressGifCmdLine.class);
    
    private static String gifPath = ConfigReader.get("gif.path");
    private static String gifsiclePath = ConfigReader.get("gifsicle.path");
    /**
     * Compared with all stdout lines joined without separators, so the output must be exactly this
     * text: Compressed! followed by a line done gives Compressed!done and a false result.
     */
    private static final String SUCCESS = "Compressed!";
    
    /**
     * 针对gif图片压缩,传入gif图片在本机的路径,返回压缩的结果
     * 
     * @param picPath 图片在本机的路径
     * @return 是否压缩成功
     * @throws IOException InterruptedException
     */
    public static boolean compressGif(String picPath)
            throws IOException, InterruptedException {
        logger.info("picPath:" + picPath);
        // 获得执行shell的进程
        long beginTime = System.currentTimeMillis();
        // This string is only logged. The process receives the arguments as an array, so a path
        // containing spaces stays a single argument.
        String cmd = gifPath + " -s " + picPath + " -g " +gifsiclePath ;
        logger.info("cmd: " + cmd);
        Process process = Runtime.getRuntime().exec(
                new String[] {gifPath, "-s", picPath, "-g", gifsiclePath});
        // Blocks until the program exits; its output is read only afterwards.
        int exitValue = process.waitFor();
        // A nonzero exit returns false without reading output, so to callers a failed run looks
        // the same as an unsuccessful compression.
        if (0 != exitValue) {
            logger.error("call shell failed. error code is : " + exitValue);
            // 调用shell失败，
            return false;
        }
        InputStream is = process.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuffer sbf = new StringBuffer();
        String tmp = "";
        // 读取命令执行结果
        while ((tmp = br.readLine()) != null) {
            sbf.append(tmp);
        }
        String result = sbf.toString();
        long endTime = System.currentTimeMillis();
        logger.info("call shell result: " + result);
        logger.info("compress gif time consuming：" + (endTime - beginTime) + "ms");
        return SUCCESS.equals(result);
    }
}

/*
 * Runs the external cropping program on a source image, writing the result to a given path at a
 * given width and height, and reports success by exit code alone.
 */
package com.quavolix.antispam.tclip;

import com.quavolix.antispam.tclip.utils.ConfigReader;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 图片智能裁剪. <br>
 * 该类用于子进程调用shell脚本，封装方法为入口调用方法 <br> 
 */
public class TclipCmdLine {
	
	private static final Logger logger = Logger.getLogger(TclipCmdLine.class);
	// 裁剪脚本在本地的绝对路径
	private static String tclipPath = ConfigReader.get("tclip.path");
	
	/**
	 * 根据智能裁剪shell脚本调用情况判定,
	 * 退出码0代表裁剪成功<br>
	 * 
	 * @param photoAbsolutePath
	 * @param saveAbsolutePath
	 * @param width
	 * @param height
	 * @return 是否裁剪成功
	 * @throws IOException InterruptedException 
	 */
	public static boolean tclipPhoto(String photoAbsolutePath,String saveAbsolutePath,double width,double height) throws InterruptedException, IOException {
		// Width and height reach the program through String.valueOf of the doubles, so a width of
		// 200 is passed as 200.0.
		logger.info("photoPath:"+photoAbsolutePath+",photoSave:"+saveAbsolutePath+",width:"+width+",height"+height);
		long beginTime = System.currentTimeMillis();
		//获得执行shell的进程,参数逐个传入,输出丢弃以免写满管道阻塞
		Process process = new ProcessBuilder(tclipPath, "-s", photoAbsolutePath, "-d", saveAbsolutePath,
				"-w", String.valueOf(width), "-h", String.valueOf(height))
				.redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Blocks the calling thread for the whole crop, so the measured time runs from start to
		// exit.
		int exitValue = process.waitFor();
		long endTime = System.currentTimeMillis();
		// The exit code is the only success signal. The output file is not checked here;
		// TclipService checks it itself.
		if (0 != exitValue) {
			logger.error("call shell failed. error code is :" + exitValue);
			//调用shell失败，
			return false;
		}
		logger.info("code is :"+ exitValue);
		logger.info("tclip time consuming：" + (endTime - beginTime) + "ms");
		return true;
	}
}

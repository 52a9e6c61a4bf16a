/*
 * Starts an embedded Jetty server on port 9000 whose pooled threads serve two servlets: the
 * image-processing dispatcher at /udf and a ping endpoint at /ping. It then registers a shutdown
 * hook that only logs and pauses.
 */
package com.quavolix.antispam;

import com.quavolix.antispam.jetty.CoreServlet;
import com.quavolix.antispam.jetty.PingPongServlet;

import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.thread.QueuedThreadPool;

public class Main {
	private static final Logger logger = Logger.getLogger(Main.class);
	private static final int PORT = 9000;

	static {
		// Runs once at class load, before main, so ImageIO picks up reader plugins on the
		// classpath before any service decodes a picture.
		ImageIO.scanForPlugins();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setPort(PORT);
		// Opening the connector binds the port before start, and a busy port raises an IOException
		// that escapes main, since this call sits outside the try below.
		connector.open();
		server.addConnector(connector);
		QueuedThreadPool threadPool = new QueuedThreadPool();
		threadPool.setMaxThreads(1000);
		server.setThreadPool(threadPool);
		ServletHandler handler = new ServletHandler();
		handler.addServletWithMapping(new ServletHolder(new CoreServlet()),
				"/udf");
		handler.addServletWithMapping(new ServletHolder(new PingPongServlet()),
				"/ping");
		server.addHandler(handler);

		// A failure to start is printed but not rethrown, so main still goes on to register the
		// shutdown hook.
		try {
			// 启动http服务器
			server.start();
			logger.info("[" + new Date() + "] Server Started at Port " + PORT + " ...");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				System.out.println("[" + new Date() + "] Server Stoped...");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				System.out.println("stoped!");
			}
		});
	}
}

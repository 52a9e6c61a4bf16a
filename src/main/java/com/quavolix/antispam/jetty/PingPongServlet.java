/*
 * Answers every GET with the plain-text body "pong", so a caller can check that the server is up;
 * other HTTP methods fall to HttpServlet's defaults.
 */
package com.quavolix.antispam.jetty;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 健康检查
 */
public class PingPongServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setContentType("text/plain");
		resp.getWriter().write("pong");
	}
}

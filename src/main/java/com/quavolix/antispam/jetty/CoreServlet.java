/*
 * Serves one HTTP entry point for image jobs by reading the whole request body as a JSON object.
 * It takes the image URL, a udfParam string, and the bucket and object names from that object,
 * then parses udfParam into key-value pairs. The value under the key name picks one image service,
 * and any other outcome becomes a failure ServletResponse. The resulting response is written back
 * as JSON.
 */
package com.quavolix.antispam.jetty;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.quavolix.antispam.service.CombPic4CService;
import com.quavolix.antispam.service.CombPicService;
import com.quavolix.antispam.service.CompressGif4CService;
import com.quavolix.antispam.service.ExtractSIFTService;
import com.quavolix.antispam.service.QRCode4CService;
import com.quavolix.antispam.service.QRCodeService;
import com.quavolix.antispam.service.SimPic4CService;
import com.quavolix.antispam.service.SimPicService;
import com.quavolix.antispam.service.TclipService;
import com.quavolix.antispam.tclip.bean.QRCodeResponse;
import com.quavolix.antispam.tclip.bean.ServletResponse;
import com.quavolix.antispam.tclip.bean.SimPicResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class CoreServlet extends HttpServlet {

	private static final long serialVersionUID = -2719611160134794035L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// GET runs the POST path, so its parameters must also arrive in the body as JSON;
		// query-string values are not read.
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// The request encoding must be set before getReader is called, or the body would be
		// decoded with the container default.
		req.setCharacterEncoding("UTF-8");
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");

		StringBuilder sb = new StringBuilder();
		BufferedReader reader = req.getReader();
		try {
			String line;
			// readLine drops line terminators; putting a newline back keeps multi-line JSON tokens
			// separated by whitespace.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} finally {
			reader.close();
		}

		JSONObject jsonObj = null;
		try {
			jsonObj = JSONObject.parseObject(sb.toString());
		} catch (JSONException e) {
		}
		// 请求体为空或不是JSON时按参数为空处理
		if (jsonObj == null) {
			jsonObj = new JSONObject();
		}
		// getString returns null for a missing key, and these values go to the services unchecked;
		// bucket and object are used only by the tclip branch.
		String imageUrl = jsonObj.getString("resUrl");
		String udfParam = jsonObj.getString("udfParam");
		String bucket = jsonObj.getString("bucket");
		String object = jsonObj.getString("object");

		ServletResponse res = null;
		if (StringUtils.isNotBlank(udfParam)) {
			// 获取处理参数
			Map<String, String> params = getUdfParams(udfParam);
			if (params.containsKey("name")) {
				String name = params.get("name");
				if("tclip".equals(name)) {
					// Only the presence of width and height is checked here; their values are
					// handed on unparsed.
					if(params.containsKey("width") && params.containsKey("height")) {
						res = TclipService.tclipPhoto(imageUrl, params, bucket, object);
					} else {
						res = new ServletResponse(false, "udfParam参数错误，tclip程序调用，宽或高未指定！");
					}
				} else if("qrcode".equals(name)) {
					boolean isQRCode = QRCodeService.isQRCode(imageUrl);
					// Success is always true in this branch; QRCodeService reports both a non-QR
					// image and its own caught exceptions as isQRCode false.
					res = new QRCodeResponse(true, "qrcode调用成功", isQRCode);
				} else if ("simpic".equals(name)) {
					String picHash = new SimPicService().getHash(imageUrl);
					if(StringUtils.isBlank(picHash)) {
						res = new SimPicResponse(false, "图片hash调用失败", picHash);
					} else {
						res = new SimPicResponse(true, "图片hash调用成功", picHash);
					}
				} else if("combpic".equals(name)) {
					res = CombPicService.getCombResult(imageUrl);
				} else if("simpic4c".equals(name)) {
					res = SimPic4CService.calculatePicHash(imageUrl);
				} else if("qrcode4c".equals(name)) {
					boolean isQRCode = QRCode4CService.isQRCode(imageUrl);
					res = new QRCodeResponse(true, "qrcode调用成功", isQRCode);
				} else if("combpic4c".equals(name)) {
					res = CombPic4CService.getCombResult(imageUrl);
				} else if("compressgif4c".equals(name)) {
					if (params.containsKey("width") && params.containsKey("height")) {
						res = CompressGif4CService.compressGif(imageUrl, params);
					} else {
						res = new ServletResponse(false, "udfParam参数错误，gif压缩程序调用，宽或高未指定！");
					}
				} else if("extractsift".equals(name)) {
					res = ExtractSIFTService.extractSIFT(imageUrl);
				} else {
					res = new ServletResponse(false, "udf程序不存在");
				}
			} else {
				res = new ServletResponse(false, "udfName参数未指定");
			}
		} else {
			res = new ServletResponse(false, "udfParam参数为空");
		}
		// fastjson serializes res through its public getters, so the JSON fields follow the
		// response class's properties.
		resp.getWriter().write(JSONObject.toJSONString(res));

	}

	/**
	 * 解析udf参数，格式为 key_value，多个参数以逗号分隔
	 * 
	 * @param udfParam
	 * @return
	 */
	private Map<String, String> getUdfParams(String udfParam) {
		// Splits on commas, then splits each piece on underscores, keeping only pieces with
		// exactly two parts. For example, "name_tclip,width_100,height_200" gives {name=tclip,
		// width=100, height=200}. "name_a_b" has three parts and is skipped, and so is "width_",
		// because split drops the empty tail and leaves one part. A later duplicate key overwrites
		// an earlier one, and without a comma the whole string is parsed as one piece.
		Map<String, String> params = new HashMap<String, String>();
		if (udfParam.contains(",")) {
			String[] strs = udfParam.split(",");
			for (String str : strs) {
				String[] param = str.split("_");
				if (param.length == 2) {
					params.put(param[0], param[1]);
				}
			}
		} else {
			String[] param = udfParam.split("_");
			if (param.length == 2) {
				params.put(param[0], param[1]);
			}
		}
		return params;
	}

}

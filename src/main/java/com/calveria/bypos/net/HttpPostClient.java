/*
 * Sends blocking HTTP requests through HttpURLConnection. It either form-POSTs key/value pairs and
 * parses the JSON reply with fastjson, or GETs a URL and returns the raw body. Both public paths
 * go through request, which applies 15 s connect and 30 s read timeouts and always disconnects.
 * The calls block, so on Android they must run off the main thread.
 */
package com.calveria.bypos.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

//后台接口请求: 表单 POST, 返回 JSON; 网络或解析失败返回 null

public class HttpPostClient {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	// keys[i] 对应 values[i], 值为 null 的字段不发送
	public static JSONObject sendReqJson(String url, String[] keys, String... values) {
		// LinkedHashMap keeps the keys in array order, so the body lists fields as given. A
		// repeated key keeps its first position but takes the last value.
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			// A null values array, or one shorter than keys, leaves the extra keys null. Keys
			// {a,b,c} with values {"1"} therefore send only a=1. Values beyond the number of keys
			// are ignored.
			params.put(keys[i], values != null && i < values.length ? values[i] : null);
		}
		return sendReqJson(url, params);
	}

	public static JSONObject sendReqJson(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				// Names and values are encoded as UTF-8, so a space becomes + and an & inside a
				// value becomes %26.
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			String reply = request(url, body.toString());
			// A malformed reply makes parseObject throw, and the catch below turns that into null.
			return reply == null ? null : JSON.parseObject(reply);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// GET 完整地址, 返回响应正文
	public static String sendReqGet(String url) {
		try {
			return request(url, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// body 为 null 时发 GET, 否则以表单 POST; 非 200 返回 null
	private static String request(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The length is the byte count after UTF-8 encoding, so multi-byte characters are
				// counted correctly.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			// Any other status, including 201 or 204, yields null without the body being read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// The loop stops when read returns -1 at the end of the stream.
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws, and the exception still reaches the public
			// caller, which logs it.
			conn.disconnect();
		}
	}
}

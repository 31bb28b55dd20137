/*
 * Sends JSON requests for barcode payment, QR pre-order, order query and refund to one gateway
 * base URL and reads the replies. Every call goes through post, which signs the exact body with
 * the current terminal key and returns the raw reply text, or an empty string when the request
 * throws. pay and precreate store the terminal number and key they receive on this instance. query
 * and refund reuse those values, or load both from preferences when none is held, so a query
 * follows the credentials of the last pay on the same object. precreate and query unwrap
 * biz_response.data through bizData, while pay and refund hand back the raw reply.
 */
package com.calveria.bypos.sqb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//收钱吧支付 (upay v2 接口)

public class HttpProxy {
	private String api_domain;
	// 终端号和密钥: 取自本实例上次 pay / precreate, 没有时 query 和 refund 从设置里读
	private String terminalSn;
	private String terminalKey;

	public HttpProxy(String apiDomain) {
		// When the bypos.sqb.url system property is set, it replaces the domain passed in. Each
		// request path starts with a slash and is appended to this text as is.
		api_domain = System.getProperty("bypos.sqb.url", apiDomain);
	}

	// 付款码支付, 返回网关的原始应答 (网络异常时为 ""), 调用方在其中找 PAY_SUCCESS
	public String pay(String terminal_sn, String client_sn, String total_amount, String payway, String dynamic_id,
			String subject, String operator, String terminal_key) {
		// These are stored before sending so that post signs with these credentials and later
		// query or refund calls on this instance reuse them.
		terminalSn = terminal_sn;
		terminalKey = terminal_key;
		JSONObject params = new JSONObject();
		params.put("terminal_sn", terminal_sn);
		params.put("client_sn", client_sn);
		params.put("total_amount", total_amount);
		params.put("payway", payway);
		params.put("dynamic_id", dynamic_id);
		params.put("subject", subject);
		params.put("operator", operator);
		return post("/upay/v2/pay", params);
	}

	// 预下单, 返回二维码内容 data.qr_code, 失败时为 null
	public String precreate(String terminal_sn, String terminal_key, String client_sn, String subject, String operator,
			String payway, String total_amount) {
		terminalSn = terminal_sn;
		terminalKey = terminal_key;
		JSONObject params = new JSONObject();
		params.put("terminal_sn", terminal_sn);
		params.put("client_sn", client_sn);
		params.put("total_amount", total_amount);
		params.put("payway", payway);
		params.put("subject", subject);
		params.put("operator", operator);
		// Data comes back only when the biz result_code is PRECREATE_SUCCESS. Any other code, a
		// reply without biz_response, or unreadable text gives null here, so the method also
		// returns null.
		JSONObject data = bizData(post("/upay/v2/precreate", params), "PRECREATE_SUCCESS");
		return data == null ? null : data.getString("qr_code");
	}

	// 按商户订单号查询, 已支付时返回交易号, 否则 ""
	public String query(String client_sn) {
		// This must run before the parameters are built, because terminalSn feeds both the body
		// and the Authorization header.
		loadTerminal();
		JSONObject params = new JSONObject();
		params.put("terminal_sn", terminalSn);
		params.put("client_sn", client_sn);
		JSONObject data = bizData(post("/upay/v2/query", params), "SUCCESS");
		// An empty string covers every failure: no data, a status other than PAID, or a paid order
		// that has no trade_no.
		if (data == null || !"PAID".equals(data.getString("order_status")) || data.getString("trade_no") == null) {
			return "";
		}
		return data.getString("trade_no");
	}

	// 退款, 返回网关的原始应答. 调用方的 sn 是保存的交易号, 所以有商户订单号时按商户订单号退
	public String refund(String sn, String client_sn, String refund_amount, String refund_request_no, String operator) {
		loadTerminal();
		JSONObject params = new JSONObject();
		params.put("terminal_sn", terminalSn);
		// A blank client_sn (null, empty or spaces only) falls back to the sn. The two are never
		// sent together.
		if (StringUtils.isNotBlank(client_sn)) {
			params.put("client_sn", client_sn);
		} else {
			params.put("sn", sn);
		}
		params.put("refund_request_no", refund_request_no);
		params.put("refund_amount", refund_amount);
		params.put("operator", operator);
		return post("/upay/v2/refund", params);
	}

	private void loadTerminal() {
		// Number and key are loaded together only when no number is held yet. Once pay, precreate
		// or an earlier load has set it, this instance does not read preferences again.
		if (StringUtils.isBlank(terminalSn)) {
			terminalSn = SharedPreferencesUtil.getString("TERMINALSN", "");
			terminalKey = SharedPreferencesUtil.getString("TERMINALKEY", "");
		}
	}

	// 业务结果为 code 时返回 biz_response.data, 否则 null
	private JSONObject bizData(String result, String code) {
		try {
			// Any failure, including an empty or malformed reply, lands in the catch and gives
			// null, the same result as a reply whose result_code differs.
			JSONObject biz = JSON.parseObject(result).getJSONObject("biz_response");
			if (biz != null && code.equals(biz.getString("result_code"))) {
				return biz.getJSONObject("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// POST JSON, 头 Authorization: 终端号 + " " + md5(请求体 + 终端密钥)
	private String post(String path, JSONObject params) {
		try {
			// The body is serialised once, so the signed text and the bytes written are the same
			// string.
			String body = params.toJSONString();
			HttpURLConnection conn = (HttpURLConnection) new URL(api_domain + path).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The header is the terminal number, one space, then the 32-character lowercase MD5
			// hex of the body text with the terminal key appended.
			conn.setRequestProperty("Authorization", terminalSn + " " + SignMD5.md5(body + terminalKey));
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Status 400 and above reads the error stream, so the gateway's error JSON still
			// reaches the caller. getErrorStream can return null, and the loop and the close below
			// then treat the reply as empty.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			if (in != null) {
				in.close();
			}
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Connection, timeout and encoding failures all return an empty string instead of
			// throwing.
			return "";
		}
	}
}

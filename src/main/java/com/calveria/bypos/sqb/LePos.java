/*
 * Client for a payment gateway reached by HTTP POST at is_url. Each operation builds a parameter
 * map, signs it with the merchant key, serializes it, sends it through postUrl, flattens the XML
 * reply with parse and reads its codes through getMapStr. The constructor fixes the merchant id,
 * key, store name and client address, and reads the account type once; that account type sets the
 * t0 flag of later payments. payQr and payAuthCode start payments, payCheckStatus and payStatus
 * query an order, and payRefund requests a refund.
 */
package com.calveria.bypos.sqb;

import com.calveria.bypos.util.LogUtils;
import com.calveria.bypos.util.SharedPreferencesUtil;
import com.calveria.bypos.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

//乐刷支付

public class LePos {
	private String key;
	private String merchantid;
	private String storeName;
	private String accType;
	private String computer;
	/**
	 * The system property bypos.lepos.url replaces the built-in default; it is read once, when the
	 * class loads.
	 */
	public static String is_url = System.getProperty("bypos.lepos.url", "https://mobilepos.yeahka.com/cgi-bin/lepos_pay_gateway.cgi");
	
	//回调地址
	public static String notify_url = "http://notify.example/LePos/common/notify.do";
	//支付方式
	public enum PayType{
		/**
		 * getValue gives the code string for a pay method, e.g. "WXZF" for 微信.
		 */
		微信("WXZF"),
		支付宝("ZFBZF"),
		QQ支付("QQZF"),
		;
		private String value;
		PayType(String value){
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}
	//订单状态
	public enum OrderStatus{
		/**
		 * getValue gives the status code string, e.g. "2" for 支付成功, which can be compared with the
		 * status in a query reply.
		 */
		支付中("0"),//支付中
		支付成功("2"),//支付成功
		支付失败("3"),//支付失败
		退款中("10"),//退款中
		退款成功("11"),//退款成功
		退款失败("12"),;//退款失败
		private String value;
		OrderStatus(String value){
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}
	/**
	 * accType is read only here, so a later change to the LESHUAACCOUNT preference needs a new
	 * instance; if the preference is absent the value is "", which counts as non-zero for t0.
	 */
	public LePos(String merchantid,String key,String storeName,String computer){
		this.key = key;
		this.merchantid = merchantid;
		this.storeName = storeName;
		this.computer = computer;
		accType =  SharedPreferencesUtil.getString("LESHUAACCOUNT","");
	}
	// 发起Post 请求
	// @param pathUrl
	// @param msg
	// @return
	// @throws Exception
	public String postUrl(String pathUrl, String msg) throws Exception {
		// Sends msg as UTF-8 bytes with a matching Content-length and 5-second connect and read
		// timeouts. Only HTTP 200 returns the body, with "\n" after each line; any other status
		// returns "". Exceptions are printed and then rethrown to the caller.
		try {
			String charset = "utf-8";
			URL url = new URL(pathUrl);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(5 * 1000);
			httpConn.setReadTimeout(5 * 1000);
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			byte[] requestStringBytes = msg.getBytes(charset);
			httpConn.setRequestProperty("Content-length", "" + requestStringBytes.length);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Charset", charset);
			// get outputStream 发起url请求
			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.write(requestStringBytes);
			outputStream.close();

			int responseCode = httpConn.getResponseCode();
			// 判断是否成功
			if (HttpURLConnection.HTTP_OK == responseCode) { // 获取返回内容
				StringBuffer sb = new StringBuffer();
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),
						charset));
				String readLine;
				while ((readLine = responseReader.readLine()) != null) {
					sb.append(readLine).append("\n");
				}
				responseReader.close();
				return sb.toString();
			}
			// An empty string is not well-formed XML, so parse throws on it and the calling method
			// fails with an exception.
			return "";
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	/**
	 * 解析返回xml数据
	 * **/
	@SuppressWarnings({ "unchecked" })
	public Map<String, String> parse(String data) throws Exception {
		// Reads only the root's direct children, keyed by lower-cased tag name with their text.
		// Nested elements are not descended into, and a repeated tag keeps its last value.
		// Example: <response><RESP_CODE>0</RESP_CODE></response> becomes {resp_code=0}.
		SAXReader reader = new SAXReader();
		// 不解析外部实体
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document document = reader.read(new StringReader(data));
		Element root = document.getRootElement();
		List<Element> elements = root.elements();
		Map<String, String> _data = new HashMap<String, String>();
		for (Element element : elements) {
			_data.put(element.getName().toLowerCase(), element.getText());
		}
		return _data;
	}
	// 获取二维码链接
	// @return
	// @throws Exception
	public Map<String, String> payQr(String payway, String orderid, String amount) throws Exception {
		// The nonce is the 32-digit hex string from getUUID.
		String nonce = getUUID();
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "get_tdcode");
		map.put("pay_way", payway);
		map.put("merchant_id", merchantid);//商户乐刷编号
		map.put("user_name", storeName);
		map.put("third_order_id", orderid);
		map.put("amount", amount);//金额
		map.put("jspay_flag", "0");
		// t0 is "1" only when the stored account type is exactly "0"; any other value, an absent
		// preference included, sends "0".
		if("0".equals(accType)){
			map.put("t0", "1");//是否t0
		}else{
			map.put("t0", "0");//是否t0
		}
		map.put("notify_url", notify_url);//回调地址
		map.put("client_ip", computer);//终端id设备编号
		map.put("body", "示例收银");
		map.put("nonce_str", nonce);
		// The signature is computed before sign is put into the map, so it does not cover itself;
		// the serialized body then includes sign.
		String sn = SignMD5.SignHashMap(key, map);
		map.put("sign", sn);
		String _param = SignMD5.StrHashMap(map);
		String ret = postUrl(is_url, _param);
		LogUtils.v("---二维码支付返回的参数----" + ret);
		map.clear();
		map = parse(ret);
		// Three result shapes: both codes "0" gives the order ids and td_code; resp_code "0" with
		// another result_code gives error_msg; anything else gives resp_msg. getMapStr turns
		// missing fields into "", so a reply with no resp_code takes the last branch.
		String resp_code = getMapStr(map, "resp_code");
		if (resp_code.equals("0")) {// 错误码   0    成功    非0    错误
			String result_code = getMapStr(map, "result_code");
			if (result_code.equals("0")) {// 当返回码为 0 时，有result_code 字段。 结果码	 0    扫码成功    其他    扫码失败
				Map<String, String> retmap = new HashMap<String, String>();
				retmap.put("resp_code", resp_code);
				retmap.put("result_code", result_code);
				retmap.put("leshua_order_id", getMapStr(map, "leshua_order_id"));
				retmap.put("td_code", getMapStr(map, "td_code"));
				retmap.put("third_order_id", getMapStr(map, "third_order_id"));
				map.clear();
				return retmap;
			} else {
				Map<String, String> Errormap = new HashMap<String, String>();
				String error_msg = getMapStr(map, "error_msg");// 错误描述
				Errormap.put("resp_code", resp_code);
				Errormap.put("result_code", result_code);
				Errormap.put("error_msg", error_msg);
				map.clear();
				return Errormap;
			}
		} else {
			Map<String, String> Errormap = new HashMap<String, String>();
			String resp_msg = getMapStr(map, "resp_msg");// 返回码描述
			Errormap.put("resp_msg", resp_msg);
			Errormap.put("resp_code", resp_code);
			map.clear();
			return Errormap;
		}
	}
	// 付款码支付
	// @return
	// @throws Exception
	public Map<String, String> payAuthCode(String payway, String orderid, String amount, String Code) throws Exception {
		// Same request and reply handling as payQr, but with the upload_authcode service and the
		// scanned auth_code in place of jspay_flag; on success it returns error_msg, status and
		// pay_way rather than td_code.
		String nonce = getUUID();
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "upload_authcode");
		map.put("pay_way", payway);
		map.put("merchant_id", merchantid);//商户乐刷编号
		map.put("user_name", storeName);
		map.put("third_order_id", orderid);
		map.put("amount", amount);
		if("0".equals(accType)){
			map.put("t0", "1");//是否t0
		}else{
			map.put("t0", "0");//是否t0
		}
		map.put("notify_url", notify_url);//回调地址
		map.put("client_ip", computer);//终端id设备编号
		map.put("body", "示例收银");
		map.put("auth_code", Code);
		map.put("nonce_str", nonce);
		String sn = SignMD5.SignHashMap(key, map);
		map.put("sign", sn);
		String _param = SignMD5.StrHashMap(map);
		String ret = postUrl(is_url, _param);
		LogUtils.v("+++++++++乐刷支付返回信息++++++++++" + ret);
		map.clear();
		map = parse(ret);
		String resp_code = getMapStr(map, "resp_code");
		if (resp_code.equals("0")) {// 错误码   0    成功    非0    错误
			String result_code = getMapStr(map, "result_code");
			if (result_code.equals("0")) {// 当返回码为 0 时，有result_code 字段。 结果码	 0    扫码成功    其他    扫码失败
				Map<String, String> retmap = new HashMap<String, String>();
				retmap.put("resp_code", resp_code);
				retmap.put("result_code", result_code);
				retmap.put("error_msg", getMapStr(map, "error_msg"));
				retmap.put("leshua_order_id", getMapStr(map, "leshua_order_id"));
				retmap.put("status", getMapStr(map, "status"));
				retmap.put("pay_way", getMapStr(map, "pay_way"));
				map.clear();
				return retmap;
			} else {
				Map<String, String> Errormap = new HashMap<String, String>();
				String error_msg = getMapStr(map, "error_msg");// 错误描述
				Errormap.put("resp_code", resp_code);
				Errormap.put("result_code", result_code);
				Errormap.put("error_msg", error_msg);
				map.clear();
				return Errormap;
			}
		} else {
			Map<String, String> Errormap = new HashMap<String, String>();
			String resp_msg = getMapStr(map, "resp_msg");// 返回码描述
			Errormap.put("resp_msg", resp_msg);
			Errormap.put("resp_code", resp_code);
			map.clear();
			return Errormap;
		}
	}

	// 根据商户单号查询支付状态
	// @return
	// @throws Exception
	public String payCheckStatus(String third_order_id,String status) throws Exception {
		// Returns the gateway order id only when resp_code and result_code are both "0", the
		// reply's status equals status, and the id is not blank. Every other outcome returns "".
		// Example: expecting "2" while the reply says "0" gives "".
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "query_status");
		map.put("merchant_id", merchantid);//商户乐刷编号
		map.put("third_order_id", third_order_id);
		// The nonce is the current time in milliseconds, so two queries sent in the same
		// millisecond share it.
		map.put("nonce_str", System.currentTimeMillis() + "");
		String sn = SignMD5.SignHashMap(key, map);
		map.put("sign", sn);
		String param = SignMD5.StrHashMap(map);
		String ret = postUrl(is_url, param);
		LogUtils.v("++++++++乐刷查询单号的状态++++++++："+ret);
		map.clear();
		map = parse(ret);
		String resp_code = getMapStr(map, "resp_code");
		if("0".equals(resp_code)){
			String result_code = getMapStr(map, "result_code"); 
			//SUCCESS:0; FAIL:1
			if("0".equals(result_code)){
				//单号状态
				//支付状态， 0 待支付  2 支付成功 3 支付失败 4 已撤销 5 转入退款 10 正在退款 11 退款成功 12 退款失败 
				 String mStatus = getMapStr(map, "status");
				 //乐刷订单号
				 String  leshuaOrderId = getMapStr(map, "leshua_order_id");
				 if (mStatus.equals(status)) {
					 if (StringUtils.isNotBlank(leshuaOrderId)) {
						 return leshuaOrderId;
					}
					 return "";
				}
			}
		}
		return "";
	}
	// 根据商户单号查询支付状态
	// @return
	// @throws Exception
	public String payStatus(String third_order_id) throws Exception {
		// Unlike payCheckStatus, this throws on failure: a non-zero resp_code throws with resp_msg
		// and a non-zero result_code throws with error_msg. Otherwise the raw status string is
		// returned, or "" if it is absent.
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "query_status");
		map.put("merchant_id", merchantid);//商户乐刷编号
		map.put("third_order_id", third_order_id);
		map.put("nonce_str", System.currentTimeMillis() + "");
		String sn = SignMD5.SignHashMap(key, map);
		map.put("sign", sn);
		String _param = SignMD5.StrHashMap(map);
		String ret = postUrl(is_url, _param);
		map.clear();
		map = parse(ret);
		String resp_code = getMapStr(map, "resp_code");// 状态码   0    成功    非0    错误
		if (!resp_code.equals("0")) {// 状态码   0    成功    非0    错误
			throw new Exception(getMapStr(map, "resp_msg"));// 返回码描述
		}
		String result_code = getMapStr(map, "result_code");// 结果码	 0    扫码成功    1    扫码失败
		if (!result_code.equals("0")) {// 结果码	 0    扫码成功    1    扫码失败
			throw new Exception(getMapStr(map, "error_msg"));// 错误描述
		}
		return getMapStr(map, "status");// 支付状态
	}

	// 退款申请
	// @param leshua_order_id(乐刷订单号)
	// third_order_id(商户订单号)
	// @throws Exception
	public Map<String, String> payRefund(String leshua_order_id, String third_order_id) throws Exception {
		// Needs both the gateway order id and the merchant order id; the nonce is "TD-" plus the
		// current milliseconds. Success returns status and refund_id, and either non-zero code
		// throws with the server's message.
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "refund");
		map.put("merchant_id", merchantid);
		map.put("third_order_id", third_order_id);
		map.put("leshua_order_id", leshua_order_id);
		map.put("nonce_str", "TD-" + System.currentTimeMillis());
		String sn = SignMD5.SignHashMap(key, map);
		map.put("sign", sn);
		String _param = SignMD5.StrHashMap(map);
		String ret = postUrl(is_url, _param);
		map.clear();
		map = parse(ret);
		String resp_code = getMapStr(map, "resp_code");// 状态码   0    成功    非0    错误
		if (resp_code.equals("0")) {// 状态码   0    成功    非0    错误
			String result_code = getMapStr(map, "result_code");// 结果码	 0    扫码成功    1    扫码失败
			if (result_code.equals("0")) {// 结果码	 0    扫码成功    1    扫码失败
				Map<String, String> retmap = new HashMap<String, String>();
				retmap.put("status", getMapStr(map, "status"));// 支付状态， 0 待支付 2 支付成功 3 支付失败 4 已撤销 5 转入退款 10 正在退款 11 退款成功 12 退款失败
				retmap.put("refund_id", getMapStr(map, "refund_id"));// 退款单号
				map.clear();
				return retmap;
			} else {
				throw new Exception(getMapStr(map, "error_msg"));// 错误描述
			}
		} else {
			throw new Exception(getMapStr(map, "resp_msg"));// 返回码描述
		}
	}
	// 根据key键值取值
	// @param map
	// @param key
	// @return
	// @throws Exception
	public String getMapStr(Map<String, String> map, String key) throws Exception {
		// A missing key and a null value both become "", so callers can call equals on the result
		// without a null check; a null map throws NullPointerException.
		String _data = "";// 默认值
		if (map.containsKey(key)) {
			_data = map.get(key);
			if (_data == null) {
				_data = "";
			}
		}
		return _data;
	}

	public static String getUUID() {
		// Joins the five groups of a random UUID string, dropping its four hyphens: 36 characters
		// become 8+4+4+4+12 = 32 hex digits.
		UUID uuid = UUID.randomUUID();
		String str = uuid.toString();
		return str.substring(0, 8) + str.substring(9, 13) + str.substring(14, 18) + str.substring(19, 23)
				+ str.substring(24);
	}
}

/*
 * Builds the service addresses from the bypos.url system property, read once at class load; VIP
 * and HOST derive from URL.
 */
package com.calveria.bypos.net;

public class Net {

	public static String URL = System.getProperty("bypos.url", "http://pos.cloudsvc.example/posService");

	public static String VIP = URL + "/memberinfo/";
	public static String HOST = URL;

	// URL如果以后更改 只要更改这个static修饰的就好啦

	public static final String ERROR_MSG = "请求异常,请检查网络!";

	// 支付接口域名
	public static final String api_domain = "https://api.shouqianba.com";
}

/*
 * Builds signatures and form strings from string maps, and computes the MD5 hex digest that these
 * and the gateway's Authorization header depend on.
 */
package com.calveria.bypos.sqb;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

//乐刷请求签名和请求串

public class SignMD5 {
	// 签名: 除 sign 和空值外的字段按名字排序, 拼成 k=v&k=v, 再加 "&key=" + 密钥, 取 MD5 大写
	public static String SignHashMap(String key, Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy orders keys by natural string order. For example, {b=2, a=1, sign=x,
		// c=} with key K gives a=1&b=2&key=K before hashing.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(map).entrySet()) {
			if ("sign".equals(e.getKey()) || e.getValue() == null || e.getValue().length() == 0) {
				continue;
			}
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(key);
		return md5(sb.toString()).toUpperCase();
	}

	// 表单请求串 k=v&k=v, 值按 UTF-8 做 URL 编码
	public static String StrHashMap(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs follow the map's own iteration order and are not sorted. Keys are not encoded,
			// and a null value becomes an empty one.
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	// UTF-8 文本的 MD5, 小写十六进制
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x keeps
				// leading zeros, so byte 0x0a gives "0a" and the 16 digest bytes always give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

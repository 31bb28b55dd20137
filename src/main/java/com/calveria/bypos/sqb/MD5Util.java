package com.calveria.bypos.sqb;

//MD5摘要(云端商品查询的参数签名)

public class MD5Util {
	// UTF-8 文本的 MD5, 小写十六进制
	public static String md5(String text) {
		// Same digest the request signer uses: 32 lowercase hex characters.
		return SignMD5.md5(text);
	}
}

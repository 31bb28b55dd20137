/*
 * Turns a path into its last segment with PATTERN appended, and rewrites backslashes as forward
 * slashes.
 */
package com.calveria.bypos.util;

public class UrlPatternUtils {
	public static final String PATTERN="t";

	/**
	 * 根据对应的路径格式转化相应的url
	 * 例如fasdf/asdf/1.png  获得 1.pngt
	 * @param imageUrl
	 * @return
	 */
	public static String getPattern(String imageUrl) {
		// Blank input, or input with no slash, is returned unchanged without PATTERN, e.g. "1.png"
		// stays "1.png".
		if (StringUtils.isNotBlank(imageUrl)) {
			if (imageUrl.lastIndexOf("/") > -1) {
				imageUrl = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
				imageUrl += PATTERN;
			}
		}
		return imageUrl;
	}

	public static String replaceUrl(String url){
		if (url!=null){
			// The regex "\\\\" matches a single backslash.
			url=url.replaceAll("\\\\","/");
		}
		return url;
	}
}

/*
 * Helpers for building request strings: one URL-encodes text as UTF-8 and returns the input
 * unchanged on any error, the other prefixes a base path onto relative image paths.
 */
package com.evralin.util;

import java.net.URLEncoder;

public class CommonUtils {
	public static String getEncodeString(String str) {
		String str2 = str;
		try {
			str2 = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
		}
		return str2;
	}
	
	public static String getImageUrl(String basePath, String filePathAndName) {
		String url = filePathAndName;
		if (!filePathAndName.startsWith("http://") && !filePathAndName.startsWith("https://")) {
			// No separator is added, so "base/" and "img/a.png" give "base/img/a.png".
			url = basePath + filePathAndName;
		}
		return url;
	}
}

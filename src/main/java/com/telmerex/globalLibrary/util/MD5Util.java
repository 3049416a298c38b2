/*
 * Hashes a string by passing it to SecurityUtil.getMD5String.
 */
package com.telmerex.globalLibrary.util;

import com.telmerex.net.util.SecurityUtil;

public class MD5Util {

	/**
	 * 字符串 UTF-8 编码后的 MD5，32 位小写十六进制。
	 */
	public static String getMD5String(String s) {
		return SecurityUtil.getMD5String(s);
	}
}

/*
 * Builds a URL query string from a parameter map, writing the pairs in the map's own iteration
 * order.
 */
package com.telmerex.net.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求参数转换
 */
public class DataConvertUtil {

	/**
	 * 转为 key=value&key=value 形式（UTF-8编码），值为null的参数不发送，byte[]（如上传的头像）以Base64发送
	 */
	public static String mapToGetParams(Map<String, Object> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			// The separator is added only after a pair has been written, so skipped nulls leave no
			// leading or doubled &.
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey());
			sb.append("=");
			Object value = entry.getValue() instanceof byte[]
					? new BASE64Encoder().encode((byte[]) entry.getValue()) : entry.getValue();
			// Only the value is URL-encoded, so "a b" becomes a+b. Keys are written exactly as
			// given.
			sb.append(URLEncoder.encode(String.valueOf(value), "utf-8"));
		}
		return sb.toString();
	}
}

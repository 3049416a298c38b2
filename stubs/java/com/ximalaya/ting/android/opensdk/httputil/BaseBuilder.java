// Stand-in for the Ximalaya SDK's BaseBuilder: makes GET and POST requests whose parameters are
// signed with the app secret (sig = MD5 of the sorted parameters followed by the secret).
package com.ximalaya.ting.android.opensdk.httputil;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class BaseBuilder {

	public static Request.Builder urlGet(String url, Map<String, String> params, String appSecret) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : sign(params, appSecret).entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return new Request.Builder().url(url + (url.contains("?") ? "&" : "?") + query);
	}

	public static Request.Builder urlPost(String url, Map<String, String> params, String appSecret) throws Exception {
		FormEncodingBuilder body = new FormEncodingBuilder();
		for (Map.Entry<String, String> entry : sign(params, appSecret).entrySet()) {
			body.add(entry.getKey(), entry.getValue());
		}
		return new Request.Builder().url(url).post(body.build());
	}

	private static Map<String, String> sign(Map<String, String> params, String appSecret) throws Exception {
		TreeMap<String, String> sorted = new TreeMap<String, String>(params);
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			text.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		text.append(appSecret);
		StringBuilder sig = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
			sig.append(String.format("%02x", b & 0xff));
		}
		sorted.put("sig", sig.toString());
		return sorted;
	}
}

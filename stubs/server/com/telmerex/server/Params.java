package com.telmerex.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** The params of one request to the content server stand-in: the query and the form body. */
public class Params {

	private final Map<String, String> values = new HashMap<String, String>();

	public Params(String query, String form) {
		read(query);
		read(form);
	}

	private void read(String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		try {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8");
				// a param given twice (a dialog button's address with its own query) counts at its first
				values.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String str(String key, String defValue) {
		String value = values.get(key);
		return value == null ? defValue : value;
	}

	public int integer(String key, int defValue) {
		return (int) lng(key, defValue);
	}

	public long lng(String key, long defValue) {
		try {
			return Long.parseLong(values.get(key).trim());
		} catch (RuntimeException e) {
			return defValue;
		}
	}

	/** The user a request is made for: its sessionId, "0" for a guest. */
	public String user() {
		String sessionId = str("sessionId", "");
		return sessionId.isEmpty() ? "0" : sessionId;
	}
}

/*
 * Holds one Gson instance, created when the class loads and returned to every caller.
 */
package com.telmerex.net.util;

import com.google.gson.Gson;

/**
 * 共用的Gson实例
 */
public class GSONUtil {

	private static final Gson gson = new Gson();

	public static Gson getGsonInstence() {
		return gson;
	}
}

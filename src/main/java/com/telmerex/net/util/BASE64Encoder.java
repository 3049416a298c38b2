/*
 * Encodes bytes as Base64 on a single line, because NO_WRAP adds no line breaks.
 */
package com.telmerex.net.util;

import android.util.Base64;

/**
 * Base64编码
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}

/*
 * Decodes Base64 text to bytes. A malformed input's IllegalArgumentException is rethrown as an
 * IOException, so callers handle a single checked exception.
 */
package com.telmerex.net.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64解码
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}

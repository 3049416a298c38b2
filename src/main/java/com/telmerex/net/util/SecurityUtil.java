/*
 * Computes keyed and plain digests of UTF-8 text and returns them as lowercase hex. An unavailable
 * algorithm or a rejected key is rethrown as an unchecked IllegalStateException.
 */
package com.telmerex.net.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名用的摘要算法，结果为小写十六进制
 */
public class SecurityUtil {

	public static String hash_hmac(String algorithm, String data, String key) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			// The same algorithm name is used for both the Mac and the key spec, so it must be a
			// Mac algorithm name that the platform provides.
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
			return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getMD5String(String data) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff makes the byte unsigned: byte -1 becomes 255 and prints as ff, and
			// 10 prints as 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

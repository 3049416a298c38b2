// Stand-in for the Mihua control SDK's DES helper: DES (ECB, PKCS5 padding) with the stand-in's
// own key, as Base64. The box that would decrypt it is a stand-in too.
package com.ctc.mihua.itv;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtils {
	private static final String KEY = "mihuastb";

	public static String encryptDES(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}

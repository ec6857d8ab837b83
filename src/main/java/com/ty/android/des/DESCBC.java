package com.ty.android.des;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES in CBC mode with PKCS5 padding. The first 8 bytes of the key string are both the DES key
 * and the IV; the cipher text travels as Base64 text.
 */
public class DESCBC {
	public static String encode(String key, String data) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
		// NO_WRAP gives a single line with no newlines.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String decodeValue(String key, String data) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(decrypted, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec uses the first 8 bytes and the IV reuses them. The key string needs at least
		// 8 UTF-8 bytes; anything past 8 is ignored.
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}
}

package net.ty.android.pf.greeapp57501.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 here is a 128-bit digest, so the hex form is always 32 characters: each of the 16 bytes
 * gives two.
 */
public class MD5 {
	/**
	 * The MD5 digest of the UTF-8 bytes of s, as 32 lower-case hex digits.
	 */
	public static String hexdigit(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff widens the signed byte to 0..255, so -1 prints as ff and not as a
				// negative number; %02x pads 10 to 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Every Java platform has MD5 and UTF-8.
			throw new IllegalStateException(e);
		}
	}
}

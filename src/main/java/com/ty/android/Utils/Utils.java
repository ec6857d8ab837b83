package com.ty.android.Utils;

public class Utils {
	private static long lastClickTime = 0;

	/**
	 * True when the previous call came less than 500 ms ago, so a quick second tap is ignored.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Taps at 1000 and 1400 ms: the second is fast. Every call moves the mark.
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}
}

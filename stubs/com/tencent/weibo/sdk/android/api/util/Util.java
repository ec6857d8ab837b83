package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

/**
 * Stand-in for the Tencent Weibo SDK's stored sign-in: the user counts as signed in, so the
 * stored access token is a stand-in token.
 */
public class Util {
	/**
	 * Any key gives this token here; the SDK returns what is stored under key.
	 */
	public static String getSharePersistent(Context context, String key) {
		return "stand-in-access-token";
	}
}

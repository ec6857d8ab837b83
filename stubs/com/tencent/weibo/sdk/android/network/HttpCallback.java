package com.tencent.weibo.sdk.android.network;

/**
 * Stand-in for the Tencent Weibo SDK's request callback; the result is a ModelResult.
 */
public interface HttpCallback {
	void onResult(Object object);
}

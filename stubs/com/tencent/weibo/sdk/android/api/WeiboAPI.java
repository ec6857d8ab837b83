package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Stand-in for the Tencent Weibo SDK's API: a post with a picture link succeeds unless its content
 * is empty, which the service refuses; the callback gets the ModelResult on the main thread.
 */
public class WeiboAPI {
	public WeiboAPI(AccountModel account) {
	}

	public void addPicUrl(Context context, String content, String format, double longitude,
			double latitude, String picUrl, int syncflag, int compatibleflag,
			final HttpCallback callback, Class<?> targetClass, int resultType) {
		final boolean success = content != null && content.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(new ModelResult(success));
			}
		});
	}
}

/*
 * Posts a text message with a picture URL to Tencent Weibo as soon as it is constructed, using an
 * access token read from shared persistent storage. The constructor saves the context, `_init`
 * builds the API client and a result callback, and `sendMsg` then sends the request. On a
 * successful result the callback sends message what 2 to `USDragonActivity.ShareHandler`; a null
 * or failed result is dropped.
 */
package com.ty.android.share;

import android.content.Context;
import android.os.Message;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import net.ty.android.pf.greeapp57501.USDragonActivity;

public class TencentSendMsg {
	protected static final String TAG = "TencentSendMsg";
	/**
	 * Static, so each new instance overwrites the context that every instance uses.
	 */
	private static Context mContext=null;
	private WeiboAPI weiboAPI;
	private String accessToken;
	private String requestFormat = "json";
	private double longitude = 0.0d;
	private double latitude = 0.0d;
	private HttpCallback mCallBack;
	private PopupWindow loadingWindow = null;
	private ProgressBar progressBar = null;
	
	public TencentSendMsg(Context context,String msg,String img_url)
	{
		mContext = context;
		_init();
		sendMsg(msg,img_url);
	}
	
	private void _init()
	{
		// With no stored token, init returns early and weiboAPI stays null, so nothing is sent.
		accessToken = Util.getSharePersistent(mContext, "ACCESS_TOKEN");
		if (accessToken == null || "".equals(accessToken))
			return;
		AccountModel account = new AccountModel(accessToken);
		weiboAPI = new WeiboAPI(account);
		
		progressBar = new ProgressBar(mContext);
		loadingWindow = new PopupWindow(progressBar, 100, 100);
		// Runs when the request completes. The loading popup is dismissed before the success
		// check, so it closes on failure too.
		mCallBack = new HttpCallback() {
			@Override
			public void onResult(Object object) {
				ModelResult result = (ModelResult) object;
				if (loadingWindow!=null&&loadingWindow.isShowing())
					loadingWindow.dismiss();
				if (null == result || !result.isSuccess()) {
					return;
				}
				Message tcmsgTask = USDragonActivity.ShareHandler
						.obtainMessage();
				tcmsgTask.what = 2;
				USDragonActivity.ShareHandler.sendMessage(tcmsgTask);
				return;
			}
		};
	}
	
	private void sendMsg(String msg,String img_url)
	{
		if (weiboAPI == null)
			return;
		weiboAPI.addPicUrl(mContext, msg, requestFormat, longitude, latitude, img_url, 0, 0, mCallBack, null,
				4);
	}
}

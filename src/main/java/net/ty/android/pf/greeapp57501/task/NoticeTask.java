/*
 * Downloads the notice list with GET from the application server's "/notices" path, sending the
 * shared login cookie and asking for JSON. The parsed reply is passed to the owning activity's
 * ShowNotice. The hand-off is posted through a static Handler, so ShowNotice runs on that
 * handler's looper thread and not in the task's callback.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Handler;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * お知らせの取得を行うタスクです。
 */
public class NoticeTask extends JSONConnectionTask implements USDragonCommon {
	/** ログ表示用のTAG */
	private static final String TAG = "NoticeTask";
	/** 結果表示用のハンドラ */
	private static Handler resultHandler = new Handler();

	public NoticeTask(Context context, USDragonActivity owner) {
		// コンストラクタ
		super(context, owner);
		// Only the retryable flag is set, unlike MissionTask, which may also be cancelled.
		errorBehaviour = JSONERR_RETRYABLE;
	}

	@Override
	protected HttpRequestBase getRequest() {
		return new HttpGet(USDragonApplication.AppUrl + "/notices");
	}

	@Override
	protected HttpClient getHttpClient() {
		return AndroidHttpClient.newInstance("USDragon");
	}
	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase request) {
		boolean ret = true;
		request.setHeader("Cookie", USDragonApplication.cookiestr);
		request.setHeader("Accept", "application/json");
		return ret;
	}

	/**
	 * 結果を処理します。
	 * @param response レスポンス
	 * @param jsonobj json結果
	 */
	@Override
	protected void onDidTask(final HttpResponse response, final JSONObject jsonobj) {

        // A fresh thread only posts the work; the body itself runs on resultHandler's thread.
        new Thread(new Runnable() {
        	public void run() {
        			resultHandler.post(new Runnable() {
        				public void run() {
        					onDidTaskBpdy(response, jsonobj);
        	        	}
        	        });
        	    }
        }).start();
	}
	private final void onDidTaskBpdy(final HttpResponse response, final JSONObject jsonobj){

		// Owners of any other type get no notice callback.
		if(_owner instanceof USDragonActivity) {
        	((USDragonActivity)_owner).ShowNotice(jsonobj);
        }
	}

	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {
	}
}

/*
 * Fetches JSON with GET from a URL the caller supplies, sending the shared login cookie. The
 * parsed reply is stored globally through USDragonApplication.setJson. The owning activity is then
 * told that the mission request finished and is passed back the mode number the task was created
 * with. That owner callback is posted through a static Handler rather than run directly.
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
 * 指定URLからJSONを取得し、結果を保持するタスクです。
 */
public class MissionTask extends JSONConnectionTask implements USDragonCommon {
	/** ログ表示用のTAG */
	private static final String TAG = "MissionTask";
	/** 結果表示用のハンドラ */
	private static Handler resultHandler = new Handler();
	/**
	 * Target URL and the caller's mode number are both fixed by the constructor. The mode is
	 * handed back unchanged to onDidMissionTask.
	 */
	private String url = "";
	private int mode = -1;

	public MissionTask(Context context, USDragonActivity owner, String murl, int num) {
		// コンストラクタ
		super(context, owner);
		url = murl;
		mode = num;
		// The flags are combined bitwise, so this task is both retryable and cancelable.
		errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
	}

	@Override
	protected HttpRequestBase getRequest() {
		return new HttpGet(url);
	}

	@Override
	protected HttpClient getHttpClient() {
		// The argument is the User-Agent string sent with the request.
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

        // Stored before the callback is posted, so the owner can read the new JSON when
        // onDidMissionTask runs. A null reply is stored as is.
        USDragonApplication.setJson(jsonobj);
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
		if(_owner instanceof USDragonActivity) {
        	((USDragonActivity)_owner).onDidMissionTask(mode,false);
        }
	}
	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {
	}
}

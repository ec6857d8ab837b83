/*
 * Requests a JSON array from the client_command endpoint and delivers it to the owning activity.
 * The path segment comes from the shared gameSave state and the query carries the version. The
 * result is handed over through a static Handler rather than on the calling thread, and res_type
 * is 1 from construction until a result or error resets it to 0.
 */
package net.ty.android.pf.greeapp57501.task;

import android.net.http.AndroidHttpClient;
import android.os.Handler;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;
import net.ty.android.pf.greeapp57501.gameSave;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

public class client_commandTask extends JSONConnectionTask implements
		USDragonCommon {

	private static final String TAG = "client_commandTask";
	
	private String url = "";

	/**
	 * Built without a Looper argument, so it posts to the looper of the thread that first
	 * initializes this class; that thread must have a Looper or the Handler constructor throws.
	 */
	private static Handler resultHandler = new Handler();

	public client_commandTask(USDragonActivity activity, int command,String version) {
		super(activity, activity);
		StringBuilder str=new StringBuilder();
		str.append(USDragonApplication.AppUrl);
		str.append("/client_command");
		str.append("/");
		// The path uses gameSave.client_command, not the command argument; a value of 5 with
		// version 1.0 gives AppUrl/client_command/5?version=1.0.
		str.append(gameSave.client_command);
		str.append("?version=");
		str.append(version);
		url=str.toString();
		str=new StringBuilder();
		errorBehaviour = JSONERR_RETRYABLE;
		this.res_type=1;
	}

	@Override
	protected void onDidTask(final HttpResponse res, final JSONObject jsonobj) {
	}
	
	@Override
	protected void onDidTask(final HttpResponse response, final JSONArray jsonobj) {
		// deliver the result on the handler's thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				resultHandler.post(new Runnable() {
					@Override
					public void run() {
						onDidTaskBpdy(response, jsonobj);
					}
				});
			}
		}).start();
	}

	private final void onDidTaskBpdy(HttpResponse response,
			JSONArray jsonobj) {
		// The reset happens before dispatch here and again in onError, so both outcomes leave
		// res_type at 0.
		res_type=0;
		if (_owner instanceof USDragonActivity) {
			((USDragonActivity) _owner).onDidclient_commandTask(jsonobj);
		}
	}

	@Override
	protected void onError(HttpResponse res, JSONObject jsonobj) {
		res_type=0;
	}

	@Override
	protected HttpRequestBase getRequest() {
		return new HttpGet(url);
	}

	@Override
	protected HttpClient getHttpClient() {
		return AndroidHttpClient.newInstance("USDragon");
	}

	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase req) {
		req.setHeader("Cookie", USDragonApplication.cookiestr);
		req.setHeader("Accept", "application/json");
		return true;
	}

}

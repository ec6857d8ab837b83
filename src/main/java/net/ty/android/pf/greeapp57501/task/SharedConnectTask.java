/*
 * Sends a GET request to a given URL with the session cookie from USDragonApplication and JSON
 * headers, using the same JSONConnectionTask hooks. On success it only tells the owning activity
 * through onDidSharedConnectTask and discards the parsed JSON. Its onError is empty, and errors
 * are marked retryable and cancelable.
 */
package net.ty.android.pf.greeapp57501.task;

import android.net.http.AndroidHttpClient;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class SharedConnectTask extends JSONConnectionTask implements
		USDragonCommon {

	private static final String TAG = SharedConnectTask.class.getSimpleName();
	private String url;

	public SharedConnectTask(USDragonActivity activity, String url) {
		super(activity, activity);
		this.url = url;
		errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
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
	protected boolean setAdditionalRequestParams(HttpRequestBase request) {
		request.setHeader("Cookie", USDragonApplication.cookiestr);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");
		return true;
	}

	@Override
	protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
		// The callback is skipped when the owner is not a USDragonActivity.
		if ((_owner instanceof USDragonActivity)) {
			((USDragonActivity) _owner)
					.onDidSharedConnectTask();
		}
	}

	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {
	}
}

/*
 * Reports invited member ids to the server's invite callback with a GET that carries the same
 * cookie and JSON headers as the other tasks. The reply is received but nothing is done with it,
 * on success or on error.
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

public class InviteIDsTask extends JSONConnectionTask implements USDragonCommon {
	private static final String TAG = "InviteIDsTask";
	/**
	 * Appended unchanged to the query string, so the caller must pass it already in a form valid
	 * for a URL.
	 */
	private String invite_ids;

	public InviteIDsTask(USDragonActivity activity, String ids) {
		// The activity serves as both the context and the owner.
		super(activity, activity);
		invite_ids = ids;

		// A failed request offers Cancel as well as Retry.
		errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
	}

	@Override
	protected HttpRequestBase getRequest() {
		String url = USDragonApplication.AppUrl + "/invite/callback?invite_member=" + invite_ids;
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

	/**
	 * Success takes no action, whatever the owner is.
	 */
	@Override
	protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
		if (_owner instanceof USDragonActivity) {
		}

	}

	/**
	 * Failure takes no action here either.
	 */
	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {

	}
}

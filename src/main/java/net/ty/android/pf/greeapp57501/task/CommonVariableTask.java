/*
 * Fetches the server's common variable list as JSON and hands the parsed object to the owning
 * USDragonActivity. The overridden hooks supply a GET request, an Android HTTP client and the
 * cookie and JSON headers. A failed request gets no handling of its own in onError.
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

public class CommonVariableTask extends JSONConnectionTask implements USDragonCommon {
	private static final String TAG = "CommonVariableTask";

	public CommonVariableTask(USDragonActivity activity) {
		// The activity is both context and owner, so the instanceof check in onDidTask holds.
		super(activity, activity);

		// Sets how the base task reacts to a failed request.
		errorBehaviour = JSONERR_RETRYABLE;
	}

	@Override
	protected HttpRequestBase getRequest() {
		// Plain GET on the app base URL.
		String url = USDragonApplication.AppUrl + "/common_variable/list";
		return new HttpGet(url);
	}

	@Override
	protected HttpClient getHttpClient() {
		// The client is created with "USDragon" as its user agent.
		return AndroidHttpClient.newInstance("USDragon");
	}

	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase request) {

		// The stored session cookie goes with the request so the server sees the logged-in
		// session.
		request.setHeader("Cookie", USDragonApplication.cookiestr);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");

		return true;
	}

	@Override
	protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
		if (_owner instanceof USDragonActivity) {
			((USDragonActivity) _owner).onDidCommonVariableTask(jsonobj);
		}
	}

	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {
	}
}

/*
 * Loads a JSON result by GET from a URL passed in by the caller and hands the parsed object to the
 * quest or boss screen that owns the task. The overrides below supply the HTTP client, the request
 * and its headers, and receive the outcome.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.BossActivity;
import net.ty.android.pf.greeapp57501.QuestActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class Ty_WarBuyChooseTask extends JSONConnectionTask implements
		USDragonCommon {

	private static final String TAG = "Ty_WarBuyChooseTask";
	
	private String url = null;
	
	public Ty_WarBuyChooseTask(Context context, Object owner, String gem_url) {
		super(context, owner);
		url = gem_url;
		// Both flags are ORed into one value, so on error this task counts as both retryable and
		// cancelable.
		errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
	}

	@Override
	protected void onDidTask(HttpResponse res, JSONObject jsonobj) {
		try {
			// Owners other than these two activities get nothing, and any exception thrown inside
			// the owner's handler is caught and only printed.
			if(_owner instanceof QuestActivity){
				((QuestActivity)_owner).onDidChooseInfoTask(jsonobj);				
			}else if(_owner instanceof BossActivity) {
				((BossActivity)_owner).onDidChooseInfoTask(jsonobj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected HttpRequestBase getRequest() {
		return new HttpGet(url);
	}

	@Override
	protected void onError(HttpResponse res, JSONObject jsonobj) {
	}

	@Override
	protected HttpClient getHttpClient() {
		return AndroidHttpClient.newInstance("USDragon");
	}

	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase req) {
		// The session cookie is read from a shared static field each time headers are set, so it
		// carries whatever value is stored at that moment.
		req.setHeader("Cookie", USDragonApplication.cookiestr);
		req.setHeader("Accept", "application/json");
		req.setHeader("Content-Type", "application/json");
		return true;
	}
}

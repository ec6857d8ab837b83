/*
 * Sends a GET request to a given URL with the session cookie from USDragonApplication and JSON
 * Accept and Content-Type headers. It does this by overriding JSONConnectionTask's request,
 * client, header and result hooks. On success it passes the parsed JSON to one of three activity
 * callbacks, chosen by type. Error responses are ignored here beyond the retryable and cancelable
 * behaviour set in the constructor.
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

public class ShareConnectTask extends JSONConnectionTask implements USDragonCommon {

	private static final String TAG = ShareConnectTask.class.getSimpleName();

	private String 	url  ;
	private int 	type ;

	public ShareConnectTask(USDragonActivity activity, String url, int type) {
		super(activity, activity);
		this.url  = url;
		this.type = type;
		// The same error handling as SharedConnectTask.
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
		request.setHeader("Cookie",USDragonApplication.cookiestr );
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");
		return true;
	}

	@Override
	protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
		if ((_owner instanceof USDragonActivity)) {
			// Type 0 goes to the share callback and 1 to the invite callback. Any other value goes
			// to the message-copy callback.
			if ( type == 0 ) {
				((USDragonActivity) _owner).onDidShareConnectTask(jsonobj);
			} else if ( type == 1 ) {
				((USDragonActivity) _owner).onDidInviteConnectTask(jsonobj);
			}else{
				((USDragonActivity) _owner).onDidmessageCopyConnectTask(jsonobj);
			}
		}
	}

	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {}
}

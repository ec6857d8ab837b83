/*
 * Asks the server whether this client version is accepted by sending the version, device id and
 * channel on a GET request, then passes the JSON reply to the launching activity. A 503 answer
 * gets its own message from resources and closes that activity.
 */
package net.ty.android.pf.greeapp57501.task;

import android.net.http.AndroidHttpClient;

import com.elravik.framework.Wrapper;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class VersionCheckTask extends JSONConnectionTask implements USDragonCommon {

	final String udid;
	final String version;
	private static final String TAG = "VersionCheckTask";

	public VersionCheckTask(USDragonActivity mActivity, String ver ,String udid) {
		super(mActivity, mActivity);
		this.udid = udid;
		this.version = ver;
		// Only the retryable flag is set here, with no cancel flag.
		errorBehaviour = JSONERR_RETRYABLE;
	}

	@Override
	protected HttpRequestBase getRequest() {
		String ty_sdkname = Wrapper.getChannelId();
		// Values are joined straight into the query; for example version 1.2 and udid abc give
		// AppUrl/version?clientversion=1.2&openUDID=abc&channel=elravik&sdkname= followed by the
		// channel id.
		return new HttpGet(USDragonApplication.AppUrl + "/version" + "?clientversion=" + version+"&openUDID="+udid+"&channel=elravik&sdkname="+ty_sdkname);
	}

	@Override
	protected void onDidTask(HttpResponse res, JSONObject jsonobj) {
		if(_owner instanceof USDragonActivity) {
			((USDragonActivity)_owner).onDidVersionCheckTask(jsonobj);
		}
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

	@Override
	protected String get503ErrorMessage() {
		return _context.getResources().getString(R.string.error_net_server);
	}
	
	@Override
	protected void onReceivedHttp503() {
		// The owner is the activity given to the constructor, so a 503 closes that screen.
		if(_owner instanceof USDragonActivity) {
			((USDragonActivity)_owner).finish();
		}
	}
}

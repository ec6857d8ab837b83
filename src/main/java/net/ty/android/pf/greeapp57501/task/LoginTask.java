/*
 * Sends a login POST to the application server and then applies the reply. Cookies from its
 * Set-Cookie headers are stored for the WebView and for later requests, and the returned "url" is
 * opened in the owning activity. The request is built from the application's base URL, and it
 * switches to HTTPS through MyHttpClient when that URL matches the configured server. It carries
 * an empty JSON body plus the current cookie string. Result handling is posted through a static
 * Handler, so it runs on the looper of the thread that first loaded this class. A 503 reply
 * finishes the owning activity.
 */
package net.ty.android.pf.greeapp57501.task;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;

import jp.co.zenledex.usdragon.USDragonCommon;

import net.ty.android.pf.greeapp57501.R;
import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** ログインを行うタスクです。ログイン完了後は返されたURLを開きます。 */
public class LoginTask extends JSONConnectionTask implements USDragonCommon{
    /** ログ表示用のTAG */
	private static final String TAG = "LoginTask";
	/** 結果表示用のハンドラ */
	private static Handler resultHandler = new Handler();

	/**
	 *
	 * コンストラクタ
	 * @param activity 開始元Activity
	 */
	public LoginTask(USDragonActivity activity) {
		// コンストラクタ
		super(activity, activity);
		errorBehaviour = JSONERR_RETRYABLE;
		// True only when the base URL ends with the configured server address. In that case
		// requests go over HTTPS through MyHttpClient instead of plain HTTP.
		https_use = USDragonApplication.AppUrl.endsWith("http://app-server.example");
		https_hostUrl = USDragonApplication.AppUrl.substring(7);
	}

	@Override
	protected HttpRequestBase getRequest() {
		return https_use ? new HttpPost("https://" + USDragonApplication.AppUrl.substring(7) + "/login.json") : new HttpPost(USDragonApplication.AppUrl + "/login.json");
	}

	@Override
	protected HttpClient getHttpClient() {
		// Both this method and getRequest test the same flag, so the client always matches the
		// scheme of the URL.
		return https_use ? new MyHttpClient() : new DefaultHttpClient();
	}

	@Override
	protected String get503ErrorMessage()
	{
		return _context.getResources().getString(R.string.error_net_server);
	}

	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase request) {
		// Returns false only when the UTF-8 body cannot be encoded.
		boolean ret = true;
		JSONObject jsonobj = new JSONObject();
		try {
			// Sends the cookie string kept in USDragonApplication, which onDidTaskBpdy replaces
			// after each login.
			request.setHeader("Cookie", USDragonApplication.cookiestr);
			// The body is an empty JSON object, "{}". The cast below relies on getRequest
			// returning an HttpPost.
			StringEntity entity = new StringEntity(jsonobj.toString(), "UTF-8");
			((HttpPost) request).setEntity(entity);
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * ログイン結果を処理し 返されたURLを開きます。
	 * @param response ログイン結果
	 * @param jsonobj ログイン結果JSONオブジェクト
	 */
	@Override
	protected void onDidTask(final HttpResponse response, final JSONObject jsonobj) {
        // A null reply skips the gree_param step but still runs the cookie and URL handling below.
        if (jsonobj != null) {
            try {
                // Throws JSONException when "gree_param" is missing or is not an array. That
                // exception is caught below, and login handling still continues.
                final JSONArray keys = jsonobj.getJSONArray("gree_param");
                new Thread(new Runnable() {
                    public void run() {
						resultHandler.post(new Runnable() {
                            public void run() {
                                if(AppName.equals("USDragon")){
                                    try {
                                        _context.getPackageManager().getApplicationInfo(
                                                _context.getPackageName(), PackageManager.GET_META_DATA);
                                    } catch (Exception e) {
                                    }
                                    for(int i=0; i<keys.length(); i++) {
                                        try{
                                            String key = keys.get(i).toString();
                                            if(key != null && !key.equals("")){
                                            }
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else if(AppName.equals("KRDragon")){
                                    for(int i=0; i<keys.length(); i++) {
                                        try{
                                            String key = keys.get(i).toString();
                                            if(key != null && !key.equals("")){
                                            }
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
							}
						});
					}
				}).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Hands the result to resultHandler from a short-lived thread. As a result, onDidTaskBpdy
        // runs later on the handler's looper thread rather than inside this callback.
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
	/**
	 * Collects the session cookies from the reply and installs them in the WebView cookie store
	 * and in the shared cookie string, then opens the returned URL.
	 */
	private final void onDidTaskBpdy(final HttpResponse response, final JSONObject jsonobj){
		// cookie取得
		String cookiestr="";
		Header[] headersoll=response.getAllHeaders();
		for(Header h : headersoll){
			// Matches any header whose name contains "Set-Cookie" and keeps only the part before
			// the first ';'. A value with no ';', or one that starts with ';', is skipped. For
			// example, "a=1; path=/" and "b=2; HttpOnly" give "a=1; b=2".
			if(h.getName().indexOf("Set-Cookie")!=-1){
				int index=h.getValue().indexOf(";");
				if(index>0){
					String set=h.getValue().substring(0, index);
					cookiestr += (cookiestr != ""?"; ":"")+set;
				}
			}
		}
		USDragonActivity.print("cookie length:"+cookiestr.length());
        CookieManager cookieManager = CookieManager.getInstance();
        // Stores the joined string against the base URL and syncs it, so the WebView sends the
        // same cookies.
        cookieManager.setCookie(USDragonApplication.AppUrl, cookiestr);
        CookieSyncManager.getInstance().sync();

        // Later requests in this package copy this field into their Cookie header.
        USDragonApplication.cookiestr=cookiestr;
		// json の取得
		try {
			// A missing "url" key or a null reply throws here and is only logged, so no page is
			// opened.
			if(_owner instanceof USDragonActivity) {
				String nextUrl = jsonobj.getString("url");
				((USDragonActivity)_owner).myWebViewTop(nextUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {
	}

	@Override
	protected void onReceivedHttp503() {
		// Owners that are not a USDragonActivity are left running.
		if (_owner instanceof USDragonActivity)
		{
			// 503エラーを受信しました。アプリを終了します。
			((USDragonActivity)_owner).finish();
		}
	}
}

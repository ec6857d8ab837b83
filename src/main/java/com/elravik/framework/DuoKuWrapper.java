/*
 * Holds process-wide state for the DkPlatform SDK and runs its two-stage login. initSDK reads
 * developer settings from a string table, configures and starts the SDK, and records the screen
 * orientation; once it succeeds, later calls return early. userLogin runs the SDK login and stores
 * the user info, then parseAuthorizationCode sends the session id, uid and API credentials through
 * UserWrapper.getAccessToken and sets mIsAuth from the server reply. isLogined needs both stages
 * to have succeeded. All fields are static and shared by every caller.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.DkProCallbackListener;
import com.duoku.platform.entry.DkBaseUserInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class DuoKuWrapper {
	/**
	 * Credentials and server URL copied from the developer table by initSDK. They hold empty
	 * strings until then, and they are sent with both the authorization request and order
	 * requests.
	 */
	private static String mUApiKey = "";
	private static String mUApiSecret = "";
	private static String mOauthLoginServer = "";
	/**
	 * Set only after a complete, successful init. It stops initSDK from running twice and gates
	 * user and payment actions.
	 */
	private static boolean isInited = false;
	/**
	 * Holds the SDK orientation constant chosen in initSDK, and 0 before that.
	 */
	private static int mOrientation = 0;

	/**
	 * Filled on SDK login success and read by parseAuthorizationCode and order creation. mIsAuth
	 * records whether the login server accepted that session.
	 */
	private static DkBaseUserInfo mUserInfo = null;
	private static boolean mIsAuth = false;

	public static boolean initSDK(Context context,
			Hashtable<String, String> devInfo) {
		// If a missing key or an SDK exception made an earlier call fail, this flag is still
		// false, so a later call tries again.
		if (isInited) {
			return true;
		}
		try {
			String appId = devInfo.get("DKAppId");
			String appKey = devInfo.get("DKAppKey");
			String orientation = devInfo.get("DKOrientation");
			String type = devInfo.get("DKType");
			mUApiKey = devInfo.get("uApiKey");
			mUApiSecret = devInfo.get("uApiSecret");
			mOauthLoginServer = devInfo.get("oauthLoginServer");
			// All seven keys must be present. If any is missing, the call logs and returns false
			// without setting isInited.
			if (appId == null || appKey == null || orientation == null
					|| type == null || mUApiKey == null || mUApiSecret == null
					|| mOauthLoginServer == null) {
				Log.e("initSDK", "getDeveloperInfo error!");
				return false;
			}

			DkPlatformSettings settings = new DkPlatformSettings();

			// The comparison is case-sensitive, so any value other than exactly ONLINE, such as
			// "online", selects the weak-line category.
			if (type.equals("ONLINE")) {
				settings.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
			} else {
				settings.setGameCategory(DkPlatformSettings.GameCategory.WEAKLINE_Game);
			}

			settings.setmAppid(appId);
			settings.setmAppkey(appKey);
			DkPlatform.getInstance().init(context, settings);

			int _orientation = 0;
			
			// Only the exact value "landscape" gives landscape; every other value, including
			// "Landscape", falls back to portrait.
			if (orientation.equals("landscape")) {
				_orientation = DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				_orientation = DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT;
			}
			mOrientation = _orientation;
			DkPlatform.getInstance().dkSetScreenOrientation(_orientation);
			// Set last, so an exception from any SDK call above leaves initialization unmarked.
			isInited = true;
		} catch (Exception e) {
			isInited = false;
			e.printStackTrace();
		}
		return isInited;
	}

	public static boolean isInited() {
		return isInited;
	}

	/**
	 * ctx must be an Activity, because it is cast for the SDK login screen. Only result 1021 goes
	 * on to server authorization. Every other code goes straight to listener.onFailed with an
	 * empty message.
	 */
	public static void userLogin(final Context ctx, final ILoginCallback listener) {
		DkPlatform.getInstance().dkLogin((Activity) ctx,
				new DkProCallbackListener.OnLoginProcessListener() {

					@Override
					public void onLoginProcess(int iResultCode) {
						switch (iResultCode) {
						// login succeeded at the SDK, now authorize with the login server
						case 1021:
							// Stored before authorization because parseAuthorizationCode reads the
							// session id and uid from it.
							mUserInfo = DkPlatform.getInstance().dkGetMyBaseInfo(ctx);
							parseAuthorizationCode(ctx, listener);
							break;
						default:
							listener.onFailed(iResultCode, "");
							break;
						}
					}
				});
	}
	
	public static String getUapiKey() {
		return mUApiKey;
	}
	
	public static String getUapiSecret() {
		return mUApiSecret;
	}

	public static String getSDKVersion() {
		return "3.0";
	}

	public static String getPluginVersion() {
		return "2.0.3";
	}

	/**
	 * True only when the SDK reports a session and the login server has also authorized it. A user
	 * logged in only at the SDK still counts as not logged in.
	 */
	public static boolean isLogined() {
		return DkPlatform.getInstance().dkIsLogined() && mIsAuth;
	}

	public static DkBaseUserInfo getUserInfo() {
		return mUserInfo;
	}

	public static String getPluignId() {
		return "000215";
	}
	
	public static int getScreenOrientation() {
		return mOrientation;
	}

	/**
	 * Returns false when there is no active network or when the lookup throws. Otherwise it
	 * returns whether the active network is available.
	 */
	public static boolean networkReachable(Context ctx) {
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Must follow a successful SDK login, because it dereferences mUserInfo. The server reply
	 * alone decides mIsAuth and which listener method is called.
	 */
	public static void parseAuthorizationCode(Context context, final ILoginCallback listener) {
		Hashtable<String, String> curMsg = new Hashtable<String, String>();
		curMsg.put("channel", "duoku");
		curMsg.put("server_url", mOauthLoginServer);
		curMsg.put("sessionid", mUserInfo.getSessionId());
		curMsg.put("uid", mUserInfo.getUid());
		curMsg.put("uapi_key", mUApiKey);
		curMsg.put("uapi_secret", mUApiSecret);

		UserWrapper.getAccessToken(context, curMsg, new SdkHttpListener() {
			
			@Override
			public void onResponse(String strMsg) {
                try {
	                JSONObject jsonObj = new JSONObject(strMsg);
	                // getString throws when status is absent. That lands in the catch and is
	                // reported like any reply that is not ok.
	                String status = jsonObj.getString("status");
	                if (status != null && status.equals("ok")) {
	                	mIsAuth = true;
	                	// The ext field carries the authorization code; optString gives an empty
	                	// string when it is missing.
	                	String authorization_code = jsonObj.optString("ext");
	                	if (authorization_code == null) {
	                		authorization_code = "";
	                	}
	        			listener.onSuccessed(1021, authorization_code);
	                } else {
	                	// Every failure path reports 1104 with an empty message and clears
	                	// mIsAuth.
	                	listener.onFailed(1104, "");
	                    mIsAuth = false;
	                }
	            } catch (JSONException e) {
	                listener.onFailed(1104, "");
	                mIsAuth = false;
	            }
			}
			
			@Override
			public void onError() {
				listener.onFailed(1104, "");
                mIsAuth = false;
			}
		});
	}
}

/*
 * Implements InterfaceUser on top of DuoKuWrapper and reports each outcome as a code and message
 * through UserWrapper.onActionResult. Construction starts the shared SDK, posts the init result
 * and, on success, registers a logout listener that reports code 7. login, logout, enterPlatform
 * and destroy each post their work to the main thread; every one except destroy first checks that
 * the SDK is initialized. Login state comes from DuoKuWrapper.isLogined, so it needs both the SDK
 * session and server authorization.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkProCallbackListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDuoKu implements InterfaceUser {
	private static final String LOG_TAG = "UserDuoKu";
	/**
	 * Cast to Activity by logout, enterPlatform and destroy, so it must be an Activity for those
	 * calls.
	 */
	private static Context mContext = null;
	private static UserDuoKu mDuoKu = null;
	private static boolean bDebug = false;
	/**
	 * JSON object whose keys name the optional functions this plugin supports; isSupportFunction
	 * tests membership by key.
	 */
	private static final String SUPPORTFUNCTION_STRING = "{ \"logout\":\"\",\"enterPlatform\":\"\",\"destroy\":\"\"}";
	
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}
	
	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	
	public UserDuoKu(Context context) {
		mContext = context;
		mDuoKu = this;	
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}
	
	/**
	 * The logout listener is registered only when init succeeds, so after a failed init an
	 * SDK-side logout produces no code 7.
	 */
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("initDeveloperInfo invoked " + cpInfo.toString());
		final boolean flag = DuoKuWrapper.initSDK(mContext, cpInfo);
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if (flag) {
					UserWrapper.onActionResult(mDuoKu, 0, 
							"SDK init success");
					DkPlatform.getInstance().dkSetOnUserLogoutListener(new DkProCallbackListener.OnUserLogoutLister(){

						@Override
						public void onUserLogout() {
							Log.d("onUserLogout", "onUserLogout");
							UserWrapper.onActionResult(mDuoKu, 7,
									"User logout");	
						}});
				} else {
					UserWrapper.onActionResult(mDuoKu, 1, 
							"SDK init failed");
				}
			}
		});	
	}
	
	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return DuoKuWrapper.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return DuoKuWrapper.getPluginVersion();
	}

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!DuoKuWrapper.isInited()) {
					UserWrapper.onActionResult(mDuoKu, 1, "initSDK fail");
				} else if (isLogined()) {
					UserWrapper.onActionResult(mDuoKu, 2, "Already logined!");
				} else {
					DuoKuWrapper.userLogin(mContext, new ILoginCallback() {
							@Override
							public void onSuccessed(int iResultCode, String authorization_code) {
								UserWrapper.onActionResult(mDuoKu, 2, authorization_code);
							}
						
							@Override
							public void onFailed(int iResultCode, String strMsg) {
								// 1106: the user canceled the login
								if (iResultCode == 1106) {
									UserWrapper.onActionResult(mDuoKu, 5, "User canceled");
								} else {
									UserWrapper.onActionResult(mDuoKu, 5, strMsg);
								}
							}
					});
				}
			}
		
		});
	}

	public void logout() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!DuoKuWrapper.isInited()) {
					UserWrapper.onActionResult(mDuoKu, 1, "initSDK fail");
				} else if (!isLogined()) {
					UserWrapper.onActionResult(mDuoKu, 8, "not need logout");
					LogD("User not logined!");
				} else {
					// No result is posted here. The logout listener registered at init reports
					// code 7 when the SDK finishes the logout.
					DkPlatform.getInstance().dkLogout((Activity)mContext);
				}
			}

		});
	}

	@Override
	public boolean isLogined() {
		return DuoKuWrapper.isLogined();
	}

	@Override
	public String getUserID() {
		// Needs a prior SDK login, because the stored user info is null until one succeeds.
		return DuoKuWrapper.getUserInfo().getUid();
	}
	
	public void enterPlatform() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!DuoKuWrapper.isInited()) {
					UserWrapper.onActionResult(mDuoKu, 1, "initSDK fail");
				} else {
					DkPlatform.getInstance().dkAccountManager((Activity)mContext);
				}
			}

		});
	}
		
	public void destroy() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DkPlatform.getInstance().dkReleaseResource((Activity)mContext);
			}

		});
	}
	
	@Override
    public boolean isSupportFunction(String functionName) {
        boolean bRet = false;
        try {
            JSONObject jobj = new JSONObject(SUPPORTFUNCTION_STRING);
            // isNull is true for absent keys, so only the three listed names return true. A parse
            // failure leaves the result false.
            bRet = !jobj.isNull(functionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bRet;
    }

	@Override
	public String getPluginId() {
		return DuoKuWrapper.getPluignId();
	}
}

package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

import net.ty.android.pf.greeapp57501.USDragonActivity;
import net.ty.android.pf.greeapp57501.USDragonApplication;

public class UserWrapper {
	/**
	 * Hands a user plugin's result (codes: 0 init success, 1 init failed, 2 login success, 5 login
	 * failed or canceled, 7 logout, 8 no logout needed) to the main activity.
	 */
	public static void onActionResult(InterfaceUser plugin, int code, String msg) {
		// Called on the plugin's thread; the activity moves the work to the UI thread itself.
		USDragonActivity.onUserActionResult(plugin, code, msg);
	}

	/**
	 * Posts the fields to the login server: server_url is its path on the game server, which is
	 * put in front at the time of the request.
	 */
	public static void getAccessToken(Context context, Hashtable<String, String> info,
			SdkHttpListener listener) {
		// A copy, so the caller's table keeps server_url and the form does not send it.
		Hashtable<String, String> fields = new Hashtable<String, String>(info);
		String path = fields.remove("server_url");
		PluginWrapper.postForm(USDragonApplication.AppUrl + path, fields, listener);
	}
}

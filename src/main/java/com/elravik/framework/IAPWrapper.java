package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.ty.youxi.paypanel.GemActivity;

import java.util.Hashtable;

import net.ty.android.pf.greeapp57501.USDragonApplication;

public class IAPWrapper {
	/**
	 * Hands a payment plugin's result to the shop on the main thread: 0 paid; 1 failed, 3 network
	 * error, 4 product info incomplete, 6 init failed; 2 canceled (the DuoKu plugin reports a
	 * canceled login as 1). 5 (init success) is no payment result.
	 */
	public static void onPayResult(InterfaceIAP plugin, final int code, String msg) {
		// Plugins may report from any thread; the shop is always told on the main thread.
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				switch (code) {
				case 0:
					GemActivity.paySuccessInAndroid();
					break;
				case 2:
					GemActivity.payCancelInAndroid();
					break;
				case 1:
				case 3:
				case 4:
				case 6:
					GemActivity.payFailInAndroid();
					break;
				// Code 5 and any unknown code leave the shop as it is.
				default:
					break;
				}
			}
		});
	}

	/**
	 * Posts the order fields to the order-id server, whose path on the game server is the
	 * payOrderServer setting.
	 */
	public static void getPayOrderId(Context context, Hashtable<String, String> info,
			SdkHttpListener listener) {
		// A fresh copy of the settings is read on each call; only the path comes from them.
		String path = Wrapper.getDeveloperInfo().get("payOrderServer");
		PluginWrapper.postForm(USDragonApplication.AppUrl + path, info, listener);
	}
}

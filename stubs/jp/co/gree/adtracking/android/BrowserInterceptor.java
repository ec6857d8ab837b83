package jp.co.gree.adtracking.android;

import android.content.Context;

/**
 * Stand-in for GREE's ad tracking callback type: the library calls startActivity when its browser
 * comes back to the app.
 */
public interface BrowserInterceptor {
	void startActivity(Context context);
}

package jp.co.gree.adtracking.android;

import android.content.Context;

/**
 * Stand-in for GREE's ad tracking library: track sends nothing.
 */
public class AdTrackingConnector {
	public static void track(Context context) {
	}
}

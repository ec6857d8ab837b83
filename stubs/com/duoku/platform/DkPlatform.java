package com.duoku.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duoku.platform.entry.DkBaseUserInfo;

import java.util.UUID;

/**
 * Stand-in for the DuoKu platform SDK's entry point. Sign-in answers at once with a user (result
 * 1021, a fixed uid and a new session id); the charge centre always answers unpaid, unless a test
 * has called setPaidForTest(true). Answers come on the main thread, as from the SDK's screens.
 */
public class DkPlatform {
	private static final int LOGIN_SUCCESS = 1021;
	private static final String USER_ID = "100001";

	private static DkPlatform instance = new DkPlatform();
	/** Set only by a test's own call. */
	private static boolean paid = false;

	private DkBaseUserInfo user = null;
	private DkProCallbackListener.OnUserLogoutLister logoutListener = null;

	public static DkPlatform getInstance() {
		return instance;
	}

	/** For tests only: makes the charge centre answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public void init(Context context, DkPlatformSettings settings) {
	}

	public void dkSetScreenOrientation(int orientation) {
	}

	public void dkLogin(Activity activity, final DkProCallbackListener.OnLoginProcessListener listener) {
		user = new DkBaseUserInfo(USER_ID, UUID.randomUUID().toString());
		post(new Runnable() {
			public void run() {
				listener.onLoginProcess(LOGIN_SUCCESS);
			}
		});
	}

	public DkBaseUserInfo dkGetMyBaseInfo(Context context) {
		return user;
	}

	public boolean dkIsLogined() {
		return user != null;
	}

	public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
		logoutListener = listener;
	}

	public void dkLogout(Activity activity) {
		user = null;
		if (logoutListener != null) {
			logoutListener.onUserLogout();
		}
	}

	public void dkAccountManager(Activity activity) {
	}

	public void dkReleaseResource(Activity activity) {
	}

	public void dkUniPayForCoin(Activity activity, int rate, String coinName, final String orderId,
			int money, String desc, final DkProCallbackListener.OnExitChargeCenterListener listener) {
		final boolean isPaid = paid;
		post(new Runnable() {
			public void run() {
				listener.doOrderCheck(isPaid, orderId);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}

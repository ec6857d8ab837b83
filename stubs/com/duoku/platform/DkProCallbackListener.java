package com.duoku.platform;

/**
 * Stand-in for the DuoKu SDK's callback types: the login result, the logout notice and the
 * charge centre's order check.
 */
public class DkProCallbackListener {
	public interface OnLoginProcessListener {
		void onLoginProcess(int resultCode);
	}

	public interface OnUserLogoutLister {
		void onUserLogout();
	}

	public interface OnExitChargeCenterListener {
		void doOrderCheck(boolean isSuccess, String orderId);
	}
}

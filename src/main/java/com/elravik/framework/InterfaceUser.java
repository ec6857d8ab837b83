package com.elravik.framework;

/**
 * A user (sign-in) plugin; it reports its results through UserWrapper.onActionResult.
 */
public interface InterfaceUser {
	void setDebugMode(boolean debug);

	String getSDKVersion();

	String getPluginVersion();

	/**
	 * The result comes back through UserWrapper.onActionResult, not as a return value.
	 */
	void login();

	boolean isLogined();

	String getUserID();

	boolean isSupportFunction(String functionName);

	String getPluginId();
}

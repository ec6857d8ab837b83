package com.elravik.framework;

import java.util.Hashtable;

/**
 * A payment plugin; it reports its results through IAPWrapper.onPayResult.
 */
public interface InterfaceIAP {
	/**
	 * Starts a payment with the keys wrapper.nativeElravikPay fills, such as Product_Id and EXT.
	 */
	void payForProduct(Hashtable<String, String> productInfo);

	void setDebugMode(boolean debug);

	String getSDKVersion();

	String getPluginVersion();

	String getPluginId();

	String getOrderId();
}

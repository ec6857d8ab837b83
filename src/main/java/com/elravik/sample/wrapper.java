package com.elravik.sample;

import com.elravik.framework.IAPOnlineDuoKu;
import com.elravik.framework.PluginWrapper;

import java.util.Hashtable;

/**
 * The game's calls into the plugin layer.
 */
public class wrapper {
	/**
	 * Made on the first payment and reused for every later one.
	 */
	private static IAPOnlineDuoKu mIAP = null;

	/**
	 * The DuoKu user plugin has no toolbar (UserDuoKu supports logout, enterPlatform and destroy
	 * only), so there is nothing to show.
	 */
	public static void nativeShowToolBar() {
	}

	/** As nativeShowToolBar: the DuoKu user plugin has no toolbar to hide. */
	public static void nativeHideToolBar() {
	}

	/**
	 * Pays for one pack of the server's order through the payment plugin, made once with the
	 * activity given to PluginWrapper.init. The order id goes along as the plugin's extra data.
	 * The game user has no other name than its id, and the game has one server.
	 */
	public static void nativeElravikPay(String orderId, String productId, String name, String price,
			String description, String sdkname, String gem, String userLevel, String userId) {
		// PluginWrapper.init must have run before the first payment, or the plugin gets a null
		// context.
		if (mIAP == null) {
			mIAP = new IAPOnlineDuoKu(PluginWrapper.getContext());
		}
		Hashtable<String, String> productInfo = new Hashtable<String, String>();
		productInfo.put("Product_Id", productId);
		productInfo.put("Product_Name", name);
		productInfo.put("Product_Price", price);
		// Each call pays for exactly one pack.
		productInfo.put("Product_Count", "1");
		productInfo.put("Role_Id", userId);
		productInfo.put("Role_Name", userId);
		productInfo.put("Server_Id", "1");
		productInfo.put("EXT", orderId);
		mIAP.payForProduct(productInfo);
	}
}

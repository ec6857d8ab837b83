/*
 * Implements InterfaceIAP on top of DuoKuWrapper. Construction starts the shared SDK and posts an
 * init result, and payForProduct runs the purchase chain. On the main thread it checks init,
 * network and product, logs the user in through DuoKuWrapper when needed, then has getOrderId
 * fetch a server order id via IAPWrapper.getPayOrderId and addPayment open the SDK coin payment.
 * Outcomes reach IAPWrapper.onPayResult through payResult. State is static, so the newest
 * instance's activity and the latest product table are the ones used.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkProCallbackListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineDuoKu implements InterfaceIAP {
	private static final String LOG_TAG = "IAPOnlineDuoKu";
	/**
	 * Replaced by each constructor, so the latest instance's activity is used for all SDK calls
	 * and result reports.
	 */
	private static Activity mContext = null;
	private static IAPOnlineDuoKu mDuoKu = null;
	private static boolean bDebug = false;
	/**
	 * Product table from the latest payForProduct call. A login that finishes later uses whatever
	 * table is current at that moment.
	 */
	private static Hashtable<String, String> curProductInfo = null;
	/**
	 * Order id from the server's last ok reply. getOrderId returns it, and it stays null until the
	 * first order succeeds.
	 */
	private static String mOrderId = null;
	/**
	 * Raw DKExchangeRate string, parsed in addPayment. There a missing or non-numeric value is
	 * caught and reported as a pay failure.
	 */
	private static String mExchangeRate = null;
	
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * The context must be an Activity or the cast throws. The SDK is initialized right away from
	 * Wrapper.getDeveloperInfo().
	 */
	public IAPOnlineDuoKu(Context context) {
		mContext = (Activity) context;
		mDuoKu = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	/**
	 * initSDK runs on the calling thread; only the result report is posted to the main thread, as
	 * 5 for success and 6 for failure. An exception inside the try is only logged, and no result
	 * is posted.
	 */
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("initDeveloperInfo invoked " + cpInfo.toString());
		try {
			mExchangeRate = cpInfo.get("DKExchangeRate");
			final boolean flag = DuoKuWrapper.initSDK(mContext, cpInfo);
			PluginWrapper.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					if (flag) {
						IAPWrapper.onPayResult(mDuoKu,
								5,
								"SDK init success");
					} else {
						IAPWrapper.onPayResult(mDuoKu,
								6,
								"SDK init failed");
					}
				}
			});

		} catch (Exception e) {
			LogE("Developer info is wrong!", e);
		}
	}

	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		LogD("payForProduct invoked " + cpInfo.toString());
		// Stored before posting, so the main-thread task and any later login callback read the
		// same table.
		curProductInfo = cpInfo;
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// The checks run in order and the first failure decides the result: not
				// initialized gives 6, then no network or no product gives 1.
				if (!DuoKuWrapper.isInited()) {
					payResult(6, "initSDK fail");
				} else if (!DuoKuWrapper.networkReachable(mContext)) {
					payResult(1, "network is unreachable");
				} else if (curProductInfo == null) {
					payResult(1, "product is null");
				} else {
					// A user who is already authorized goes straight to order creation. Otherwise
					// login runs first, and its success callback continues with getOrderId.
					if (DuoKuWrapper.isLogined()) {
						getOrderId(curProductInfo);
					} else {
						userLogin();
					}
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
	
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mDuoKu, ret, msg);
		LogD("Duoku result : " + ret + " msg : " + msg);
	}
	
	/**
	 * Every login failure is reported as code 1, with a message that tells a cancel apart from
	 * other failures. An exception while starting the login also gives 1.
	 */
	private static void userLogin() {
		LogD("User begin login");
		try {
			DuoKuWrapper.userLogin(mContext, new ILoginCallback() {
				@Override
				public void onSuccessed(int iResultCode, String authorization_code) {
					getOrderId(curProductInfo);
				}

				@Override
				public void onFailed(int iResultCode, String strMsg) {
					// 1106: the user canceled the login
					if (iResultCode == 1106) {
						payResult(1, "Login canceled");
					} else {
						payResult(1, "Login failed");
					}
				}
			});
		} catch (Exception e) {
			payResult(1, "pay failed!");
			LogE("User login error", e);
		}
	}
	
	/**
	 * All seven product fields must be present, or the request ends with code 4 and no server call
	 * is made.
	 */
	private static void getOrderId(Hashtable<String, String> curProductInfo) {
		final String id = curProductInfo.get("Product_Id");
		final String strName = curProductInfo.get("Product_Name");
		String priceStr = curProductInfo.get("Product_Price");
		String countStr = curProductInfo.get("Product_Count");
		final String roleId = curProductInfo.get("Role_Id");
		final String roleName = curProductInfo.get("Role_Name");
		final String serverId = curProductInfo.get("Server_Id");
		if (id == null || strName == null || priceStr == null || countStr == null || roleId == null 
				|| roleName == null  || serverId == null) {
			payResult(4, "something is null");
			return;
		}

		final String ext = curProductInfo.get("EXT");
		// The amount is cut to whole units, and a count below 1 is treated as 1. For example,
		// price "6.5" with count "3" gives money = (int) 19.5 = 19, and with count "0" gives 6.
		float price = Float.parseFloat(priceStr);
		int count = 1;
		if (Integer.parseInt(countStr) >= 1) {
			count = Integer.parseInt(countStr);
		}
		final int money = (int) (price * count);
		
		// The server request carries the shared credentials, the amount, the role and server ids,
		// the product, and the uid stored at SDK login. private_data is added only when EXT is
		// given.
		Hashtable<String, String> cpOrderInfo = new Hashtable<String, String>();
		cpOrderInfo.put("uapi_key", DuoKuWrapper.getUapiKey());
		cpOrderInfo.put("uapi_secret", DuoKuWrapper.getUapiSecret());
		cpOrderInfo.put("order_type", "99");
		cpOrderInfo.put("money", String.valueOf((int) (price * count))); 
		cpOrderInfo.put("game_user_id", roleId);
		cpOrderInfo.put("game_server_id", serverId);
		cpOrderInfo.put("product_id", id);
		cpOrderInfo.put("user_id", DuoKuWrapper.getUserInfo().getUid());
		cpOrderInfo.put("product_name", strName);
		if (ext != null) {
			cpOrderInfo.put("private_data", ext);
		}
	
		IAPWrapper.getPayOrderId(mContext, cpOrderInfo, new SdkHttpListener() {

			@Override
			public void onResponse(String sdkOrderId) {
				LogD(sdkOrderId);

				// Only status ok with data.order_id goes on to payment. Any other status or a
				// malformed reply reports 1, and a transport error reports 3.
				try {
			        JSONObject jsonObject = new JSONObject(sdkOrderId);
			        String status = jsonObject.getString("status");
			        if (status != null && status.equals("ok")) {
			        	JSONObject dataObject = jsonObject.getJSONObject("data");
			        	// Saved before payment so that getOrderId can return it while the charge
			        	// screen is open.
			        	mOrderId = dataObject.getString("order_id");
			        	addPayment(mOrderId, id, strName, money);
			        } else {
			        	payResult(1, null);
			        }
			        
			    } catch (JSONException e) {
			        e.printStackTrace();
			        payResult(1, null);
			    }
			}

			@Override
			public void onError() {
				payResult(3, null);
			}
			
		});
	}
	
	/**
	 * Hands the parsed rate, product name, server order id and whole-number amount to the SDK
	 * charge screen. The exit callback maps its success flag to result 0 or 1.
	 */
	private static void addPayment(String orderId, String id, String strName, int money) {
		try {
			int rate = Integer.parseInt(mExchangeRate);
			DkPlatform.getInstance().dkUniPayForCoin(mContext, rate, strName, orderId, money, strName,
					new DkProCallbackListener.OnExitChargeCenterListener() {

						@Override
						public void doOrderCheck(boolean isSuccess, String currentOrderId) {
							if (isSuccess) {
								payResult(0, "Pay succeed");
							} else {
								payResult(1, "Pay failed");
							}
						}
					});
		} catch (Exception e) {
			LogE("Error during payment", e);
			payResult(1, "Pay failed");
		}
	}

	@Override
	public String getPluginVersion() {
		return DuoKuWrapper.getPluginVersion();
	}

	@Override
	public String getPluginId() {
		return DuoKuWrapper.getPluignId();
	}
	
	@Override
	public String getOrderId() {
		return mOrderId;
	}
}

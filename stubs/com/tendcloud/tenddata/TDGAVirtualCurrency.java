package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's virtual currency tracking: the charge calls do nothing.
 */
public class TDGAVirtualCurrency {
	public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
			String currencyType, double virtualCurrencyAmount, String paymentType) {
	}

	public static void onChargeSuccess(String orderId) {
	}
}

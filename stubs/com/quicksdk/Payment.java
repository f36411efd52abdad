// Stand-in for QuickSDK's Payment (the billing service is not rebuilt here): it logs the order and
// the role and answers unpaid through the PayNotifier.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
	private static Payment instance;

	public static Payment getInstance() {
		if (instance == null)
			instance = new Payment();
		return instance;
	}

	public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
		Log.i(QuickSDK.TAG, "pay " + orderInfo + " " + roleInfo);
		QuickSDK.getInstance().payNotifier.onFailed("", "unpaid: no billing service here", "");
	}
}

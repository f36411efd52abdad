// Stand-in for a QuickSDK notifier (the sign-in and billing service is not rebuilt here).
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String result, String message, String trace);

	void onCancel(String message);

	void onFailed(String result, String message, String trace);
}

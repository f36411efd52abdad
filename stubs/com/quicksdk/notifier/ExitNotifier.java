// Stand-in for a QuickSDK notifier (the sign-in and billing service is not rebuilt here).
package com.quicksdk.notifier;

public interface ExitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}

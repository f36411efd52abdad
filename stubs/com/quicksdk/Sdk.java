// Stand-in for QuickSDK's Sdk (the sign-in and billing service is not rebuilt here): init reports
// success on the main thread, exit reports to the ExitNotifier, the lifecycle calls are logged.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * init ignores productKey and always reports success, and lifecycle calls only log, whereas the
 * real QuickSDK checks its keys and forwards these calls to the channel SDK.
 */
public class Sdk {
	private static Sdk instance;

	public static Sdk getInstance() {
		if (instance == null)
			instance = new Sdk();
		return instance;
	}

	public void init(Activity activity, String productCode, String productKey) {
		Log.i(QuickSDK.TAG, "init " + productCode);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				QuickSDK.getInstance().initNotifier.onSuccess();
			}
		});
	}

	public void exit(Activity activity) {
		QuickSDK.getInstance().exitNotifier.onSuccess();
	}

	public void onCreate(Activity activity) {
		Log.i(QuickSDK.TAG, "onCreate");
	}

	public void onStart(Activity activity) {
		Log.i(QuickSDK.TAG, "onStart");
	}

	public void onRestart(Activity activity) {
		Log.i(QuickSDK.TAG, "onRestart");
	}

	public void onPause(Activity activity) {
		Log.i(QuickSDK.TAG, "onPause");
	}

	public void onResume(Activity activity) {
		Log.i(QuickSDK.TAG, "onResume");
	}

	public void onStop(Activity activity) {
		Log.i(QuickSDK.TAG, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(QuickSDK.TAG, "onDestroy");
	}

	public void onNewIntent(Intent intent) {
		Log.i(QuickSDK.TAG, "onNewIntent " + intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(QuickSDK.TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}

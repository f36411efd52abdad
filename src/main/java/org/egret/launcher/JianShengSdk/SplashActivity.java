/*
 * Shows the SDK's splash screen on a white background, then starts MainActivity and finishes
 * itself so the splash does not stay on the back stack.
 */
package org.egret.launcher.JianShengSdk;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {
	@Override
	public void onSplashStop() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}
}

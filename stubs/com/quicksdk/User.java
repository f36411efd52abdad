// Stand-in for QuickSDK's User (the sign-in service is not rebuilt here): login signs in a user it
// makes up itself, logout reports success, role reports are logged.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
	private static User instance;

	public static User getInstance() {
		if (instance == null)
			instance = new User();
		return instance;
	}

	public void login(Activity activity) {
		UserInfo user = new UserInfo(String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits())), UUID.randomUUID().toString());
		QuickSDK.getInstance().loginNotifier.onSuccess(user);
	}

	public void logout(Activity activity) {
		QuickSDK.getInstance().logoutNotifier.onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
		Log.i(QuickSDK.TAG, "setGameRoleInfo " + roleInfo + " create=" + isCreate);
	}
}

/*
 * Bridges the game's native launcher to the QuickSDK channel SDK for init, login, logout, account
 * switching, payment, role reporting and exit. initWithActivity stores the activity in a static
 * field, initializes the SDK and registers the notifiers. Every other method hands that stored
 * activity to the SDK, so initWithActivity must run first. Requests come in from the game as
 * doLogin, doPay and setData calls carrying JSON. SDK results come back through the notifiers,
 * which pass login and logout to the game through the activity's nativeLauncher under the names
 * "login" and "logout".
 */
package org.egret.launcher.JianShengSdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickService {
	private static final String TAG = "QuickService";
	/**
	 * Lazily created single instance; activity is also static, so every caller of getInstance
	 * shares it.
	 */
	private static QuickService instance;
	private static MainActivity activity;
	//渠道介入，需将以下"参数"改为渠道提供的信息
	private static final String productCode = "YOUR_PRODUCT_CODE"; // 游戏唯一标识码
	private static final String productKey = "YOUR_PRODUCT_KEY"; // 游戏分配的产品码
	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static QuickService getInstance()
	{
		if (instance == null)
			instance = new QuickService();
		return instance;
	}
	/**
	 * Must be called before any other method, since they all pass the stored activity to the SDK;
	 * the SDK is initialized before the notifiers are registered.
	 */
	public void initWithActivity(MainActivity mainActivity)
	{
		activity = mainActivity;
		initSdk();
		initQuickListener();
	}
	private void initSdk()
	{
		Sdk.getInstance().init(activity, productCode, productKey);
	}
	public void doLogin()
	{
		User.getInstance().login(activity);
	}
	public void doLogout()
	{
		User.getInstance().logout(activity);
	}
	/**
	 * Either the SDK shows its own exit dialog, and quitting then happens in the ExitNotifier
	 * registered below, or the game shows a confirm dialog whose OK button finishes the activity
	 * and ends the process while Cancel only dismisses it.
	 */
	public void doExit()
	{
		if (QuickSDK.getInstance().isShowExitDialog()) {
			Log.e(TAG, "isShowExitDialog true");
			// 调用QuickSdk的退出接口
			Sdk.getInstance().exit(activity);
		} else {
			// 使用游戏内的退出对话框
			Log.e(TAG, "isShowExitDialog false");
			new AlertDialog.Builder(activity).setTitle("退出").setMessage("是否退出游戏?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
							System.exit(0);
						}
					}).setNegativeButton("取消", null).show();
		}
	}
	/**
	 * Builds role and order objects from the game's pay request and starts SDK payment. optString
	 * yields "" and optInt yields 0 for a missing key, so absent fields become empty or zero
	 * rather than throwing.
	 */
	public void doPay(JSONObject object)
	{
		Log.e("AppActivity", "pay:"+object.toString());

		GameRoleInfo gameRoleInfo = new GameRoleInfo();

		gameRoleInfo.setServerID(object.optString("zoneId")); // 游戏当前所在区服ID
		gameRoleInfo.setServerName(object.optString("zoneName")); // 游戏当前所在游戏区服名称
		gameRoleInfo.setGameRoleName(object.optString("role")); // 游戏当前角色名称
		gameRoleInfo.setGameRoleID(object.optString("uid")); // 游戏当前角色ID
		gameRoleInfo.setGameUserLevel(object.optString("level")); // 游戏当前角色等级
		gameRoleInfo.setVipLevel(object.optString("vip")); // 游戏当前角色vip等级

		OrderInfo orderInfo = new OrderInfo();

		orderInfo.setCpOrderID(object.optString("callBackInfo")); // 游戏厂商订单号
		// unitPrice is divided by 100 with integer division, so 600 gives 6 and 650 also gives 6.
		orderInfo.setAmount(object.optInt("unitPrice") / 100); // 游戏当前交易的金额（整数，以元为单位）
		orderInfo.setGoodsID(object.optString("proid")); // 游戏商品ID
		orderInfo.setExtrasParams(object.optString("callBackInfo")); // 扩展字段, 透传参数

		// Goods name and count depend on proid: the gold ids share one name with a count derived
		// from the price, the other listed ids count as 1, and an unknown id leaves name and count
		// unset.
		switch (object.optString("proid")) {
		case "gold6":
		case "gold30":
		case "gold68":
		case "gold128":
		case "gold198":
		case "gold328":
		case "gold648":
			orderInfo.setGoodsName("钻石");
			// For example, unitPrice 3000 gives a count of 300.
			orderInfo.setCount(object.optInt("unitPrice") / 10);

			break;

		case "yueka":
			orderInfo.setGoodsName("月卡");
			orderInfo.setCount(1);
			break;

		case "zhizunka":
			orderInfo.setGoodsName("至尊卡");
			orderInfo.setCount(1);
			break;

		case "libao1":
		case "libao3":
		case "libao6":
			orderInfo.setGoodsName("礼包");
			orderInfo.setCount(1);
			break;

		case "monthfund128":
		case "monthfund328":
			orderInfo.setGoodsName("月基金");
			orderInfo.setCount(1);
			break;

		case "zhanling198":
			orderInfo.setGoodsName("战令198");
			orderInfo.setCount(1);
			break;

		case "xszhouka_68":
			orderInfo.setGoodsName("贵宾礼");
			orderInfo.setCount(1);
			break;

		case "xszhouka_198":
			orderInfo.setGoodsName("尊享礼");
			orderInfo.setCount(1);
			break;

		default:
			break;
		}

		Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
	}
	/**
	 * Reports role info to the SDK. paramObject carries a "key" and a "val", where val is itself a
	 * JSON string holding the role fields; if val is not valid JSON the JSONException is printed
	 * and nothing is reported.
	 */
	public void setData(JSONObject paramObject)
	{
		try {
			JSONObject obj = new JSONObject(paramObject.optString("val"));

			GameRoleInfo gameRoleInfo = new GameRoleInfo();

			gameRoleInfo.setServerID(obj.optString("zoneId")); // (获取的是游戏当前所在角色的区服ID)
			gameRoleInfo.setServerName(obj.optString("zoneName")); // (获取的是游戏当前所在角色的区服名称)
			gameRoleInfo.setGameRoleName(obj.optString("roleName")); // (获取的是游戏当前所在的角色名称)
			gameRoleInfo.setGameRoleID(obj.optString("roleId")); // (获取的是游戏当前所在角色的ID)
			gameRoleInfo.setGameBalance(obj.optString("balance")); // (获取的是游戏当前角色所拥有的余额)
			gameRoleInfo.setVipLevel(obj.optString("vip")); // (获取的是游戏当前所在角色的VIP)
			gameRoleInfo.setGameUserLevel(obj.optString("roleLevel")); // (获取的是游戏当前所在角色的等级)
			gameRoleInfo.setPartyName(obj.optString("partyName")); // (获取的是游戏当前所在角色的宗派名称)

			gameRoleInfo.setRoleCreateTime(obj.optString("roleCTime")); // 设置游戏当前所在角色的创建时间

			// optString returns "" for a missing key, so equals never sees null; only the exact
			// key "createrole" marks a new role, and any other key reports an update.
			if (paramObject.optString("key").equals("createrole")) {
				User.getInstance()
						.setGameRoleInfo(activity, gameRoleInfo, true); // 设置用户游戏角色信息接口，isCreate为“true”，为创建角色时调用，而“false”为修改角色信息时调用
			} else {
				User.getInstance().setGameRoleInfo(activity, gameRoleInfo,
						false); // 设置用户游戏角色信息接口，isCreate为“true”，为创建角色时调用，而“false”为修改角色信息时调用
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Registers the SDK result notifiers; login, logout, account switch and exit act on the
	 * result, while the init and pay notifiers only log.
	 */
	private void initQuickListener() {

		// 初始化回调
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
				Log.e(TAG, "init success");
			}
			@Override
			public void onFailed(String message, String trace) {
				Log.e(TAG, "init fail");
			}
		});

		// 登录回调
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo result) {
				// The game receives
				// {"data":{"uid","token","state":"1"},"leguChannel","sdkname","channelId","owner"},
				// with the four channel values read from manifest meta-data.
				JSONObject object = new JSONObject();
				final JSONObject dataobj = new JSONObject();
				Log.e("MainActivity", "onLoginSuccess:user: " + result.getUID()
						+ "|" + result.getToken());
				try {
					object.put("uid", result.getUID());
					object.put("token", result.getToken());
					object.put("state", "1");
					dataobj.put("data", object);
					String leguChannel = Utils.getMetaData(activity, "leguChannel");
					String sdkname = Utils.getMetaData(activity, "sdkname");
					String channelId = Utils.getMetaData(activity, "channelId");
					String owner = Utils.getMetaData(activity, "owner");
					// getMetaData returns null for a missing key, and org.json put with a null
					// value removes the key, so absent meta-data leaves that field out.
					dataobj.put("leguChannel", leguChannel);
					dataobj.put("sdkname", sdkname);
					dataobj.put("channelId", channelId);
					dataobj.put("owner", owner);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("onLoginSuccess", e.toString());
				}
				// Runs even after a JSONException, sending whatever fields were added before it
				// failed.
				activity.nativeLauncher.callExternalInterface("login", dataobj.toString());
			}
			@Override
			public void onFailed(String message, String trace) {
				Log.e(TAG, "login fail");
			}
			@Override
			public void onCancel() {
				Log.e(TAG, "login cancel");
			}
		});

		// 注销回调
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				Log.e("MainActivity", "onLogout");
				activity.nativeLauncher.callExternalInterface("logout", "logout");
			}
			@Override
			public void onFailed(String message, String trace) {
			}
		});

		// 切换账号回调
		QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier(){

			// A successful account switch is reported to the game as a plain logout, the same
			// message the logout notifier sends.
			@Override
			public void onSuccess(UserInfo result) {
				//切换账号成功，通知游戏进行登出处理
				Log.e("MainActivity", "onLogout");
				activity.nativeLauncher.callExternalInterface("logout", "logout");
			}

			@Override
			public void onCancel() {
				//取消切换账号
			}

			@Override
			public void onFailed(String message, String trace) {
				//切换账号失败
			}
		});

		// 支付结果回调
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String result, String message, String trace) {
				// 支付成功
				Log.e(TAG, "pay success");
			}
			@Override
			public void onFailed(String result, String message, String trace) {
				Log.e(TAG, "pay fail");
			}
			@Override
			public void onCancel(String message) {
				Log.e(TAG, "pay cancel");
			}
		});

		// QuickSDK退出回调
		// 游戏调用Sdk.getInstance().exit(activity);后的回调
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
			// Reached after Sdk.exit in doExit when the SDK shows its own dialog; it ends the app
			// the same way as the game's own dialog.
			@Override
			public void onSuccess() {
				activity.finish();
				System.exit(0);
			}
			@Override
			public void onFailed(String message, String trace) {
			}
		});
	}
	/**
	 * Each lifecycle method passes the Activity event to the SDK along with the stored activity,
	 * which is null until initWithActivity has run.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Sdk.getInstance().onCreate(activity);
	}

	protected void onStart() {
		Sdk.getInstance().onStart(activity);
	}

	protected void onRestart() {
		Sdk.getInstance().onRestart(activity);
	}

	protected void onPause() {
		Sdk.getInstance().onPause(activity);
	}

	protected void onResume() {
		Sdk.getInstance().onResume(activity);
	}

	protected void onStop() {
		Sdk.getInstance().onStop(activity);
	}

	protected void onDestroy() {
		Sdk.getInstance().onDestroy(activity);
	}

	protected void onNewIntent(Intent intent) {
		Sdk.getInstance().onNewIntent(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Sdk.getInstance().onActivityResult(activity, requestCode, resultCode,data);
	}
}

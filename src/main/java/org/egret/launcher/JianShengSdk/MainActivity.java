/*
 * Hosts the game launcher in a full-screen activity and forwards account, payment and lifecycle
 * events to the QuickService singleton. onCreate sets up the window and preload path, then calls
 * checkPermission, which either requests runtime permissions or runs setup at once. Setup also
 * runs from onRequestPermissionsResult once every permission is granted. It initialises
 * QuickService, shows the cover view, registers the script-callable interfaces and starts loading
 * the runtime, and the runtime's progress callback starts the game. While powerManager is null,
 * setup has not yet run, and onRestart uses that to check again. A delayed screen check adds
 * images above and below the content on tall displays.
 */
package org.egret.launcher.JianShengSdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.legu.jsgj.R;
import com.quicksdk.Payment;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NativeActivity {

    /**
     * Static handle to the current instance, set first in onCreate. The SDK calls in the interface
     * handlers and the views built in checkScreen use it as their Activity or Context.
     */
    private static MainActivity app;
    public NativeLauncher nativeLauncher;

    private static final String productCode = "YOUR_PRODUCT_CODE";

    private static final String productKey = "YOUR_PRODUCT_KEY";

    private final String token = "YOUR_EGRET_TOKEN";

    private final boolean showFPS = false;

    private FrameLayout rootLayout = null;

    /**
     * Created along with the activity, so it is bound to the looper of the constructing thread,
     * normally the main thread. The runtime retry in the progress callback posts to it.
     */
    private Handler handler = new Handler();

    /**
     * Stays null until setup runs in checkPermission or onRequestPermissionsResult. onRestart
     * reads a null here as the sign that setup is still pending.
     */
    private PowerManager powerManager = null;

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Kept because setup may run later, from a permission callback, and still has to pass this
     * saved state to QuickService.onCreate.
     */
    private Bundle instanceState = null;

    private String leguChannel = null;

    //动态权限相关
    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Refilled on every checkPermission call with the permissions not yet granted. Only its size
     * decides whether a request is made.
     */
    List<String> permissionList = new ArrayList<String>();
    private final int requestCode = 100;
    AlertDialog mPermissionDialog;

    @SuppressLint({"InvalidWakeLockTag", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else so that every later step in this method, and the callbacks it
        // schedules, can reach the static handle.
        app = this;

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 隐藏虚拟按键
        Utils.hideNavigation(this);

        setContentView(R.layout.activity_main);

        instanceState = savedInstanceState;

        nativeLauncher=launcher;

        Log.e("MainActivity","packName:"+getPackageName());
        // Preload directory built from the package name and a fixed suffix. For a package a.b it
        // is /sdcard/.a-egret/a.b_100/.
        launcher.preloadPath =  "/sdcard/.a-egret/"+ getPackageName() +"_" +100+"/";
        // rootLayout must be found before checkPermission, because setup hands it to
        // launcher.initViews.
        rootLayout = findViewById(R.id.rootLayout);

        // SDK setup and runtime loading go through the permission check. Below M, permissions are
        // granted at install time, so the check passes at once.
        app.checkPermission();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //设置页面全屏显示
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets content extend into the cutout area along the short edges. This attribute only
            // exists from Android P, hence the version guard.
            lp.layoutInDisplayCutoutMode= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // checkScreen runs once, one second later, on the Timer's own thread. That is why it posts
        // its view changes back to the UI thread with runOnUiThread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkScreen();
            }
        },1000);
    }



    /**
     * Measures the display and adds two copies of one drawable to rootLayout, one at the top and
     * one near the bottom, but only when height over width, rounded to two places, exceeds 2.0.
     * Height comes from getRealHeight, which includes system bars, while width comes from getSize.
     * For a 2400 by 1080 panel the ratio is 2.22, so the images are added. At 2160 by 1080 it is
     * exactly 2.0 and the method returns.
     */
    private void checkScreen(){
        //屏幕适配
        int h =getRealHeight(app);
        int w = getScreenWidth();
        Log.e("MainActivity", "屏幕1111 height-==" +h);
        Log.e("MainActivity", "屏幕111 width-==" + w);
        Log.e("MainActivity", "屏幕222 height-==" + getRealHeight(app));

        double imgScale = roundedRatio(h,w);

        Log.e("原始宽高比 : ",String.valueOf(imgScale));

        if(imgScale <=2.0d){
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//清除全屏标志，否则获取的就不是带标题栏的了
                    int h =getRealHeight(app);
                    int w = getScreenWidth();
                    Log.e("获取屏幕宽高"," h:"+h+",w:"+w);
                    double imgScale = roundedRatio(h,w);
                    Log.e("获取去标题屏幕宽高比"," h/w:"+String.valueOf(imgScale));
                    // This is half the height beyond a 2:1 box, computed with integer division.
                    // With h 2400 and w 1080, (2400 - 2160) / 2 gives imgH 120. Math.abs keeps the
                    // value non-negative if this second measurement comes out below 2:1.
                    int imgH = Math.abs((h - w*2)/2);
                    Log.e("获取设置图片高度"," imgH:"+imgH);

                    ImageView imgtop = new ImageView(app);
                    imgtop.setScaleType(ImageView.ScaleType.CENTER);
                    imgtop.setImageResource(R.drawable.yichukuang);
                    imgtop.setMaxWidth(w);
                    imgtop.setMaxHeight(imgH + 120);
                    // The top image is imgH + 120 tall, 240 in the example, with a bottom margin
                    // of h - imgH + 120, which is 2400. A FrameLayout child with no gravity set
                    // sits at the top-left, so this view stays at the top.
                    FrameLayout.LayoutParams topLayoutparams = new FrameLayout.LayoutParams(w, imgH + 120);
                    topLayoutparams.setMargins(0,0,0, h - imgH + 120);
                    imgtop.setLayoutParams(topLayoutparams);
                    // Added after the existing children, so it draws above them.
                    rootLayout.addView(imgtop);


                    ImageView imgbottom = new ImageView(app);
                    imgbottom.setScaleType(ImageView.ScaleType.CENTER);
                    imgbottom.setImageResource(R.drawable.yichukuang);
                    imgbottom.setMaxWidth(w);
                    imgbottom.setMaxHeight(imgH + 30 + 100);
                    // The bottom image is imgH + 130 tall, 250 in the example. Its top margin of h
                    // - imgH - 132 is 2148, so it spans 2148 to 2398 measured from the layout's
                    // top.
                    FrameLayout.LayoutParams bottomLayoutparams = new FrameLayout.LayoutParams(w, imgH + 30 + 100);
                    bottomLayoutparams.setMargins(0, h - imgH - 132,0,imgH + 30 + 100);
                    imgbottom.setLayoutParams(bottomLayoutparams);
                    rootLayout.addView(imgbottom);

                }
            });
        }
    }

    /**
     * Rounds h / w to two decimals, with halves rounding up. The quotient is a float, so
     * BigDecimal receives its exact binary value before rounding; 2400 / 1080 gives 2.22. A w of 0
     * produces infinity, which the BigDecimal constructor rejects with NumberFormatException.
     */
    private double roundedRatio(int h, int w) {
        BigDecimal bigDecimal=new BigDecimal((float)h/w);
        double value = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        Log.e("返回的两位数",value+"'");
        return value;
    }

    /**
     * Returns the full physical height from getRealMetrics, system bars included. getScreenHeight
     * differs: it reports the smaller app-usable height from getSize.
     */
    public static int getRealHeight(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(dm);//包括底部虚拟导航栏
        return dm.heightPixels;
    }


    /**
     * Display.getSize leaves out areas taken by system decorations, so on a device with a side
     * navigation bar this width is less than the panel's width.
     */
    public int getScreenWidth() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    public int getScreenHeight() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }


    /**
     * Each lifecycle callback below calls super first, then forwards the same event to the
     * QuickService singleton.
     */
    @SuppressLint("WakelockTimeout")
    @Override
    protected void onResume() {
        super.onResume();
        QuickService.getInstance().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        QuickService.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QuickService.getInstance().onRestart();
        // Back from the settings page after a denial: until setup has run, check again.
        if (powerManager == null) {
            checkPermission();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        QuickService.getInstance().onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuickService.getInstance().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QuickService.getInstance().onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every gain of focus, for example after a dialog closes, so the navigation keys
        // are hidden again each time.
        if (hasFocus) {
            Utils.hideNavigationKeys(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QuickService.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QuickService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. Returning true skips the default finish, and the press is
        // handed to QuickService.doExit on the UI thread instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QuickService.getInstance().doExit();
                }
            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Registers named handlers that game script can invoke through the launcher. A handler that
     * answers does so by calling the interface of the same name with a string payload. Setup calls
     * this before loadRuntime.
     */
    private void setExternalInterfaces() {

        launcher.setExternalInterface("getOwner", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // getMeta returns an empty string for a meta-data key that is absent.
                launcher.callExternalInterface("getOwner", getMeta("owner"));
            }
        });
        launcher.setExternalInterface("tishen", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                launcher.callExternalInterface("tishen", getMeta("tishen"));
            }
        });
        launcher.setExternalInterface("getXmlData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // Wraps the value in a JSON object with a single field, showbh_top, instead of
                    // sending the bare string.
                    JSONObject o = new JSONObject();
                    o.put("showbh_top", getMeta("showbh_top"));
                    launcher.callExternalInterface("getXmlData", o.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        launcher.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("MainActivity", "login: " + message);
                QuickService.getInstance().doLogin();
            }
        });
        launcher.setExternalInterface("uploadRoleInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("MainActivity", "uploadRoleInfo: " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // optString yields "" for absent keys, so a missing field becomes an empty
                    // string in GameRoleInfo instead of throwing. A message that is not valid JSON
                    // only prints a stack trace, and nothing is reported back to the script.
                    String datatype = jsonObject.optString("datatype");
                    final GameRoleInfo gameRoleInfo = new GameRoleInfo();
                    gameRoleInfo.setServerID(jsonObject.optString("serverId"));
                    gameRoleInfo.setServerName(jsonObject.optString("serverName"));
                    gameRoleInfo.setGameRoleName(jsonObject.optString("username"));
                    gameRoleInfo.setGameRoleID(jsonObject.optString("uid"));
                    gameRoleInfo.setGameBalance(jsonObject.optString("userRoleBalance"));
                    gameRoleInfo.setVipLevel(jsonObject.optString("vipLevel"));
                    gameRoleInfo.setGameUserLevel(jsonObject.optString("userRoleLevel"));
                    gameRoleInfo.setPartyName(jsonObject.optString("partyName"));
                    gameRoleInfo.setRoleCreateTime(jsonObject.optString("createRoleTime"));
                    // A datatype of "5" passes true as the third argument. Any other value,
                    // including an absent datatype, passes false.
                    if (datatype.equals("5")) {
                        User.getInstance().setGameRoleInfo(app, gameRoleInfo, true);
                    } else {
                        User.getInstance().setGameRoleInfo(app, gameRoleInfo, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        launcher.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.e("MainActivity", "pay: " + message);
                // Hands the work to the UI thread before building the order and calling
                // Payment.pay.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final GameRoleInfo gameRoleInfo = new GameRoleInfo();
                        // The role fields here are read from pay-specific keys (zoneId, zoneName,
                        // role, level, vip), which differ from the keys that uploadRoleInfo reads.
                        gameRoleInfo.setServerID(jsonObject.optString("zoneId"));
                        gameRoleInfo.setServerName(jsonObject.optString("zoneName"));
                        gameRoleInfo.setGameRoleName(jsonObject.optString("role"));
                        gameRoleInfo.setGameRoleID(jsonObject.optString("uid"));
                        gameRoleInfo.setGameUserLevel(jsonObject.optString("level"));
                        gameRoleInfo.setVipLevel(jsonObject.optString("vip"));
                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.setCpOrderID(jsonObject.optString("cpOrderNo"));
                        // "money" is read as an int, and an absent or non-numeric value gives 0.
                        // Integer division truncates. For example, money 600 gives amount 6, and
                        // money 650 also gives 6.
                        orderInfo.setAmount(jsonObject.optInt("money") / 100);
                        orderInfo.setGoodsID(jsonObject.optString("proid"));
                        orderInfo.setExtrasParams(jsonObject.optString("cpOrderNo"));
                        // The listed gold product ids get goods name 钻石 and a count of money / 10,
                        // so money 600 gives count 60 alongside amount 6. Any other proid takes
                        // its name from pname and a count of 1.
                        switch (jsonObject.optString("proid")) {
                            case "gold6":
                            case "gold18":
                            case "gold30":
                            case "gold50":
                            case "gold68":
                            case "gold98":
                            case "gold128":
                            case "gold168":
                            case "gold198":
                            case "gold328":
                            case "gold648": {
                                orderInfo.setGoodsName("钻石");
                                orderInfo.setCount(jsonObject.optInt("money")/10);
                                break;
                            }
                            default:
                                orderInfo.setGoodsName(jsonObject.optString("pname"));
                                orderInfo.setCount(1);
                                break;
                        }

                        Payment.getInstance().pay(app, orderInfo, gameRoleInfo);
                    }
                });

            }
        });
        launcher.setExternalInterface("update", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.e("MainActivity", "update: " + message);
                try {
                    final JSONObject jsonObject = new JSONObject(message);
                    // new Handler() binds to the looper of the thread running this callback, and
                    // the Runnable is queued on that same thread.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String url = jsonObject.optString("packageUrl");
                            Log.e("MainActivity", "url2: " + url);
                            // An absent packageUrl also reads as "", since optString defaults to
                            // it, and so takes the updateerror branch with an empty payload.
                            if("".equals(url))
                            {
                                Log.e("MainActivity", "updateerror: " + message);
                                launcher.callExternalInterface("updateerror", "");
                            }else{
                                Log.e("MainActivity", "preloadGame: " + message);
                                // Otherwise Utils.preloadGame receives the URL together with the
                                // whole original message.
                                Utils.preloadGame(MainActivity.this,url,message);
                            }
                        }
                    });

                } catch (JSONException e) {
                    // A message that is not valid JSON is reported with the same empty
                    // updateerror.
                    launcher.callExternalInterface("updateerror", "");
                }
            }
        });
    }

    /**
     * Reads one entry from the application's manifest meta-data and returns its toString. It
     * returns "" when the key is absent or the package lookup fails. Numeric meta-data comes back
     * as decimal text, so an integer 1 becomes "1".
     */
    public String getMeta(String key) {
        Log.d("cocos getExtra", "key=" + key);
        String v = "";
        Object o = null;
        try {
            ApplicationInfo a = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            o = a.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (o != null) {
            v = o.toString();
        } else {
            Log.d("cocos getExtra", "object is null");
        }
        Log.d("cocos getExtra", "v=" + v);
        return v;
    }
    @SuppressLint("InvalidWakeLockTag")
    private void checkPermission(){
        // Cleared first because the list is a field and this check can run again from onRestart.
        permissionList.clear();
        for (int i =0; i<permissions.length;i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }
        // When any permission is missing, the whole permissions array is requested, and the rest
        // of setup waits for onRequestPermissionsResult.
        if (permissionList.size()>0) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {

            // Everything is granted, so setup runs now. This block matches the granted branch of
            // onRequestPermissionsResult, so a change to one belongs in both. QuickService is
            // initialised with the activity before its onCreate receives the saved state.
            QuickService.getInstance().initWithActivity(this);
            QuickService.getInstance().onCreate(instanceState);
            // Assigning powerManager here is also what stops onRestart from repeating the
            // permission check.
            powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

            launcher.initViews(rootLayout, R.drawable.mtcover,3500);

            setExternalInterfaces();

            launcher.closeLoadingViewAutomatically = 1;
            launcher.clearGameCache = 0;
            launcher.logLevel = 0;
            // Installed on the inherited progressCallback before loadRuntime. Of the messages
            // handled, only retryRequestingRuntime and loadingGame act; the rest only log, and any
            // unlisted message falls through the switch.
            progressCallback = new NativeCallback() {
                @Override
                public void onCallback(String message, int step) {
                    switch (message) {
                        case "requestingRuntime": {
                            Log.e("MainActivity", "RequestingRuntime");
                            break;
                        }
                        case "loadingRuntime": {
                            Log.e("MainActivity", "LoadingRuntime");
                            break;
                        }
                        case "retryRequestingRuntime": {
                            // Retries after one second through the activity's handler, calling
                            // loadRuntime with the same token. Each further retry message
                            // schedules another attempt, and this code sets no limit.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    launcher.loadRuntime(token);
                                }
                            }, 1000L);
                            Log.e("MainActivity", "RetryRequestingRuntime");
                            break;
                        }
                        case "loadingGame": {
                            // The game is started at the loadingGame step, with the FPS display
                            // off because showFPS is false.
                            launcher.startRuntime(showFPS);
                            Log.e("MainActivity", "LoadingGame");
                            break;
                        }
                        case "gameStarted": {
                            Log.e("MainActivity", "GameStarted");
                            break;
                        }
                        case "loadRuntimeFailed": {
                            Log.e("MainActivity", "LoadRuntimeFailed");
                            break;
                        }
                    }
                }
            };

            launcher.loadRuntime(token);
            Log.e("MainActivity", "LoadRuntimeFailed");
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean hasPermissionDismiss = false;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                hasPermissionDismiss = true;
                break;
            }
        }
        if (hasPermissionDismiss) {
            showPermissionDialog();
        } else {
            QuickService.getInstance().initWithActivity(this);
            QuickService.getInstance().onCreate(instanceState);
            powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");


            launcher.initViews(rootLayout, R.drawable.mtcover,3500);

            setExternalInterfaces();

            launcher.closeLoadingViewAutomatically = 1;
            launcher.clearGameCache = 0;
            launcher.logLevel = 0;
            progressCallback = new NativeCallback() {
                @Override
                public void onCallback(String message, int step) {
                    switch (message) {
                        case "requestingRuntime": {
                            Log.e("MainActivity", "RequestingRuntime");
                            break;
                        }
                        case "loadingRuntime": {
                            Log.e("MainActivity", "LoadingRuntime");
                            break;
                        }
                        case "retryRequestingRuntime": {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    launcher.loadRuntime(token);
                                }
                            }, 1000L);
                            Log.e("MainActivity", "RetryRequestingRuntime");
                            break;
                        }
                        case "loadingGame": {
                            launcher.startRuntime(showFPS);
                            Log.e("MainActivity", "LoadingGame");
                            break;
                        }
                        case "gameStarted": {
                            Log.e("MainActivity", "GameStarted");
                            break;
                        }
                        case "loadRuntimeFailed": {
                            Log.e("MainActivity", "LoadRuntimeFailed");
                            break;
                        }
                    }
                }
            };

            launcher.loadRuntime(token);
            Log.e("MainActivity", "LoadRuntimeFailed");
        }
    }
    /**
     * Builds the dialog once and reuses it for later denials. Its Settings button opens this app's
     * page in system settings; on return, onRestart re-runs checkPermission while powerManager is
     * still null. Cancel only closes the dialog, so setup stays undone until a later restart.
     */
    private void showPermissionDialog () {
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用必须权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // The package: URI names this app, so the details page opens for it.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    /**
     * Relies on showPermissionDialog having built the dialog; it is only called from that dialog's
     * own buttons.
     */
    private void cancelPermissionDialog() {
        mPermissionDialog.cancel();
    }

}

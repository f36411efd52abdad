// Stand-in for the Egret launcher (the game engine and its runtime are not rebuilt here). It shows
// the cover, keeps the script interfaces by name, reports the loading steps to the activity's
// progressCallback on the main thread, and logs what it would hand to the game script.
// callNativeInterface plays the game script's side.
package org.egret.launcher.egret_android_launcher;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class NativeLauncher {
    private static final String TAG = "NativeLauncher";

    public String preloadPath;
    public int closeLoadingViewAutomatically;
    public int clearGameCache;
    public int logLevel;

    private final NativeActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<String, INativePlayer.INativeInterface>();
    private ImageView loadingView;
    private int step;

    NativeLauncher(NativeActivity activity) {
        this.activity = activity;
    }

    public void initViews(FrameLayout rootLayout, int coverResId, int loadingTimeout) {
        loadingView = new ImageView(activity);
        loadingView.setImageResource(coverResId);
        rootLayout.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "callExternalInterface " + name + ": " + message);
    }

    /** The game script's side: calls the handler set under name, on the main thread. */
    public void callNativeInterface(final String name, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                externalInterfaces.get(name).callback(message);
            }
        });
    }

    public void loadRuntime(String token) {
        Log.i(TAG, "loadRuntime from " + preloadPath);
        handler.post(new Runnable() {
            @Override
            public void run() {
                report("requestingRuntime");
                report("loadingRuntime");
                report("loadingGame");
            }
        });
    }

    public void startRuntime(boolean showFPS) {
        report("gameStarted");
        if (closeLoadingViewAutomatically == 1 && loadingView != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            loadingView = null;
        }
    }

    private void report(String message) {
        activity.progressCallback.onCallback(message, step++);
    }
}

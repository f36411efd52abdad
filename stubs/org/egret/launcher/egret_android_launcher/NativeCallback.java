// Stand-in for the Egret launcher's progress callback (the game engine is not rebuilt here).
package org.egret.launcher.egret_android_launcher;

public interface NativeCallback {
    void onCallback(String message, int step);
}

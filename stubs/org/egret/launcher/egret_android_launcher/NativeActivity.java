// Stand-in for the Egret launcher's activity (the game engine is not rebuilt here): it makes the
// launcher in onCreate and holds the progress callback that a subclass sets.
package org.egret.launcher.egret_android_launcher;

import android.app.Activity;
import android.os.Bundle;

public class NativeActivity extends Activity {

    public NativeLauncher launcher;

    public NativeCallback progressCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = new NativeLauncher(this);
    }
}

/*
 * Checks the launch path, from the launcher intent through the splash to MainActivity's cover,
 * fullscreen window and started game. It also holds the shared helpers the other test classes
 * import statically, which work through Robolectric's log and main looper. startedMainActivity
 * grants PERMISSIONS and clears the log, and script feeds in a call as the game script would and
 * idles the looper. logged and answers read messages back by tag, with answers keeping only the
 * value part of the launcher's callExternalInterface lines.
 */
package org.egret.launcher.JianShengSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.legu.jsgj.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: the launcher icon opens the splash, which hands over to MainActivity and the game. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Order matters: MainActivityTest compares the requested array with this one and lines its
     * result arrays up with it index by index.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** The messages that tag logged, in order. */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What the launcher handed to the game script under name. */
    static List<String> answers(String name) {
        List<String> answers = new ArrayList<String>();
        for (String message : logged("NativeLauncher")) {
            // A line such as callExternalInterface tishen: off gives off, and an empty value gives
            // an empty string. The colon in the prefix keeps a name from also collecting lines of
            // a longer name that starts with it.
            if (message.startsWith("callExternalInterface " + name + ": ")) {
                answers.add(message.substring(("callExternalInterface " + name + ": ").length()));
            }
        }
        return answers;
    }

    /** MainActivity, created with the permissions granted, its runtime loaded and the logs cleared. */
    static MainActivity startedMainActivity() {
        // Granting first keeps setup from asking for permissions, so the runtime loads during it;
        // clearing the log afterwards leaves each test only the messages its own calls cause.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
        return main;
    }

    /** Runs what the main thread has been given. */
    static void idle() {
        // idle runs only tasks already due; delayed ones need idleFor, as the retry test in
        // MainActivityTest uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game script calls the interface name with message; the main thread runs what follows. */
    static void script(MainActivity main, String name, String message) {
        main.launcher.callNativeInterface(name, message);
        idle();
    }

    @Test
    public void launcherIconOpensSplashThenMainActivityStartsTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash stub posts onSplashStop one second after onCreate, so this second is what
        // lets the splash hand over to MainActivity and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Log.i("StartTest", "splash handed over to " + next.getComponent().getClassName());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Only create runs here, so the fullscreen flag, the preload path and the cover image are
        // checked before the activity starts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
        MainActivity main = controller.get();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("/sdcard/.a-egret/com.legu.jsgj_100/", main.launcher.preloadPath);
        FrameLayout root = main.findViewById(R.id.rootLayout);
        ImageView cover = (ImageView) root.getChildAt(0);
        assertEquals(R.drawable.mtcover, shadowOf(cover.getDrawable()).getCreatedFromResId());

        controller.start().resume().visible();
        assertTrue(logged("QuickService").contains("init success"));
        assertTrue(logged("MainActivity").containsAll(List.of("RequestingRuntime", "LoadingRuntime", "LoadingGame", "GameStarted")));
        // Once the game has started, the cover is gone from the root.
        assertEquals(0, root.getChildCount());

        script(main, "getOwner", "");
        assertEquals(List.of("legu"), answers("getOwner"));
    }
}

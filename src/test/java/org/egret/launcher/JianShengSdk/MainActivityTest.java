/*
 * Drives MainActivity under Robolectric through five checks: its permission request and the dialog
 * shown on denial, the strips added on tall displays, the back-key exit dialog, the forwarding of
 * lifecycle calls to the QuickSDK Sdk, and the delayed runtime retry. The helpers imported from
 * StartTest do the shared work. script feeds in a call as the game would, idle runs the main
 * looper, and logged and answers read messages back from Robolectric's log by tag. So each check
 * reads what MainActivity, QuickService or the SDK logged rather than inner state. Tests that need
 * a running game begin from startedMainActivity, whose log is already cleared.
 */
package org.egret.launcher.JianShengSdk;

import static org.egret.launcher.JianShengSdk.StartTest.PERMISSIONS;
import static org.egret.launcher.JianShengSdk.StartTest.answers;
import static org.egret.launcher.JianShengSdk.StartTest.idle;
import static org.egret.launcher.JianShengSdk.StartTest.logged;
import static org.egret.launcher.JianShengSdk.StartTest.script;
import static org.egret.launcher.JianShengSdk.StartTest.startedMainActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's own jobs: permissions, tall screens, back key, lifecycle and runtime retry. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void missingPermissionsAreRequestedThenGrantedStartTheGameOrDeniedShowTheDialog() {
        // No permissions are granted first, so setup makes MainActivity ask for them; request code
        // 100 is the one each onRequestPermissionsResult call below passes back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The Sdk stub logs "init " followed by the product code, so this checks that the SDK was
        // not started with that code while the permissions are still unanswered.
        assertFalse(logged("QuickSDK").contains("init YOUR_PRODUCT_CODE"));

        // In the results 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED, index-aligned with
        // PERMISSIONS; one denial among three is enough to show the dialog.
        main.onRequestPermissionsResult(100, PERMISSIONS, new int[] {0, -1, 0});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已禁用必须权限，请手动授予", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The positive button leads to this app's system details page, where the user can grant
        // the permissions by hand.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.legu.jsgj", settings.getDataString());

        // After a second denial the dialog held from the first one is showing again.
        main.onRequestPermissionsResult(100, PERMISSIONS, new int[] {-1, -1, -1});
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Stopping and restarting with the permissions still missing makes the activity ask again,
        // so the last request is a new object.
        controller.pause().stop().restart().start().resume();
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());

        // With all three granted the cover image is put up at once, before any queued work runs;
        // idle then lets the Sdk stub's posted init success reach QuickService and the game start.
        main.onRequestPermissionsResult(100, PERMISSIONS, new int[] {0, 0, 0});
        FrameLayout root = main.findViewById(R.id.rootLayout);
        assertEquals(R.drawable.mtcover, shadowOf(((ImageView) root.getChildAt(0)).getDrawable()).getCreatedFromResId());
        idle();
        assertTrue(logged("QuickService").contains("init success"));
        assertTrue(logged("MainActivity").contains("GameStarted"));
        script(main, "tishen", "");
        assertEquals(List.of("off"), answers("tishen"));
    }

    @Test
    public void belowMarshmallowThePermissionsHeldFromInstallStartTheGame() {
        // SDK_INT is a static field, so its value is saved here and written back in finally even
        // when an assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // At API 22 the game starts on setup with no runtime permission request;
            // startedMainActivity grants the permissions, as an install would below Marshmallow.
            script(startedMainActivity(), "tishen", "");
            assertEquals(List.of("off"), answers("tishen"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * The root layout of a MainActivity on a display of these qualifiers, two seconds after start or
     * once it has children: checkScreen runs on a Timer thread one second after onCreate.
     */
    private static FrameLayout rootAfterCheckScreen(String qualifiers) throws InterruptedException {
        // Qualifiers give the display size in dp, for example w360dp-h780dp for 360 wide by 780
        // tall.
        RuntimeEnvironment.setQualifiers(qualifiers);
        FrameLayout root = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rootLayout);
        // Because the strips come from a Timer thread, the loop sleeps in real time and idles the
        // main looper so anything that thread posted runs; a display that gets no strips uses the
        // full two seconds and returns an empty root.
        long end = System.currentTimeMillis() + 2000;
        while (root.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        return root;
    }

    @Test
    public void tallScreensGetATopAndABottomStripOthersNone() throws InterruptedException {
        FrameLayout root = rootAfterCheckScreen("w360dp-h780dp");
        assertEquals(2, root.getChildCount());
        List<String> strips = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            ImageView strip = (ImageView) root.getChildAt(i);
            assertEquals(R.drawable.yichukuang, shadowOf(strip.getDrawable()).getCreatedFromResId());
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) strip.getLayoutParams();
            // Each strip is recorded as width x height followed by its top and bottom margins, so
            // one list pins both the size and the placement of the two strips.
            strips.add(lp.width + "x" + lp.height + " " + lp.topMargin + "," + lp.bottomMargin);
        }
        // 360x780: imgH = (780 - 720) / 2 = 30
        assertEquals(List.of("360x150 0,870", "360x160 618,160"), strips);

        // A 360x640 display gets no strips; its ratio 640 / 360 = 1.777... is logged rounded as
        // 1.78, and the last entry is read because the log still holds the earlier display's
        // ratio.
        assertEquals(0, rootAfterCheckScreen("w360dp-h640dp").getChildCount());
        List<String> ratios = logged("原始宽高比 : ");
        assertEquals("1.78", ratios.get(ratios.size() - 1));
    }

    @Test
    public void backKeyShowsTheGamesExitDialog() {
        MainActivity main = startedMainActivity();
        // onKeyDown returns true for the back key, so the key is consumed and the activity does
        // not finish on its own.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // Permissions are granted before setup so the Sdk is initialised during it, which puts
        // init first in the logged calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The new intent carries the action again so that its onNewIntent line, which the Sdk stub
        // logs with the whole intent, can be told apart.
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        shadowOf(controller.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        List<String> calls = new ArrayList<String>();
        for (String message : logged("QuickSDK")) {
            // Only the first word of each message is kept, since the stub appends the intent or
            // the request and result codes to some of them.
            calls.add(message.split(" ")[0] + (message.contains("again") ? " again" : ""));
        }
        assertEquals(List.of("init", "onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent again", "onActivityResult", "onPause", "onStop", "onDestroy"), calls);
        // Entry 10 is the activity result: request code 7 and RESULT_OK, which is -1.
        assertEquals("onActivityResult 7 -1", logged("QuickSDK").get(10));
    }

    @Test
    public void retryRequestingRuntimeLoadsAgainOneSecondLater() {
        MainActivity main = startedMainActivity();
        // The progress callback is handed the retry state directly, as the runtime would report
        // it.
        main.progressCallback.onCallback("retryRequestingRuntime", 0);
        // At 999 ms only the retry message is logged; one more millisecond reaches the one-second
        // delay, and the runtime is requested and the game loaded again. The list compares exactly
        // because startedMainActivity cleared the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(List.of("RetryRequestingRuntime"), logged("MainActivity"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(logged("MainActivity").containsAll(List.of("RequestingRuntime", "LoadingGame", "GameStarted")));
    }
}

/*
 * Sends broadcasts to NotificationReceiver with string extras and checks what it posts through
 * Robolectric's shadow NotificationManager. The id extra becomes the notification id, and an empty
 * title falls back to a fixed one. randCont set to 1 picks one entry from a JSON array in content,
 * and showIfOnTop set to 0 posts nothing while MainActivity is the top task. broadcast sends every
 * extra as a string and idles the main looper so the receiver has run before the assertions.
 */
package org.egret.launcher.JianShengSdk;

import static org.egret.launcher.JianShengSdk.StartTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NotificationReceiver: a broadcast's extras become a notification that opens this app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void broadcast(String id, String showIfOnTop, String title, String content, String randCont) {
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("id", id).putExtra("showIfOnTop", showIfOnTop)
                .putExtra("title", title).putExtra("content", content).putExtra("randCont", randCont));
        idle();
    }

    @Test
    public void broadcastPostsANotificationThatOpensTheSplash() throws Exception {
        // Id "7" is posted as notification 7, so the numeric string is parsed into the
        // notification id.
        broadcast("7", "1", "Energy", "Your energy is full", "0");
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent starts SplashActivity, the same activity the launcher icon
        // opens in StartTest.
        notification.contentIntent.send();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyTitleRandomContentAndShowIfOnTop() {
        broadcast("1", "1", "", "[\"first\",\"second\",\"third\"]", "1");
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("JianSheng", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(List.of("first", "second", "third").contains(notification.extras.getString(Notification.EXTRA_TEXT)));

        // A running task whose top activity is MainActivity stands for the game being in front;
        // with it, showIfOnTop 0 leaves the count at 1 and showIfOnTop 1 raises it to 2.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        broadcast("2", "0", "Energy", "Your energy is full", "0");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        broadcast("3", "1", "Energy", "Your energy is full", "0");
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }
}

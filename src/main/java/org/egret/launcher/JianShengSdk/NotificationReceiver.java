/*
 * Turns a broadcast into a status-bar notification that opens SplashActivity when tapped.
 * onReceive reads the string extras id, showIfOnTop, content, randCont and title. It returns early
 * when showIfOnTop is "0" and this app owns the top task. When randCont is "1", it treats content
 * as a JSON array and picks one element at random. showNotification then posts an auto-cancelling
 * notification keyed by the parsed id.
 */
package org.egret.launcher.JianShengSdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Static, so it holds the id of the latest broadcast handled in this process.
     */
    static int NOTIFICATION_ID;

    @Override
    public void onReceive(Context context, Intent intent) {
        //在接收到广播的时候，发出通知
        Log.d("NotificationReceiver", "onReceive");
        String showIfOnTop = intent.getStringExtra("showIfOnTop");
        // The id extra arrives as a string. A missing or non-numeric value makes parseInt throw
        // before anything is shown.
        NOTIFICATION_ID = Integer.parseInt(intent.getStringExtra("id"));
        if (showIfOnTop.equals("0")) {
            if (isTopActivity(context)) {
                // 是 launcher 位于前台
                return;
            }
        }
        String content = intent.getStringExtra("content");
        if (intent.getStringExtra("randCont").equals("1")) {
            try {
                JSONArray contentArray = new JSONArray(content);

                double rd = Math.random();

                // Math.random is below 1, so the index stays below the length; 3 entries with rd
                // 0.7 give index 2. An empty array gives index 0, and optString then returns "".
                int randomId = (int) (contentArray.length() * rd);

                content = contentArray.optString(randomId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showNotification(context, intent.getStringExtra("title"), content, NOTIFICATION_ID);
    }

    protected static boolean isTopActivity(Context context) {
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ComponentName componentName = null;
        // Only the single top task is inspected, and a match on its package counts as being in
        // front.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            componentName = tasksInfo.get(0).topActivity;
            return packageName.equals(componentName.getPackageName());
        }
        return false;
    }

    public void showNotification(Context context, String title, String content, int id) {
        ApplicationInfo appInfo = context.getApplicationInfo();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notification.icon = appInfo.icon;
        notification.when = System.currentTimeMillis();

        notification.defaults = Notification.DEFAULT_SOUND;//设置声音
        // The second assignment replaces the first, so defaults ends as DEFAULT_ALL.
        notification.defaults = Notification.DEFAULT_ALL;//使用全部默认提醒
        //创建Intent
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(new ComponentName(context.getPackageName(),
                SplashActivity.class.getName()));
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Using the notification id as the request code keeps one PendingIntent per id.
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        PendingIntent contentIntent=PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // An empty title falls back to the app's label.
        if (title.equals(""))
            title = context.getPackageManager().getApplicationLabel(appInfo).toString();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, content);
        notification.contentIntent = contentIntent;
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(id, notification);
    }
}

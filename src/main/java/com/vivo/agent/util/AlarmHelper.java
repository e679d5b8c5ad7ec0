package com.vivo.agent.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.BaseLogUtils;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity;

public class AlarmHelper {

    // 任务过期的通知
    public static void sendExpiredNotification() {
        BaseLogUtils.v("TimeSceneNotificationUtils", "sendExpiredNotification");
        Context context = BaseApplication.Companion.getAppContext();
        String title = context.getString(R.string.my_mission);
        String text = context.getString(R.string.expired_notification_tip);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("agent://timescene/main"));
        intent.putExtra("condition", "scene");
        // FLAG_ONE_SHOT lets the tap fire only once, and FLAG_IMMUTABLE keeps the receiving side
        // from changing the intent. Without FLAG_UPDATE_CURRENT, an existing matching
        // PendingIntent for request code 0 keeps its earlier extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = NotificationUtils.createNotification(context, title, text, pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // ID 1003 is also used for the running and finished task notices, so posting here replaces
        // whichever of those is shown.
        manager.notify(1003, notification);
    }

    // 异步任务执行中的通知
    public static void sendTaskExecutingNotification(String name, String text, String packageName) {
        Context context = BaseApplication.Companion.getAppContext();
        // The task name fills the placeholder in the format resource. The same string is used for
        // the toast and for the notification body, while the text argument travels on separately.
        String textFile = context.getString(R.string.task_excuting_notification_format, name);
        ToastUtils.showToast(BaseApplication.Companion.getAppContext(), textFile , Toast.LENGTH_SHORT);
        sendExecutionStateNotification(packageName, context, textFile, text, true);
    }

    // 异步任务完成的通知
    public static void sendTaskFinishedNotification(String name, String text, String packageName) {
        Context context = BaseApplication.Companion.getAppContext();
        String textFile = context.getString(R.string.task_finished_notification_format, name);
        ToastUtils.showToast(BaseApplication.Companion.getAppContext(), textFile , Toast.LENGTH_SHORT);
        sendExecutionStateNotification(packageName, context, textFile, text, true);
    }

    // 异步任务失败的通知
    public static void sendTaskFailedNotification(String name, String text, String packageName) {
        Context context = BaseApplication.Companion.getAppContext();
        String textFile = context.getString(R.string.task_failed_notification_format, name);
        ToastUtils.showToast(BaseApplication.Companion.getAppContext(), textFile , Toast.LENGTH_SHORT);
        // Passing false sends the tap to the full-screen interaction screen instead of the app,
        // and posts under ID 10031 instead of 1003.
        sendExecutionStateNotification(packageName, context, textFile, text, false);
    }

    /**
     * text becomes the notification body. commandText is read only on the failure path, where it
     * goes into the intent as the recognition command extra.
     */
    private static void sendExecutionStateNotification(String packageName, Context context, String text, String commandText, boolean shouldOpenApp) {
        BaseLogUtils.v("TimeSceneNotificationUtils", "sendExecutionStateNotification packageName: " + packageName + " content: " + text);
        String title = context.getString(R.string.my_mission);
        // if successful: open app, else open cardview
        Intent intent = new Intent();
        // On failure the tap target is the full-screen activity. On success with a non-empty
        // package, the empty intent is swapped for the app's launch intent. If the package is
        // empty or has no launcher activity, the intent stays empty and has no component.
        if(!shouldOpenApp) {
            intent.setClass(context, FullScreenInteractionActivity.class);
            intent.putExtra("recognition_command_key", commandText);
        } else if (!TextUtils.isEmpty(packageName)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                intent = launchIntent;
            }
        }
        // FLAG_UPDATE_CURRENT overwrites the extras of a matching PendingIntent that already
        // exists, so the newest command text wins. FLAG_ONE_SHOT still limits each one to a single
        // tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = NotificationUtils.createNotification(context, title, text, pendingIntent, shouldOpenApp);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The opposite ID is cancelled first, so a success notice removes a stale failure notice
        // and the reverse, leaving only the latest state.
        if (shouldOpenApp) {
            manager.cancel(10031);
            manager.notify(1003, notification);
        } else {
            manager.cancel(1003);
            manager.notify(10031, notification);
        }
    }
}

/*
 * Prepares the ongoing notification shown while captions run. createCaptionChannel registers a
 * minimum-importance channel through reflection. buildCaptionNotification builds a notification
 * that, on Android 8.0 and later, targets that same channel id, so the channel has to exist before
 * the notification is posted there. Both methods log and swallow every exception.
 */
package com.vivo.agent.caption;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 字幕通知工具类
 */
public class CaptionNotifUtils {
    private final static String TAG = "CaptionNotifUtils";

    /**
     * The NotificationChannel class and its methods are looked up by name. Where the class is
     * absent, the lookup throws, the exception is logged and no channel is made.
     */
    public static void createCaptionChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String nameStr = context.getString(R.string.setting_preference_aicaption_title);
        String description = nameStr.toString();

        try {
            Class notificationChannelClass = Class.forName("android.app.NotificationChannel");
            if (notificationChannelClass == null) {
                return;
            }
            Object channel;
            Constructor constructor = notificationChannelClass.getConstructor(String.class, CharSequence.class, int.class);
            if (constructor == null) {
                return;
            }
            // The id must equal the one used in buildCaptionNotification; lights and vibration are
            // then switched off before the channel is registered with NotificationManager.
            channel = constructor.newInstance("com.vivo.base.agent.aicaption", nameStr, NotificationManager.IMPORTANCE_MIN);
            Method setDescription = notificationChannelClass.getDeclaredMethod("setDescription", String.class);
            if (setDescription != null) {
                setDescription.invoke(channel, description);
            }
            if (setDescription != null) {
                setDescription.invoke(channel, description);
            }
            Method enableLights = notificationChannelClass.getDeclaredMethod("enableLights", boolean.class);
            if (enableLights != null) {
                enableLights.invoke(channel, false);
            }
            Method enableVibration = notificationChannelClass.getDeclaredMethod("enableVibration", boolean.class);
            if (enableVibration != null) {
                enableVibration.invoke(channel, false);
            }
            Method createNotificationChannel = notificationManager.getClass().getDeclaredMethod("createNotificationChannel", notificationChannelClass);
            if (createNotificationChannel != null) {
                createNotificationChannel.invoke(notificationManager, channel);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }
    }

    /**
     * Returns null when any step throws, so callers must check the result before posting it.
     */
    public static Notification buildCaptionNotification(Context context, PendingIntent pi) {
        Notification notification = null;
        try {
            Notification.Builder builder;
            // The Builder constructor that takes a channel exists only from API 26; older releases
            // use the plain constructor and rely on setPriority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //android 8.0 的新特性
                builder = new Notification.Builder(context, "com.vivo.base.agent.aicaption");
            } else {
                builder = new Notification.Builder(context);
            }
            Bundle extras = new Bundle();
            // 大标题图标
            extras.putInt("vivo.summaryIconRes", R.drawable.jovivoice_notification_title);
            String title = context.getString(R.string.caption_notif_open);
            String description = context.getString(R.string.caption_notif_desc);
            builder.setContentTitle(title)
                    .setContentText(description)
                    .setContentIntent(pi)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setDefaults(8)
                    .setOngoing(true)
                    .setExtras(extras);
            // Uses the vector small icon where ActivityFlagUtil reports support, and the other
            // drawable otherwise.
            if (ActivityFlagUtil.isSvgIconSupported()) {
                builder.setSmallIcon(R.drawable.ic_jovivoice_notification_svg);
            } else {
                builder.setSmallIcon(R.drawable.ic_jovivoice_notification_icon);
            }
            notification = builder.build();
            // Assigning rather than OR-ing leaves FLAG_ONGOING_EVENT as the only flag on the built
            // notification.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }
        return notification;
    }

}

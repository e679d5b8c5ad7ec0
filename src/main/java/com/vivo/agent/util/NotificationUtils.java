/*
 * Builds the app's notifications and registers the channels they post to. createNotification and
 * createForegroundNotification first register their channel on channel-capable devices. They then
 * create a Notification.Builder bound to that channel id through reflection, and use the legacy
 * one-argument builder when that fails or channels are unsupported. The ids passed to the builders
 * must stay identical to the ids registered in createNotificationChannel and
 * createForegroundChannel. showUpdateNotification posts an update notice and keeps its info in a
 * static field, which getUpdateInfo reads until clearUpdateInfo resets it.
 */
package com.vivo.agent.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotificationUtils {

    /**
     * Shared update payload: showUpdateNotification writes it, getUpdateInfo reads it and
     * clearUpdateInfo nulls it. It lives only in this process's memory, so it is gone after a
     * process restart.
     */
    private static String updateInfo;

    /**
     * Passes importanceMin as false, so the notification goes to the default "com.vivo.base.agent"
     * channel rather than the silence channel.
     */
    public static Notification createNotification(Context context, String title, String content, PendingIntent pendingIntent) {
        return createNotification(context, title, content, pendingIntent, false);
    }

    /**
     * 创建通知栏消息
     *
     * @param title   通知栏标题
     * @param content 通知栏内容
     * @param intent  点击事件
     */
    public static Notification createNotification(Context context, String title, String content,
                                                  PendingIntent intent, boolean importanceMin) {
        // Runs before the builder is bound, so the channel id used below is already registered; it
        // repeats on every call.
        if (ActivityFlagUtil.isNotificationChannelSupported()) {
            createNotificationChannel(context, importanceMin);
        }
        Notification.Builder builder = null;
        if (ActivityFlagUtil.isNotificationChannelSupported()) {
            try {
                Class<?> notificationClas = Class.forName("android.app.Notification$Builder");
                if (notificationClas != null) {
                    Constructor<?> notificationBuilderConstructor = notificationClas.getDeclaredConstructor(Context.class, String.class);
                    if (notificationBuilderConstructor != null) {
                        // This id must equal the one createNotificationChannel registers for the
                        // same importanceMin value, e.g. true gives "com.vivo.base.agent.silence"
                        // in both places. A mismatch binds the notification to a channel that was
                        // never registered.
                        builder = (Notification.Builder) notificationBuilderConstructor.newInstance(context, importanceMin ? "com.vivo.base.agent.silence" : "com.vivo.base.agent");
                    }
                }
            } catch (Exception e) {
                // Any reflective failure leaves builder null, and the check below turns that into
                // the legacy builder.
                LogUtils2.error("NotificationUtils", "", e);
            }
        }
        // Builder is still null here when channels are unsupported or reflection failed; the
        // legacy constructor takes no channel id.
        if (builder == null) {
            builder = new Notification.Builder(context);
        }
        Bundle iconBundle = new Bundle();
        // Stores the title drawable's resource id in the notification extras under the
        // "vivo.summaryIconRes" key.
        iconBundle.putInt("vivo.summaryIconRes", R.drawable.jovivoice_notification_title);
        // setAutoCancel(true) removes the notification once the user taps it, and
        // setShowWhen(true) shows its timestamp.
        builder.setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setShowWhen(true)
                .setExtras(iconBundle);
        // Channel-capable devices get a different small-icon drawable; their alerting comes from
        // the channel, so nothing else is set on this branch.
        if (ActivityFlagUtil.isNotificationChannelSupported()) {
            builder.setSmallIcon(R.drawable.ic_jovivoice_notification_svg);
        } else {
            builder.setSmallIcon(R.drawable.ic_jovivoice_notification_icon);
            // Without channels there is nothing to hold the quiet settings, so a silent request is
            // applied to this notification directly: no vibration, sound or lights.
            if (importanceMin) {
                builder.setVibrate(null).setSound(null).setLights(0, 0, 0).setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every build also cancels whatever is shown under id 1200. The returned notification is
        // not posted here; posting it is left to the caller.
        int id = 1200;
        notificationManager.cancel(id);
        return builder.build();
    }

    /**
     * 创建前景服务通知栏
     */
    public static Notification createForegroundNotification(Context context, String title, String content, PendingIntent pendingIntent) {
        // Registers the IMPORTANCE_MIN foreground channel before the builder below refers to its
        // id.
        if (ActivityFlagUtil.isNotificationChannelSupported()) {
            createForegroundChannel(context);
        }
        Notification.Builder builder = null;
        if (ActivityFlagUtil.isNotificationChannelSupported()) {
            try {
                Class<?> notificationClas = Class.forName("android.app.Notification$Builder");
                if (notificationClas != null) {
                    Constructor<?> notificationBuilderConstructor = notificationClas.getDeclaredConstructor(Context.class, String.class);
                    if (notificationBuilderConstructor != null) {
                        // Must match the id that createForegroundChannel registers.
                        builder = (Notification.Builder) notificationBuilderConstructor.newInstance(context, "com.vivo.base.agent.foregroundservice");
                    }
                }
            } catch (Exception e) {
                // A failure falls through to the legacy builder below.
                LogUtils2.error("NotificationUtils", "", e);
            }
        }
        if (builder == null) {
            builder = new Notification.Builder(context);
        }
        Bundle iconBundle = new Bundle();
        iconBundle.putInt("vivo.summaryIconRes", R.drawable.jovivoice_notification_title);
        // Same content setup as createNotification, but this method cancels no notification and
        // leaves posting to the caller.
        builder.setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setShowWhen(true)
                .setExtras(iconBundle);
        // The silent-foreground flag is checked first and wins on every device, channel-capable or
        // not. Otherwise channel devices get the transparent drawable and rely on the channel's
        // minimal importance. Older devices get the quiet settings applied to the notification
        // directly.
        if (ActivityFlagUtil.useSilentForegroundNotification()) {
            builder.setSmallIcon(R.drawable.ic_jovivoice_notification_svg)
                    .setVibrate(null)
                    .setSound(null)
                    .setLights(0, 0, 0)
                    .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);
        } else if (ActivityFlagUtil.isNotificationChannelSupported()) {
            builder.setSmallIcon(R.drawable.ic_jovivoice_notification_transparent_svg);
        } else {
            builder.setSmallIcon(R.drawable.ic_jovivoice_notification_icon)
                    .setVibrate(null)
                    .setSound(null)
                    .setLights(0, 0, 0)
                    .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);
        }
        return builder.build();
    }

    /**
     * Registers the default channel at IMPORTANCE_MAX, or for importanceMin the silence channel at
     * IMPORTANCE_LOW with lights and vibration off. Every call goes through reflection, and any
     * exception is logged and leaves the channel unregistered.
     */
    public static void createNotificationChannel(Context context, boolean importanceMin) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The app name becomes the channel description below, for both the silence and the default
        // channel.
        String nameString = context.getString(R.string.app_name);
        try {
            Class<?> channelClass = Class.forName("android.app.NotificationChannel");
            if (channelClass != null) {
                Constructor channelConstructor = channelClass
                        .getConstructor(String.class, CharSequence.class, int.class);
                if (channelConstructor != null) {
                    Object notificationChannel;
                    // The silence and default channels differ in id, visible name string and
                    // importance; these ids are the ones createNotification binds its builder to.
                    if (importanceMin) {
                        notificationChannel = channelConstructor
                                .newInstance("com.vivo.base.agent.silence", context.getString(R.string.notification_timescene), NotificationManager.IMPORTANCE_LOW);
                    } else {
                        notificationChannel = channelConstructor
                                .newInstance("com.vivo.base.agent", context.getString(R.string.notification_default), NotificationManager.IMPORTANCE_MAX);
                    }

                    Method setDescriptionMethod = channelClass
                            .getDeclaredMethod("setDescription", String.class);
                    if (setDescriptionMethod != null) {
                        setDescriptionMethod.invoke(notificationChannel, nameString);
                    }
                    Method enableLightsMethod = channelClass
                            .getDeclaredMethod("enableLights", boolean.class);
                    if (enableLightsMethod != null) {
                        enableLightsMethod.invoke(notificationChannel, !importanceMin);
                    }

                    // The red light colour is set on both channels, but only the default channel
                    // has lights enabled.
                    Method setLightColorMethod = channelClass
                            .getDeclaredMethod("setLightColor", int.class);
                    if (setLightColorMethod != null) {
                        setLightColorMethod.invoke(notificationChannel, Color.RED);
                    }

                    Method enableVibrationMethod = channelClass
                            .getDeclaredMethod("enableVibration", boolean.class);
                    if (enableVibrationMethod != null) {
                        enableVibrationMethod.invoke(notificationChannel, !importanceMin);
                    }
                    // getDeclaredMethod searches only the manager's runtime class, not its
                    // superclasses; a NoSuchMethodException there ends in the catch below like any
                    // other failure.
                    Method createNotificationChannelMethod = notificationManager.getClass().
                            getDeclaredMethod("createNotificationChannel", channelClass);
                    if (createNotificationChannelMethod != null) {
                        createNotificationChannelMethod.invoke(notificationManager, notificationChannel);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.error("NotificationUtils", "", e);
        }
    }

    /**
     * Posts an update notice through the default channel. Tapping it sends the
     * "com.vivo.agent.update.app" broadcast, and FLAG_ONE_SHOT lets that PendingIntent be sent
     * only once.
     */
    public static void showUpdateNotification(String content, String info) {
        // Stored before posting, so getUpdateInfo can return it by the time the notice can be
        // tapped.
        updateInfo = info;
        String title = AgentApplication.getContext().getResources().getString(R.string.app_name);
        Intent intent = new Intent();
        intent.setAction("com.vivo.agent.update.app");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AgentApplication.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = createNotification(AgentApplication.getContext(), title, content, pendingIntent);
        NotificationManager notificationManager = (NotificationManager) AgentApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling id 1004 before notifying under the same id removes any earlier update notice
        // first, so repeated calls leave one on screen.
        notificationManager.cancel(1004);
        notificationManager.notify(1004, notification);
    }

    /**
     * Returns null before any showUpdateNotification call and after clearUpdateInfo.
     */
    public static String getUpdateInfo() {
        return updateInfo;
    }

    /**
     * Registers "com.vivo.base.agent.foregroundservice" at IMPORTANCE_MIN with lights and
     * vibration off, named and described by the app name. Every call is reflective, and any
     * exception is only logged.
     */
    public static void createForegroundChannel(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String nameString = context.getString(R.string.app_name);
        String description = context.getString(R.string.app_name);
        try {
            Class<?> channelClass = Class.forName("android.app.NotificationChannel");
            if (channelClass != null) {
                Constructor channelConstructor = channelClass
                        .getConstructor(String.class, CharSequence.class, int.class);
                if (channelConstructor != null) {
                    Object notificationChannel = channelConstructor
                            .newInstance("com.vivo.base.agent.foregroundservice", nameString, NotificationManager.IMPORTANCE_MIN);

                    Method setDescriptionMethod = channelClass
                            .getDeclaredMethod("setDescription", String.class);
                    if (setDescriptionMethod != null) {
                        setDescriptionMethod.invoke(notificationChannel, description);
                    }
                    if (setDescriptionMethod != null) {
                        setDescriptionMethod.invoke(notificationChannel, description);
                    }
                    Method enableLightsMethod = channelClass
                            .getDeclaredMethod("enableLights", boolean.class);
                    if (enableLightsMethod != null) {
                        enableLightsMethod.invoke(notificationChannel, false);
                    }
                    Method enableVibrationMethod = channelClass
                            .getDeclaredMethod("enableVibration", boolean.class);
                    if (enableVibrationMethod != null) {
                        enableVibrationMethod.invoke(notificationChannel, false);
                    }
                    Method createNotificationChannelMethod = notificationManager.getClass().
                            getDeclaredMethod("createNotificationChannel", channelClass);
                    if (createNotificationChannelMethod != null) {
                        createNotificationChannelMethod.invoke(notificationManager, notificationChannel);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.error("NotificationUtils", "", e);
        }
    }

    /**
     * Resets updateInfo so getUpdateInfo returns null until the next showUpdateNotification.
     */
    public static void clearUpdateInfo() {
        updateInfo = null;
    }
}

/*
 * Builds the download notifications for the upgrade flow: progress notifications, failure
 * notifications, and the NotificationManager together with its channel. Every notification starts
 * from createBuilder, which sets the icon and a tap intent that reopens VivoUpgradeActivityDialog.
 * On Android O and later it also sets a channel id that matches the channel created in
 * getNotificationManager. getNotificationManager is also where appName, the content title, gets
 * set, so notifications built before its first call have a null title. The constructor picks the
 * icons once, based on Android version and the isRom3 flag.
 */
package com.vivo.upgradelibrary.moduleui.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.utils.BuildUtils;
import com.vivo.upgradelibrary.common.utils.ConfigUtils;
import com.vivo.upgradelibrary.common.utils.ScreenUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.upmode.notifymode.BaseNotifyDealer;

/**
 * 默认的Notify展示 render.
 */
public final class DefaultNotifyDealer
    extends BaseNotifyDealer {
  /**
   * This one context is used for resource strings, the system service, the builder and the tap
   * intent.
   */
  protected final Context context;
  private final int failedNotifyIcon;
  private final int notifyIcon;
  private NotificationManager notificationManager = null;
  private String appName;

  /**
   * Android O and later use the android8 icons whatever the ROM; older versions choose the rom3
   * set only when ConfigUtils.isRom3 holds.
   */
  public DefaultNotifyDealer(Context context) {
    UpgradeLogger.info("DefaultNotifyDealer", "create DefaultNotifyDealer instance.");
    this.context = context;

    if (ScreenUtils.isAndroidOOrAbove()) {
      this.failedNotifyIcon = R.drawable.vivo_upgrade_notify_downloadfailed_white_rom8;
      this.notifyIcon = R.drawable.vivo_upgrade_download_notification_icon_android8;
    } else {
      if (ConfigUtils.isRom3) {
        this.failedNotifyIcon = R.drawable.vivo_upgrade_downloadfailed_notification_icon_rom3;
        this.notifyIcon = R.drawable.vivo_upgrade_download_notification_icon_rom3;
      } else {
        this.failedNotifyIcon = R.drawable.vivo_upgrade_downloadfailed_notification_icon;
        this.notifyIcon = R.drawable.vivo_upgrade_download_notification_icon;
      }
    }
  }

  @Override
  public final Notification createNotification(final int progress, final long savedLength) {
    return createUpdateNotification(progress, savedLength);
  }

  @Override
  public final Notification createUpdateNotification(final int progress, final long savedLength) {
    Notification.Builder builder = createBuilder();

    // The maximum of 100 makes progress a percentage: progress 42 gives a bar at 42/100 and
    // content info "42%".
    builder.setProgress(100, progress, false)
        .setContentInfo(progress + "%");

    // Tablets show just the percentage; other devices use the formatted progress text, and leave
    // content text unset when that text is empty.
    if ("tablet".equalsIgnoreCase(BuildUtils.getDeviceType())) {
      builder.setContentText(progress + "%");

    } else {
      final String content = getCreateUpdateNotificationProgress(progress, savedLength);
      if (!TextUtils.isEmpty(content)) {
        builder.setContentText(content);
      }
    }

    if (ScreenUtils.supportsShowWhen()) {
      builder.setSubText(progress + "%");
    }

    Notification n;
    // Notification.Builder.build() exists from API 16; older platforms use getNotification().
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      n = builder.build();
    } else {
      n = builder.getNotification();
    }

    return n;
  }

  @Override
  public final Notification createFailedNotification(final int code) {

    // "error" remains the message when the context is null or the code is outside 1–5.
    String failedCause = "error";// error为默认msg
    Context context1 = this.context;
    if (context1 != null) {

      int stringId = -1;
      switch (code) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          stringId = R.string.vivo_upgrade_download_notification_download_failed_os11;
          break;

        default:
          break;
      }
      // Resource ids are positive, so this test separates a mapped code from the -1 left by
      // unmapped codes.
      if (stringId > 0) {
        failedCause = context1.getString(stringId);
      }
    }

    Notification.Builder builder = createBuilder();
    // This replaces the normal icon that createBuilder set.
    builder.setSmallIcon(failedNotifyIcon);// 改变小图标
    builder.setContentText(failedCause);

    Notification n;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      n = builder.build();
    } else {
      n = builder.getNotification();
    }
    return n;
  }

  @Override
  public final NotificationManager getNotificationManager() {
    // After the first call the cached manager is returned, so appName and the channel are set up
    // at most once per instance.
    if (this.notificationManager != null) {
      return notificationManager;
    }
    // This is the only place appName is assigned.
    appName = getApplicationName(this.context);
    UpgradeLogger.info("DefaultNotifyDealer", "createNotification application name : " + appName);

    this.notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);

    // 创建Channel
    if (ScreenUtils.isAndroidOOrAbove()) {
      NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(
          "vivo_upgrade_channel_group_id",
          context.getString(R.string.vivo_upgrade_notification_channel_category)
      );
      NotificationChannel notificationChannel = new NotificationChannel(
          "vivo_upgrade_channel_id",
          context.getString(R.string.vivo_upgrade_notification_channel_name),
          NotificationManager.IMPORTANCE_LOW
      );
      // The group id must match the group registered just below; the group is created before the
      // channel that points to it.
      notificationChannel.setGroup("vivo_upgrade_channel_group_id");

      this.notificationManager.createNotificationChannelGroup(notificationChannelGroup);
      this.notificationManager.createNotificationChannel(notificationChannel);

    }

    return this.notificationManager;
  }

  private Notification.Builder createBuilder() {
    Notification.Builder builder = new Notification.Builder(context);
    builder
        .setSmallIcon(notifyIcon)
        .setContentIntent(createContentIntent(context))
        .setAutoCancel(true);
    if (!ScreenUtils.hidesContentTitle()) {
      builder.setContentTitle(appName);
    }

    if (ScreenUtils.supportsShowWhen()) {
      builder.setShowWhen(true);
    }

    // On O and later a notification without a valid channel id is not shown, hence the id must
    // equal the one created in getNotificationManager.
    if (ScreenUtils.isAndroidOOrAbove()) {
      builder.setChannelId("vivo_upgrade_channel_id");

      // The summary icon extra is attached only on O and later, next to the channel id.
      Bundle extras = new Bundle();
      extras.putInt(
          "vivo.summaryIconRes",
          R.drawable.vivo_upgrade_stat_sys_download_android8
      );
      builder.setExtras(extras);
    }

    return builder;
  }

  /**
   * NEW_TASK is needed because the start comes from a notification rather than an activity;
   * SINGLE_TOP with CLEAR_TOP reuses a running dialog activity instead of stacking a new one.
   * Request code 0 and an equal intent each time return the same PendingIntent for every
   * notification.
   */
  private static PendingIntent createContentIntent(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, VivoUpgradeActivityDialog.class);
    intent.setFlags(
        Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
    );
    intent.putExtra("intent_start_activity_show_back_flag", true);
    // FLAG_IMMUTABLE is required when targeting Android 12 and later, and it is fine here because
    // the intent never needs to be filled in later.
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
  }
}

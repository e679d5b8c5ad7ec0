/*
 * Shows a foreground media notification for sleep sounds and reports how long each title played.
 * The media session bridge delivers metadata, playback-state and seek callbacks. Each of these
 * ends in loadCoverThenNotify, which picks a cover URL from the metadata extras and loads the
 * bitmap asynchronously when the URL changes. buildNotification then fills a RemoteViews layout
 * with media-button intents and posts it through startForeground. The fields metadata,
 * playbackState, coverBitmap, imageUrl and lastTimeText carry state between callbacks, so the last
 * known values are reused when a callback passes null. playStartTime marks when playback began,
 * and the span is closed on pause, stop or a title change.
 */
package com.vivo.agent.business.littlesleep.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.business.callback.BitmapLoadCallback;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.common.animation2.MediaNotifChannel;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.receiver.MediaButtonReceiver;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.mediasession.MediaSessionBridge;
import com.vivo.agent.service.mediasession.VaMediaBrowserService;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.preference.PreferenceUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LittleSleepNotification extends MediaSessionBridge {
    private static final String TAG = "LittleSleepNofication";
    /**
     * One id is used for startForeground and for cancel, so each rebuild replaces the posted
     * notification rather than adding another.
     */
    private static final int MEDIA_SESSION_NOTIFY_ID = 101;
    private final NotificationManager notificationManager;
    /**
     * Both the content PendingIntent and the receiver's filter use this action, and the receiver's
     * switch matches the same literal string, so all three must change together.
     */
    private final String sleepContentAction = "action.sleep_content";
    private Notification.Builder notificationBuilder;
    private final ComponentName mediaButtonComponent;
    /**
     * URL of the cover last requested. It lets a repeated URL skip reloading, and it lets a load
     * callback tell whether it is still current.
     */
    private String imageUrl;
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat playbackState;

    private VaMediaBrowserService service;
    private Bitmap coverBitmap;
    private String currentTitle;
    /**
     * The last non-empty time text. Rebuilds that carry no time, such as state or metadata changes
     * after a seek, show it again.
     */
    private String lastTimeText;
    private boolean receiverRegistered;
    /**
     * -1 means no play span is being timed; otherwise this holds the wall-clock milliseconds at
     * which the current span began.
     */
    private long playStartTime = -1;

    public LittleSleepNotification(VaMediaBrowserService service) {
        super(service);

        LogUtils2.debug(TAG, "LittleSleepNofication: ");
        this.service = service;
        mediaButtonComponent = new ComponentName(AgentApplication.getContext().getPackageName(), MediaButtonReceiver.class.getName());
        notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Create the Android Channel
        NotificationChannel notificationChannel = new NotificationChannel("com.vivo.agent.media", MediaNotifChannel.channelName, NotificationManager.IMPORTANCE_LOW);
        // Low importance with no vibration or sound keeps the frequent rebuilds from alerting. The
        // channel id must match the one given to Notification.Builder in buildNotification.
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notificationChannel);
        // Registering here lets a tap on the very first notification reach stateReceiver.
        registerReceiver();
    }

    /**
     * Posts nothing when the metadata has no extras bundle. The state argument is only passed
     * through, because buildNotification reads the playbackState field for the play/pause icon.
     * Example: extras with a big URL "a" and a small URL "b" pick "a"; a later call that still
     * carries "a" skips the load and reuses coverBitmap.
     */
    private void loadCoverThenNotify(MediaMetadataCompat mediadata, PlaybackStateCompat state, String currentTime) {
        if (mediadata.getBundle() != null) {
            // 优先用大图，没有才用小图
            String imageUrlTmp = mediadata.getBundle().getString("key_icon_url_big");
            if (TextUtils.isEmpty(imageUrlTmp)) {
                imageUrlTmp = mediadata.getBundle().getString("key_icon_url");
            }
            // Only a non-empty URL that differs from imageUrl starts a load. imageUrl is set
            // before the request, so calls made while the load runs treat the URL as current and
            // do not load it again.
            if (!TextUtils.isEmpty(imageUrlTmp) && !imageUrlTmp.equals(imageUrl)) {
                LogUtils2.debug(TAG, "loadImage showNotify ");
                imageUrl = imageUrlTmp;
                final String requestUrl = imageUrlTmp;
                ImageLoader.getInstance().loadBitmapWithCallback(service.getApplicationContext(), imageUrlTmp, new BitmapLoadCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        LogUtils2.debug(TAG, "loadImage success ");
                        // A newer request may have replaced imageUrl while this load ran. Example:
                        // loads start for A, then B; if A finishes last it finds imageUrl equal to
                        // B and returns, so the older cover never overwrites the newer one.
                        if (!requestUrl.equals(imageUrl)) {
                            return;
                        }
                        coverBitmap = bitmap;
                        buildNotification(mediadata, state, currentTime, coverBitmap);
                    }

                    @Override
                    public void onFailed(Exception e, String message) {
                        LogUtils2.error(TAG, "onImageLoadFail: " + message, e);
                        if (!requestUrl.equals(imageUrl)) {
                            return;
                        }
                        // On failure for the current URL the default drawable is shown. imageUrl
                        // stays set, so the same URL is not requested again until a different one
                        // arrives.
                        coverBitmap = null;
                        buildNotification(mediadata, state, currentTime, coverBitmap);
                    }
                });
            } else {
                // With no URL at all, both fields are cleared so the default icon shows and the
                // next non-empty URL counts as new. With an unchanged URL, whatever bitmap is held
                // so far is reused.
                if (TextUtils.isEmpty(imageUrlTmp)) {
                    imageUrl = null;
                    coverBitmap = null;
                }
                buildNotification(mediadata, state, currentTime, coverBitmap);
            }
        } else {
            LogUtils2.error(TAG, "media is null");
        }
    }

    /**
     * Creates a new builder and new views on every call. The coverBitmap parameter shadows the
     * field of the same name.
     */
    private void buildNotification(MediaMetadataCompat mediadata, PlaybackStateCompat state, String currentTime, Bitmap coverBitmap) {
        try {
            notificationBuilder = new Notification.Builder(service, "com.vivo.agent.media");
            final RemoteViews collapsedView =
                    new RemoteViews(service.getPackageName(), R.layout.notification_sleep_layout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && FontSizeUtils.getSysFontLevel(service) > 5) {
                collapsedView.setViewLayoutMargin(R.id.sleep_controls, RemoteViews.MARGIN_TOP, 4, TypedValue.COMPLEX_UNIT_DIP);
            }
            collapsedView.setTextViewText(R.id.sleep_name, mediadata.getDescription().getTitle());
            collapsedView.setTextViewText(R.id.sleep_category, mediadata.getDescription().getSubtitle());
            if (coverBitmap != null) {
                collapsedView.setImageViewBitmap(R.id.sleep_cover, coverBitmap);
            } else {
                collapsedView.setImageViewResource(R.id.sleep_cover, R.drawable.media_sleep_default_notif);
            }
            PendingIntent playPauseButtonPendingIntent;
            // The icon follows the playbackState field, not the state parameter. onSessionReady
            // sets the field before it gets here, while metadata and seek updates pass null and
            // rely on the stored field. Before any state has arrived, the play button is shown.
            if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // If playing, pause button should be displayed
                collapsedView.setImageViewResource(R.id.sleep_play, R.drawable.ic_media_pause_small);
                // Each button's PendingIntent sends a media-key action to the MediaButtonReceiver
                // component. It sends pause while playing and play otherwise.
                playPauseButtonPendingIntent = androidx.media.session.MediaButtonReceiver.buildMediaButtonPendingIntent(
                        service, mediaButtonComponent, PlaybackStateCompat.ACTION_PAUSE);
            } else {
                collapsedView.setImageViewResource(R.id.sleep_play, R.drawable.ic_media_play_small);
                playPauseButtonPendingIntent = androidx.media.session.MediaButtonReceiver.buildMediaButtonPendingIntent(
                        service, mediaButtonComponent, PlaybackStateCompat.ACTION_PLAY);
            }
            collapsedView.setOnClickPendingIntent(R.id.sleep_play, playPauseButtonPendingIntent);
            if (!TextUtils.isEmpty(currentTime)) {
                collapsedView.setTextViewText(R.id.sleep_time, currentTime);
                lastTimeText = currentTime;
            } else {
                collapsedView.setTextViewText(R.id.sleep_time, lastTimeText);
            }

            PendingIntent nextButtonPendingIntent = androidx.media.session.MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                    mediaButtonComponent, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
            collapsedView.setOnClickPendingIntent(R.id.sleep_next, nextButtonPendingIntent);

            PendingIntent prevButtonPendingIntent = androidx.media.session.MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                    mediaButtonComponent, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
            collapsedView.setOnClickPendingIntent(R.id.sleep_previous, prevButtonPendingIntent);
            // This stop intent also becomes the delete intent below, so swiping the notification
            // away sends ACTION_STOP.
            PendingIntent stopButtonPendingIntent = androidx.media.session.MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                    mediaButtonComponent, PlaybackStateCompat.ACTION_STOP);
            collapsedView.setOnClickPendingIntent(R.id.sleep_stop, stopButtonPendingIntent);

            Bundle extras = new Bundle();
            extras.putInt("vivo.summaryIconRes", R.drawable.jovivoice_notification_title);
            extras.putBoolean("support_ongoing_notification_on_keyguard", true);
            Intent contentIntent = new Intent();
            contentIntent.setAction(sleepContentAction);
            // A tap on the body sends a broadcast to stateReceiver instead of starting an
            // activity. Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent across
            // rebuilds.
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(service, 0,
                    contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if (notificationBuilder != null) {
                // A stop unregisters the receiver. Posting a new notification registers it again,
                // so a body tap works after playback resumes.
                if (!receiverRegistered) {
                    registerReceiver();
                }
                notificationBuilder.setContentIntent(closePendingIntent)
                        .setOngoing(false)
                        .setExtras(extras);
                // On Android 12 and later the layout is set as the expanded view; before that it
                // is the collapsed view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    notificationBuilder.setCustomBigContentView(collapsedView);
                } else {
                    notificationBuilder.setCustomContentView(collapsedView);
                }

                notificationBuilder.setSmallIcon(R.drawable.ic_jovivoice_notification_svg);
                notificationBuilder.setShowWhen(false);
                notificationBuilder.setDeleteIntent(stopButtonPendingIntent);
                Notification notification = notificationBuilder.build();

                // Only-alert-once keeps repeated posts under the same id from alerting again. The
                // assignment replaces the whole flag set that build() produced.
                notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                try {
                    // Calling startForeground with the same id both keeps the service in the
                    // foreground and updates the existing notification. A failure is logged and
                    // not rethrown.
                    service.startForeground(MEDIA_SESSION_NOTIFY_ID, notification);
                } catch (Exception e) {
                    LogUtils2.error(TAG, "startForegroundxx", e);
                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }
    }

    /**
     * Acts only for the business_little_sleep type with a non-null state. STOPPED removes the
     * notification and the receiver. PAUSED and PLAYING store the state and rebuild. Pausing or
     * stopping also closes any timed play span.
     */
    @Override
    public void onSessionReady(String bussinessType, PlaybackStateCompat state, MediaSessionCompat.Token token) {
        if ("business_little_sleep".equals(bussinessType) && state != null) {
            LogUtils2.debug(TAG, "LittleSleepNofication: " + state.toString());
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_STOPPED:
                    LogUtils2.debug(TAG, "LittleSleepNofication cancel");
                    // stopForeground(true) removes the foreground notification. cancel also clears
                    // it if it was posted after the service left the foreground.
                    service.stopForeground(true);
                    notificationManager.cancel(MEDIA_SESSION_NOTIFY_ID);
                    if (stateReceiver != null) {
                        unregisterReceiver();
                    }
                    if (playStartTime != -1) {
                        reportPlayTime(currentTitle, System.currentTimeMillis() - playStartTime);
                    }
                    playStartTime = -1;
                    break;

                case PlaybackStateCompat.STATE_PAUSED:
                    this.playbackState = state;
                    // Rebuilds only once metadata is known. The null time makes buildNotification
                    // show lastTimeText.
                    if (metadata != null) {
                        loadCoverThenNotify(metadata, state, null);
                    }
                    // Example: a span that started at 10,000 ms and pauses at 70,000 ms reports
                    // 60,000 ms. Resetting to -1 keeps a second PAUSED from reporting the span
                    // again.
                    if (playStartTime != -1) {
                        reportPlayTime(currentTitle, System.currentTimeMillis() - playStartTime);
                    }
                    playStartTime = -1;
                    break;

                case PlaybackStateCompat.STATE_PLAYING:
                    // A span starts only on a change from a known non-PLAYING state, so repeated
                    // PLAYING states keep the original start. When no state is stored yet,
                    // onMetadataUpdated has already set the start.
                    if (this.playbackState != null
                            && this.playbackState.getState() != PlaybackStateCompat.STATE_PLAYING) {
                        LogUtils2.debug(TAG, "update startime  " + System.currentTimeMillis());
                        playStartTime = System.currentTimeMillis();
                    }
                    this.playbackState = state;
                    if (metadata != null) {
                        loadCoverThenNotify(metadata, state, null);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Every metadata after the first restarts the timer through updateTimer, with 2,400,000 ms (40
     * minutes) as key_timer_time and 3000 as key_timer_delay. The new metadata is stored before
     * the rebuild, which passes a null state so the stored playbackState decides the icon.
     */
    @Override
    public void onMetadataUpdated(MediaMetadataCompat metadata) {
        LogUtils2.debug(TAG, "onMediaChange: " + metadata.getDescription().toString() + " mediadata: " + this.metadata);
        if (this.metadata != null) {
            LittleSleepViewManager.getInstance().updateTimer(2400000L, 3000);
        }
        this.metadata = metadata;
        loadCoverThenNotify(metadata, null, null);
        if (this.metadata.getDescription().getTitle() != null) {
            // 明星
            if (TextUtils.isEmpty(metadata.getBundle().getString("key_icon_url_big"))) {
                LogUtils2.debug(TAG, "update star " + this.metadata.getBundle().getString("key_sleep_star_name"));
                PreferenceUtils.putString(service, "sleep_last_star", this.metadata.getBundle().getString("key_sleep_star_name"));
                // 白噪音
            } else {
                PreferenceUtils.putString(service, "sleep_last_song", this.metadata.getDescription().getTitle().toString());
            }
            // A titled metadata closes the previous title's span under the old currentTitle before
            // it is replaced, then starts a new span at once.
            if (playStartTime != -1) {
                reportPlayTime(currentTitle, System.currentTimeMillis() - playStartTime);
            }
            LogUtils2.debug(TAG, "update startime1 " + System.currentTimeMillis());
            playStartTime = System.currentTimeMillis();
            currentTitle = metadata.getDescription().getTitle().toString();
        }
    }

    /**
     * Rebuilds with the position formatted by formatTime. Example: 3,725,000 ms becomes
     * "01:02:05".
     */
    @Override
    public void onSeekTo(long time) {
        if (metadata != null) {
            loadCoverThenNotify(metadata, null, LittleSleepViewManager.getInstance().formatTime(time));
        }
    }

    /**
     * Performs the same teardown as STOPPED. The try block lets play time still be reported when
     * removing the notification or the receiver throws.
     */
    @Override
    public void onStop() {
        LogUtils2.debug(TAG, "destroy");
        try {
            service.stopForeground(true);
            notificationManager.cancel(MEDIA_SESSION_NOTIFY_ID);
            if (stateReceiver != null) {
                unregisterReceiver();
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "destroy notification " + e.getMessage());
        }
        if (playStartTime != -1) {
            reportPlayTime(currentTitle, System.currentTimeMillis() - playStartTime);
        }
        playStartTime = -1;
    }

    /**
     * With metadata cleared, later state and seek callbacks skip the rebuild, and the next
     * metadata update does not restart the timer.
     */
    @Override
    public void onRelease() {
        LogUtils2.debug(TAG, " clearLastSong ");
        metadata = null;
    }

    /**
     * Handles the body-tap broadcast. The keyguard action passes the filter but is ignored.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtils2.debug(TAG, "BroadcastReceiver action = " + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "action.sleep_content":
                    // When getFlipState() returns 1, event 9 with systemContinue=notify goes to
                    // the float view first, and the card event follows 300 ms later on the IO
                    // executor. Otherwise the card event is sent at once.
                    if (DeviceUtils.getFlipState() == 1) {
                        HashMap<String, Object> sendParams = new HashMap<>(2);
                        sendParams.put("systemContinue", "notify");
                        FloatViewManager.getInstance().dispatchEvent(9, sendParams);
                        TaskExecutor.getInstance().postIoDelayed(this::retrySendLocalCardEvent, 300, TimeUnit.MILLISECONDS);
                    } else {
                        sendLocalCardEvent();
                    }
                    break;

                case "com.vivo.action.KEYGUARD_STATE_CHANGED":
                    break;
                default:
                    break;
            }
        }

        private void retrySendLocalCardEvent() {
            sendLocalCardEvent();
        }
    };

    /**
     * Called from the constructor and from buildNotification. Setting receiverRegistered lets
     * unregisterReceiver skip a receiver that is not registered.
     */
    private void registerReceiver() {
        LogUtils2.debug(TAG, "registerReceiver");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(sleepContentAction);
        intentFilter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");

        ActivityLauncher.registerReceiverWithFlags(service, stateReceiver,
                intentFilter, 2);
        receiverRegistered = true;
    }

    private void unregisterReceiver() {
        LogUtils2.debug(TAG, "unregisterReceiver");
        if (!receiverRegistered) {
            return;
        }

        ActivityLauncher.unregisterReceiverSafely(service, stateReceiver);

        // Clearing the flag makes a second call skip the unregister and lets the next notification register again.
        receiverRegistered = false;
    }

    /**
     * Asks the voice manager to handle a brain_music.local_card payload. The false argument and
     * the ignorable variant are passed to SmartVoiceManager as they stand.
     */
    private void sendLocalCardEvent() {
        // 点击进入本地音乐卡片的逻辑
        PayloadCreateEvent event = new PayloadCreateEvent("brain_music.local_card", null, null, null);
        SmartVoiceManager.getInstance().handleEventIgnorable(event, false);
    }

    /**
     * Spans of 1000 ms or less are dropped. Longer spans are submitted through the task executor
     * rather than on the calling thread.
     */
    private void reportPlayTime(String lastSongTitle, long time) {
        LogUtils2.debug(TAG, "playTimeReport " + time);
        if (time > 1000) {
            TaskExecutor.getInstance().postNormal(() -> submitPlayTime(lastSongTitle, time));
        }
    }

    /**
     * Duration is sent in whole seconds, truncated: 59,999 ms becomes "59".
     */
    private static void submitPlayTime(String lastSongTitle, long time) {
        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("from", "sleep");
        reportMap.put("content", lastSongTitle);
        reportMap.put("duration", String.valueOf(time / 1000));
        DataReportUtil.getInstance().scheduleOnlineReport("00032|032", -1, reportMap);
    }
}

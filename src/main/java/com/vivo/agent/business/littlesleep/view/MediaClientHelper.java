/*
 * Client side of the media browser connection to VaMediaBrowserService. connect2 creates and
 * connects the browser. MediaConnectionCallback then builds a controller, registers
 * MediaControllerCallback, tells the listener and sends requests that sendToService held while
 * disconnected. Controller callbacks keep the playing flag, current metadata and queue, and
 * forward events to the listener; a STOPPED state disconnects. At most one pending list update and
 * one pending timer event are kept, and a newer one replaces the older.
 */
package com.vivo.agent.business.littlesleep.view;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.business.littlesleep.PlayerCallback;
import com.vivo.agent.service.mediasession.VaMediaBrowserService;
import com.vivo.agent.util.LogUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MediaClientHelper {
    private static final String TAG = "MediaClientHelper";

    /**
     * Null until connect2, and set back to null on disconnect, connection failure or suspension.
     * sendToService treats null as a cue to connect again.
     */
    private MediaBrowserCompat browser;
    private MediaConnectionCallback connectionCallback;
    private MediaControllerCallback controllerCallback;
    private MediaSubscriptionCallback subscriptionCallback;
    private SimpleDateFormat timeFormat;
    private Context context;
    private List<MediaSessionCompat.QueueItem> queue;
    private MediaMetadataCompat currentMetadata;
    /**
     * Null until onConnected builds it from the session token; disconnect clears it.
     */
    public MediaControllerCompat controller;
    private Bundle pendingUpdateBundle = null;
    private Bundle pendingTimerBundle = null;
    /**
     * Set through setListener. LittleSleepViewManager.isSleepCardShowing reads it directly.
     */
    public PlayerCallback listener;
    private boolean playing;
    /**
     * Set by updateList and cleared by the first PLAYING state it pauses.
     */
    private boolean needPauseMusic = false;

    /**
     * A new browser is built only when none is connected; the null argument passes no root hints.
     * The three callbacks are created anew on each call.
     */
    public void connect2() {
        context = AgentApplication.getContext();
        connectionCallback = new MediaConnectionCallback();
        controllerCallback = new MediaControllerCallback();
        subscriptionCallback = new MediaSubscriptionCallback();
        if (!isConnected()) {
            browser = new MediaBrowserCompat(
                    context,
                    new ComponentName(context, VaMediaBrowserService.class),
                    connectionCallback,
                    null);
            browser.connect();
        }
    }

    /**
     * The browser is cleared only if it was connected; a browser still connecting stays set.
     */
    public void disconnect() {
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
            controller = null;
        }
        if (browser != null && browser.isConnected()) {
            browser.disconnect();
            browser = null;
        }
        LogUtils2.debug(TAG, "onStop: Releasing MediaController, Disconnecting from MediaBrowser");
    }

    public boolean isConnected() {
        return browser != null && browser.isConnected();
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        if (controller != null) {
            try {
                return controller.getTransportControls();
            } catch (Exception e) {
                LogUtils2.debug(TAG, "getTransportControls", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Formats a position as a time of day in GMT, so milliseconds read as HH:mm:ss. Example:
     * 90,000 ms becomes "00:01:30". Positions of 24 hours or more wrap: 90,000,000 ms becomes
     * "01:00:00".
     */
    public String formatTime(long currentPos) {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        }
        return timeFormat.format(new Date(currentPos));

    }

    /**
     * When connected, the business type key is written into the given bundle before sending. When
     * not connected, only ACTION_TIMER_EVENT and ACTION_UPDATE_LIST are kept, one of each; other
     * actions are dropped, though a connect is still scheduled.
     */
    public void sendToService(String action, Bundle data) {
        LogUtils2.debug(TAG, "sendToService");
        if (browser != null && browser.isConnected()) {
            data.putString("key_business_type", "business_little_sleep");
            browser.sendCustomAction(action, data, null);
        } else {
            LogUtils2.debug(TAG, "wait to sendToService");
            synchronized (this) {
                if ("ACTION_TIMER_EVENT".equals(action)) {
                    this.pendingTimerBundle = data;
                } else if ("ACTION_UPDATE_LIST".equals(action)) {
                    this.pendingUpdateBundle = data;
                }
            }
            // The kept requests go out once the browser service is connected. The browser is made
            // on the main thread: its callbacks need a looper, and commands come on worker threads.
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                // A browser that exists but is still connecting needs nothing here, because
                // onConnected sends whatever is pending.
                if (browser == null) {
                    connect2();
                } else if (browser.isConnected()) {
                    flushPending();
                }
            });
        }
    }

    /**
     * Both bundles are taken and cleared under the lock, so a request queued meanwhile is neither
     * lost nor sent twice. The list update goes before the timer event. If the connection has
     * dropped again, sendToService queues them once more.
     */
    private void flushPending() {
        Bundle update;
        Bundle timer;
        synchronized (this) {
            update = pendingUpdateBundle;
            timer = pendingTimerBundle;
            pendingUpdateBundle = null;
            pendingTimerBundle = null;
        }
        if (update != null) {
            sendToService("ACTION_UPDATE_LIST", update);
        }
        if (timer != null) {
            sendToService("ACTION_TIMER_EVENT", timer);
        }
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setNeedPauseMusic(boolean needPause) {
        needPauseMusic = needPause;
    }

    public List<MediaSessionCompat.QueueItem> getQueue() {
        return queue;
    }

    public MediaMetadataCompat getCurrentMetadata() {
        return currentMetadata;
    }

    public void clearCurrentMedia() {
        LogUtils2.debug(TAG, "clear CurrentMedia");
        currentMetadata = null;
    }

    private class MediaConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

        /**
         * The flush runs inside the try after the controller is built, so a failure there logs and
         * skips the flush. Subscribing still runs afterwards.
         */
        @Override
        public void onConnected() {
            LogUtils2.debug(TAG, "mediaSession service connect");
            try {
                controller = new MediaControllerCompat(context, browser.getSessionToken());
                controller.registerCallback(controllerCallback);
                if (listener != null) {
                    listener.onControllerChanged(controller);
                }
                // 连接后补发等待中的请求
                flushPending();
            } catch (Exception e) {
                LogUtils2.error(TAG, String.format("onConnected: Problem: %s", e.getMessage()));
            }
            browser.subscribe(browser.getRoot(), subscriptionCallback);
        }

        @Override
        public void onConnectionFailed() {
            LogUtils2.debug(TAG, "mediaSession service connect failed");
            // Clearing the browser makes the next sendToService build a new one.
            browser = null;
        }

        @Override
        public void onConnectionSuspended() {
            // The listener is told onPlayerReady. The browser is then disconnected and cleared so
            // the next request reconnects.
            if (listener != null) {
                listener.onPlayerReady();
            }
            if (browser != null) {
                browser.disconnect();
                browser = null;
            }
            LogUtils2.debug(TAG, "mediaSession service disconnect");
        }
    }

    /**
     * Loaded children are ignored; the subscription only keeps the session link active.
     */
    public class MediaSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {

        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        }

        @Override
        public void onError(String id) {
            super.onError(id);
        }
    }

    private class MediaControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            LogUtils2.debug(TAG, "onPlaybackStateChanged " + needPauseMusic);
            // After a list update with isLoad false, the
            // first PLAYING state is paused and swallowed: the listener is not told and playing is
            // not changed.
            if (needPauseMusic && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                getTransportControls().pause();
                needPauseMusic = false;
                LogUtils2.debug(TAG, "pause music ");
            } else {
                if (listener != null) {
                    listener.onPlaybackStateChanged(state);
                }
                // Any state other than PLAYING, buffering included, counts as not playing.
                if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    LogUtils2.debug(TAG, "playing ");
                    playing = true;
                } else {
                    LogUtils2.debug(TAG, "stop ");
                    playing = false;
                }
                // After STOPPED the controller and browser are released, so the next sendToService
                // connects again.
                if (state.getState() == PlaybackStateCompat.STATE_STOPPED) {
                    disconnect();
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            LogUtils2.debug(TAG, "onMetadataChanged");
            // Kept for getCurrentMetadata, which showSleepCard attaches to the card data.
            currentMetadata = metadata;
            if (listener != null) {
                listener.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> q) {
            LogUtils2.debug(TAG, "onQueueChanged");
            // The queue is stored for getQueue and is not forwarded to the listener.
            queue = q;
        }

        @Override
        public void onSessionDestroyed() {
            LogUtils2.debug(TAG, "onSessionDestroyed");
            if (listener != null) {
                listener.onPlayerReleased();
            }
        }


        @Override
        public void onSessionEvent(String event, Bundle extras) {
            if (listener != null) {
                listener.onSessionEvent(event, extras);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            LogUtils2.debug(TAG, "onRepeatModeChanged " + repeatMode);
            if (listener != null) {
                listener.onRepeatModeChanged(repeatMode);
            }
        }


    }
}

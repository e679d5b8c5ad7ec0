/*
 * Hosts one media session and its queue, served to media browser clients. A client pushes a
 * playlist and a business type through the ACTION_UPDATE_LIST custom action, and updateQueue fills
 * the three collections, picks a QueueNavigator, then prepares or plays. Session transport
 * callbacks move currentIndex with the navigator and hand currentItem to DualMediaPlayer. The
 * player reports back through stateListener, which publishes the state, forwards it to the bridge
 * and starts or stops the timer. clearState resets everything and stops the service; onDestroy
 * releases the session.
 */
package com.vivo.agent.service.mediasession;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.media.MediaBrowserServiceCompat;

import com.vivo.agent.AgentFlags;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.business.littlesleep.view.LittleSleepNotification;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class VaMediaBrowserService extends MediaBrowserServiceCompat {

    private static final String TAG = "VaMediaBrowserService";

    private MediaSessionCompat mediaSession;

    /**
     * The three collections hold the same playlist: mediaItems for browsing, queueItems in order
     * for index navigation, and queueItemsById for id lookups. They are filled and cleared
     * together.
     */
    private final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
    private final List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();
    private final LongSparseArray<MediaSessionCompat.QueueItem> queueItemsById = new LongSparseArray<>();
    /**
     * -1 means no position; updateQueue sets it to 0 when it receives a non-empty list.
     */
    private int currentIndex = -1;
    private final LoopQueueNavigator loopNavigator = new LoopQueueNavigator();
    /**
     * Starts as looping; updateQueue and onSetRepeatMode replace it.
     */
    private QueueNavigator navigator = loopNavigator;

    /**
     * The item being played; null makes onPlay run onPrepare first, which is how skips pick up the
     * new index.
     */
    private MediaSessionCompat.QueueItem currentItem;
    private DualMediaPlayer controller;
    private final String mediaButtonAction = "action.va_media_borser";

    private String businessType;
    private TimerController timer;
    private MediaSessionBridge sleepView;

    /**
     * On the kill-all-apps broadcast the timer and bridge are dropped and the player is stopped.
     * This path does not call clearState, so the queue is kept.
     */
    private BroadcastReceiver killAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "bbk.intent.action.KILL_ALL_APPS_START".equals(intent.getAction())) {
                if (timer != null) {
                    timer.stopTimer(TimerController.STOP_TIMER_REASON_DESTROY);
                    timer = null;
                }
                if(sleepView != null){
                    sleepView.onStop();
                    sleepView = null;
                }
                controller.stop();
            }
        }
    };

    private final MediaSessionCompat.Callback sessionCallback
            = new MediaSessionCompat.Callback() {

        @Override
        public void onPrepare() {
            super.onPrepare();
            // There is nothing to prepare without a position or a queue. Otherwise the item at
            // currentIndex becomes currentItem and its metadata is published, activating the
            // session if needed.
            if (currentIndex < 0 || CollectionUtils.isEmpty(queueItems)
                    || currentIndex > queueItems.size()) {
                LogUtils2.debug(TAG, "prepare index " + currentIndex
                        + " size " + queueItems.size());
                return;
            }
            currentItem = queueItems.get(currentIndex);
            MediaMetadataCompat metadata = MediaSessionUtil.buildMetadata(currentItem);
            if (metadata != null) {
                mediaSession.setMetadata(metadata);
                if (sleepView != null) {
                    sleepView.onMetadataUpdated(metadata);
                }
                if (!mediaSession.isActive()) {
                    mediaSession.setActive(true);
                }
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            if (CollectionUtils.isEmpty(queueItems)) {
                LogUtils2.debug(TAG, "on play queue is empty");
            }
            // Only the first play after a change of position prepares; a repeated play replays the
            // existing currentItem.
            if (currentItem == null) {
                onPrepare();
            }
            if (currentItem != null) {
                controller.play(currentItem, navigator);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            controller.pause(true);
            if(timer != null){
               timer.stopTimer(TimerController.STOP_TIMER_REASON_PAUSE);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            controller.stop();
            // Stopping drops the whole queue and ends the service.
            clearState();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            if (navigator == null || CollectionUtils.isEmpty(queueItems)) {
                return;
            }
            int size = queueItems.size();
            // Example with three items at index 2: the loop navigator gives 0 and playback moves
            // on. The linear one gives -1, which is stored as currentIndex, and nothing is played.
            currentIndex = navigator.getNextIndex(currentIndex, size);
            if (currentIndex > -1) {
                // Clearing currentItem and the player's queued item makes onPlay prepare the item
                // at the new index.
                currentItem = null;
                controller.clearQueueItem();
                onPlay();
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if (navigator == null || CollectionUtils.isEmpty(queueItems)) {
                return;
            }
            int size = queueItems.size();
            currentIndex = navigator.getPreviousIndex(currentIndex, size);
            if (currentIndex > -1) {
                currentItem = null;
                controller.clearQueueItem();
                onPlay();
            }
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            super.onSetRepeatMode(repeatMode);
            // Repeat-one and none map to their own navigators; every other mode loops.
            switch (repeatMode) {
                case PlaybackStateCompat.REPEAT_MODE_ONE:
                    navigator = new RepeatOneQueueNavigator();
                    break;
                case PlaybackStateCompat.REPEAT_MODE_NONE:
                    navigator = new LinearQueueNavigator();
                    break;
                default:
                    navigator = new LoopQueueNavigator();
                    break;
            }
        }

        @Override
        public void onSkipToQueueItem(long id) {
            super.onSkipToQueueItem(id);
            // The id is the description hash from toQueueItems. An unknown id gives a null item,
            // index -1 and no metadata, and onPlay then finds nothing to prepare.
            currentItem = queueItemsById.get(id);
            currentIndex = queueItems.indexOf(currentItem);
            MediaMetadataCompat metadata = MediaSessionUtil.buildMetadata(currentItem);
            if (metadata != null) {
                mediaSession.setMetadata(metadata);
                if(sleepView != null){
                    sleepView.onMetadataUpdated(metadata);
                }
                if (!mediaSession.isActive()) {
                    mediaSession.setActive(true);
                }
            }
            onPlay();
        }
    };

    private final PlaybackStateListener stateListener = new PlaybackStateListener() {

        @Override
        void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Each player state goes to the session first, then to the bridge together with the
            // business type and the session token.
            mediaSession.setPlaybackState(state);
            if(sleepView != null){
                sleepView.onSessionReady(businessType,state,getSessionToken());
            }
            int action = state.getState();
            // A stopped player ends the session the same way onStop does.
            if (action == PlaybackStateCompat.STATE_STOPPED) {
                clearState();
                currentItem = null;
            }

            if (timer != null) {
                switch (action) {

                    // Playing starts or resumes the timer; pause, stop and error stop it with the
                    // matching reason.
                    case PlaybackStateCompat.STATE_PLAYING:
                        startTimer();
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                        timer.stopTimer(TimerController.STOP_TIMER_REASON_PAUSE);
                        break;
                    case PlaybackStateCompat.STATE_STOPPED:
                        timer.stopTimer(TimerController.STOP_TIMER_REASON_STOP);
                        break;
                    case PlaybackStateCompat.STATE_ERROR:
                        timer.stopTimer(TimerController.STOP_TIMER_REASON_ERROR);
                        break;
                }
            }
        }

        @Override
        void onNextTrack() {
            // At the end of a track, repeat-one replays currentItem, which is still set; other
            // navigators advance as a skip would.
            if (navigator instanceof RepeatOneQueueNavigator) {
                sessionCallback.onPlay();
            } else {
                sessionCallback.onSkipToNext();
            }
        }
    };

    /**
     * Shared teardown for stop, a stopped player and the uninstall observer. It deactivates the
     * session, stops the timer with the clear reason, releases the bridge, empties the queue and
     * calls stopSelf.
     */
    private void clearState() {
        mediaSession.setActive(false);
        if(timer != null){
            timer.stopTimer(TimerController.STOP_TIMER_REASON_CLEAR);
            timer = null;
        }
        if(sleepView != null){
            sleepView.onStop();
            sleepView = null;
        }
        LogUtils2.debug(TAG, "clearAfterStop");
        currentItem = null;
        queueItems.clear();
        queueItemsById.clear();
        mediaItems.clear();
        currentIndex = -1;
        stopSelf();
    }

    @Override
    public void onCreate() {
        LogUtils2.debug(TAG, "onCreate");
        super.onCreate();

        // Media button presses are delivered as an immutable broadcast carrying the service's own
        // action string.
        PendingIntent buttonIntent = PendingIntent.getBroadcast(
                this,
                0,
                new Intent(mediaButtonAction),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        mediaSession = new MediaSessionCompat(
                this,
                TAG,
                new ComponentName(AgentApplication.getContext(), VaMediaBrowserService.class),
                buttonIntent
        );
        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS |
                        MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
        );
        mediaSession.setMediaButtonReceiver(null);

        // Publishing the token lets browser clients connect to this session.
        setSessionToken(mediaSession.getSessionToken());

        controller = new DualMediaPlayer(stateListener);
        IntentFilter intentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("bbk.intent.action.KILL_ALL_APPS_START");
        // Registered as exported for the volume and kill-all-apps actions; the receiver acts only
        // on the latter.
        ActivityLauncher.registerReceiverWithFlags(this, killAppReceiver, intentFilter
                , Context.RECEIVER_EXPORTED);

        // The uninstall observer is registered here, and unregistered in onDestroy, only when
        // AgentFlags.enabled is set.
        if(AgentFlags.enabled){
            AgentApplication.getContext().getContentResolver()
                    .registerContentObserver(Settings.Secure.getUriFor("jovi_voice_uninstall_switch"), true, uninstallObserver);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, and onLoadChildren returns the current playlist for any
        // parent id.
        return new BrowserRoot("com.vivo.agent/AGENT_ROOT_ID", null);
    }


    @Override
    public void onLoadChildren(
            String parentId,
            Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(mediaItems);
    }

    @Override
    public void onCustomAction(String action
            , Bundle arg
            , Result<Bundle> result) {
        Bundle someBundle = new Bundle();
        boolean handled = true;
        LogUtils2.debug(TAG,"action " + action);
        // Known actions reply with an empty bundle; unknown ones are passed to the base class.
        switch (action) {
            case "ACTION_UPDATE_LIST":
                updateQueue(arg);
                break;
            case "ACTION_TIMER_EVENT":
                handleTimerEvent(arg);
                break;
            case "ACTION_UPDATE_TIMER_EVENT":
                updateTimer();
                break;
            default:
                handled = false;
                break;
        }

        if (handled) {
            result.sendResult(someBundle);
        } else {
            super.onCustomAction(action, arg, result);
        }
    }

    private void updateQueue(Bundle arg) {
        if (arg == null) {
            return;
        }
        try {
            ArrayList<MediaBrowserCompat.MediaItem> mediaItems =
                    arg.getParcelableArrayList("key_media_item_list");
            // needPlay defaults to true, so a request without the flag starts playback.
            boolean needPlay = arg.getBoolean("key_update_need_play",true);
            String type = arg.getString("key_business_type") ;
            // An empty or missing list keeps the previous playlist and index; only the business
            // type, the player and the navigator are updated.
            if(!CollectionUtils.isEmpty(mediaItems)){
                this.mediaItems.clear();
                this.mediaItems.addAll(mediaItems);
                this.queueItems.clear();
                queueItems.addAll(MediaSessionUtil.toQueueItems(mediaItems));
                mediaSession.setQueue(this.queueItems);
                queueItemsById.clear();
                queueItems.forEach(this::putQueueItem);
                currentIndex = 0;
            }
            // The same business type only pauses the player, while a change of type stops it. For
            // example, news followed by news pauses, and news followed by little sleep stops.
            if(TextUtils.equals(type, businessType)){
                  controller.pause(true);
            }else {
                controller.stop();
            }
            businessType = type;
            controller.setBusinessTag(businessType);
            // Cleared so that the following onPlay or onPrepare takes the item at currentIndex.
            currentItem = null;
            if(!TextUtils.isEmpty(businessType)){
                // Little sleep repeats one item and keeps a single bridge, releasing the existing
                // one when a new list arrives. News plays through once, and other types loop. An
                // empty type keeps the current navigator.
                switch (businessType){
                    case "business_little_sleep":
                        navigator = new RepeatOneQueueNavigator();
                        if(sleepView == null){
                            sleepView = new LittleSleepNotification(this);
                        }else{
                            sleepView.onRelease();
                        }
                        break;
                    case "business_news":
                        navigator = new LinearQueueNavigator();
                        break;
                    default:
                        navigator = new LoopQueueNavigator();
                        break;
                }
            }
            if(needPlay){
                sessionCallback.onPlay();
            }else{
                sessionCallback.onPrepare();
            }
        } catch (Exception e) {
            LogUtils2.error(TAG,"error is ",e);
        }
    }

    private void putQueueItem(MediaSessionCompat.QueueItem item) {
        queueItemsById.put(item.getQueueId(), item);
    }

    private void handleTimerEvent(Bundle arg) {
        if (arg == null) {
            return;
        }
        try {
            String type = arg.getString("key_business_type");
            // A timer is only created for the little-sleep type, but an existing timer accepts
            // adjustments from any type.
            if(timer == null && TextUtils.equals(type,"business_little_sleep")){
                   timer = new LittleSleepTimer(this);
            }
            if(timer != null){
                // Missing keys read as 0, so an event without a delay restarts the countdown
                // immediately from the given time.
                long start = arg.getLong("key_timer_time");
                long delay = arg.getLong("key_timer_delay");
                timer.adjustTimer(start, delay);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG,"error is ",e);
        }
    }

    private void updateTimer(){
        if (timer != null) {
            timer.updateTime();
        }
    }

    private void startTimer() {
        if (timer != null) {
            timer.startTimer();
        }
    }

    /**
     * Called by the timer with the remaining milliseconds. The bridge receives the value as a seek
     * position, and clients receive it as the EVENT_UPDATE_TIMER session event.
     */
    public void sendTimerEvent(long timePassed) {
        if (sleepView != null) {
            sleepView.onSeekTo(timePassed);
        }
        Bundle data = new Bundle();
        data.putLong("key_timer_time", timePassed);
        mediaSession.sendSessionEvent("EVENT_UPDATE_TIMER", data);
    }


    /**
     * Goes through the session callback, so the player pauses and the timer stops with the pause
     * reason.
     */
    public void pausePlayback(){
        sessionCallback.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils2.debug(TAG, "on destroy");
        // Teardown matches clearState except for stopSelf; it also unregisters the kill receiver
        // and releases the session.
        controller.stop();
        if(sleepView != null){
            sleepView.onStop();
            sleepView = null;
        }
        ActivityLauncher.unregisterReceiverSafely(this,killAppReceiver);
        currentItem = null;
        currentIndex = -1;
        queueItems.clear();
        queueItemsById.clear();
        mediaItems.clear();
        mediaSession.release();
        if(timer != null){
            timer.stopTimer(TimerController.STOP_TIMER_REASON_DESTROY);
            timer = null;
        }
        if(AgentFlags.enabled){
            AgentApplication.getContext().getContentResolver()
                    .unregisterContentObserver(uninstallObserver);
        }
    }

    private ContentObserver uninstallObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Any change of the observed setting stops playback and tears down the session when
            // ExecutorStatus.isJoviUninstallAllowed returns false.
            if(!ExecutorStatus.isJoviUninstallAllowed()){
                controller.stop();
                clearState();
            }
        }
    };

}

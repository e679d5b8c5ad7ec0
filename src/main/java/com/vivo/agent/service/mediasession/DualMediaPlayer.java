/*
 * Plays a queue item through Android MediaPlayer instances and reports playback state to a
 * PlaybackStateListener. Normally only the first player is used, and its completion asks the
 * listener for the next track. When shouldUseSecondPlayer holds, a second player is prepared on
 * the same source, and a Timer starts it shortly before the active one ends, so the two players
 * alternate and loop the item. play, pause, stop and the audio focus listener all share the
 * player, state, focus and timer fields. play must store the queue item and navigator before the
 * players are created, because the mode check reads both.
 */
package com.vivo.agent.service.mediasession;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import vivo.app.report.ReportBuilder;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DualMediaPlayer {
    private static final String TAG = "VaMediaPlayer";
    /**
     * Upper bound in milliseconds on the lead time before the end of a track at which the other
     * player is started.
     */
    private static final long MILLIS_TO_CROSSFADE = 2000L;
    private MediaPlayer firstPlayer;
    private MediaPlayer secondPlayer;
    /**
     * The player that startCurrentPlayer starts; it is set when the first player finishes
     * preparing or when the crossfade timer fires, and release clears it.
     */
    private MediaPlayer currentPlayer;
    // Player states: 0 idle, 1 preparing, 2 prepared
    private int firstPlayerState = PlaybackStateCompat.STATE_NONE;
    private int secondPlayerState = PlaybackStateCompat.STATE_NONE;
    private final AudioManager audioManager;
    /**
     * Set by stop and handleError so that the next play call reloads the source even if the same
     * queue item is passed again.
     */
    private boolean suppressNextChange = false;
    /**
     * Cached result of the last focus request; the crossfade timer and the resume methods start a
     * player only while it is true.
     */
    private boolean hasAudioFocus = false;
    private String sourceUrl;
    private Uri sourceUri;
    boolean loading = true;
    /**
     * Pending timer for the next crossfade; scheduleCrossfade cancels the old one first, so at
     * most one is pending.
     */
    private Timer crossfadeTimer;
    private QueueNavigator callback;
    private PlaybackStateListener stateSink;
    private MediaSessionCompat.QueueItem queueItem;
    /**
     * Compared against business_little_sleep to decide whether errors also send the sleep online
     * report.
     */
    private String businessTag;

    /**
     * The listener receives every playback state update and next-track request;
     * updatePlaybackState calls it without a null check.
     */
    public DualMediaPlayer(PlaybackStateListener stateSink) {
        this.stateSink = stateSink;
        audioManager = (AudioManager) AgentApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Creates any players the current mode needs. If a second player exists but the mode no longer
     * needs it, both are released and the first is recreated, so switching back to single playback
     * starts from a fresh player.
     */
    private void initPlayers() {
        if (secondPlayer != null && !shouldUseSecondPlayer()) {
            LogUtils2.d(TAG, "mode change");
            release();
        }
        if (firstPlayer == null) {
            firstPlayer = new MediaPlayer();
            // Marks the new player as preparing; the prepared listener later sets STATE_PAUSED,
            // which the crossfade and resume checks require.
            firstPlayerState = 1;
            firstPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtils2.d(TAG, "on first play complete");
                    // The mode is read when the track ends, not when the listener was set, so it
                    // follows the current navigator and queue item.
                    boolean useSecond = shouldUseSecondPlayer();
                    if (stateSink != null && !useSecond) {
                        stateSink.onNextTrack();
                    }
                    if (useSecond) {
                        // In looping mode this player rewinds so it is ready for its next turn,
                        // and the second player is started unless the crossfade already started
                        // it.
                        mp.seekTo(0);
                        resumeSecondPlayer();
                    }
                }
            });
            firstPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Resets both players, drops audio focus and publishes STATE_ERROR; returning
                    // true tells MediaPlayer the error was handled, so the completion listener is
                    // not called for it.
                    handleError(what, "" + extra);
                    reportErrorCode(what);
                    // Sleep-tagged playback also sends an online event with the URL, which is null
                    // for non-http sources, and the error code.
                    if (TextUtils.equals(businessTag, "business_little_sleep")) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("from", "sleep");
                        eventMap.put("url", sourceUrl);
                        eventMap.put("error_code", String.valueOf(what));
                        DataReportUtil.getInstance().scheduleOnlineReport("00031|032", -1L, eventMap);
                    }
                    return true;
                }
            });
            firstPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    firstPlayerState = PlaybackStateCompat.STATE_PAUSED;
                    LogUtils2.d(TAG, "on first prepared");
                    // Only the first player's preparation makes a player current and starts it;
                    // the second player is started later by the crossfade timer.
                    currentPlayer = firstPlayer;
                    startCurrentPlayer();
                }
            });
        }
        if (secondPlayer == null && shouldUseSecondPlayer()) {
            secondPlayer = new MediaPlayer();
            secondPlayerState = 1;
            secondPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtils2.d(TAG, "on next play complete");
                    boolean useSecond = shouldUseSecondPlayer();
                    if (stateSink != null && !useSecond) {
                        stateSink.onNextTrack();
                    }
                    if (useSecond) {
                        mp.seekTo(0);
                        // Mirror of the first player's completion handler: rewind, then hand over
                        // to the first player.
                        resumeFirstPlayer();
                    }
                }
            });
            secondPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    handleError(what, "" + extra);
                    reportErrorCode(what);
                    if (TextUtils.equals(businessTag, "business_little_sleep")) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("from", "sleep");
                        eventMap.put("url", sourceUrl);
                        eventMap.put("error_code", String.valueOf(what));
                        DataReportUtil.getInstance().scheduleOnlineReport("00031|032", -1L, eventMap);
                    }
                    return true;
                }
            });
            secondPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    secondPlayerState = PlaybackStateCompat.STATE_PAUSED;
                    LogUtils2.d(TAG, "on second prepared");
                    if (shouldUseSecondPlayer()) {
                        // Schedules the second player to start near the end of the first;
                        // getDuration gives the track length in milliseconds.
                        scheduleCrossfade(mp.getDuration(), mp);
                    }
                }
            });
        }
    }


    // Starts the other player shortly before the current one reaches its end
    private void scheduleCrossfade(int duration, final MediaPlayer nextPlayer) {
        // The lead time is 5% of the track, capped at 2000 ms: a 30000 ms track gives 1500 ms, and
        // a 60000 ms track gives 3000 ms, which the cap cuts to 2000.
        int crossfade = duration / 20;
        if (crossfade > MILLIS_TO_CROSSFADE) {
            crossfade = (int) MILLIS_TO_CROSSFADE;
        }
        // Track position at which the next player should start; for the 30000 ms example this is
        // 28500.
        int schedule = duration - crossfade;
        int position = 0;
        if (currentPlayer != null) {
            try {
                position = currentPlayer.getCurrentPosition();
            } catch (Exception e) {
                LogUtils2.e(TAG, "error is ", e);
            }
        }
        // Subtracting the current player's position makes the delay relative to now: at position
        // 10000 the delay becomes 18500. If the current player is already past that point,
        // remaining is negative and the absolute value is kept.
        int remaining = schedule - position;
        if (remaining >= 0) {
            schedule = remaining;
        }
        // A non-positive delay falls back to the whole duration, clamped to zero. For example, a
        // duration of -1 gives a lead time of 0 and a schedule of -1, which becomes 0, so
        // Timer.schedule never receives a negative delay.
        if (schedule <= 0) {
            schedule = Math.max(duration, 0);
        }
        cancelCrossfade();
        // A new Timer is created for each schedule; its task runs off the main thread and hands
        // the player switch to the main thread through TaskExecutor.
        crossfadeTimer = new Timer();
        crossfadeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils2.d(TAG, "do timer " + hasAudioFocus);
                // Without focus the timer does nothing, and this path schedules no further
                // crossfade.
                if (hasAudioFocus) {
                    TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
                        @Override
                        public void run() {
                            crossfadeTimer = null;
                            // True when the incoming player is the first one; the incoming player
                            // gets full volume and the outgoing one drops to 0.7 for the overlap.
                            boolean useSecond = nextPlayer.equals(firstPlayer);
                            currentPlayer = nextPlayer;
                            // When both players are prepared, startCurrentPlayer schedules the
                            // following crossfade, so the two players keep alternating.
                            startCurrentPlayer();
                            if (firstPlayer != null) {
                                firstPlayer.setVolume(useSecond ? 1.0f : 0.7f, useSecond ? 1.0f : 0.7f);
                            }
                            if (secondPlayer != null) {
                                secondPlayer.setVolume(useSecond ? 0.7f : 1.0f, useSecond ? 0.7f : 1.0f);
                            }
                        }
                    });
                }
            }
        }, schedule);
    }

    /**
     * Starts or resumes an item. If the item matches the last one and no reload is pending, the
     * current player is simply restarted. Otherwise both players are reset and reloaded from the
     * item's media URI, and playback starts asynchronously in the first player's prepared
     * listener.
     */
    public void play(MediaSessionCompat.QueueItem item, QueueNavigator navigator) {
        cancelCrossfade();
        this.callback = navigator;
        boolean mediaHasChanged = queueItem == null || !queueItem.equals(item);
        // Forces a reload after stop or an error even when the same item comes back, since those
        // paths reset or release the players.
        if (suppressNextChange) {
            mediaHasChanged = true;
            suppressNextChange = false;
        }
        queueItem = item;
        // Must run after queueItem and callback are assigned, because shouldUseSecondPlayer reads
        // both.
        initPlayers();
        if (!mediaHasChanged && currentPlayer != null) {
            if (shouldUseSecondPlayer()) {
                // Prepares the second player again unless it is already in STATE_PAUSED, so the
                // next crossfade has a ready player.
                reprepareSecondPlayer();
            }
            startCurrentPlayer();
            return;
        } else {
            resetPlayers();
            loading = true;
            try {
                sourceUri = item.getDescription().getMediaUri();
                // Cleared so that a URI-based item does not keep a previous http URL for error
                // reports and reprepareSecondPlayer.
                sourceUrl = null;
                if (sourceUri != null) {
                    String scheme = sourceUri.getScheme();
                    LogUtils2.d(TAG, "scheme " + scheme);
                    // http and https sources are passed as a string path; other schemes go through
                    // the Context-based overload.
                    if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
                        sourceUrl = sourceUri.toString();
                        firstPlayer.setDataSource(sourceUrl);
                        if (shouldUseSecondPlayer()) {
                            LogUtils2.d(TAG, "smooth url");
                            initPlayers();
                            secondPlayer.setDataSource(sourceUrl);
                            // The second player prepares in parallel; its prepared listener
                            // schedules the crossfade.
                            secondPlayer.prepareAsync();
                        }
                    } else {
                        firstPlayer.setDataSource(AgentApplication.getContext(), sourceUri);
                        if (shouldUseSecondPlayer()) {
                            LogUtils2.d(TAG, "smooth uri");
                            initPlayers();
                            secondPlayer.setDataSource(AgentApplication.getContext(), sourceUri);
                            secondPlayer.prepareAsync();
                        }
                    }
                }
                // With no media URI, no data source is set. Any exception from prepare is logged
                // and reported as an error state, and playback does not start.
                firstPlayer.prepareAsync();
                LogUtils2.d(TAG, "do prepare");
            } catch (Exception e) {
                LogUtils2.d(TAG, "error is ", e);
                handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Returns early when the second player is already prepared. Otherwise it resets the player and
     * loads the same source as the first, preferring sourceUrl. Failures are only logged, and no
     * error state is published.
     */
    private void reprepareSecondPlayer() {
        if (secondPlayerState == PlaybackStateCompat.STATE_PAUSED) {
            return;
        }
        if (secondPlayer != null) {
            secondPlayerState = PlaybackStateCompat.STATE_NONE;
            secondPlayer.reset();
            try {
                if (sourceUrl != null) {
                    secondPlayer.setDataSource(sourceUrl);
                } else if (sourceUri != null) {
                    secondPlayer.setDataSource(AgentApplication.getContext(), sourceUri);
                }
                secondPlayerState = 1;
                secondPlayer.prepareAsync();
            } catch (Exception e) {
                LogUtils2.e(TAG, "error is ", e);
            }
        }
    }

    /**
     * Requests focus and starts the current player if it is idle. When both players are prepared,
     * it schedules the other one to take over, timing the delay from that player's duration.
     */
    private void startCurrentPlayer() {
        if (currentPlayer != null) {
            boolean focus = requestAudioFocus();
            if (!currentPlayer.isPlaying() && focus) {
                reportState(PlaybackStateCompat.STATE_PLAYING);
                currentPlayer.start();
                if (firstPlayer != null && secondPlayer != null && firstPlayerState == PlaybackStateCompat.STATE_PAUSED &&
                        secondPlayerState == PlaybackStateCompat.STATE_PAUSED) {
                    boolean useSecond = !currentPlayer.equals(firstPlayer);
                    MediaPlayer toSchedule = useSecond ? firstPlayer : secondPlayer;
                    scheduleCrossfade(toSchedule.getDuration(), toSchedule);
                }
            } else {
                // The player is already playing or focus was denied, so nothing starts and no
                // state is reported.
                LogUtils2.d(TAG, "isPlaying " + currentPlayer.isPlaying() + ",focus " + focus);
            }
        } else {
            LogUtils2.d(TAG, "media player is null");
        }
    }

    /**
     * abandonFocus is false for transient focus loss, which keeps focus so that a later GAIN can
     * resume through play. STATE_PAUSED is published only if some player was actually playing, and
     * the pending crossfade is cancelled in every case.
     */
    public void pause(boolean abandonFocus) {
        if (abandonFocus) {
            abandonAudioFocus();
        }
        boolean hasPlayer = false;
        if (firstPlayer != null && firstPlayer.isPlaying()) {
            firstPlayer.pause();
            hasPlayer = true;
        }
        if (secondPlayer != null && secondPlayer.isPlaying()) {
            secondPlayer.pause();
            hasPlayer = true;
        }
        if (hasPlayer) {
            reportState(PlaybackStateCompat.STATE_PAUSED);
        }
        cancelCrossfade();
    }

    /**
     * Resets and then releases both players and forgets the queue item, so the next play rebuilds
     * everything. STATE_STOPPED is reported only when a first player exists, and before its reset,
     * so the position comes from the stopped track.
     */
    public void stop() {
        suppressNextChange = true;
        abandonAudioFocus();
        if (firstPlayer != null) {
            reportState(PlaybackStateCompat.STATE_STOPPED);
            firstPlayerState = PlaybackStateCompat.STATE_NONE;
            firstPlayer.reset();
        }
        if (secondPlayer != null) {
            secondPlayerState = PlaybackStateCompat.STATE_NONE;
            secondPlayer.reset();
        }
        cancelCrossfade();
        clearQueueItem();
        release();
    }

    /**
     * Returns both players to the idle state without releasing them, so they can take a new data
     * source.
     */
    public void resetPlayers() {
        if (firstPlayer != null) {
            firstPlayerState = PlaybackStateCompat.STATE_NONE;
            firstPlayer.reset();
        }
        if (secondPlayer != null) {
            secondPlayerState = PlaybackStateCompat.STATE_NONE;
            secondPlayer.reset();
        }
    }

    /**
     * Leaves the players reset but allocated; the error state carries the MediaPlayer what code
     * and the extra text.
     */
    private void handleError(int what, String extra) {
        suppressNextChange = true;
        abandonAudioFocus();
        if (firstPlayer != null) {
            // The error is reported before the reset, so the position still refers to the failed
            // track; with no first player, no error state is sent.
            updatePlaybackState(PlaybackStateCompat.STATE_ERROR, what, extra);
            firstPlayer.reset();
            firstPlayerState = PlaybackStateCompat.STATE_NONE;
        }
        if (secondPlayer != null) {
            secondPlayer.reset();
            secondPlayerState = PlaybackStateCompat.STATE_NONE;
        }
        cancelCrossfade();
    }

    /**
     * Frees the players; initPlayers must run before any player is used again, which play does.
     */
    public void release() {
        firstPlayerState = PlaybackStateCompat.STATE_NONE;
        secondPlayerState = PlaybackStateCompat.STATE_NONE;
        currentPlayer = null;
        if (firstPlayer != null) {
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            secondPlayer.release();
            secondPlayer = null;
        }
    }

    /**
     * Timer.cancel discards the scheduled task if it has not run yet.
     */
    private void cancelCrossfade() {
        if (crossfadeTimer != null) {
            crossfadeTimer.cancel();
            crossfadeTimer = null;
        }
    }

    /**
     * Asks for music-stream focus only when it is not already held; a denied request leaves
     * hasAudioFocus false, so the next call tries again.
     */
    private boolean requestAudioFocus() {
        if (!hasAudioFocus) {
            hasAudioFocus = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return hasAudioFocus;
    }

    /**
     * Skips the system call when focus is not held.
     */
    private void abandonAudioFocus() {
        if (hasAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
        }
    }

    /**
     * Publishes a state with no error code or message.
     */
    public void reportState(int state) {
        updatePlaybackState(state, 0, null);
    }

    /**
     * Builds the session playback state from the first player's position, a speed of 1.0, an
     * elapsedRealtime timestamp and the actions allowed in that state.
     */
    private void updatePlaybackState(int state, int code, String message) {
        long position = 0L;
        if (firstPlayer != null) {
            position = firstPlayer.getCurrentPosition();
        }
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(mapActionsForState(state))
                .setState(state, position, 1.0f, SystemClock.elapsedRealtime());

        if (state == PlaybackStateCompat.STATE_ERROR) {
            stateBuilder.setErrorMessage(code, message);
        }

        stateSink.onSessionReady(stateBuilder.build());
    }

    /**
     * Returns the allowed-action bitmask for each state; every other state, including error, gets
     * the default set.
     */
    private long mapActionsForState(int state) {
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                return 3379L;
            case PlaybackStateCompat.STATE_PAUSED:
                return 3125L;
            case PlaybackStateCompat.STATE_STOPPED:
                return 3126L;
            default:
                return 3639L;
        }
    }

    public void clearQueueItem() {
        queueItem = null;
    }

    public void setBusinessTag(String businessTag) {
        this.businessTag = businessTag;
    }

    /**
     * Decides the two-player looping mode; it is false before the first play, since callback is
     * null until then.
     */
    private boolean shouldUseSecondPlayer() {
        return callback != null && callback instanceof RepeatOneQueueNavigator && MediaSessionUtil.isUnknownSleepType(queueItem);
    }

    /**
     * Sends the MediaPlayer error code, the business tag and the source URL through ReportBuilder;
     * sourceUrl is null for non-http sources.
     */
    private void reportErrorCode(int errorCode) {
        new ReportBuilder(10063, AppVersionUtils.getVersionName(AgentApplication.getContext()), 2, 1)
                .setPackageName("com.vivo.agent")
                .setProcessName("com.vivo.agent")
                .setSubType("10063_22")
                .putExtra(1, businessTag)
                .putExtra(2, String.valueOf(errorCode))
                .putExtra(3, sourceUrl)
                .report();
    }

    /**
     * Starts the first player at full volume when the second one finishes, but only with focus and
     * after preparation; if the crossfade already started it, nothing changes.
     */
    private void resumeFirstPlayer() {
        if (firstPlayer != null && hasAudioFocus && firstPlayerState == PlaybackStateCompat.STATE_PAUSED) {
            if (firstPlayer.isPlaying()) {
                return;
            }
            firstPlayer.start();
            firstPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Counterpart of resumeFirstPlayer, run when the first player finishes.
     */
    private void resumeSecondPlayer() {
        if (secondPlayer != null && hasAudioFocus && secondPlayerState == PlaybackStateCompat.STATE_PAUSED) {
            if (secondPlayer.isPlaying()) {
                return;
            }
            secondPlayer.start();
            secondPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * GAIN replays the stored item through play, which restarts the current player unless a reload
     * is pending. LOSS stops and releases everything, and transient loss pauses while keeping
     * focus. Other changes, such as ducking, are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    play(queueItem, callback);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause(false);
                    break;
                default:
                    break;
            }
        }
    };
}

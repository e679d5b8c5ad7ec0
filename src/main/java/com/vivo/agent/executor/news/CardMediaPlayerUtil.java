package com.vivo.agent.executor.news;

import android.media.MediaPlayer;

import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.model.carddata.NewsCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.callback.IntPairCallback;
import com.vivo.agent.web.json.NewsJson;

import java.util.List;
import java.util.Map;

/**
 * Plays the media of cards, by type: 0 the hybrid card's audio, 1 the news card, whose items are
 * read out one after another by TTS. The bound callback hears the item states: 1 or 0 when an item
 * is loaded (1 for the first item of new card data), 2 when an item is done, 4 (position -1) when
 * the group is read to its end.
 */
public class CardMediaPlayerUtil {
    private static final String TAG = "CardMediaPlayerUtil";

    private static final int STATE_STOPPED = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;

    private static final CardMediaPlayerUtil INSTANCE = new CardMediaPlayerUtil();

    private NewsCardData newsCard;
    private IntPairCallback newsCallback;
    private volatile int newsState = STATE_STOPPED;
    /** Counts reads, so that the end of a stopped or replaced read is ignored. */
    private int readId;

    /** The hybrid card's audio (type 0): one url at a time, its listener hears begin/pause/end. */
    private MediaPlayer audioPlayer;
    private SpeechCallback audioCallback;
    private volatile int audioState = STATE_STOPPED;

    public static CardMediaPlayerUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void bindCard(NewsCardData cardData, IntPairCallback callback) {
        newsCard = cardData;
        newsCallback = callback;
    }

    /**
     * Loads the current item of the bound card: 1 for new card data, anything else for navigation,
     * repeat and restart. The callback starts the read with startNewsReport.
     */
    public void startPlay(int from) {
        IntPairCallback callback;
        int position;
        synchronized (this) {
            if (newsCard == null || CollectionUtils.isEmpty(newsCard.getNews())) {
                return;
            }
            stopReading();
            position = newsCard.getCurrentPosition();
            newsState = STATE_LOADED;
            callback = newsCallback;
        }
        if (callback != null) {
            callback.onPositionChanged(from == 1 ? 1 : 0, position);
        }
    }

    /**
     * Reads the loaded item aloud. idleStatus "1" means the player had read its group to the end
     * before.
     */
    public void startNewsReport(String idleStatus) {
        String text;
        final int id;
        synchronized (this) {
            List<NewsJson> news = newsCard == null ? null : newsCard.getNews();
            int position = newsCard == null ? -1 : newsCard.getCurrentPosition();
            if (news == null || position < 0 || position >= news.size()) {
                return;
            }
            text = news.get(position).getTrackTitle();
            newsState = STATE_PLAYING;
            id = ++readId;
        }
        LogUtils2.debug(TAG, "startNewsReport idle " + idleStatus);
        SmartVoiceManager.getInstance().speak(0, text, null, true, false, new SpeechCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onCompleted(int error) {
                onItemRead(id, error);
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onBufferProgress(int progress) {
            }

            @Override
            public void onDataReport(String taskId, Map params, int index) {
            }
        });
    }

    /** The item is done: the next one is loaded, or at the group's end the player stops. */
    private void onItemRead(int id, int error) {
        IntPairCallback callback;
        int position;
        boolean hasNext;
        synchronized (this) {
            if (id != readId || newsState != STATE_PLAYING || newsCard == null) {
                return;
            }
            callback = newsCallback;
            position = newsCard.getCurrentPosition();
            hasNext = error == 0 && position < newsCard.getNews().size() - 1;
            if (hasNext) {
                newsCard.setCurrentPosition(position + 1);
                newsState = STATE_LOADED;
            } else {
                newsState = STATE_STOPPED;
            }
        }
        if (callback != null) {
            callback.onPositionChanged(2, position);
        }
        if (hasNext) {
            // The next item begins once this end has reached every TTS listener (the agent
            // service stops a news item being read when a speech ends, status 18); a stop in
            // between ends the group.
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                if (newsState == STATE_LOADED) {
                    startPlay(5);
                }
            });
        } else if (callback != null) {
            callback.onPositionChanged(4, -1);
        }
    }

    private void stopReading() {
        if (newsState == STATE_PLAYING) {
            readId++;
            SmartVoiceManager.getInstance().stopSpeaking();
        }
    }

    /**
     * Plays the hybrid card's audio from url, starting at progress percent (0..99) of its length.
     * The listener hears onSpeakBegin when it starts and onCompleted(601) at its end (1 on error).
     */
    public synchronized void playAudioUrl(String url, SpeechCallback callback, float progress) {
        releaseAudio();
        final MediaPlayer player = new MediaPlayer();
        audioPlayer = player;
        audioCallback = callback;
        audioState = STATE_LOADED;
        player.setOnPreparedListener(mp -> {
            synchronized (CardMediaPlayerUtil.this) {
                if (audioPlayer != player) {
                    return;
                }
                if (progress > 0 && progress < 100) {
                    mp.seekTo((int) (mp.getDuration() * progress / 100));
                }
                mp.start();
                audioState = STATE_PLAYING;
            }
            if (callback != null) {
                callback.onSpeakBegin();
            }
        });
        player.setOnCompletionListener(mp -> onAudioEnd(player, 601));
        player.setOnErrorListener((mp, what, extra) -> {
            onAudioEnd(player, 1);
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils2.error(TAG, "playAudioUrl failed", e);
            onAudioEnd(player, 1);
        }
    }

    public void playAudioUrl(String url, SpeechCallback callback, int progress) {
        playAudioUrl(url, callback, (float) progress);
    }

    /** Stops the news read first, then plays url from its start. */
    public void playAudioUrlExclusive(String url, SpeechCallback callback) {
        stopByType(1);
        playAudioUrl(url, callback, 0f);
    }

    /** Moves the hybrid audio to progress percent; callback hears when the seek is done. */
    public synchronized void seekTo(int progress, NewsCardCallback callback) {
        if (audioPlayer == null || audioState == STATE_LOADED || audioState == STATE_STOPPED) {
            if (callback != null) {
                callback.onUpdate();
            }
            return;
        }
        audioPlayer.setOnSeekCompleteListener(mp -> {
            if (callback != null) {
                callback.onUpdate();
            }
        });
        audioPlayer.seekTo((int) ((long) audioPlayer.getDuration() * progress / 100));
    }

    private void onAudioEnd(MediaPlayer player, int code) {
        SpeechCallback callback;
        synchronized (this) {
            if (audioPlayer != player) {
                return;
            }
            callback = audioCallback;
            releaseAudio();
        }
        if (callback != null) {
            callback.onCompleted(code);
        }
    }

    private void releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        audioCallback = null;
        audioState = STATE_STOPPED;
    }

    /** Type 1 pauses the news read, type 0 the hybrid card's audio. */
    public synchronized void pauseByType(int type) {
        if (type == 0 && audioState == STATE_PLAYING) {
            audioPlayer.pause();
            audioState = STATE_PAUSED;
            if (audioCallback != null) {
                audioCallback.onSpeakPaused();
            }
        }
        if (type == 1 && newsState == STATE_PLAYING) {
            stopReading();
            newsState = STATE_PAUSED;
        }
    }

    /** A paused news item is read again from its start. */
    public void resumeByType(int type) {
        SpeechCallback resumed = null;
        synchronized (this) {
            if (type == 0 && audioState == STATE_PAUSED) {
                audioPlayer.start();
                audioState = STATE_PLAYING;
                resumed = audioCallback;
            }
        }
        if (resumed != null) {
            resumed.onSpeakResumed();
        }
        if (type == 1 && newsState == STATE_PAUSED) {
            startNewsReport("0");
        }
    }

    public synchronized void stopByType(int type) {
        if (type == 0) {
            releaseAudio();
        }
        if (type == 1) {
            stopReading();
            newsState = STATE_STOPPED;
        }
    }

    /** The agent service's stop (a speech or session ended): between two items the news reads on. */
    public void stop(int type) {
        if (type != 1 || newsState != STATE_LOADED) {
            stopByType(type);
        }
    }

    public boolean isNewsPlaying() {
        return newsState == STATE_PLAYING;
    }

    /** News items are read by TTS, so news playing is TTS playing. */
    public boolean isTtsMode() {
        return newsState == STATE_PLAYING;
    }

    public boolean isPlayStoppedState() {
        return newsState == STATE_STOPPED;
    }

    public boolean isHybridCardPlaying() {
        return audioState == STATE_PLAYING;
    }

    public boolean isPlaying() {
        return isNewsPlaying() || isHybridCardPlaying();
    }

    public boolean isPlayingAny() {
        return isPlaying();
    }
}

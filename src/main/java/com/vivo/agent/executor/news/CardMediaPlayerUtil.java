package com.vivo.agent.executor.news;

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
            } else {
                newsState = STATE_STOPPED;
            }
        }
        if (callback != null) {
            callback.onPositionChanged(2, position);
        }
        if (hasNext) {
            startPlay(5);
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

    /** Type 1 pauses the news read; type 0 has no audio playing in this build. */
    public synchronized void pauseByType(int type) {
        if (type == 1 && newsState == STATE_PLAYING) {
            stopReading();
            newsState = STATE_PAUSED;
        }
    }

    /** A paused news item is read again from its start. */
    public void resumeByType(int type) {
        if (type == 1 && newsState == STATE_PAUSED) {
            startNewsReport("0");
        }
    }

    public synchronized void stopByType(int type) {
        if (type == 1) {
            stopReading();
            newsState = STATE_STOPPED;
        }
    }

    public void stop(int type) {
        stopByType(type);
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

    /** Hybrid card audio is played by no card in this build. */
    public boolean isHybridCardPlaying() {
        return false;
    }

    public boolean isPlaying() {
        return isNewsPlaying() || isHybridCardPlaying();
    }

    public boolean isPlayingAny() {
        return isPlaying();
    }
}

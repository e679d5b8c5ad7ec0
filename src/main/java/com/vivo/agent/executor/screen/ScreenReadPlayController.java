/*
 * Reads a queue of captured articles and novel chapters aloud through a TtsEngine, tracks how far
 * into each item the reading has got, and moves on to the next chapter or article when one
 * finishes. The current item's text is cut into TextContentBean segments, with long text split at
 * about 1000 characters, and wrapped in a ProgressManager. speakCurrentSentence then hands it to
 * the engine one fragment at a time. Engine callbacks are posted to a main-looper Handler, which
 * calls onPlayDone, and that loops back into startSpeakSection or readNextArticle. The queue
 * (ttsBeanList), current item (currentListIndex) and chapter (novelListIndex) are shared by the
 * playback, navigation and merge paths, mirrored to a ScreenTtsViewModel after bindView, and saved
 * through DataManager and ScreenTtsSpUtil. release has to come last, because it nulls the engine
 * and the handler.
 */
package com.vivo.agent.executor.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.model.screen.bean.NovelArticleBean;
import com.vivo.agent.content.model.screen.bean.ScreenReadLoadBean;
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean;
import com.vivo.agent.content.model.screen.bean.TextBean;
import com.vivo.agent.content.model.screen.bean.TextBodyBean;
import com.vivo.agent.content.model.screen.bean.TextContentBean;
import com.vivo.agent.executor.screen.bean.VcnUtil;
import com.vivo.agent.executor.screen.exception.NovelChapterEmptyContentException;
import com.vivo.agent.executor.screen.exception.NovelSiteErrorException;
import com.vivo.agent.executor.screen.speech.PlaybackListener;
import com.vivo.agent.executor.screen.speech.ProgressManager;
import com.vivo.agent.executor.screen.speech.TtsEngine;
import com.vivo.agent.executor.screen.view.ScreenFloatDialogActivity;
import com.vivo.agent.executor.screen.viewmodel.ScreenTtsViewModel;
import com.vivo.agent.network.ScreenReadNetworkManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.RegexUtils;
import com.vivo.agent.view.screen.ScreenFloatWindow;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.app.report.ReportBuilder;

/**
 * Engine callbacks and the restored cache are moved onto the main thread before they touch the
 * list or index fields. So those fields change on a single thread as long as the public methods
 * are also called on the main thread.
 */
public class ScreenReadPlayController {


    /**
     * Holds the result of DataManager.getAllScreenTtsListData. It stays false until the
     * asynchronous restore started in the constructor has reached the main thread, so isCacheReady
     * can report false right after construction even when a cache exists.
     */
    private boolean hasCache;

    /**
     * Built over contentList by startSpeakSection the first time text is spoken, and rebuilt only
     * when the text differs from what it already holds. It stays null until then, which is why
     * nearly every public method checks it before use.
     */
    private ProgressManager player;
    /**
     * Created once by bindView. Before that, notifyListChanged, notifyIndexChanged and
     * parseVcnJson do nothing with it.
     */
    private ScreenTtsViewModel viewModel;
    //当前阅读内容
    private ArrayList<TextContentBean> contentList;
    //阅读任务列表
    private ArrayList<ScreenTtsBean> ttsBeanList;
    // 等待确认删除后再添加的列表
    private ArrayList<ScreenTtsBean> pendingList;
    /**
     * The needRead flag saved alongside pendingList while the list-limit dialog is open.
     * refillArticles later passes it on, so the parked articles start reading only if the original
     * request asked for it.
     */
    private boolean pendingAutoStart;
    /**
     * Position of the segment being read inside contentList, or -1 before the first one.
     * startSpeakSection resyncs it from the player's current index. controlRewind and
     * controlForward act only while it lies from 0 to contentList.size() - 1.
     */
    private int currentSection = -1;
    /**
     * Position in ttsBeanList of the item being read, or -1 for none. It can briefly equal the
     * list size after advancing past the last item, and readNextArticle treats that as the end of
     * the queue.
     */
    private int currentListIndex = -1;
    /**
     * Written only by getCurrentUrl, which the error report calls. getLastBean, getLastUrl and
     * isCurrentLastPlayed read it, and message 104 uses it to pull currentListIndex back inside
     * the list after the end message.
     */
    private int lastListIndex = -1;
    // 小说章节当前阅读位置
    private int novelListIndex = 0;
    private int spareIndex = 0;
    /**
     * Fragment text currently handed to the engine, taken from player.nextFragmentText.
     * clearProgress nulls it, so the next startSpeakSection fetches a fresh fragment.
     */
    private String currentSentence;
    /**
     * Following fragment, peeked from the player and sent as key_next_text alongside the current
     * one.
     */
    private String nextSentence;
    /**
     * Index into speedFactors, limited to 0..4 by setSpeed. The default of 1 selects factor 1.0.
     */
    private int speedLevel = 1;
    /**
     * Set by the engine's init listener on success and cleared on failure, then reported by
     * isTtsReady.
     */
    private boolean ttsReady = false;

    /**
     * True after new content is prepared. speakCurrentSentence sends it once as article_change and
     * then clears it, so only the first fragment of a new item carries true.
     */
    private boolean articleChanged = true;
    /**
     * True while content or a message is being synthesized. stopPlayback, the error paths and the
     * end-of-queue paths clear it. onPlayDone continues to the next section only while it is still
     * true.
     */
    private boolean isPlaying = false;
    private boolean hasPendingStop = false;
    /**
     * Taken from the item's catchType to choose how prepareArticle parses its content.
     * prepareNovelChapter sets 21 for chapters.
     */
    private int catchType;
    /**
     * Body block of a catchType 2 item. findCurrentSection reads its top together with offsetY.
     */
    private TextBodyBean textBody;

    // 当前阅读位置x偏移
    private int offsetX;
    // 当前阅读位置y偏移
    private int offsetY;

    // 当前阅读文章url
    private String articleUrl;

    /**
     * Chooses between the chapter flow and the article flow in readNextArticle, seekProgress,
     * startSpeakSection and onPlayDone. It is updated whenever a different queue item is selected.
     */
    private boolean isNovel = false;
    private ScreenStateListener playerView;
    /**
     * Volatile because the init callback and the speakers listener come from the engine. It is
     * nulled by release, after which methods that touch it would throw.
     */
    private volatile TtsEngine ttsEngine;

    /**
     * Empty during normal reading. onChapterError sets it to "err_type_common" or "err_type_end"
     * while a spoken message replaces the content, and speakCurrentSentence clears it again.
     * onPlayDone and the message handler branch on it.
     */
    private String errorType = "";

    /**
     * Main-looper handler that runs messageCallback, so playback callbacks are handled on the main
     * thread. release nulls it, and every poster checks for null first, so late engine callbacks
     * are then dropped.
     */
    private Handler mainHandler;
    /**
     * Chapter object that startSpeakSection last began. syncNovelIndex finds it again in the
     * chapter list after a merge has shifted positions.
     */
    private NovelArticleBean currentNovelArticle;

    private Context context;
    /**
     * Voice passed as key_speaker to the engine. It is null until setSpeaker is called.
     */
    private String speaker;
    /**
     * totalBytes keeps the highest buffer percent seen in message 101. clearProgress, setSpeaker
     * and a restart reset both fields to 0.
     */
    private int totalBytes, progressBytes;
    /**
     * Playback speed ratios picked by speedLevel. speakCurrentSentence multiplies them by 50 for
     * key_speed.
     */
    private final float[] speedFactors;
    /**
     * Characters of the fragments started since the last play-end report. It is sent as
     * reading_number and reset by reportPlayEnd.
     */
    private long readingCharCount;
    /**
     * Set when stopPlayback interrupts speech. The end callback that follows is then consumed by
     * onPlayDone instead of starting the next section.
     */
    private boolean waitEndOnDone = false;
    /**
     * Set by markCloseOnDone. The next end callback then calls the view's onSwipe instead of
     * continuing playback.
     */
    private boolean closeOnDone = false;
    private int sentenceCount;

    /**
     * Construction starts an asynchronous restore of the saved queue, so the list and hasCache can
     * still be empty when the constructor returns. listener is the view side that receives play
     * state, progress and report events.
     */
    public ScreenReadPlayController(Context context, ScreenStateListener listener) {
        this.context = context;
        speedFactors = new float[]{0.8f, 1.0f, 1.2f, 1.5f, 2.0f};
        // Field initializers run before the constructor body, so messageCallback, playCallback and
        // both receivers already exist here, even though they are declared further down.
        mainHandler = new Handler(Looper.getMainLooper(), messageCallback);

        ttsEngine = new TtsEngine();
        ttsEngine.init(null, new InitListener() {
            @Override
            public void onSuccess() {
                LogUtils2.debug("ScreenReadPlayController", "on tts engine init success");
                ttsReady = true;
            }

            @Override
            public void onError(SpeechError error) {
                LogUtils2.warn("ScreenReadPlayController", "on tts engine init failed " + error.toString());
                ttsReady = false;
            }
        });

        playerView = listener;

        // Error broadcasts are accepted only from senders holding the given permission.
        // errorReceiver routes them to handleError with the same codes the engine callback uses.
        ActivityLauncher.registerReceiverWithPermissionAndFlags(this.context, errorReceiver,
                new IntentFilter("com.vivo.agent.action.VA_TEXT_TO_SPEECH_ERROR"),
                "com.vivo.agent.permission.VOICE_SKILL", null, 2);

        // Listens for connectivity changes so networkReceiver can warn when reading continues on a
        // mobile network.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        ActivityLauncher.registerReceiverWithFlags(this.context, networkReceiver, filter, 2);

        //加载缓存好的listContent，position
        contentList = new ArrayList<>();
        ttsBeanList = new ArrayList<>();
        // The cached list is read on an IO thread, then it and the read index are restored on the
        // main thread, where articles are added, so the list and index change on one thread only.
        TaskExecutor.getInstance().postIo(new Runnable() {
            @Override
            public void run() {
                // load cache build on last time
                ArrayList<ScreenTtsBean> cacheList = new ArrayList<>();
                boolean cached = DataManager.getInstance().getAllScreenTtsListData(cacheList);
                TaskExecutor.getInstance().scheduleOnMain(() -> {
                    // Once release has nulled the handler, the cache is dropped.
                    if (null == mainHandler) {
                        return;
                    }
                    hasCache = cached;
                    ttsBeanList.addAll(cacheList);
                    notifyListChanged(false);
                    // The saved index comes from setReadNum, which release, readNextArticle and
                    // list changes write. It is range-checked before use, because the restored
                    // list may be shorter than when the index was saved.
                    currentListIndex = ScreenTtsSpUtil.getReadNum();
                    if (ttsBeanList != null && currentListIndex != -1 && currentListIndex < ttsBeanList.size()) {
                        isNovel = ttsBeanList.get(currentListIndex).isNovel();
                        if (isNovel && ttsBeanList.get(currentListIndex).hasNovelListContent()) {
                            // A restored novel resumes at the chapter that ScreenNovelUtil finds
                            // as last read, not at chapter 0.
                            novelListIndex = ScreenNovelUtil.INSTANCE.lastReadChapterIndex(ttsBeanList.get(currentListIndex).getNovelArticleList());
                        }
                    }
                    LogUtils2.debug("ScreenReadPlayController", "ScreenReadPlayController init, mIsNovel = " + isNovel
                            + ", mCurrentNovelListIndex = " + novelListIndex);
                });
            }
        });

        // Speaker list JSON from the engine is parsed only after bindView has created the view
        // model.
        ttsEngine.setSpeakersListener(text -> parseVcnJson(text));
    }

    /**
     * True only when errorType is exactly "err_type_common". An empty or different type gives
     * false.
     */
    private boolean isCommonError() {
        if (!TextUtils.isEmpty(errorType)) {
            if ("err_type_common".equals(errorType)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * True only when errorType is exactly "err_type_end", which is set when the queue end, an
     * empty chapter or an engine or network failure is announced.
     */
    private boolean isEndError() {
        if (!TextUtils.isEmpty(errorType)) {
            if ("err_type_end".equals(errorType)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns whether the caller still has to resume or load something itself. A restart zeroes
     * the counters and, if content is loaded, speaks from the saved position and returns false.
     * With no content it returns true. When neither restart nor resume is requested, the last
     * fetched fragment is spoken again and false is returned. Restart false with resume true does
     * nothing and returns true.
     */
    public boolean startOrResume(boolean isRestart, boolean isResume) {
        if (isRestart) {
            sentenceCount = 0;
            totalBytes = 0;
            progressBytes = 0;
            currentSection = -1;
            readingCharCount = 0;
            if (contentList != null && !contentList.isEmpty()) {
                startSpeakSection();
                isResume = false;
            } else {
                isResume = true;
            }
        }

        if (!isRestart && !isResume) {
            speakCurrentSentence();
        }
        return isResume;
    }

    /**
     * Covers both a null and an empty queue, since release nulls the list.
     */
    public boolean isListEmpty() {
        return CollectionUtils.isEmpty(ttsBeanList);
    }

    public boolean isPlayingNow() {
        return isPlaying;
    }

    public int getCurrentListIndex() {
        return currentListIndex;
    }

    public void setCurrentListIndex(int index) {
        this.currentListIndex = index;
    }

    public int getNovelListIndex() {
        return novelListIndex;
    }

    public boolean isCacheReady() {
        return hasCache;
    }

    /**
     * Only flags the player as paused. The engine is not stopped here.
     */
    public void pauseTts() {
        if (player != null) {
            player.setPaused(true);
        }
    }

    /**
     * A target at or past the end counts as finishing the item: playback stops, the load bean is
     * tagged "4" as in startSpeakSection, and the next chapter or article is loaded. A target
     * inside the text only stops synthesis without setting waitEndOnDone. Any end callback that
     * follows therefore reaches onPlayDone while isPlaying is still true and resumes from the new
     * position.
     */
    public void seekProgress(int progress) {

        if (player == null) {
            return;
        }

        if (progress >= player.getTotalLength()) {
            stopPlayback(null);
            player.setPaused(false);
            player.setPlayedProgress(progress);
            currentSentence = null;
            ScreenTtsSpUtil.readLoadBean = new ScreenReadLoadBean("4");
            if (isNovel) {
                readNextNovelChapter();
            } else {
                readNextArticle();
            }
        } else {
            ttsEngine.stopSynthesis();
            player.setPaused(false);
            player.setPlayedProgress(progress);
            ScreenTtsSpUtil.readLoadBean = new ScreenReadLoadBean("5");
        }
    }

    /**
     * Delegates to the player with the section index and returns 0 when no player exists yet.
     */
    public int getSectionSize(int section) {
        if (null != player) {
            return player.setPlayedProgressValue(section);
        }
        return 0;
    }

    /**
     * Delegates to the player's calcBufferedProgress and returns 0 before any text has been
     * loaded.
     */
    public int getSectionStart(int section) {
        if (player != null) {
            return player.calcBufferedProgress(section);
        }
        return 0;
    }

    /**
     * Stops with a report, then re-applies the current played position and takes the next
     * fragment, so a later startOrResume(false, false) continues from there. After an end error
     * the player is left alone, so nothing resumes into the announced end.
     */
    public void stopAndSpeak(String restartJson) {
        stopPlayback(restartJson);
        if (player != null && !isEndError()) {
            player.setPlayedProgress(player.getPlayedProgress());
            currentSentence = player.nextFragmentText();
        }
    }

    /**
     * Reports only when a close reason is given. Removing message 105 cancels the deferred view
     * update queued by addArticlesToList. The waitEndOnDone flag makes the end callback caused by
     * this stop a no-op in onPlayDone.
     */
    public void stopPlayback(String stopJson) {
        if (!TextUtils.isEmpty(stopJson)) {
            reportPlayEnd(stopJson);
        }
        if (null != mainHandler) {
            mainHandler.removeMessages(105);
        }
        isPlaying = false;
        if (ttsEngine.isSpeaking()) {
            ttsEngine.stopSynthesis();
            waitEndOnDone = true;
        }
    }

    /**
     * Values outside 0..4 are ignored because they would index past speedFactors. Playback stops
     * and the player is rescaled, but nothing restarts here. For example, speedId 3 gives ratio
     * 1.5, and the next speakCurrentSentence sends key_speed 75.
     */
    public void setSpeed(int speedId) {
        if (speedId < 0 || speedId > 4) {
            return;
        }
        speedLevel = speedId;
        stopPlayback(null);
        if (null != player) {
            player.setSpeedRatio(speedFactors[speedLevel]);
            currentSentence = player.nextFragmentText();
        }
    }

    /**
     * The player's fragments are reset so the next fetched fragment is cut again for the new
     * voice. Playback is stopped and must be started again by the caller.
     */
    public void setSpeaker(String speaker) {
        totalBytes = 0;
        progressBytes = 0;
        this.speaker = speaker;
        stopPlayback(null);
        if (null != player) {
            player.resetFragments();
            currentSentence = player.nextFragmentText();
        }
    }

    /**
     * Only moves the player on by one fragment. No synthesis starts.
     */
    public void resumePlay() {
        if (null != player) {
            player.advanceFragment();
        }
    }

    public void setNovelMode(boolean isNovelMode){
        isNovel = isNovelMode;
    }

    public boolean isNovelMode(){
        return isNovel;
    }

    /**
     * Order matters here. The report runs first because buildReportMap reads the queue, and the
     * queue and index are saved before the list is cleared and nulled. Clearing the handler drops
     * queued callbacks and makes later engine callbacks skip posting. The engine is destroyed and
     * nulled, so this must be the last call on the controller.
     */
    public void release() {
        if (isPlayingNow()) {
            reportPlayEnd("close");
        }
        if (!CollectionUtils.isEmpty(contentList)) {
            contentList.clear();
            contentList = null;
        }
        DataManager.getInstance().insertScreenTtsList(ttsBeanList);
        ScreenTtsSpUtil.setReadNum(currentListIndex);

        if (!CollectionUtils.isEmpty(ttsBeanList)) {
            ttsBeanList.clear();
            ttsBeanList = null;
        }
        ActivityLauncher.unregisterReceiverSafely(context, errorReceiver);
        ActivityLauncher.unregisterReceiverSafely(context, networkReceiver);
        playerView = null;
        textBody = null;
        isPlaying = false;
        ttsEngine.stopSynthesis();
        ttsEngine.destroy();
        ttsEngine = null;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        currentNovelArticle = null;
    }

    /**
     * Turns each engine callback into a main-thread message: 100 for speak begin, 101 for buffer
     * percent in arg1, 102 for an event type with its Bundle, 103 for an error code with its info,
     * and 104 for the end. Nothing is posted once release has nulled the handler.
     */
    private PlaybackListener playCallback = new PlaybackListener() {
        @Override
        public void onSpeakBegin() {
            if (null != mainHandler) {
                mainHandler.obtainMessage(100).sendToTarget();
            }
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, byte[] data) {
            if (null != mainHandler) {
                Message message = mainHandler.obtainMessage(101);
                message.arg1 = percent;
                mainHandler.sendMessage(message);
            }
        }

        @Override
        public void onEvent(int eventType, Bundle obj) {
            if (null != mainHandler) {
                Message message = mainHandler.obtainMessage(102);
                message.arg1 = eventType;
                message.obj = obj;
                mainHandler.sendMessage(message);
            }
        }

        @Override
        public void onError(int code, String info) {
            if (null != mainHandler) {
                Message message = mainHandler.obtainMessage(103);
                message.arg1 = code;
                message.obj = info;
                mainHandler.sendMessage(message);
            }
        }

        @Override
        public void onEnd() {
            if (null != mainHandler) {
                mainHandler.obtainMessage(104).sendToTarget();
            }
        }
    };


    /**
     * Resets the per-item counters and both sentence fields. With currentSentence null, the next
     * startSpeakSection asks the player for a fresh fragment.
     */
    private void clearProgress() {
        progressBytes = 0;
        totalBytes = 0;
        sentenceCount = 0;
        currentSentence = null;
        nextSentence = null;
    }

    /**
     * Makes sure a ProgressManager matches contentList, picks the segment to read, marks the queue
     * item and chapter as being read, and speaks the next fragment. When the text is used up it
     * hands over to the next chapter or article. When no content is loaded it tries to load the
     * current item.
     */
    private void startSpeakSection() {
        boolean isSameArticle = false;
        if (contentList != null && contentList.size() > 0) {
            if (player == null) {
                // A new player is installed as the engine's speak listener, the view receives its
                // total length, and the whole text is sent to the engine once with joinContent,
                // before any fragment is spoken.
                player = new ProgressManager(contentList, 24000);
                ttsEngine.setSpeakListener(player);
                if (playerView != null) {
                    playerView.setRetryCount(player.getTotalLength());
                }
                ttsEngine.sendText(joinContent());
            } else if (player.isSameText(contentList)) {
                isSameArticle = true;
            } else {
                player = new ProgressManager(contentList, 24000);
                ttsEngine.setSpeakListener(player);
                if (playerView != null) {
                    playerView.setRetryCount(player.getTotalLength());
                }
                ttsEngine.sendText(joinContent());
            }
        } else {
            isSameArticle = true;
        }

        // Without a player, which happens only when contentList is empty, the section counter just
        // advances. Otherwise it follows the player's index.
        if (null == player) {
            currentSection++;
        } else {
            currentSection = player.getCurrentIndex();
        }

        int saveIndex = currentSection;
        ArrayList<TextContentBean> saveListContent = contentList;
        // An unset index, or one past the end of a non-empty queue, falls back to the number saved
        // by ScreenTtsSpUtil.
        if ((currentListIndex == -1) || ((!CollectionUtils.isEmpty(ttsBeanList) && currentListIndex >= ttsBeanList.size()))) {
            currentListIndex = ScreenTtsSpUtil.getReadNum();
        }
        if (saveListContent != null) {
            LogUtils2.debug("ScreenReadPlayController", "startSpeakSection, isSameArticle = " + isSameArticle
                    + ", sectionIndex = " + saveIndex + ", contentList size = " + saveListContent.size()
                    + ", mCurrentListIndex = " + currentListIndex);
        }
        if (saveListContent != null && saveIndex < saveListContent.size()) {
            if (currentListIndex == -1) {
                currentListIndex = 0;
            }
            // Status 3 marks the item being read, as the existing comments in the change methods
            // show. It is written to the queue item and, for novels, to the chapter, which also
            // becomes currentNovelArticle for syncNovelIndex.
            if (currentSection >= -1
                    && ScreenNovelUtil.INSTANCE.isValidIndex(ttsBeanList, currentListIndex)
                    && !CollectionUtils.isEmpty(contentList)) {
                ttsBeanList.get(currentListIndex).setReaded(3);
                notifyIndexChanged(currentListIndex);
                // The chapter branch applies only when the item has a chapter at novelListIndex.
                // Articles fall through to the item-level progress below.
                if (ScreenNovelUtil.INSTANCE.isValidChapterIndex(ttsBeanList, currentListIndex, novelListIndex)) {
                    ScreenNovelUtil.INSTANCE.resetMarks(ttsBeanList.get(currentListIndex).getNovelArticleList());
                    ttsBeanList.get(currentListIndex).getNovelArticleList().get(novelListIndex).setMark(1);
                    ttsBeanList.get(currentListIndex).getNovelArticleList().get(novelListIndex).setReaded(3);
                    currentNovelArticle = ttsBeanList.get(currentListIndex).getNovelArticleList().get(novelListIndex);
                    if (!isSameArticle) {
                        int newProgress = ttsBeanList.get(currentListIndex).getNovelArticleList().get(novelListIndex).getReadProgress();
                        // 已读到末尾时从头开始
                        if (newProgress == player.getTotalLength()) {
                            ttsBeanList.get(currentListIndex).getNovelArticleList().get(novelListIndex).setReadProgress(0);
                            LogUtils2.debug("ScreenReadPlayController", "startSpeakSection, is novel, reset progress to 0");
                            newProgress = 0;
                        }
                        player.setPlayedProgress(newProgress);
                    }
                } else {
                    if (!isSameArticle) {
                        // Articles use the same rule on the queue item's own progress. Restoring
                        // happens only for a freshly built player.
                        int newProgress = ttsBeanList.get(currentListIndex).getReadProgress();
                        if (newProgress == player.getTotalLength()) {
                            ttsBeanList.get(currentListIndex).setReadProgress(0);
                            LogUtils2.debug("ScreenReadPlayController", "startSpeakSection, is article, reset progress to 0");
                            newProgress = 0;
                        }
                        player.setPlayedProgress(newProgress);
                    }
                }
            }
            // The fragment length is added to readingCharCount so the next play-end report counts
            // what was started.
            currentSentence = player.nextFragmentText();
            currentSection = player.getCurrentIndex();
            readingCharCount += currentSentence.length();
            if (!TextUtils.isEmpty(currentSentence)) {
                LogUtils2.debug("ScreenReadPlayController", "startSpeakSection, mCurrentSentence is not null, start speak");
                nextSentence = player.peekNextText();
                if (ScreenNovelUtil.INSTANCE.isValidIndex(ttsBeanList, currentListIndex)) {
                    // updateProgress compares this title with the current item's title and skips
                    // the write when they differ. Progress from this text therefore cannot land on
                    // another entry after the queue changes.
                    player.setSourceText(ttsBeanList.get(currentListIndex).getListTitle());
                }
                speakCurrentSentence();
            } else {
                LogUtils2.debug("ScreenReadPlayController", "startSpeakSection, mCurrentSentence is null");
                // A fragment without text leads to another pass. That pass re-reads the player's
                // index and either finds speakable text or, once the index reaches the end of
                // contentList, moves on to the next item.
                startSpeakSection();
            }
        } else {
            // Non-empty content that has run out means the item is finished. A null or empty
            // contentList means nothing was loaded, so a negative index is raised to 0 and the
            // current item is loaded without the pause and without skipping read items.
            if (saveListContent != null && saveListContent.size() >= 1) {
                ScreenTtsSpUtil.readLoadBean = new ScreenReadLoadBean("4");//表示到下一篇列表
                if (isNovel) {
                    readNextNovelChapter();
                } else {
                    readNextArticle();
                }
            } else {
                if (isNovel) {
                    if (novelListIndex < 0) {
                        novelListIndex += 1;
                    }
                } else {
                    if (currentListIndex < 0) {
                        currentListIndex += 1;
                    }
                }
                readNextArticle(true, false, -1, false);
            }
        }
    }

    /**
     * Called when a chapter has been read to the end. The novel is marked status 4, the chapters
     * are marked read, and a play-end "end" is reported. The next chapter is then played from the
     * local list when it directly follows the finished one, fetched when it is missing or not
     * contiguous, or, after the last chapter, the next queue item is taken.
     */
    private void readNextNovelChapter() {
        LogUtils2.debug("ScreenReadPlayController", "dealToNextNovelChapter, this chapter is readed, prepare to read next chapter, " +
                "mCurrentListIndex = " + currentListIndex + ", mCurrentNovelListIndex = " + novelListIndex);
        if (currentListIndex >= 0 && ttsBeanList != null && currentListIndex < ttsBeanList.size()) {
            // Merges may have shifted chapter positions since the chapter started, so the index is
            // re-derived from currentNovelArticle before it is used.
            syncNovelIndex();
            ScreenTtsBean currentTtsBean = ttsBeanList.get(currentListIndex);
            currentTtsBean.setReaded(4);
            if (currentTtsBean.hasNovelListContent() && novelListIndex > -1
                    && novelListIndex < currentTtsBean.getNovelArticleList().size()) {
                NovelArticleBean nextChapter = currentTtsBean.getNovelArticleList().get(novelListIndex);

                ScreenNovelUtil.INSTANCE.markChaptersRead(currentTtsBean);

                reportPlayEnd("end");

                if (novelListIndex + 1 > -1 && novelListIndex + 1 < currentTtsBean.getNovelArticleList().size()) {
                    NovelArticleBean nextNextChapter = currentTtsBean.getNovelArticleList().get(novelListIndex + 1);
                    // 判断章节是否连续
                    if (!TextUtils.equals(nextChapter.getNextUrl(), nextNextChapter.getUrl()) && !TextUtils.isEmpty(nextChapter.getNextUrl())) {
                        LogUtils2.debug("ScreenReadPlayController", "dealToNextNovelChapter, next chapter is not continuous");
                        // The Observable runs synchronously on subscription. It emits "NOT_VALID"
                        // once it has switched chapters itself. An empty fetch arrives as
                        // NovelChapterEmptyContentException because needCheck is true.
                        getNextNovelObservable(true, currentListIndex, true).subscribe(s -> onDiscontinuousChapterLoaded(currentTtsBean, s),
                                throwable -> onDiscontinuousChapterLoadError(throwable));
                        return;
                    } else {
                        LogUtils2.debug("ScreenReadPlayController", "dealToNextNovelChapter, next chapter is continuous");
                    }
                    // The stored chapter is contiguous, so the index steps forward and the chapter
                    // is loaded with the usual pause. Chapters around the new position are then
                    // cached.
                    novelListIndex += 1;
                    readNextArticle(true, true, -1, true);
                    notifyListChanged(false);
                    requestToCache(currentTtsBean, false);
                    return;
                } else if (!TextUtils.isEmpty(nextChapter.getNextUrl())) {
                    notifyListChanged(false);
                    LogUtils2.debug("ScreenReadPlayController", "dealToNextNovelChapter, has not next chapter, " +
                            "prepare to request next chapter, nextUrl = " + nextChapter.getNextUrl());
                    getNextNovelObservable(true, currentListIndex, true).subscribe(s -> onChapterLoaded(currentTtsBean, s),
                            throwable -> onChapterLoadError(throwable));
                    return;
                } else {
                    LogUtils2.debug("ScreenReadPlayController", "dealToNextNovelChapter, is last chapter, " +
                            "change to play next article or novel, mCurrentListIndex = " + currentListIndex);
                    // No nextUrl means the novel is finished, so the next queue item is selected.
                    // If that item is a novel, it starts at its last read chapter rather than at
                    // the previous novel's index.
                    currentListIndex = currentListIndex + 1;
                    if (currentListIndex >= 0 && ttsBeanList != null && currentListIndex < ttsBeanList.size()) {
                        ScreenTtsBean nextBean = ttsBeanList.get(currentListIndex);
                        isNovel = nextBean.isNovel();
                        if (isNovel) {
                            // 下一本小说，需要重新获取novelListIndex
                            novelListIndex = ScreenNovelUtil.INSTANCE.lastReadChapterIndex(nextBean.getNovelArticleList());
                        }
                    }
                    readNextArticle(true, true, -1, true);
                    notifyListChanged(false);
                    return;
                }
            }
            // A chapter index outside the chapter list ends here without loading anything.
            return;
        }
        readNextArticle(true, true, -1, true);
        notifyListChanged(false);
    }

    /**
     * After a successful fetch, chapters around the new position are cached as well.
     */
    private void onDiscontinuousChapterLoaded(ScreenTtsBean bean, String s) throws Exception {
        requestToCache(bean, false);
    }

    /**
     * Reading stops. Only the empty-content case is spoken as an end message, because the other
     * errors were already shown as toasts by requestPrevOrNextNovelArticle.
     */
    private void onDiscontinuousChapterLoadError(Throwable throwable) throws Exception {
        isPlaying = false;
        if (playerView != null) {
            playerView.onPlayStopped();
        }
        if (throwable instanceof NovelChapterEmptyContentException) {
            onChapterError(context.getString(R.string.screen_novel_load_empty_data), speaker, "err_type_end");
        }
    }

    /**
     * Same follow-up as the discontinuous case: cache chapters around the newly reached position.
     */
    private void onChapterLoaded(ScreenTtsBean bean, String s) throws Exception {
        requestToCache(bean, false);
    }

    /**
     * Same handling as onDiscontinuousChapterLoadError for the case where the last stored chapter
     * had a nextUrl.
     */
    private void onChapterLoadError(Throwable throwable) throws Exception {
        isPlaying = false;
        if (playerView != null) {
            playerView.onPlayStopped();
        }
        if (throwable instanceof NovelChapterEmptyContentException) {
            onChapterError(context.getString(R.string.screen_novel_load_empty_data), speaker, "err_type_end");
        }
    }

    /**
     * Closes the current article with status 4 and an "end" report, advances the index, and takes
     * the novel flag from the new item. Past the last item the index equals the list size, and the
     * four-argument readNextArticle announces the end. Read articles are skipped when the
     * auto-jump setting is on.
     */
    private void readNextArticle() {
        if (currentListIndex >= 0 && ttsBeanList != null && currentListIndex < ttsBeanList.size()) {
            ttsBeanList.get(currentListIndex).setReaded(4);
            reportPlayEnd("end");

            currentListIndex = currentListIndex + 1;
            if (currentListIndex >= 0 && ttsBeanList != null && currentListIndex < ttsBeanList.size()) {
                isNovel = ttsBeanList.get(currentListIndex).isNovel();
            }
        }
        readNextArticle(true, true, -1, true);
        notifyListChanged(false);
    }

    /**
     * ScreenNovelUtil caches chapters around novelListIndex, forward or backward according to
     * isPrev. When it finishes, the index is re-derived from the chapters marked read.
     */
    private void requestToCache(final ScreenTtsBean currentBean, boolean isPrev) {
        LogUtils2.debug("ScreenReadPlayController", "before requestToCache, mCurrentNovelListIndex = " + novelListIndex);
        ScreenNovelUtil.INSTANCE.requestToCache(context, isPrev, novelListIndex, currentBean, b -> refreshNovelIndexAfterCache(b));
    }

    // 刷新novelListIndex
    private void refreshNovelIndexAfterCache(ScreenTtsBean bean) {
        // The identity check ignores results for a bean that is no longer the current item. A
        // result of -1, meaning no read chapter was found, keeps the existing index.
        if (ttsBeanList != null && currentListIndex > -1 && currentListIndex < ttsBeanList.size()) {
            if (ttsBeanList.get(currentListIndex) == bean) {
                int readChapterIndex = ScreenNovelUtil.INSTANCE.lastReadChapterIndex(bean.getNovelArticleList());
                if (readChapterIndex != -1) {
                    novelListIndex = readChapterIndex;
                }
                LogUtils2.debug("ScreenReadPlayController", "after requestToCache, mCurrentNovelListIndex = " + novelListIndex);
            } else {
                LogUtils2.debug("ScreenReadPlayController", "is not same article");
            }
        }
    }

    /**
     * Loads the content of the item at currentListIndex, or of its chapter at novelListIndex for
     * novels. It resets player and local progress, optionally waits and starts speaking, and saves
     * the read number. An index outside the queue stops playback and, when reading was requested,
     * speaks the end-of-queue message as an end error. The queue is saved in every case.
     */
    private void readNextArticle(boolean isWithRead, boolean isSleep, int delayTime, boolean isNeedJump) {
        LogUtils2.info("ScreenReadPlayController", "readNextArticle, mIsNovel = " + isNovel + ", needReadDirect = " + isWithRead
                + ", mCurrentListIndex = " + currentListIndex + ", mCurrentNovelListIndex = " + novelListIndex
                + ", needJump = " + isNeedJump);
        if (isNovel) {
            if (ttsBeanList != null && currentListIndex > -1 && currentListIndex < ttsBeanList.size()) {
                ScreenTtsUtil.INSTANCE.updateReadStatus(ttsBeanList, currentListIndex);
                ScreenTtsBean ttsBean = ttsBeanList.get(currentListIndex);
                if (ttsBean.hasNovelListContent() && novelListIndex > -1 && novelListIndex < ttsBean.getNovelArticleList().size()) {

                    ScreenTtsUtil.INSTANCE.updateReadStatus(ttsBean.getNovelArticleList(), novelListIndex);

                    NovelArticleBean chapter = ttsBean.getNovelArticleList().get(novelListIndex);
                    // Only the content is prepared here. The player is rebuilt later by
                    // startSpeakSection, because the text now differs from the one it holds.
                    prepareNovelChapter(chapter);

                    if (null != player) {
                        player.resetPlayedProgress();
                        player.resetState();
                    }
                    clearProgress();
                    if (isWithRead) {
                        if (isSleep) {
                            try {
                                // The wait runs on the calling thread via Thread.sleep. A delay of
                                // 0 or less waits 500 ms, and the selection methods pass 300.
                                Thread.sleep(delayTime <= 0 ? 500 : delayTime);
                            } catch (InterruptedException e) {
                                LogUtils2.error("ScreenReadPlayController", "error is ", e);
                            }
                        }
                        // Chapters start only while the view reports itself active. Otherwise they
                        // are loaded and wait for a later start.
                        if (playerView.isActive()) {
                            startSpeakSection();
                        }
                    }
                    // Saves the index so a new controller restores this item as its starting
                    // point.
                    ScreenTtsSpUtil.setReadNum(currentListIndex);
                }
            } else {
                isPlaying = false;
                if (playerView != null) {
                    playerView.onPlayStopped();
                }
                if (isWithRead) {
                    onChapterError(context.getString(R.string.screen_read_end), speaker, "err_type_end");
                }
            }
            DataManager.getInstance().insertScreenTtsList(ttsBeanList);
        } else {
            // 自动跳过已读的文章
            if (isNeedJump && ScreenTtsSpUtil.isAutoJumpSynced()) {
                // With skipping enabled, items with status 4 are passed over recursively. For
                // example, at index 2 with items 2 and 3 marked 4, item 4 is loaded. Running past
                // the end lands in the end-of-queue branch.
                if (ttsBeanList != null && currentListIndex > -1 && currentListIndex < ttsBeanList.size() && ttsBeanList.get(currentListIndex).getReaded() == 4) {
                    currentListIndex = currentListIndex + 1;
                    readNextArticle(isWithRead, isSleep, -1, true);
                    return;
                }
            }

            if (ttsBeanList != null && currentListIndex > -1 && currentListIndex < ttsBeanList.size()) {
                ScreenTtsUtil.INSTANCE.updateReadStatus(ttsBeanList, currentListIndex);
                ScreenTtsBean tmpBean = ttsBeanList.get(currentListIndex);
                // false means the item had no content or an unknown catchType, so nothing is
                // spoken, although the progress reset and index save still happen.
                boolean hasListContent = prepareArticle(tmpBean);

                if (null != player) {
                    player.resetPlayedProgress();
                    player.resetState();
                }
                clearProgress();
                if (isWithRead) {
                    if (isSleep) {
                        try {
                            Thread.sleep(delayTime <= 0 ? 500 : delayTime);
                        } catch (InterruptedException e) {
                            LogUtils2.error("ScreenReadPlayController", "error is ", e);
                        }
                    }
                    if (hasListContent) {
                        startSpeakSection();
                    }
                }
                ScreenTtsSpUtil.setReadNum(currentListIndex);
            } else {
                isPlaying = false;
                if (playerView != null) {
                    playerView.onPlayStopped();
                }
                if (isWithRead) {
                    onChapterError(context.getString(R.string.screen_read_end), speaker, "err_type_end");
                }
            }
            DataManager.getInstance().insertScreenTtsList(ttsBeanList);
        }
    }

    /**
     * Empty fragments and fragments without word characters, such as punctuation only, are skipped
     * by moving to the next section instead of being sent to the engine. Otherwise the fragment
     * goes to the engine with its context, and the play callbacks carry the result back through
     * messages 100 to 104.
     */
    private void speakCurrentSentence() {
        errorType = "";
        if (TextUtils.isEmpty(currentSentence) || !RegexUtils.hasWordChars(currentSentence)) {
            startSpeakSection();
        } else {
            isPlaying = true;
            Bundle speakBundle = new Bundle();
            speakBundle.putString("key_text", currentSentence);
            speakBundle.putString("key_speaker", speaker);
            speakBundle.putInt("key_sfl", 1);

            if (!TextUtils.isEmpty(nextSentence)) {
                speakBundle.putString("key_next_text", nextSentence);
            }
            if (!TextUtils.isEmpty(articleUrl)) {
                speakBundle.putString("article_url", articleUrl);
                // The article url is sent with the first fragment after prepareArticle and then
                // cleared, so it is not repeated for later fragments.
                articleUrl = null;
            }
            speakBundle.putBoolean("article_change", articleChanged);
            articleChanged = false;
            //判断当前listcontent的otherdata是否需要进行色情检测
            speakBundle.putBoolean("need_check_porn", needPornCheck());

            // For example, factor 0.8 gives 40, 1.5 gives 75 and 2.0 gives 100.
            speakBundle.putInt("key_speed", (int) (speedFactors[speedLevel] * 50.0f));

            // Re-enables progress counting, which onChapterError pauses. Message 102 only updates
            // progress while counting is enabled.
            player.resumeCalculate();
            ttsEngine.startSynthesis(speakBundle, playCallback);
        }
    }

    /**
     * Speaks a status message in place of content and records the error type. Begin then starts no
     * scan, a further error is not handled again, and onPlayDone either skips the item or stops.
     * Progress counting is paused so the message does not advance the read position.
     */
    private void onChapterError(String text, String speaker, String type) {
        errorType = type;

        Bundle bundle = new Bundle();
        bundle.putString("key_text", text);
        bundle.putString("key_speaker", speaker);

        if (player != null) {
            player.pauseCalculate();
        }

        ttsEngine.startSynthesis(bundle, playCallback);
    }

    /**
     * Rebuilds contentList from the item according to catchType and returns false when there is
     * nothing to read. It also resets the article flag, the section and the char count. Long text
     * is split by splitLongContent so no piece from the content is longer than 1000 characters.
     */
    private boolean prepareArticle(ScreenTtsBean tmpBean) {
        articleChanged = true;
        currentSection = -1;
        readingCharCount = 0;

        if (null == contentList) {
            contentList = new ArrayList<>();
        } else {
            contentList.clear();
        }

        catchType = tmpBean.getCatchType();
        String listContent = tmpBean.getListContent();
        if (TextUtils.isEmpty(listContent)) {
            return false;
        } else {
            switch (catchType) {
                case 1:
                    if (!TextUtils.isEmpty(listContent)) {
                        // addContentBean appends to the contentList field, so the field is
                        // replaced with a new list before segments are added.
                        contentList = new ArrayList<>();
                        boolean hasWord = RegexUtils.hasWordChars(listContent);
                        if (hasWord) {
                            if (listContent.length() < 1000) {
                                addContentBean(listContent, 0, listContent.length());
                            } else {
                                splitLongContent(listContent);
                            }
                        }

                    }
                    break;
                case 3:
                case 4:
                    if (!TextUtils.isEmpty(listContent)) {
                        // Splitting on single whitespace characters turns runs of blanks into
                        // empty strings. Those are dropped, because only lines with word
                        // characters are kept and addContentBean ignores empty text.
                        String[] array = listContent.split("\\s|\\t|\\r|\\n");
                        if (!TextUtils.isEmpty(tmpBean.getListTitle())
                                && (catchType == 3 || catchType == 4)) {
                            TextContentBean contentBean = new TextContentBean();
                            contentBean.setText(tmpBean.getListTitle());
                            contentList = new ArrayList<>(array.length + 1);
                            contentList.add(contentBean);
                        } else {
                            contentList = new ArrayList<>(array.length);
                        }
                        for (String line : array) {
                            boolean hasWord = RegexUtils.hasWordChars(line);
                            if (hasWord) {
                                if (line.length() < 1000) {
                                    addContentBean(line, 0, line.length());
                                } else {
                                    splitLongContent(line);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    // catchType 2 holds JSON for a TextBean. Its segments are joined with newlines
                    // and split again, so the original segment borders are not kept.
                    TextBean textBean = new Gson().fromJson(listContent, TextBean.class);
                    appendContentFromList(textBean.getContent());

                    if (!TextUtils.isEmpty(tmpBean.getOtherData())) {
                        try {
                            JSONObject jsonObject = new JSONObject(tmpBean.getOtherData());
                            // The url is held until the first fragment of this item is spoken. A
                            // JSON error just leaves it unset.
                            articleUrl = jsonObject.getString("url");
                        } catch (JSONException e) {
                            LogUtils2.error("ScreenReadPlayController", "JSONException: " + e.getMessage());
                        }
                    }
                    // 更新offsetX、offsetY、currentSection
                    if (textBean.getBody() != null) {
                        textBody = textBean.getBody();
                        offsetX = textBody.getOffsetX();
                        offsetY = textBody.getOffsetY();
                        // With a body present, the start section comes from the captured scroll
                        // offsets rather than from the beginning.
                        currentSection = findCurrentSection();
                    }
                    break;
                default:
                    return false;
            }
        }
        // Items without a title take the first segment's text as title. updateProgress relies on
        // that title matching the player's source text.
        if (TextUtils.isEmpty(tmpBean.getListTitle()) && !CollectionUtils.isEmpty(contentList)) {
            tmpBean.setListTitle(contentList.get(0).getText());
        }
        return true;
    }


    /**
     * Loads a chapter's text the same way as catchType 1 and sets catchType 21. A pending
     * matchContent becomes the chapter's read progress: its position in the text, for example 2
     * for match "cd" in "abcdef", or -1 when it is not found. It is cleared so it is applied once.
     */
    private void prepareNovelChapter(NovelArticleBean chapter) {
        articleChanged = true;
        currentSection = -1;
        readingCharCount = 0;

        if (null == contentList) {
            contentList = new ArrayList<>();
        } else {
            contentList.clear();
        }

        catchType = 21;

        String listContent = chapter.getContent();
        if (!TextUtils.isEmpty(listContent)) {
            contentList = new ArrayList<>();
            boolean hasWord = RegexUtils.hasWordChars(listContent);
            if (hasWord) {
                if (listContent.length() < 1000) {
                    addContentBean(listContent, 0, listContent.length());
                } else {
                    splitLongContent(listContent);
                }
            }
        }

        String matchContent = chapter.getMatchContent();
        if (TextUtils.isEmpty(matchContent) || TextUtils.isEmpty(listContent)) {
            LogUtils2.debug("ScreenReadPlayController", "updateCurrentTextContentBean, has not matchContent");
        } else {
            int readProgress = listContent.indexOf(matchContent);
            LogUtils2.debug("ScreenReadPlayController", "updateCurrentTextContentBean, has matchContent, set readProgress = " + readProgress);
            chapter.setReadProgress(readProgress);
            chapter.setMatchContent(null);
        }

        // 小说的话，需要将标题设置到章节上
        if (TextUtils.isEmpty(chapter.getTitle()) && !CollectionUtils.isEmpty(contentList)) {
            chapter.setTitle(contentList.get(0).getText());
        }
    }

    private final static Pattern sentenceBreakPattern = Pattern.compile("[\uff0c,\u3002\uff1b;!\uff01?\uff1f\u2026]");

    /**
     * Cuts text longer than 1000 characters at the last sentence break at or before position 1000,
     * dropping the break character. Without a break it cuts hard at 1000. Start and end are
     * offsets into the original string. For example, 2300 characters with breaks found at 990 and
     * then 700 give segments [0,990), [991,1691) and a tail [1692,2300).
     */
    private void splitLongContent(String listContent) {
        LogUtils2.debug("ScreenReadPlayController", "divide content");
        String content = listContent;
        int st = 0;
        while (content.length() > 1000) {
            // The outer loop only runs while content is longer than 1000, so charAt(1000) is in
            // range.
            for (int i = 1000; i >= 0; i--) {
                String word = String.valueOf(content.charAt(i));
                Matcher m = sentenceBreakPattern.matcher(word);
                if (m.find()) {
                    if (listContent.length() >= i + st) {
                        addContentBean(listContent.substring(st, st + i), st, st + i);
                    }
                    st += (i + 1);
                    if (i < content.length()) {
                        content = content.substring(i + 1);
                    }
                    break;
                } else if (i == 0) {
                    if (listContent.length() >= st + 1000) {
                        addContentBean(listContent.substring(st, st + 1000), st, st + 1000);
                    }
                    if (1000 < content.length()) {
                        content = content.substring(i + 1000);
                    }
                    st += 1000;
                }
            }
        }
        if (content.length() > 0) {
            LogUtils2.debug("ScreenReadPlayController", "divide last content " + content.length() + " " + listContent.length());
            // The tail's start is derived from the lengths, which keeps offsets right even after
            // characters were dropped at breaks.
            addContentBean(content, listContent.length() - content.length(), listContent.length());
        }
    }

    /**
     * Null or empty text adds nothing. contentList must already be non-null, which the prepare
     * methods make sure of.
     */
    private void addContentBean(String listContent, int start, int end) {
        if (listContent != null && listContent.length() > 0) {
            TextContentBean bean = new TextContentBean();
            bean.setStart(start);
            bean.setEnd(end);
            bean.setText(listContent);
            contentList.add(bean);
        }
    }

    /**
     * Each segment ends with a newline, including the last one, so the joined length counts those
     * newlines when choosing between one segment and splitting.
     */
    private void appendContentFromList(ArrayList<TextContentBean> textContentList) {

        StringBuilder mSb = new StringBuilder();
        for (TextContentBean contentBean : textContentList) {
            mSb.append(contentBean.getText());
            mSb.append("\n");
        }
        String listContent = mSb.toString();
        if (listContent.length() < 1000) {
            addContentBean(listContent, 0, listContent.length());
        } else {
            splitLongContent(listContent);
        }
    }

    /**
     * Wraps one bean in a list so single additions go through the same limit and merge checks.
     */
    public void addArticle(ScreenTtsBean bean, boolean needRead, String json, boolean isNeedJump) {
        ArrayList<ScreenTtsBean> ttsBeans = new ArrayList<>();
        ttsBeans.add(bean);
        addArticles(ttsBeans, needRead, json, isNeedJump);
    }

    // 用于处理获取ViewModel
    public void bindView(final ScreenFloatWindow floatWindow) {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(floatWindow).get(ScreenTtsViewModel.class);
            notifyListChanged(false);
            viewModel.getTtsBeans().observe(floatWindow, new Observer<ArrayList<ScreenTtsBean>>() {
                @Override
                public void onChanged(ArrayList<ScreenTtsBean> ttsBeans) {

                    // When the size or the total number of novel chapters changed, or the list was
                    // cleared to null, the previous list and index are saved before the new list
                    // replaces it.
                    if (ttsBeans == null || (ttsBeanList != null && ttsBeanList.size() != ttsBeans.size())
                            || (ttsBeanList != null && isNovelChanged(ttsBeanList, ttsBeans))) {
                        DataManager.getInstance().insertScreenTtsList(ttsBeanList);
                        ScreenTtsSpUtil.setReadNum(currentListIndex);
                    }

                    if (ttsBeans != null) {
                        // notifyListChanged posts copies, so from here ttsBeanList is the view
                        // model's list object, though it holds the same bean objects.
                        ttsBeanList = ttsBeans;
                        // 查找正在朗读的条目
                        for (int i = 0; i < ttsBeans.size(); i++) {
                            // The first status 3 item becomes current. Among its chapters the last
                            // one with status 3 sets novelListIndex, because the inner loop does
                            // not stop at the first match.
                            if (ttsBeans.get(i).getReaded() == 3) {
                                currentListIndex = i;
                                notifyIndexChanged(currentListIndex);
                                isNovel = ttsBeans.get(i).isNovel();
                                if (isNovel && ttsBeans.get(i).hasNovelListContent()) {
                                    for (int j = 0; j < ttsBeans.get(i).getNovelArticleList().size(); j++) {
                                        if (ttsBeans.get(i).getNovelArticleList().get(j).getReaded() == 3) {
                                            novelListIndex = j;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        ttsBeanList = new ArrayList<>();
                        novelListIndex = 0;
                        notifyIndexChanged(0);
                    }

                    if (ttsBeanList == null || ttsBeanList.size() < 1) {
                        // An empty list means the item being read is gone, so playback stops and
                        // progress resets.
                        ScreenReadPlayController.this.onDeleteReadingItem();
                    }

                }

                // Compares total chapter counts across novels that have chapters. For example, 10
                // before and 12 after gives true. A change that keeps the count equal is not
                // detected.
                private boolean isNovelChanged(List<ScreenTtsBean> list, List<ScreenTtsBean> beans) {
                    int oldChapterCount = 0;
                    int newChapterCount = 0;
                    for (ScreenTtsBean bean : list) {
                        if (bean != null && bean.isNovel() && bean.hasNovelListContent()) {
                            oldChapterCount = oldChapterCount + bean.getNovelArticleList().size();
                        }
                    }
                    for (ScreenTtsBean bean : beans) {
                        if (bean != null && bean.isNovel() && bean.hasNovelListContent()) {
                            newChapterCount = newChapterCount + bean.getNovelArticleList().size();
                        }
                    }
                    boolean isChangeNovel = oldChapterCount != newChapterCount;
                    LogUtils2.debug("ScreenReadPlayController", "<onChanged> isChangeNovel = " + isChangeNovel);
                    return isChangeNovel;
                }

            });
            // A new position from the list UI switches playback to that item with close type
            // "delete", at its last read chapter for novels. isPlaying is captured first because
            // switching stops playback, and onEnter is only signalled if reading was going on
            // before.
            viewModel.getPosition().observe(floatWindow, new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    LogUtils2.debug("ScreenReadPlayController", "onChanged, mCurrentListIndex = "
                            + currentListIndex + ", change index = " + integer);
                    currentListIndex = integer;
                    if (currentListIndex != -1) {
                        boolean isPlayingNova = isPlaying;
                        if (isNovelAt(currentListIndex)) {
                            if (ttsBeanList != null && integer < ttsBeanList.size()
                                    && ttsBeanList.get(integer) != null && ttsBeanList.get(integer).hasNovelListContent()) {
                                int chapterIndex = ScreenNovelUtil.INSTANCE.lastReadChapterIndex(ttsBeanList.get(integer).getNovelArticleList());
                                changePlayNovelArticleByIndex(currentListIndex, chapterIndex, "delete", true);
                            }
                        } else {
                            changePlayArticleByIndex(currentListIndex, "delete", true);
                        }

                        if (isPlayingNova && null != ttsBeanList && currentListIndex > -1 && currentListIndex < ttsBeanList.size()
                                && playerView != null) {
                            playerView.onEnter();
                        }
                    } else if (viewModel != null && viewModel.getTtsBeans().getValue() != null && viewModel.getTtsBeans().getValue().size() > 0) {

                        boolean isCurrentArticleNovel = isNovelAt(0);
                        if (isCurrentArticleNovel) {
                            List<ScreenTtsBean> beans = viewModel.getTtsBeans().getValue();
                            if (beans.get(0).hasNovelListContent()) {
                                currentListIndex = 0;
                                int chapterIndex = ScreenNovelUtil.INSTANCE.lastReadChapterIndex(beans.get(0).getNovelArticleList());
                                changePlayNovelArticleByIndex(0, chapterIndex, "delete", false);
                            }
                        } else {
                            changePlayArticleByIndex(0, "delete", false);
                        }

                        playerView.stopScan();
                    }
                }
            });
            // Pushes the current index so the UI highlights it as soon as it binds.
            notifyIndexChanged(currentListIndex);
        }
    }

    /**
     * Adds articles while keeping the queue at 200 entries or fewer. A single novel already in the
     * queue merges into its entry and skips the limit check. Otherwise duplicates count once. For
     * example, 195 queued plus 10 new with 3 already present gives 202, so 2 entries must go.
     * Without the auto-delete setting, the panel is hidden, a dialog is opened with that count,
     * and the articles are parked in pendingList.
     */
    public void addArticles(ArrayList<ScreenTtsBean> ttsBeans, boolean needRead, String json, boolean isNeedJump) {
        if (ttsBeans != null && ttsBeans.size() == 1 && ttsBeans.get(0).isNovel() && ScreenNovelUtil.INSTANCE.containsBean(ttsBeanList, ttsBeans.get(0))) {
            addArticlesToList(ttsBeans, needRead, json, isNeedJump);
            return;
        }

        int replaceNum = ScreenTtsUtil.INSTANCE.countContainedBeans(ttsBeanList, ttsBeans);
        LogUtils2.debug("ScreenReadPlayController", "addNewsToListJudg, replaceNum = " + replaceNum);

        // 超过列表上限时需要删除多余的条目
        if (ttsBeanList != null && ttsBeans != null && ((ttsBeans.size() + ttsBeanList.size() - replaceNum) > 200)) {
            if (!ScreenTtsSpUtil.isAutoDelete()) {
                playerView.onPanelHidden();
                ScreenFloatDialogActivity.Companion.startAutoDeleteDialog(context, ttsBeans.size() - 200 + ttsBeanList.size() - replaceNum, false);
                pendingList = ttsBeans;
                pendingAutoStart = needRead;
                return;

            }
            pendingList = ttsBeans;
            pendingAutoStart = needRead;
            // With auto-delete on, the parked list is processed at once by deleting the surplus
            // and then adding.
            refillArticles(ttsBeans.size() + ttsBeanList.size() - replaceNum - 200);//删除多余的
        } else {
            addArticlesToList(ttsBeans, needRead, json, isNeedJump);
        }
    }


    /**
     * 添加或者插播列表文章到ttsList清单内
     *
     * @param ttsBeans   需要插入的数据列表
     * @param isWithRead 是否需要立即开始朗读
     */
    public int addArticlesToList(ArrayList<ScreenTtsBean> ttsBeans, boolean isWithRead, String json, boolean isNeedJump) {
        int ret;
        if (ttsBeanList == null) {
            ttsBeanList = new ArrayList<>();
        }

        boolean isNovelArticles = false;
        if (isWithRead && isPlaying) {
            reportPlayEnd("new");
        }
        if (ttsBeans != null && ttsBeans.size() > 0) {
            isNovelArticles = ttsBeans.get(0).isNovel();
            LogUtils2.debug("ScreenReadPlayController", "addNewsListToList isNovel = " + isNovelArticles);
        }
        if (ttsBeanList.size() <= 0) {
            ttsBeanList.addAll(ttsBeans);
            if (ttsBeanList.size() > 0) {
                ttsBeanList.get(0).setReaded(2);
                currentListIndex = -1;
                if (isNovelArticles) {
                    if (ttsBeanList.get(0).hasNovelListContent()) {
                        ttsBeanList.get(0).getNovelArticleList().get(0).setReaded(2);
                        novelListIndex = 0;
                        prepareNovelChapter(ttsBeanList.get(0).getNovelArticleList().get(0));
                    }
                } else {
                    prepareArticle(ttsBeanList.get(0));
                }
            }
            ret = 0;
        } else {
            if (isNovelArticles) {
                String matchContent;
                if (ttsBeans.size() > 0) {
                    resumePlay();

                    ScreenTtsBean bean = ttsBeans.get(0);
                    ScreenTtsBean existingBean = ScreenNovelUtil.INSTANCE.findMatchingNovelBean(ttsBeanList, bean);
                    if (existingBean != null) {
                        LogUtils2.debug("ScreenReadPlayController", "exists same novel article");
                        // 存在相同的小说
                        if (isWithRead && !isNeedJump) {
                            // The incoming chapter's matchContent is kept only when reading now
                            // and not skipping. It is re-applied to the merged chapter further
                            // down.
                            matchContent = bean.getNovelArticleList().get(0).getMatchContent();
                        } else {
                            matchContent = null;
                        }

                        List<NovelArticleBean> newList = ScreenNovelUtil.INSTANCE.mergeChapters(existingBean, bean);
                        existingBean.setFromName(bean.getFromName());
                        existingBean.setNovelArticleList(newList);
                        // The existing bean takes the incoming one's place, so mergeArticleLists
                        // finds it as a duplicate and keeps the entry's identity in the queue.
                        ttsBeans.set(0, existingBean);

                        // 如果需要立即朗读，需要同步更新novelListIndex的值
                        if (isWithRead && bean.hasNovelListContent()) {
                            // The chapter to start is the one in the merged list that json
                            // identifies through findUrlIndex.
                            novelListIndex = ScreenNovelUtil.INSTANCE.findUrlIndex(newList, json);
                            LogUtils2.debug("ScreenReadPlayController", "needRead = true, mCurrentNovelListIndex = " + novelListIndex);
                        }
                        bean.setNovelArticleList(newList);
                        LogUtils2.debug("ScreenReadPlayController", "novelArticleList = " + bean.getNovelArticleList());
                        ArrayList<ScreenTtsBean> copyList = new ArrayList<>(ttsBeanList);
                        ret = mergeArticleLists(copyList, ttsBeans, isNeedJump, isWithRead);
                        if (!isWithRead) {
                            ret = 0;
                        }
                    } else {
                        // 不存在相同的小说
                        int readingIndex = ScreenNovelUtil.INSTANCE.lastReadIndex(ttsBeanList);
                        LogUtils2.debug("ScreenReadPlayController", "not exists same novel article, readingIndex = " + readingIndex);
                        if (readingIndex == -1) { // 没有正在朗读的小说，直接添加到末尾
                            ttsBeanList.addAll(ttsBeans);
                            ret = ttsBeanList.size() - 1;
                        } else { // 将新小说插入到正在朗读的小说之后
                            ret = readingIndex + 1;
                            ttsBeanList.addAll(ret, ttsBeans);
                        }
                        novelListIndex = 0;
                        matchContent = null;
                    }
                } else {
                    ret = 0;
                    matchContent = null;
                }
                if (isWithRead) {
                    ScreenNovelUtil.INSTANCE.markNovelReadChapters(ttsBeanList);
                    // The match text is stored on the target chapter, where prepareNovelChapter
                    // turns it into a read position the next time the chapter loads.
                    if (!TextUtils.isEmpty(matchContent) && ScreenNovelUtil.INSTANCE.isValidChapterIndex(ttsBeanList, ret, novelListIndex)) {
                        ttsBeanList.get(ret).getNovelArticleList().get(novelListIndex).setMatchContent(matchContent);
                    }
                }
            } else {
                if (isWithRead) {
                    ScreenNovelUtil.INSTANCE.markNovelReadChapters(ttsBeanList);
                }
                ArrayList<ScreenTtsBean> copyList = new ArrayList<>(ttsBeanList);
                ret = mergeArticleLists(copyList, ttsBeans, isNeedJump, isWithRead);
                if (!isWithRead) {
                    ret = 0;
                }
            }
        }

        if (isWithRead) {
            long extraTime;
            // When something was playing, it is stopped with reason "close" and message 105 is
            // delayed by 200 ms. If playback has not restarted by then, the view's enabled state
            // is set for a novel or an article.
            if (isPlaying) {
                extraTime = 200;
                stopPlayback("close");
            } else {
                extraTime = 0;
            }
            currentListIndex = ret;
            LogUtils2.debug("ScreenReadPlayController", "prepare startNewSpeak, mCurrentListIndex = "
                    + currentListIndex + ", mCurrentNovelListIndex = " + novelListIndex);

            clearProgress();
            currentSection = -1;
            readingCharCount = 0;
            // Dropping the loaded content means the next start loads the newly chosen item instead
            // of resuming the old one.
            contentList = null;
            if (null != mainHandler) {
                mainHandler.removeMessages(105);
                Message message = mainHandler.obtainMessage(105);
                message.obj = isNovelArticles;
                mainHandler.sendMessageDelayed(message, extraTime);
            }

            ScreenTtsUtil.INSTANCE.updateReadStatus(ttsBeanList, currentListIndex);
            if (isNovelArticles && ttsBeanList != null && ttsBeanList.size() != 0
                    && currentListIndex > -1 && currentListIndex < ttsBeanList.size() && ttsBeanList.get(currentListIndex) != null
                    && ttsBeanList.get(currentListIndex).hasNovelListContent()
                    && novelListIndex < ttsBeanList.get(currentListIndex).getNovelArticleList().size()) {
                ScreenTtsUtil.INSTANCE.updateReadStatus(ttsBeanList.get(currentListIndex).getNovelArticleList(), novelListIndex);
            }
        }
        notifyListChanged(true);
        return 0;
    }

    /**
     * Does nothing unless a list is parked and the queue exists. Otherwise it removes replaceNum
     * entries and adds the parked list with its saved needRead flag, no json and no skipping.
     */
    public void refillArticles(final int replaceNum) {
        if (pendingList == null || ttsBeanList == null) {
            return;
        }
        deleteExtraArticles(replaceNum);
        addArticlesToList(pendingList, pendingAutoStart, null, false);
    }

    /**
     * Removes entries with status 4 or 5 first, in list order, until enough are gone. Any
     * remainder is removed in ScreenTtsBean's natural order from a sorted copy. For example,
     * replaceNum 5 with three such entries removes those three and two more by sort order.
     * Removing the entry being read stops playback and resets progress first.
     */
    public void deleteExtraArticles(int replaceNum) {
        // 先删除已读的内容，不够时再按排序删除
        Iterator<ScreenTtsBean> iterator = ttsBeanList.iterator();
        while (iterator.hasNext()) {
            ScreenTtsBean bean = iterator.next();
            if (bean.getReaded() == 4 || bean.getReaded() == 5) {
                iterator.remove();
                if (--replaceNum < 1) {
                    break;
                }
            }
        }
        if (replaceNum > 0) {
            ArrayList<ScreenTtsBean> temp = new ArrayList<>(ttsBeanList);
            Collections.sort(temp);
            for (int i = 0; i < replaceNum && i < temp.size(); i++) {
                ScreenTtsBean bean = temp.get(i);
                if (ttsBeanList.contains(bean)) {
                    if (bean.getReaded() == 3) {
                        LogUtils2.debug("ScreenReadPlayController", "deleteExtraArticle, current item is reading, title = " + bean.getListTitle());
                        if (null != playerView) {
                            playerView.onPlayStopped();
                        }
                        onDeleteReadingItem();
                    }
                    ttsBeanList.remove(bean);
                }
            }
        }
    }


    // 统一复数列表消息融合之后的更新逻辑
    private int mergeArticleLists(ArrayList<ScreenTtsBean> currentLists, ArrayList<ScreenTtsBean> insertLists, boolean isNeedJump, boolean needRead) {
        int ret = 0;
        if (null != currentLists && null != insertLists) {
            ScreenTtsBean readingBean = null;
            for (ScreenTtsBean tmpBean : currentLists) {
                if (tmpBean.getReaded() == 3) {
                    readingBean = tmpBean;
                    break;
                }
            }
            boolean hasDuplicate = false;
            ScreenTtsBean targetBean = null;
            if (readingBean != null) {
                Iterator<ScreenTtsBean> iterator = currentLists.iterator();
                while (iterator.hasNext()) {
                    ScreenTtsBean bean = iterator.next();
                    if (insertLists.contains(bean)) {
                        if (bean.getReaded() != 3) {
                            iterator.remove();
                        } else if (bean.getReaded() == 3) {
                            // 正在朗读的保留在原位置
                            insertLists.remove(bean);
                            targetBean = bean;
                        }
                        hasDuplicate = true;
                    }
                }
                int lastReadIndex = -1;
                for (int i = 0; i < currentLists.size(); i++) {
                    if (currentLists.get(i).getReaded() == 3) {
                        lastReadIndex = i;
                        break;
                    }
                }
                // 插入到正在朗读的条目之后
                currentLists.addAll(lastReadIndex + 1, insertLists);
                if (needRead) {
                    if (insertLists.size() != 0) {
                        // The first inserted item is read next. If every inserted item was a
                        // duplicate of the one being read, that item itself stays the target.
                        targetBean = insertLists.get(0);
                    }
                    for (int i = 0; i < currentLists.size(); i++) {
                        if (currentLists.get(i) == targetBean) {
                            ret = i;
                            break;
                        }
                    }
                } else {
                    // When not reading now, the index is pointed at the item being read in the
                    // merged order.
                    currentListIndex = lastReadIndex;
                }
            } else {
                Iterator<ScreenTtsBean> iterator = currentLists.iterator();
                while (iterator.hasNext()) {
                    ScreenTtsBean bean = iterator.next();
                    if (insertLists.contains(bean) && bean.getReaded() != 3) {
                        iterator.remove();
                        hasDuplicate = true;
                    }
                }
                currentLists.addAll(insertLists);
                // The current index carries over, pulled back by one if it equals the new size.
                // For example, index 5 in a list of 5 returns 4. An index of 0 or less leaves the
                // return value at 0.
                if (currentListIndex > 0) {
                    if (currentListIndex == currentLists.size()) {
                        currentListIndex--;
                    }
                    ret = currentListIndex;
                }
            }
            ttsBeanList = currentLists;
            if (!isNeedJump && hasDuplicate) {
                // A duplicate without skipping, while the view is not ready, resets the view's
                // speed setting to 1.
                if (playerView != null && !playerView.isReady()) {
                    playerView.setSpeed(1);
                    return ret;
                }
            }
            return ret;
        }
        return ret;
    }

    /**
     * Broadcast errors join the engine errors in handleError. Only codes -10 and -11 carry an
     * article url. Without a handler, onReceive runs on the main thread, like the message
     * callback.
     */
    private BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int errCode = intent.getIntExtra("error_code", 0);
            LogUtils2.error("ScreenReadPlayController", "error code " + errCode);
            String jsonUrl = "";
            if (errCode == -10 || errCode == -11) {
                jsonUrl = intent.getStringExtra("article_url");
            }
            handleError(errCode, jsonUrl);
        }
    };


    /**
     * Handles an end callback. An end caused by stopPlayback, or a pending close, is consumed
     * first. After a normal end, reading continues with the next section while the view is active
     * and isPlaying holds, and onEnter is signalled if that moved to a later item. After a common
     * error, the current chapter or article is marked status 4 and skipped. After an end error
     * nothing more is done.
     */
    private void onPlayDone() {
        if (waitEndOnDone) {
            LogUtils2.debug("ScreenReadPlayController", "wait end on done");
            waitEndOnDone = false;
            return;
        }
        if (closeOnDone) {
            playerView.onSwipe();
            closeOnDone = false;
            return;
        }
        // With the sentence cleared, startSpeakSection fetches the player's next fragment instead
        // of repeating the finished one.
        clearProgress();
        LogUtils2.debug("ScreenReadPlayController", "on done");
        if (!isCommonError() && !isEndError()) {
            if (null != playerView && playerView.isActive() && isPlaying) {
                LogUtils2.debug("ScreenReadPlayController", "do start speak section");
                int prevIndex = currentListIndex;
                startSpeakSection();
                int postIndex = currentListIndex;
                if (postIndex > prevIndex && null != ttsBeanList && postIndex > -1 && postIndex < ttsBeanList.size() && null != playerView) {
                    playerView.onEnter();
                }
            }
        }

        // 出错时将当前条目标记为已读，然后读下一条
        if (isCommonError()) {
            if (isNovel) {
                syncNovelIndex();
                if (currentListIndex >= 0 && novelListIndex >= 0) {
                    ScreenTtsBean tmpBean = ttsBeanList.get(currentListIndex);
                    if (tmpBean != null && tmpBean.hasNovelListContent() && novelListIndex < tmpBean.getNovelArticleList().size()) {
                        // The index advances past the failed chapter as it is marked, so the
                        // following readNextArticle loads the chapter after it.
                        NovelArticleBean chapter = tmpBean.getNovelArticleList().get(novelListIndex++);
                        if (chapter != null) {
                            chapter.setReaded(4);
                        }
                    }
                }
            } else {
                if (currentListIndex >= 0) {
                    // The article index advances in the same step, so the load continues after the
                    // failed item.
                    ScreenTtsBean tmpBean = ttsBeanList.get(currentListIndex++);
                    if (tmpBean != null) {
                        tmpBean.setReaded(4);
                    }
                }
            }
            notifyListChanged(false);
            readNextArticle(true, true, -1, true);
        }
    }

    /**
     * Stops with reason "clear" if reading, resets player and view progress, and drops the loaded
     * content, so nothing of the removed item can resume.
     */
    public void onDeleteReadingItem() {
        LogUtils2.debug("ScreenReadPlayController", "doAfterDeleteReadingItem, stop play and reset progress");
        if (isPlaying) {
            stopPlayback("clear");
        }
        if (player != null) {
            player.resetPlayedProgress();
            player.resetState();
        }
        if (playerView != null) {
            playerView.onProgressReset();
        }
        clearProgress();
        currentSection = -1;
        readingCharCount = 0;
        contentList = null;
    }


    /**
     * Posts a copy so the view model never holds the controller's own list instance.
     * LiveData.postValue delivers it later on the main thread. Passing true also saves the queue
     * and read number.
     */
    private void notifyListChanged(boolean saveList) {
        if (viewModel != null) {
            viewModel.getTtsBeans().postValue(new ArrayList<>(ttsBeanList));
        }
        if (saveList) {
            DataManager.getInstance().insertScreenTtsList(ttsBeanList);
            ScreenTtsSpUtil.setReadNum(currentListIndex);
        }
    }

    /**
     * forTimes is passed on as the skip-read-items flag.
     */
    public void changePlayArticleByIndex(int selectPosition, String closeType, boolean forTimes) {
        changePlayArticle(selectPosition, closeType, true, true, forTimes);
    }

    /**
     * Moves playback to selectIndex. An index outside the queue does nothing. Reading stops with
     * the given close reason, the item being read is marked status 4 (and its chapters read for
     * novels), and the selected item is loaded after a 300 ms pause.
     */
    public void changePlayArticle(int selectIndex, String closeJson, boolean needToLog, boolean needToSync, boolean isNeedJump) {
        LogUtils2.debug("ScreenReadPlayController", "changePlayArticle, position = " + selectIndex + ", type = " + closeJson
                + ", needJump = " + isNeedJump);
        if (selectIndex > -1 && selectIndex < ttsBeanList.size()) {
            if (isPlaying) {
                stopPlayback(closeJson);
            }
            // 先更新当前条目的状态
            if (currentListIndex > -1 && currentListIndex < ttsBeanList.size()) {
                ScreenTtsBean tmpBean = ttsBeanList.get(currentListIndex);
                if (tmpBean.isNovel()) {
                    if (tmpBean.hasNovelListContent() && novelListIndex > -1 && novelListIndex < tmpBean.getNovelArticleList().size()) {
                        if (tmpBean.getReaded() == 3) {
                            // 当前正在读，设置已阅读
                            tmpBean.setReaded(4);
                        }
                        ScreenNovelUtil.INSTANCE.markChaptersRead(tmpBean);
                    }
                } else {
                    if (tmpBean.getReaded() == 3) {
                        // 当前正在读，设置已阅读
                        tmpBean.setReaded(4);
                    }
                }
            }
            currentListIndex = selectIndex;
            notifyIndexChanged(selectIndex);
            if (ttsBeanList != null && currentListIndex < ttsBeanList.size()) {
                isNovel = ttsBeanList.get(currentListIndex).isNovel();
            }
            readNextArticle(true, true, 300, isNeedJump);
            notifyListChanged(false);
        }
    }

    /**
     * Uses neither a cache request nor the backward direction.
     */
    public void changePlayNovelArticleByIndex(int selectArticlePosition, int selectNovelIndex, String closeJson, boolean isNeedJump) {
        changePlayNovelArticle(selectArticlePosition, selectNovelIndex, closeJson, isNeedJump, false, false);
    }

    /**
     * Like changePlayArticle but also sets the chapter index. prevForCacheArticle additionally
     * caches chapters around the new position, and needForwardNext is passed on as the
     * backward-direction flag of that cache request.
     */
    public void changePlayNovelArticle(int selectArticlePosition, int selectNovelIndex, String closeType,
                                       boolean isNeedJump, boolean prevForCacheArticle, boolean needForwardNext) {
        LogUtils2.debug("ScreenReadPlayController", "changePlayNovelArticle, mCurrentListIndex = " + currentListIndex
                + ", listPosition = " + selectArticlePosition + ", mCurrentNovelListIndex = " + novelListIndex + ", novelChapterPosition = " + selectNovelIndex
                + ", type = " + closeType + ", needJump = " + isNeedJump + ", needRequestCache = " + prevForCacheArticle
                + ", isPrev = " + needForwardNext);
        if (selectArticlePosition > -1 && selectArticlePosition < ttsBeanList.size()) {
            if (isPlaying) {
                stopPlayback(closeType);
            }

            if (currentListIndex > -1 && currentListIndex < ttsBeanList.size()) {
                ScreenTtsBean tmpBean = ttsBeanList.get(currentListIndex);
                if (tmpBean.isNovel()) {
                    if (tmpBean.hasNovelListContent() && novelListIndex > -1 && novelListIndex < tmpBean.getNovelArticleList().size()) {
                        if (tmpBean.getReaded() == 3) {
                            // 当前正在读，设置已阅读
                            tmpBean.setReaded(4);
                        }
                        ScreenNovelUtil.INSTANCE.markChaptersRead(tmpBean);
                    }
                } else {
                    if (tmpBean.getReaded() == 3) {
                        // 当前正在读，设置已阅读
                        tmpBean.setReaded(4);
                    }
                }
            }

            currentListIndex = selectArticlePosition;
            novelListIndex = selectNovelIndex;
            notifyIndexChanged(selectArticlePosition);
            if (ttsBeanList != null && currentListIndex < ttsBeanList.size()) {
                ScreenTtsBean bean = ttsBeanList.get(currentListIndex);
                isNovel = bean.isNovel();
                if (isNovel && prevForCacheArticle) {
                    requestToCache(bean, needForwardNext);
                }
            }
            readNextArticle(true, true, 300, isNeedJump);
            notifyListChanged(false);
        }
    }

    /**
     * Steps to the next stored chapter of the item at articlePosition. Nothing happens when the
     * current chapter is already the last stored one, because fetching is done by
     * playNextNovelArticle. Afterwards chapters ahead of the new position are cached.
     */
    public void changePlayNextNovelArticle(int articlePosition, String closeJson, boolean isNeedJump) {
        LogUtils2.debug("ScreenReadPlayController", "changePlayNextNovelArticle, mCurrentListIndex = " + articlePosition
                + ", mCurrentNovelListIndex = " + novelListIndex + ", type = " + closeJson);
        if (articlePosition > -1 && articlePosition < ttsBeanList.size()) {
            ScreenTtsBean tmpBean = ttsBeanList.get(articlePosition);
            if (tmpBean != null && tmpBean.hasNovelListContent() && novelListIndex > -1 && novelListIndex < tmpBean.getNovelArticleList().size()) {
                if (novelListIndex + 1 < tmpBean.getNovelArticleList().size()) {
                    if (isPlaying) {
                        stopPlayback(closeJson);
                    }
                    ScreenNovelUtil.INSTANCE.markChaptersRead(tmpBean);

                    novelListIndex += 1;
                    isNovel = true;
                    readNextArticle(true, true, 300, isNeedJump);
                    notifyListChanged(false);
                    requestToCache(tmpBean, false);
                    return;
                }
            }
        }
    }

    /**
     * Mirror of changePlayNextNovelArticle, stepping to the previous stored chapter and caching
     * backward. Nothing happens at chapter 0.
     */
    public void changePlayPrevNovelArticle(int articlePosition, String closeJson, boolean isNeedJump) {
        LogUtils2.debug("ScreenReadPlayController", "changePlayPrevNovelArticle, mCurrentListIndex = " + articlePosition
                + ", mCurrentNovelListIndex = " + novelListIndex + ", type = " + closeJson);
        if (articlePosition > -1 && articlePosition < ttsBeanList.size()) {
            ScreenTtsBean tmpBean = ttsBeanList.get(articlePosition);
            if (tmpBean != null && tmpBean.hasNovelListContent() && novelListIndex > -1 && novelListIndex < tmpBean.getNovelArticleList().size()) {
                if (novelListIndex - 1 > -1) {
                    if (isPlaying) {
                        stopPlayback(closeJson);
                    }
                    ScreenNovelUtil.INSTANCE.markChaptersRead(tmpBean);

                    novelListIndex -= 1;
                    isNovel = true;
                    readNextArticle(true, true, 300, isNeedJump);
                    notifyListChanged(false);
                    requestToCache(tmpBean, true);
                    return;
                }
            }
        }
    }

    /**
     * Returns a message for the caller to show, or null once it has switched to the previous item.
     * A single-item queue and the first item each get their own message.
     */
    public String playPrevious(boolean needToLog, boolean needToSync, boolean isNeedJump) {
        String command = null;
        if (ttsBeanList != null && ttsBeanList.size() != 0) {
            if (ttsBeanList.size() == 1) {
                command = context.getString(R.string.screen_tts_only_toast);
            } else if (currentListIndex == 0) {
                command = context.getString(R.string.screen_tts_last_toast);
            } else {
                changePlayArticle(currentListIndex - 1, "previous", needToLog, needToSync, isNeedJump);
            }
        } else {
            command = context.getString(R.string.screen_tts_null_toast);
        }
        return command;
    }

    /**
     * Needs loaded content and a valid section, and returns null without acting otherwise.
     * Synthesis stops without setting waitEndOnDone, the player moves back by 15 of its progress
     * units, and the view bounds are updated.
     */
    public String controlRewind() {
        String command = null;
        LogUtils2.info("ScreenReadPlayController", "controlRewind,  curSection=" + currentSection);
        if (ttsBeanList != null && ttsBeanList.size() != 0) {
            boolean needInit = true;
            if (!CollectionUtils.isEmpty(contentList)
                    && currentSection >= 0 && currentSection < contentList.size()) {
                needInit = false;
            }
            if (needInit) {
                LogUtils2.debug("ScreenReadPlayController", "invalid content");
                return command;
            }

            if (null != player) {
                ttsEngine.stopSynthesis();
                player.rewindProgress(15);
                playerView.setBounds(player.getPlayedProgress(), player.getCurrentPlayedSecond());
            }
        } else {
            command = context.getString(R.string.screen_tts_null_toast);
        }
        return command;
    }

    /**
     * A one-item queue is judged by item 0 whatever the index is, which covers an index still at
     * -1 before playback starts.
     */
    public boolean isNovelAtCurrent() {
        if (ttsBeanList != null && ttsBeanList.size() == 1) {
            if (ttsBeanList.get(0).isNovel()) {
                return true;
            }
        } else {
            if (isNovelAt(currentListIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as isNovelAtCurrent, returning the novel's position or -1.
     */
    public int getPlayIndex() {
        if (ttsBeanList != null && ttsBeanList.size() == 1) {
            if (ttsBeanList.get(0).isNovel()) {
                return 0;
            }
        } else {
            if (isNovelAt(currentListIndex)) {
                return currentListIndex;
            }
        }
        return -1;
    }

    /**
     * Returns null once it has switched. Otherwise the message says the queue has only one item,
     * the last item is already playing, or the queue is empty.
     */
    public String playNext(boolean needToLog, boolean needToSync, boolean isNeedJump) {
        String command = null;
        if (ttsBeanList != null && ttsBeanList.size() != 0) {
            if (ttsBeanList.size() == 1) {
                command = context.getString(R.string.screen_tts_only_toast);
            } else if (currentListIndex >= ttsBeanList.size() - 1) {
                command = context.getString(R.string.screen_tts_next_toast);
            } else {
                changePlayArticle(currentListIndex + 1, "next", needToLog, needToSync, isNeedJump);
            }
        } else {
            command = context.getString(R.string.screen_tts_null_toast);
        }
        return command;
    }

    /**
     * The next end callback then closes via onSwipe instead of continuing.
     */
    public void markCloseOnDone() {
        closeOnDone = true;
    }

    /**
     * The work runs on each subscription, on the subscribing thread. It emits "NOT_VALID" when
     * playback was switched, a message string when there is nowhere to go, or an error when a
     * fetch fails.
     */
    public Observable<String> getPrevNovelObservable(int articlePosition, boolean isNeedJump) {
        return Observable.create(emitter -> playPrevNovelArticle(articlePosition, isNeedJump, emitter));
    }

    /**
     * Chooses how to reach the previous chapter. An out-of-range position or a novel without
     * chapters falls back to the previous queue item. With one stored chapter, or at chapter 0,
     * the chapter's prevUrl is fetched if present, else the previous item is taken. Otherwise the
     * stored previous chapter is played directly when contiguous, or prevUrl is fetched.
     */
    private void playPrevNovelArticle(int articlePosition, boolean isNeedJump, ObservableEmitter<String> emitter) throws Exception {
        if (articlePosition <= -1 || articlePosition >= ttsBeanList.size()) {
            LogUtils2.error("ScreenReadPlayController", "playPrevNovelArticle, position = "
                    + articlePosition + ", mScreenTtsBeanList size = " + ttsBeanList.size());
            emitOrNavigate(emitter, articlePosition - 1, "previous",
                    context.getString(R.string.screen_tts_last_toast), isNeedJump);
            return;
        }

        // Positions can shift after merges, so the index is re-derived from the chapter being read
        // before it is compared with 0 or used.
        syncNovelIndex();

        ScreenTtsBean tmpBean = ttsBeanList.get(articlePosition);
        if (tmpBean == null || tmpBean.getNovelArticleList() == null || tmpBean.getNovelArticleList().size() == 0) {
            LogUtils2.debug("ScreenReadPlayController", "playPrevNovelArticle, has no chapter");
            emitOrNavigate(emitter, articlePosition - 1, "previous",
                    context.getString(R.string.screen_tts_only_toast), isNeedJump);
            return;
        }

        // 只有一个章节
        if (tmpBean.getNovelArticleList() != null && tmpBean.getNovelArticleList().size() == 1) {
            NovelArticleBean firstChapter = tmpBean.getNovelArticleList().get(0);
            String prevUrl = firstChapter.getPrevUrl();
            LogUtils2.debug("ScreenReadPlayController", "playPrevNovelArticle, is only one chapter, prepare to request prev chapter, prevUrl = " + prevUrl);
            if (!TextUtils.isEmpty(prevUrl)) {
                requestPrevOrNextNovelArticle(emitter, true, prevUrl, articlePosition, tmpBean, isNeedJump, () -> {
                    String recoverRunCommand = context.getString(R.string.screen_tts_only_toast);
                    emitOrNavigate(emitter, articlePosition - 1, "previous", recoverRunCommand, isNeedJump);
                });
                return;
            } else {
                String recoverRunCommand = context.getString(R.string.screen_tts_only_toast);
                emitOrNavigate(emitter, articlePosition - 1, "previous", recoverRunCommand, isNeedJump);
                return;
            }
        }

        if (novelListIndex == 0) {
            NovelArticleBean firstChapter = tmpBean.getNovelArticleList().get(novelListIndex);
            String prevUrl = firstChapter.getPrevUrl();
            LogUtils2.debug("ScreenReadPlayController", "playPrevNovelArticle, is first chapter, prepare to request prev chapter, prevUrl = " + prevUrl);
            if (!TextUtils.isEmpty(prevUrl)) {
                requestPrevOrNextNovelArticle(emitter, true, prevUrl, articlePosition, tmpBean, isNeedJump, () -> {
                    String recoverRunCommand = context.getString(R.string.screen_tts_last_toast);
                    emitOrNavigate(emitter, articlePosition - 1, "previous", recoverRunCommand, isNeedJump);
                });
                return;
            } else {
                String recoverRunCommand = context.getString(R.string.screen_tts_last_toast);
                emitOrNavigate(emitter, articlePosition - 1, "previous", recoverRunCommand, isNeedJump);
                return;
            }
        }
        LogUtils2.debug("ScreenReadPlayController", "playPrevNovelArticle, has prev chapter, mCurrentNovelListIndex = " + novelListIndex);
        if (tmpBean.hasNovelListContent() && novelListIndex > -1 && novelListIndex < tmpBean.getNovelArticleList().size()
                && (novelListIndex - 1) > -1) {
            // This is the current chapter. Its prevUrl is compared with the url of the stored
            // chapter before it to test contiguity.
            NovelArticleBean prevChapter = tmpBean.getNovelArticleList().get(novelListIndex);
            String prevUrl = prevChapter.getPrevUrl();
            NovelArticleBean prevPrevChapter = tmpBean.getNovelArticleList().get((novelListIndex - 1));
            // 判断章节是否连续
            if (!TextUtils.equals(prevUrl, prevPrevChapter.getUrl()) && !TextUtils.isEmpty(prevUrl)) {
                LogUtils2.debug("ScreenReadPlayController", "playPrevNovelArticle, prev chapter is not continuous, prepare to request prev chapter, prevUrl = " + prevUrl);
                requestPrevOrNextNovelArticle(emitter, true, prevUrl, articlePosition, tmpBean, isNeedJump, () -> {
                    changePlayPrevNovelArticle(articlePosition, "previous", isNeedJump);
                    emitter.onNext("NOT_VALID");
                    emitter.onComplete();
                });
                return;
            } else {
                if (playerView != null) {
                    playerView.onExit();
                }
                LogUtils2.debug("ScreenReadPlayController", "playPrevNovelArticle, prev chapter is continuous");
                changePlayPrevNovelArticle(articlePosition, "previous", isNeedJump);
                emitter.onNext("NOT_VALID");
                emitter.onComplete();
                return;
            }
        } else {
            LogUtils2.debug("ScreenReadPlayController", "playPrevNovelArticle, chapter index is over");
            String lastRunCommand = context.getString(R.string.screen_tts_last_toast);
            emitOrNavigate(emitter, articlePosition - 1, "previous", lastRunCommand, isNeedJump);
        }
    }

    /**
     * needCheck selects what an empty fetch means. true, used when a chapter ends on its own, ends
     * with NovelChapterEmptyContentException. false moves to the next queue item or returns a
     * message.
     */
    public Observable<String> getNextNovelObservable(boolean needCheck, int articlePosition, boolean isNeedJump) {
        return Observable.create(emitter -> playNextNovelArticle(articlePosition, isNeedJump, needCheck, emitter));
    }

    /**
     * Forward counterpart of playPrevNovelArticle. The last stored chapter's nextUrl, or a nextUrl
     * that does not match the following stored chapter's url, triggers a fetch. A contiguous
     * stored chapter is played directly, and an exhausted novel moves to the next queue item.
     */
    private void playNextNovelArticle(int articlePosition, boolean isNeedJump,
                                      boolean needCheck, ObservableEmitter<String> emitter) throws Exception {
        if (articlePosition <= -1 || articlePosition >= ttsBeanList.size()) {
            LogUtils2.error("ScreenReadPlayController", "playNextNovelArticle, position = "
                    + articlePosition + ", mScreenTtsBeanList size = " + ttsBeanList.size());
            emitOrNavigate(emitter, articlePosition + 1, "next",
                    context.getString(R.string.screen_tts_next_toast), isNeedJump);
            return;
        }

        syncNovelIndex();

        ScreenTtsBean tmpBean = ttsBeanList.get(articlePosition);
        if (tmpBean == null || tmpBean.getNovelArticleList() == null || tmpBean.getNovelArticleList().size() == 0) {
            LogUtils2.debug("ScreenReadPlayController", "playNextNovelArticle, has no chapter");
            emitOrNavigate(emitter, articlePosition + 1, "next",
                    context.getString(R.string.screen_tts_only_toast), isNeedJump);
            return;
        }
        // 只有一个章节
        if (tmpBean.getNovelArticleList() != null && tmpBean.getNovelArticleList().size() == 1) {
            NovelArticleBean firstChapter = tmpBean.getNovelArticleList().get(0);
            String nextUrl = firstChapter.getNextUrl();
            LogUtils2.debug("ScreenReadPlayController", "playNextNovelArticle, is only one chapter, prepare to request next chapter, nextUrl = " + nextUrl);
            if (!TextUtils.isEmpty(nextUrl)) {
                requestPrevOrNextNovelArticle(emitter, false, nextUrl, articlePosition, tmpBean, isNeedJump, () -> {
                    if (!needCheck) {
                        String recoverRunCommand = context.getString(R.string.screen_tts_only_toast);
                        emitOrNavigate(emitter, articlePosition + 1, "next", recoverRunCommand, isNeedJump);
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string
                                .screen_novel_load_empty_data), 0);
                        emitter.onError(new NovelChapterEmptyContentException());
                        emitter.onComplete();
                    }
                });
                return;
            } else {
                String recoverRunCommand = context.getString(R.string.screen_tts_only_toast);
                emitOrNavigate(emitter, articlePosition + 1, "next", recoverRunCommand, isNeedJump);
                return;
            }
        }

        // The current chapter is the last stored one, so only a fetch through nextUrl can continue
        // the novel.
        if (novelListIndex == tmpBean.getNovelArticleList().size() - 1) {
            NovelArticleBean lastChapter = tmpBean.getNovelArticleList().get(novelListIndex);
            String nextUrl = lastChapter.getNextUrl();
            LogUtils2.debug("ScreenReadPlayController", "playNextNovelArticle, is last chapter, prepare to request next chapter, nextUrl = " + nextUrl);
            if (!TextUtils.isEmpty(nextUrl)) {
                requestPrevOrNextNovelArticle(emitter, false, nextUrl, articlePosition, tmpBean, isNeedJump, () -> {
                    if (needCheck) {
                        ToastUtils.showToast(context, context.getString(R.string
                                .screen_novel_load_empty_data), 0);
                        emitter.onError(new NovelChapterEmptyContentException());
                    } else {
                        String recoverRunCommand = context.getString(R.string.screen_tts_next_toast);
                        emitOrNavigate(emitter, articlePosition + 1, "next", recoverRunCommand, isNeedJump);
                    }
                });
                return;
            } else {
                String recoverRunCommand = context.getString(R.string.screen_tts_next_toast);
                emitOrNavigate(emitter, articlePosition + 1, "next", recoverRunCommand, isNeedJump);
                return;
            }
        }
        LogUtils2.debug("ScreenReadPlayController", "playNextNovelArticle, has next chapter, mCurrentNovelListIndex = " + novelListIndex);
        if (tmpBean.hasNovelListContent() && novelListIndex > -1 && novelListIndex < tmpBean.getNovelArticleList().size()
                && (novelListIndex + 1) < tmpBean.getNovelArticleList().size()) {
            NovelArticleBean lastChapter = tmpBean.getNovelArticleList().get(novelListIndex);
            String nextUrl = lastChapter.getNextUrl();
            NovelArticleBean nextChapter = tmpBean.getNovelArticleList().get(novelListIndex + 1);
            // 判断章节是否连续
            if (!TextUtils.equals(nextUrl, nextChapter.getUrl()) && !TextUtils.isEmpty(nextUrl)) {
                LogUtils2.debug("ScreenReadPlayController", "playNextNovelArticle, next chapter is not continuous, prepare to request next chapter, nextUrl = " + nextUrl);
                requestPrevOrNextNovelArticle(emitter, false, nextUrl, articlePosition, tmpBean, isNeedJump, () -> {
                    if (needCheck) {
                        ToastUtils.showToast(context, context.getString(R.string
                                .screen_novel_load_empty_data), 0);
                        emitter.onError(new NovelChapterEmptyContentException());
                    } else {
                        changePlayNextNovelArticle(articlePosition, "next", isNeedJump);
                        emitter.onNext("NOT_VALID");
                    }
                    emitter.onComplete();
                });
                return;
            } else {
                if (playerView != null) {
                    playerView.onExit();
                }
                LogUtils2.debug("ScreenReadPlayController", "playNextNovelArticle, next chapter is continuous");
                changePlayNextNovelArticle(articlePosition, "next", isNeedJump);
                emitter.onNext("NOT_VALID");
                emitter.onComplete();
                return;
            }
        } else {
            LogUtils2.debug("ScreenReadPlayController", "playNextNovelArticle, chapter index is over");
            String lastRunCommand = context.getString(R.string.screen_tts_next_toast);
            emitOrNavigate(emitter, articlePosition + 1, "next", lastRunCommand, isNeedJump);
        }
    }

    /**
     * 同步当前小说对应的章节index
     */
    private void syncNovelIndex() {
        if (currentNovelArticle != null
                && ScreenNovelUtil.INSTANCE.isValidIndex(ttsBeanList, currentListIndex)
                && ttsBeanList.get(currentListIndex).isNovel()
                && ttsBeanList.get(currentListIndex).hasNovelListContent()) {
            int curIndex = ttsBeanList.get(currentListIndex).getNovelArticleList().indexOf(currentNovelArticle);
            if (curIndex > -1 && curIndex != novelListIndex) {
                novelListIndex = curIndex;
                LogUtils2.debug("ScreenReadPlayController", "checkCurrentNovelListIndex, novel article list has changed, " +
                        "to change novel list index, mCurrentNovelListIndex = " + novelListIndex);
            }
        }
    }

    /**
     * Switches to articlePosition and emits "NOT_VALID" when that position is inside the queue,
     * and emits runCommand otherwise. The stream completes in both cases.
     */
    private void emitOrNavigate(ObservableEmitter<String> emitter, int articlePosition, String closeJson,
                                String runCommand, boolean isNeedJump) {
        // 如果参数在列表的文章范围内，则直接切换
        if (articlePosition > -1 && articlePosition < ttsBeanList.size()) {
            navigateToIndex(articlePosition, closeJson, isNeedJump);
            emitter.onNext("NOT_VALID");
        } else {
            emitter.onNext(runCommand);
        }
        emitter.onComplete();
    }

    /**
     * Novels resume at their last read chapter, and a novel without chapters is left alone.
     */
    private void navigateToIndex(int articlePosition, String closeJson, boolean isNeedJump) {
        if (articlePosition > -1 && articlePosition < ttsBeanList.size()) {
            ScreenTtsBean tmpBean = ttsBeanList.get(articlePosition);
            boolean isNovel = tmpBean.isNovel();
            if (isNovel) {
                if (tmpBean.hasNovelListContent()) {
                    int novelIndex = ScreenNovelUtil.INSTANCE.lastReadChapterIndex(tmpBean.getNovelArticleList());
                    changePlayNovelArticleByIndex(articlePosition, novelIndex, closeJson, isNeedJump);
                }
            } else {
                changePlayArticleByIndex(articlePosition, closeJson, isNeedJump);
            }
        }
    }


    /**
     * Moves to the chapter behind url. A url that is already stored switches to it at once.
     * Otherwise the chapter is requested on the IO scheduler and handled on the main thread.
     * fallback runs only when the response is an empty list, and request failures end the stream
     * with an error after a toast.
     */
    private void requestPrevOrNextNovelArticle(ObservableEmitter<String> emitter, boolean isPrev, String url,
                                               int articlePosition, ScreenTtsBean tmpBean, boolean isNeedJump,
                                               ChapterFallback fallback) {
        if (playerView != null) {
            playerView.onExit();
        }
        if (tmpBean == null || !tmpBean.hasNovelListContent()) {
            emitter.onNext("NOT_VALID");
            emitter.onComplete();
            return;
        }
        List<NovelArticleBean> articleBeanList = tmpBean.getNovelArticleList();
        int chapterIndex = ScreenNovelUtil.INSTANCE.findUrlIndexOrMinusOne(articleBeanList, url);
        if (chapterIndex != -1) {
            LogUtils2.debug("ScreenReadPlayController", "has local data, novelChapterIndex = " + chapterIndex);
            changePlayNovelArticleByIndex(articlePosition, chapterIndex, "next", isNeedJump);
            emitter.onNext("NOT_VALID");
            emitter.onComplete();
            return;
        }
        ScreenNovelUtil.INSTANCE.requestNovelArticles(context, tmpBean, url, 1, isPrev ? 1 : 0)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NovelArticleBean>>() {
                    @Override
                    public void accept(List<NovelArticleBean> novelArticleBeans) throws Exception {
                        if (playerView != null) {
                            playerView.hideLoading();
                        }
                        if (!novelArticleBeans.isEmpty()) {
                            LogUtils2.debug("ScreenReadPlayController", "requestPrevOrNextNovelArticle, newest novelArticleBean = "
                                    + String.valueOf(novelArticleBeans.get(0)));
                            // Merging can insert chapters before the current one, so the current
                            // chapter object is remembered and novelListIndex is moved to its new
                            // position afterwards.
                            int prevNovelListIndex = novelListIndex;
                            NovelArticleBean currentChapter = null;
                            List<NovelArticleBean> chapterBeanList = tmpBean.getNovelArticleList();
                            if (!CollectionUtils.isEmpty(chapterBeanList) && novelListIndex > -1 && novelListIndex < chapterBeanList.size()) {
                                currentChapter = chapterBeanList.get(novelListIndex);
                                LogUtils2.debug("ScreenReadPlayController", "requestPrevOrNextNovelArticle, before change, current novel chapter = " + currentChapter.getChapter() +
                                        ", sortHash = " + currentChapter.getSortHash() + ", url = " + currentChapter.getUrl());
                            }
                            // 合并新请求到的章节
                            List<NovelArticleBean> mergedList = ScreenNovelUtil.INSTANCE.mergeChapterList(tmpBean, novelArticleBeans);
                            tmpBean.setNovelArticleList(mergedList);
                            if (!CollectionUtils.isEmpty(mergedList) && currentChapter != null) {
                                int index = mergedList.indexOf(currentChapter);
                                if (index > -1) {
                                    novelListIndex = index;
                                }
                            }
                            int newestIndex = !CollectionUtils.isEmpty(mergedList) ? mergedList.indexOf(novelArticleBeans.get(0)) : -1;
                            if (isPrev) {
                                // Going back, the fetched chapter should now sit at or just before
                                // the current position. For example, current index 3 shifting to 4
                                // with the new chapter at 3 steps back to 3. If nothing moved and
                                // the index is still 0, no earlier chapter was added, so the
                                // previous queue item is tried.
                                if (newestIndex <= novelListIndex && newestIndex >= (novelListIndex - 1)) {
                                    if (prevNovelListIndex == novelListIndex && novelListIndex == 0) {
                                        String recoverRunCommand = context.getString(R.string.screen_tts_last_toast);
                                        emitOrNavigate(emitter, articlePosition - 1, "previous", recoverRunCommand, isNeedJump);
                                    } else {
                                        changePlayPrevNovelArticle(articlePosition, "previous", isNeedJump);
                                        emitter.onNext("NOT_VALID");
                                        emitter.onComplete();
                                    }
                                } else {
                                    LogUtils2.debug("ScreenReadPlayController", "newest chapter is not added to prev, mCurrentNovelListIndex = " + novelListIndex
                                            + ", newestIndex = " + newestIndex);
                                    // The fetched chapter landed elsewhere, so playback jumps
                                    // straight to it and chapters are cached backward from there.
                                    changePlayNovelArticle(articlePosition, newestIndex, "previous", isNeedJump, true, true);
                                    emitter.onNext("NOT_VALID");
                                    emitter.onComplete();
                                }
                            } else {
                                // Going forward, the fetched chapter should sit at the current
                                // position or one after it. For example, current 3 with the new
                                // chapter at 4 steps forward to 4. If the current chapter is still
                                // the last one and did not move, the next queue item is tried.
                                if (newestIndex >= novelListIndex && newestIndex <= (novelListIndex + 1)) {
                                    if (prevNovelListIndex == novelListIndex && novelListIndex == (tmpBean.getNovelArticleList().size() - 1)) {
                                        String recoverRunCommand = context.getString(R.string.screen_tts_next_toast);
                                        emitOrNavigate(emitter, articlePosition + 1, "next", recoverRunCommand, isNeedJump);
                                    } else {
                                        changePlayNextNovelArticle(articlePosition, "next", isNeedJump);
                                        emitter.onNext("NOT_VALID");
                                        emitter.onComplete();
                                    }
                                } else {
                                    LogUtils2.debug("ScreenReadPlayController", "newest chapter is not added to next, mCurrentNovelListIndex = " + novelListIndex
                                            + ", newestIndex = " + newestIndex);
                                    changePlayNovelArticle(articlePosition, newestIndex, "next", isNeedJump, true, false);
                                    emitter.onNext("NOT_VALID");
                                    emitter.onComplete();
                                }
                            }
                        } else {
                            LogUtils2.error("ScreenReadPlayController", "requestPrevOrNextNovelArticle, response data is empty, url = "
                                    + url + ", isPrev = " + isPrev);
                            if (fallback != null) {
                                fallback.onFallback();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (playerView != null) {
                            playerView.hideLoading();
                        }
                        LogUtils2.error("ScreenReadPlayController", "requestPrevOrNextNovelArticle, error = " + throwable.getMessage());

                        // Timeouts become ConnectException, site errors keep their own message,
                        // and anything else becomes a generic server-error Throwable, each after a
                        // toast.
                        if (ScreenReadNetworkManager.INSTANCE.isNetworkTimeout(throwable)) {
                            ToastUtils.showToast(context, context.getString(R.string.screen_novel_request_network_error), 0);
                            emitter.onError(new ConnectException());
                            emitter.onComplete();
                        } else if (throwable instanceof NovelSiteErrorException) {
                            ToastUtils.showToast(context, throwable.getMessage(), 0);
                            emitter.onError(throwable);
                            emitter.onComplete();
                        } else {
                            String errorMessage = context.getString(R.string.screen_novel_request_server_error);
                            ToastUtils.showToast(context, errorMessage, 0);
                            emitter.onError(new Throwable(errorMessage));
                            emitter.onComplete();
                        }
                    }
                });
    }


    /**
     * Callback run by requestPrevOrNextNovelArticle when the fetched chapter list is empty.
     */
    interface ChapterFallback {
        void onFallback();
    }

    /**
     * Only warns, with a toast, when reading continues and the device is on a mobile network.
     * Playback itself is not changed.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPlaying && NetworkUtils.isMobileNetwork()) {
                ToastUtils.showToast(ScreenReadPlayController.this.context, ScreenReadPlayController.this.context.getString(R.string.screen_mobile_net), 2000);
            }
        }
    };

    /**
     * Needs loaded content and a valid section. With a player, synthesis stops and progress
     * advances by 15 units. Without one, the current item is marked status 4 and the next item is
     * loaded without being read, and the next-item message is returned when that passes the end of
     * the queue.
     */
    public String controlForward() {
        String command = null;
        LogUtils2.info("ScreenReadPlayController", "controlForward,  curSection=" + currentSection);

        if (ttsBeanList != null && ttsBeanList.size() != 0) {
            boolean needInit = true;
            if (!CollectionUtils.isEmpty(contentList)
                    && currentSection >= 0 && currentSection < contentList.size()) {
                needInit = false;
            }
            if (needInit) {
                LogUtils2.debug("ScreenReadPlayController", "invalid content");
                return command;
            }

            if (null != player) {
                ttsEngine.stopSynthesis();
                player.advanceProgress(15);
                playerView.setBounds(player.getPlayedProgress(), player.getCurrentPlayedSecond());
            } else {
                if (ttsBeanList != null && currentListIndex > -1 && currentListIndex < ttsBeanList.size()) {
                    ttsBeanList.get(currentListIndex++).setReaded(4);
                }
                boolean needNextArticle = !(ttsBeanList != null && currentListIndex > -1 && currentListIndex < ttsBeanList.size());
                readNextArticle(false, false, -1, true);
                if (needNextArticle) {
                    command = context.getString(R.string.screen_tts_next_toast);
                }
                return command;
            }
        } else {
            command = context.getString(R.string.screen_tts_null_toast);
        }
        return command;
    }

    public int getArticleCount() {
        if (CollectionUtils.isEmpty(ttsBeanList)) {
            return 0;
        }
        return ttsBeanList.size();
    }

    /**
     * Resets the char count after building the map, so each report covers only the characters
     * started since the previous one.
     */
    public void reportPlayEnd(String playEnd) {
        Map<String, String> stringMap = buildReportMap(playEnd);
        readingCharCount = 0;
        if (playerView != null) {
            playerView.sendReportEvent(stringMap);
        }
    }

    /**
     * add_type comes from the item's otherData JSON. It stays "oldversion" when the JSON lacks the
     * key or fails to parse, and becomes "other" when there is no current item or no otherData.
     * For example, otherData {"add_type":"list"} reports "list", and {} reports "oldversion".
     */
    public Map<String, String> buildReportMap(String playEnd) {

        Map<String, String> stringMap = new HashMap<>();
        String addType = "oldversion";
        if (ttsBeanList != null && currentListIndex >= 0 && currentListIndex < ttsBeanList.size()) {
            ScreenTtsBean bean = ttsBeanList.get(currentListIndex);
            stringMap.put("from_app", bean.getFromName());
            stringMap.put("is_continuous", bean.getIsContinues());
            if (!TextUtils.isEmpty(bean.getOtherData())) {
                try {
                    JSONObject jsonObject = new JSONObject(bean.getOtherData());
                    if (!TextUtils.isEmpty(jsonObject.optString("add_type"))) {
                        addType = jsonObject.optString("add_type");
                    }
                } catch (JSONException e) {
                    LogUtils2.error("ScreenReadPlayController", "JSONException: " + e.getMessage());
                }
            } else {
                addType = "other";
            }
        } else {
            addType = "other";
        }

        stringMap.put("add_type", addType);
        stringMap.put("end", playEnd);
        stringMap.put("reading_number", "" + readingCharCount);

        return stringMap;
    }

    /**
     * VcnUtil parses the speaker list only once a view model exists.
     */
    private void parseVcnJson(String json) {
        if (viewModel != null) {
            VcnUtil.INSTANCE.parseJson(json);
        }
    }

    /**
     * Runs the engine callbacks on the main thread. totalSecond belongs to this callback and is
     * reset at each speak begin, so the view's mode is only updated when the player's total
     * seconds change.
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {
        private int totalSecond = 0;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    totalSecond = 0;
                    // No scan animation while an error message is being spoken.
                    if (playerView != null && !isCommonError() && !isEndError()) {
                        playerView.startScan();
                    }
                    break;
                }
                case 101: {
                    totalBytes = Math.max(msg.arg1, totalBytes);
                    break;
                }
                case 102: {
                    // Event 6003 with total-byte type "absolute" or "calculate" updates the view's
                    // mode. Event 6002, while counting is enabled, writes the played position into
                    // the item and updates the view bounds.
                    if (player != null && msg.arg1 == 6003 && msg.obj instanceof Bundle) {
                        String totalBType = ((Bundle) msg.obj).getString("key_total_byte_type");
                        if (("absolute".equals(totalBType) || "calculate".equals(totalBType)) && totalSecond != player.getTotalSecond()) {
                            totalSecond = player.getTotalSecond();
                            playerView.setMode(totalSecond);
                        }
                    }
                    if (player == null || player.isCalculateEnabled()) {
                        if (player != null && msg.arg1 == 6002) {
                            updateProgress(player.getPlayedProgress());
                            playerView.setBounds(player.getPlayedProgress(), player.getCurrentPlayedSecond());
                        }
                    }
                    break;
                }
                case 103: {
                    // While an error message is already being spoken, a further error with text is
                    // not handled again. That stops handleError from answering its own message in
                    // a loop. An error without info is always handled.
                    if (msg.obj == null || (msg.obj instanceof String && TextUtils.isEmpty(errorType))) {
                        handleError(msg.arg1, (String) msg.obj);
                    }
                    clearProgress();
                    break;
                }
                case 104: {
                    // After the end message of a finished queue, an index left past the end goes
                    // back to the last reported item and its progress is reset.
                    if (TextUtils.equals(errorType, "err_type_end") && player != null && player.isFragmentFinished()) {
                        LogUtils2.debug("ScreenReadPlayController", "mPlayCallback, play completed");
                        if (ttsBeanList != null && currentListIndex >= ttsBeanList.size()) {
                            currentListIndex = lastListIndex;
                        }
                        player.resetPlayedProgress();
                    }
                    onPlayDone();
                    break;
                }
                // Deferred from addArticlesToList. It only updates the view's enabled state if
                // playback has not started by then.
                case 105:
                    if (!isPlaying) {
                        boolean novel = false;
                        if (msg.obj instanceof Boolean) {
                            novel = (Boolean) msg.obj;
                        }
                        playerView.setEnabledState(novel);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Code -10 shows a toast and then speaks a skip message as a common error when items remain,
     * or an end message otherwise, and updates the view's state with the article url. Code -11
     * only informs the view. Other codes speak a network or engine message with speaker
     * "x2_vivoHelper" as an end error and stop reading.
     */
    private void handleError(int errCode, String articleUrl) {
        String msg = "";

        LogUtils2.info("ScreenReadPlayController", "doError code = " + errCode + ",info=" + articleUrl);
        if (errCode == -10) {
            msg = context.getString(R.string.screen_tts_illegal);
            String nextContent = context.getString(R.string.screen_tts_illegal_next);
            String readToEndContent = context.getString(R.string.screen_tts_illegal_end);
            ToastUtils.showToast(context, msg, 2000);
            String recoverRunCommand;
            if (ttsBeanList != null && (currentListIndex < ttsBeanList.size())) {
                onChapterError(nextContent, speaker, "err_type_common");
                recoverRunCommand = "6";
            } else {
                onChapterError(readToEndContent, speaker, "err_type_end");
                recoverRunCommand = "0";
            }
            if (playerView != null && (currentListIndex >= ttsBeanList.size() ||
                    TextUtils.equals(recoverRunCommand, "6"))) {
                playerView.setEnabledFor(true, articleUrl);
                playerView.setPendingFor(false, recoverRunCommand);
                isPlaying = false;
            }
        } else if (errCode == -11) {
            if (playerView != null) {
                playerView.setEnabledFor(false, articleUrl);
            }
        } else {
            // 40113 and codes from 15000 to 15999 pick a network message, which depends on whether
            // a connection exists. Other codes fall back to the engine-error message.
            boolean usable = errCode == 40113 || (errCode >= 15000 && errCode <= 15999);
            if (usable) {
                if (NetworkUtils.isNetworkConnected()) {
                    msg = context.getString(R.string.please_set_network);
                } else {
                    msg = context.getString(R.string.screen_net_not_connect);
                }
            }
            if (NetworkUtils.isNetworkConnected()) {
                if (TextUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.screen_engine_err);
                }
                // Only sent while connected. getCurrentUrl, called for the third parameter, also
                // stores the current index in lastListIndex.
                new ReportBuilder(10063, AppVersionUtils.getVersionName(AgentApplication.getContext()), 3, 1)
                        .setPkgName("com.vivo.agent")
                        .setProcessName("com.vivo.agent")
                        .setEventTag("10063_30")
                        .addParam(1, String.valueOf(errCode))
                        .addParam(2, currentSentence)
                        .addParam(3, getCurrentUrl()).send();
            } else {
                msg = context.getString(R.string.screen_net_not_connect);
            }
            ToastUtils.showToast(context, msg, 2000);
            onChapterError(msg, "x2_vivoHelper", "err_type_end");
            if (playerView != null) {
                playerView.setPendingFor(true, "5");
            }
            isPlaying = false;
        }
    }


    /**
     * Reads curPkg from the item's otherData and lets the view decide, and returns true when no
     * view is attached. A missing key or bad JSON passes null to the view.
     */
    private boolean needPornCheck() {
        String curPkg = null;
        if (!CollectionUtils.isEmpty(ttsBeanList) && currentListIndex > -1 && currentListIndex < ttsBeanList.size()) {
            ScreenTtsBean bean = ttsBeanList.get(currentListIndex);
            if (!TextUtils.isEmpty(bean.getOtherData())) {
                try {
                    JSONObject jsonObject = new JSONObject(bean.getOtherData());
                    if (!TextUtils.isEmpty(jsonObject.optString("curPkg"))) {
                        curPkg = jsonObject.optString("curPkg");
                    }
                } catch (JSONException e) {
                    LogUtils2.error("ScreenReadPlayController", "JSONException: " + e.getMessage());
                }
            }

        }
        return playerView == null || playerView.isAllowed(curPkg);
    }

    /**
     * Concatenates segment texts with no separator. It returns null when nothing is loaded.
     */
    private String joinContent() {
        if (contentList != null && contentList.size() > 0) {
            StringBuilder content = new StringBuilder();
            for (TextContentBean contentBean : contentList) {
                content.append(contentBean.getText());
            }
            return content.toString();
        }
        return null;
    }

    /**
     * Only forwards the level to the view. The controller's own speed changes through setSpeed.
     */
    public void setSpeedLevel(int level) {
        if (playerView != null) {
            playerView.setSpeed(level);
        }
    }

    /**
     * Returns the live queue, not a copy, so callers see and cause later changes.
     */
    public List<ScreenTtsBean> getTtsList() {
        return ttsBeanList;
    }

    /**
     * Returns one less than the first segment whose top, relative to offsetY, is at least 2 px
     * above the body top and not negative. For example, body top 100, offsetY 500 and segment tops
     * 0, 300 and 520 give 200, 0 and 120, so i = 2 and the result is 1. It returns -1 when no
     * segment qualifies.
     */
    private int findCurrentSection() {
        int size = contentList.size();
        for (int i = 0; i < size; i++) {
            TextContentBean contentBean = contentList.get(i);
            int v = textBody.getTop() + contentBean.getTop() - offsetY;
            if (v >= textBody.getTop() - 2 && v >= 0) {
                return i - 1;
            }
        }
        return -1;
    }

    /**
     * Returns the item last marked by getCurrentUrl, or null when that index is outside the queue.
     */
    public ScreenTtsBean getLastBean() {
        ScreenTtsBean tmp = null;
        if (ttsBeanList != null && lastListIndex > -1 && lastListIndex < ttsBeanList.size()
                && ttsBeanList.get(lastListIndex) != null) {
            if (ttsBeanList.get(lastListIndex) != null) {
                tmp = ttsBeanList.get(lastListIndex);
            }
        }
        return tmp;
    }

    public boolean isCurrentLastPlayed() {
        return currentListIndex == lastListIndex;
    }

    /**
     * false when no view model exists yet, even though nothing has been published.
     */
    public boolean isViewModelEmpty() {
        return viewModel != null && CollectionUtils.isEmpty(viewModel.getTtsBeans().getValue());
    }

    /**
     * Returns false for an out-of-range index or a null entry.
     */
    public boolean isNovelAt(int index) {
        if (index >= 0 && ttsBeanList != null && index < ttsBeanList.size()) {
            ScreenTtsBean bean = ttsBeanList.get(index);
            if (bean != null) {
                return bean.isNovel();
            }
        }
        return false;
    }

    /**
     * Writes the played position into the current item, or for novels into the chapter at
     * novelListIndex after resyncing it. Nothing is written when the player's source title differs
     * from the item title, so progress for text that is being replaced cannot land on another
     * entry.
     */
    private void updateProgress(int progress) {
        String sourceText = player != null ? player.getSourceText() : null;
        if (isNovel) {
            if (!CollectionUtils.isEmpty(ttsBeanList) && currentListIndex > -1 && currentListIndex < ttsBeanList.size()) {
                syncNovelIndex();
                ScreenTtsBean bean = ttsBeanList.get(currentListIndex);
                if (bean != null && bean.hasNovelListContent()
                        && !CollectionUtils.isEmpty(bean.getNovelArticleList())
                        && novelListIndex > -1 && novelListIndex < bean.getNovelArticleList().size()) {
                    if (TextUtils.isEmpty(sourceText) || !sourceText.equals(bean.getListTitle())) {
                        LogUtils2.debug("ScreenReadPlayController", "updateProgress, not same title, listTitle = " + bean.getListTitle());
                        return;
                    }
                    bean.getNovelArticleList().get(novelListIndex).setReadProgress(progress);
                }
            }
        } else if (!CollectionUtils.isEmpty(ttsBeanList) && currentListIndex > -1 && currentListIndex < ttsBeanList.size()) {
            ScreenTtsBean bean = ttsBeanList.get(currentListIndex);
            if (!TextUtils.isEmpty(sourceText) && sourceText.equals(bean.getListTitle())) {
                bean.setReadProgress(progress);
            } else {
                LogUtils2.debug("ScreenReadPlayController", "updateProgress, not same title, listTitle = " + bean.getListTitle());
            }
        }
    }

    /**
     * Posted asynchronously, so the view receives the new index after the current main-thread
     * work.
     */
    public void notifyIndexChanged(int index) {
        if (viewModel != null) {
            viewModel.getCurrentIndex().postValue(index);
        }
    }

    /**
     * Counts items and finished items per add_type for statistics. Items without otherData are
     * skipped, novels included. A novel with chapters counts as a novel and also under its
     * add_type.
     */
    public HashMap<String, String> getStatistics() {
        HashMap<String, String> map = new HashMap<>();
        int batchCount = 0;
        int batchReadCount = 0;
        int listCount = 0;
        int listReadCount = 0;
        int homepageCount = 0;
        int homepageReadCount = 0;
        int newsCount = 0;
        int newsReadCount = 0;
        int autoCount = 0;
        int autoReadCount = 0;
        int novelCount = 0;
        int novelReadCount = 0;
        if (!CollectionUtils.isEmpty(ttsBeanList)) {
            for (ScreenTtsBean bean : ttsBeanList) {
                String addType = null;
                if (TextUtils.isEmpty(bean.getOtherData())) {
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(bean.getOtherData());
                    if (!TextUtils.isEmpty(jsonObject.optString("add_type"))) {
                        addType = jsonObject.optString("add_type");
                    }
                } catch (JSONException e) {
                    LogUtils2.error("ScreenReadPlayController", "JSONException: " + e.getMessage());
                }
                if (bean.isNovel() && bean.hasNovelListContent()) {
                    novelCount++;
                    if (isBeanReadDone(bean)) {
                        novelReadCount++;
                    }
                }
                if (TextUtils.isEmpty(addType)) continue;

                switch (addType) {
                    case "homepage":
                        homepageCount++;
                        if (isBeanReadDone(bean)) {
                            homepageReadCount++;
                        }
                        break;
                    case "list":
                        listCount++;
                        if (isBeanReadDone(bean)) {
                            listReadCount++;
                        }
                        break;
                    case "batch":
                        batchCount++;
                        if (isBeanReadDone(bean)) {
                            batchReadCount++;
                        }
                        break;
                    case "auto":
                        autoCount++;
                        if (isBeanReadDone(bean)) {
                            autoReadCount++;
                        }
                        break;
                    case "listen_news":
                        newsCount++;
                        if (isBeanReadDone(bean)) {
                            newsReadCount++;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        map.put("batch_text", String.valueOf(batchCount));
        map.put("batch_readed", String.valueOf(batchReadCount));
        map.put("list_text", String.valueOf(listCount));
        map.put("list_readed", String.valueOf(listReadCount));
        map.put("homepage_text", String.valueOf(homepageCount));
        map.put("homepage_readed", String.valueOf(homepageReadCount));
        map.put("news_text", String.valueOf(newsCount));
        map.put("news_readed", String.valueOf(newsReadCount));
        map.put("auto_text", String.valueOf(autoCount));
        map.put("auto_read", String.valueOf(autoReadCount));
        map.put("novel_text", String.valueOf(novelCount));
        map.put("novel_readed", String.valueOf(novelReadCount));
        return map;
    }

    /**
     * An item counts as done when its status is 3, 4 or 5, so the item being read is included.
     */
    private boolean isBeanReadDone(ScreenTtsBean bean) {
        if (bean == null) {
            return false;
        }

        return bean.getReaded() == 4
                || bean.getReaded() == 3
                || bean.getReaded() == 5;
    }

    /**
     * "0" without a current item.
     */
    public String getReportFromCurrent() {
        if (ttsBeanList != null && currentListIndex >= 0 && currentListIndex < ttsBeanList.size()) {
            ScreenTtsBean bean = ttsBeanList.get(currentListIndex);
            return getReportFrom(bean);
        } else {
            return "0";
        }
    }

    /**
     * A missing "reportFrom" key makes getString throw JSONException, which returns "0" as well.
     */
    private String getReportFrom(ScreenTtsBean bean) {
        if (!TextUtils.isEmpty(bean.getOtherData())) {
            try {
                JSONObject jsonObject = new JSONObject(bean.getOtherData());
                return jsonObject.getString("reportFrom");
            } catch (JSONException e) {
                LogUtils2.error("ScreenReadPlayController", "JSONException: " + e.getMessage());
                return "0";
            }
        } else {
            return "0";
        }
    }

    /**
     * Also records the current index in lastListIndex, which getLastUrl and message 104 use later.
     * Returns the string "null" for no item, no otherData or bad JSON. optString gives "" when the
     * JSON lacks a url.
     */
    public String getCurrentUrl() {
        if (ttsBeanList != null && currentListIndex > -1 && currentListIndex < ttsBeanList.size() && ttsBeanList.get(currentListIndex) != null) {
            String mUrl = ttsBeanList.get(currentListIndex).getOtherData();
            lastListIndex = currentListIndex;
            if (mUrl == null) {
                return "null";
            }
            try {
                JSONObject josObj = new JSONObject(mUrl);
                mUrl = josObj.optString("url");
                return mUrl;
            } catch (JSONException e) {
                return "null";
            }
        } else {
            return "null";
        }
    }

    /**
     * Same lookup as getCurrentUrl for the last recorded index, without changing it.
     */
    public String getLastUrl() {
        if (ttsBeanList != null && lastListIndex > -1 && lastListIndex < ttsBeanList.size() && ttsBeanList.get(lastListIndex) != null) {
            String tmpUrl = ttsBeanList.get(lastListIndex).getOtherData();
            if (tmpUrl == null) {
                return "null";
            }
            try {
                JSONObject josObj = new JSONObject(tmpUrl);
                tmpUrl = josObj.optString("url");
                return tmpUrl;
            } catch (JSONException e) {
                return "null";
            }
        } else {
            return "null";
        }
    }

    /**
     * Sums the segment texts, skipping null and empty ones. For example, segments of 990 and 610
     * characters give 1600.
     */
    public int getTotalTextLength() {
        int size = 0;
        if (contentList != null) {
            for (int i = 0; i < contentList.size(); i++) {
                if (contentList.get(i) != null && !contentList.get(i).getText().isEmpty()) {
                    size += contentList.get(i).getText().length();
                }
            }
        }
        return size;
    }

    /**
     * Reflects the last init callback. It is false until one has arrived.
     */
    public boolean isTtsReady() {
        return ttsReady;
    }

}

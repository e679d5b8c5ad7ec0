/*
 * Shows a full-screen sleep-music card and keeps it in step with the media session held by the
 * LittleSleepViewManager singleton. loadCardData fills the song list and wraps it with the source
 * header, then restores the current track, play state and cover from the session's metadata.
 * Attaching to the window registers playerListener as the manager's player callback, and detaching
 * removes it only if it is still the registered one. Playback, metadata and timer callbacks flow
 * back through playerListener to update the buttons, list, cover and clock, while clicks go out
 * through the manager's transport controls. The schedule report methods share the countDownTime,
 * scheduleTime, scheduleState and remainingTime fields.
 */
package com.vivo.agent.business.littlesleep.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.FontsUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.business.littlesleep.PlayerCallback;
import com.vivo.agent.business.littlesleep.ProgressListener;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.LittleSleepCardData;
import com.vivo.agent.service.mediasession.MediaItemBase;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.BitmapLightnessUtils;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.MediaDataReporter;
import com.vivo.agent.util.ViewShadowUtil;
import com.vivo.agent.view.adapter.LittleSleepCardAdapter;
import com.vivo.agent.view.card.CardBindable;
import com.vivo.agent.view.card.CardSourceView;
import com.vivo.agent.view.card.newbase.ViscousHeadCardView;
import com.vivo.agent.view.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click, app-bar offset, list item click and card binding listener; the offset
 * listener is registered in initView but its callback does nothing.
 */
public class LittleSleepCardView extends ViscousHeadCardView implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, LittleSleepCardAdapter.ItemClickListener, CardBindable {
    private final String tag = "LittleSleepCardView";
    private View cardTopArea;
    private RecyclerView songListView;
    private AppBarLayout appBarLayout;
    private CardSourceView sourceView;
    private RelativeLayout contentLayout;
    private LinearLayout sourceEdgeLayout;
    private ImageView pictureView;
    private ImageView maskView;
    private TextView titleView;
    private TextView categoryView;
    private TextView clockView;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView sourceIcon;
    private TextView sourceName;
    private TextView moreView;
    private TextView appSourceName;
    private ImageView jumpIcon;

    private HeaderAndFooterWrapper wrapper;
    private LittleSleepCardAdapter adapter;
    private List<MediaItemBase> audioList;
    private String sessionId;
    /**
     * Sleep countdown in milliseconds, taken from the card data or from the timer dialog (minutes
     * times 60000); the clock shows it only when it is greater than zero.
     */
    private long countDownTime;

    /**
     * A value of 1 selects the "key_icon_url" cover and shows the source view's bottom text; every
     * other value uses "key_icon_url_big".
     */
    private int audioType;
    /**
     * Holds -1 until reportScheduleStart stores its argument here; onMetadataChanged reports
     * schedule type "0" once this is no longer -1, otherwise "1".
     */
    private long scheduleTime = -1;
    /**
     * autoStart flag from the latest reportScheduleStart call, reused by reportScheduleProgress.
     */
    private String scheduleState;
    /**
     * Latest timer value in milliseconds from an EVENT_UPDATE_TIMER session event, or -1 before
     * the first such event; the play, skip and item click paths pass it to the report methods.
     */
    private long remainingTime = -1;
    /**
     * A PlaybackStateCompat state code; its default of 0 equals STATE_NONE, so the first play
     * click starts playback.
     */
    private int playState;


    /**
     * Each constructor inflates the card layout into this view; child views are looked up later in
     * initView.
     */
    public LittleSleepCardView(Context context) {
        super(context);
        View.inflate(context, R.layout.card_whole_littlesleep_layout, this);
    }

    public LittleSleepCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View.inflate(context, R.layout.card_whole_littlesleep_layout, this);
    }

    public LittleSleepCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        View.inflate(context, R.layout.card_whole_littlesleep_layout, this);
    }

    /**
     * 初始化View
     */
    @Override
    public void initView(int layoutId) {
        // Assigned before super.initView so the inherited field is already set when the parent's
        // initialization runs.
        collapsingToolbarLayout = findViewById(com.vivo.agent.R.id.collapsingToolbarLayout);
        super.initView(layoutId);
        LogUtils2.debug(tag, "initView: ");

        cardTopArea = findViewById(R.id.cardViewTopArea);
        songListView = findViewById(R.id.card_media_song_listview);
        appBarLayout = findViewById(com.vivo.base.agent.R.id.appBarLayout);

        // The source view is built in code rather than found in the layout, because loadCardData
        // adds it as the list header; its icon, name and "more" text are looked up inside it
        // below.
        sourceView = new CardSourceView(mContext, null, R.style.FullCardSourceView);

        contentLayout = findViewById(R.id.card_media_content_layout);
        // Shadow size is 16dp converted to pixels.
        ViewShadowUtil.applyDefaultShadow(contentLayout, AppLauncher.dpToPx(16f));

        sourceEdgeLayout = findViewById(R.id.app_source_edge);
        pictureView = findViewById(R.id.card_media_picture);
        maskView = findViewById(R.id.card_media_mask);
        clockView = findViewById(R.id.card_media_clock);
        // The custom clock typeface is applied only when it can be loaded; otherwise the layout's
        // font stays.
        Typeface hyQiheiStyle = FontsUtils.getHyQiHeiTypeface();
        if (hyQiheiStyle != null) {
            clockView.setTypeface(hyQiheiStyle);
        }
        titleView = findViewById(R.id.card_media_title);
        categoryView = findViewById(R.id.card_media_category);
        playButton = findViewById(R.id.card_media_play);
        nextButton = findViewById(R.id.card_media_next);
        previousButton = findViewById(R.id.card_media_previous);
        sourceIcon = sourceView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
        sourceName = sourceView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
        moreView = sourceView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewMore);
        appSourceName = findViewById(R.id.app_source_name);
        jumpIcon = findViewById(R.id.app_jump_icon);

        songListView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        songListView.setLayoutManager(new LinearLayoutManager(getContext()));
        sourceName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        sourceName.setText(R.string.sleep_text);
        // The clock shows a formatted zero until the card data or a timer event supplies a real
        // value.
        clockView.setText(LittleSleepViewManager.getInstance().formatTime(0L));
        sourceIcon.setImageDrawable(mContext.getDrawable(R.drawable.media_sleep_music_icon));
        sourceView.announceTalkback();
        sourceView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        clockView.setOnClickListener(this);
        sourceEdgeLayout.setOnClickListener(this);
        // Registers this view for app-bar offset changes; onOffsetChanged is empty.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    /**
     * 加载卡片数据
     */
    @Override
    public void loadCardData(BaseCardData cardData) {
        super.loadCardData(cardData);
        // The card data must be a LittleSleepCardData, or this cast throws ClassCastException.
        LittleSleepCardData littleSleepCardData = (LittleSleepCardData) cardData;
        LogUtils2.debug(tag, "loadCardData: " + littleSleepCardData.toString());
        audioList = littleSleepCardData.getmAudioList();
        audioType = littleSleepCardData.getmAudioType();
        // With audio type 1, the source view's bottom text is shown and the "more" label shrinks
        // to 10sp.
        if (audioType == 1) {
            LogUtils2.debug(tag, "loadCard");
            sourceView.setBottomText(mContext.getString(R.string.sleep_sogouicon));
            sourceView.setBottomTextVisibility(true);
            if (moreView != null) {
                moreView.setTextSize(10);
            }
        }

        // The ceiling height from the card data is in dp and becomes the toolbar's minimum height
        // in pixels.
        collapsingToolbarLayout.setMinimumHeight(AppLauncher.dpToPx(littleSleepCardData.getCeilingHeight()));
        sessionId = littleSleepCardData.getSessionId();
        countDownTime = littleSleepCardData.getmCountDown();
        // A zero or negative countdown leaves the clock at the value set in initView.
        if (countDownTime > 0) {
            clockView.setText(LittleSleepViewManager.getInstance().formatTime(countDownTime));
        }

        // An adapter is created only for a non-empty list. If there is no list and no adapter from
        // an earlier call, the method stops at the next check, so the header, metadata restore and
        // item click listener are all skipped.
        if (audioList != null && audioList.size() > 0) {
            adapter = new LittleSleepCardAdapter(mContext, audioList, 0);
        }

        if (adapter == null) {
            return;
        }

        // The wrapper puts sourceView as a header row above the songs, and the adapter gets a
        // reference to the wrapper.
        wrapper = new HeaderAndFooterWrapper(adapter);
        adapter.setWrapper(wrapper);
        wrapper.addHeaderView(sourceView);
        songListView.setAdapter(wrapper);

        // A current position in the card data marks a card opened from the notification; it sends
        // a timer-update custom action with an empty bundle, and onSessionEvent updates the clock
        // from EVENT_UPDATE_TIMER events.
        if (littleSleepCardData.getmCurrentPostion() != null) {
            LogUtils2.debug(tag, "loadCardData from notif");
            Bundle bundle = new Bundle();
            LittleSleepViewManager.getInstance().sendCustomAction("ACTION_UPDATE_TIMER_EVENT", bundle);
            LogUtils2.debug(tag, "get current time");
        }

        // Restores the track that is already loaded in the session, so a card rebuilt during
        // playback shows the right title, cover, play button and highlighted row.
        MediaMetadataCompat metadataCompat = LittleSleepViewManager.getInstance().getMetadata();
        if (metadataCompat != null && metadataCompat.getDescription() != null) {
            String mediaId = metadataCompat.getDescription().getMediaId();
            if (!TextUtils.isEmpty(mediaId)) {
                // The media id is the queue position as text: "3" selects row 3, while a
                // non-numeric id such as "abc" leaves -1, which is passed to the adapter
                // unchanged.
                int metaPosition = -1;
                try {
                    metaPosition = Integer.parseInt(mediaId);
                } catch (Exception e) {
                    // No handler
                }
                adapter.setCurrentPosition(metaPosition);
                titleView.setText(metadataCompat.getDescription().getTitle());
                categoryView.setText(metadataCompat.getDescription().getSubtitle());
                // The play state comes from the manager, not from a callback. The button shows
                // pause while playing, and playState is set so the next click pauses or plays
                // correctly.
                if (LittleSleepViewManager.getInstance().isPlaying()) {
                    playButton.setImageDrawable(mContext.getDrawable(R.drawable.ic_media_pause));
                    playState = PlaybackStateCompat.STATE_PLAYING;
                    adapter.setPlaying(true);
                } else {
                    playButton.setImageDrawable(mContext.getDrawable(R.drawable.ic_media_play));
                    playState = PlaybackStateCompat.STATE_PAUSED;
                    adapter.setPlaying(false);
                }
                // The cover key depends on audioType, as in onMetadataChanged.
                if (audioType == 1) {
                    loadCover(metadataCompat.getBundle().getString("key_icon_url"));
                } else {
                    loadCover(metadataCompat.getBundle().getString("key_icon_url_big"));
                }
            }
        }
        adapter.setOnItemClickListener(this);
        // Runs after playState may have been restored above, so the accessibility label matches
        // the restored state.
        updatePlayTalkback();

        // Only when the system font level is above 3: it waits for layout so the answer text's
        // line count is known, then uses the larger top margin for more than 3 lines and the
        // normal one otherwise.
        if (answerView != null && answerView.getAnswerTv() != null) {
            if (FontSizeUtils.getSysFontLevel(mContext) > 3) {
                answerView.getAnswerTv().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the margin is adjusted only once
                        // per loadCardData call.
                        answerView.getAnswerTv().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                        int topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.media_card_center_control_margin_top);
                        if (answerView.getAnswerTv().getLineCount() > 3) {
                            topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.media_card_center_control_margin_top_max);
                        }
                        params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
                        contentLayout.setLayoutParams(params);
                    }
                });
            }
        }
    }

    /**
     * The manager holds a single player callback, so registering here replaces any callback set by
     * another card.
     */
    private void registerPlayListener() {
        LittleSleepViewManager.getInstance().setPlayerCallback(playerListener);
    }

    /**
     * Clears the callback only while it is still this card's listener, so a card that registered
     * later keeps its updates.
     */
    private void unregisterPlayListener() {
        if (LittleSleepViewManager.getInstance().listener == playerListener) {
            LittleSleepViewManager.getInstance().setPlayerCallback(null);
            LogUtils2.debug(tag, "unRegisterStateListen ");
        }
    }

    /**
     * The label names the action a click will perform: "pause" while playing, "play" in every
     * other state.
     */
    private void updatePlayTalkback() {
        if (playState == PlaybackStateCompat.STATE_PLAYING) {
            AccessibilityUtil.setCustomAction(playButton, mContext.getString(R.string.talkback_video_pause), "", AccessibilityNodeInfo.ACTION_CLICK,
                    mContext.getString(R.string.talkback_video_pause));
        } else {
            AccessibilityUtil.setCustomAction(playButton, mContext.getString(R.string.talkback_video_play), "", AccessibilityNodeInfo.ACTION_CLICK,
                    mContext.getString(R.string.talkback_video_play));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Source edge tap: opens the external sleep-music app if it is installed, or otherwise
        // starts the download-selection screen as a new task. Either way it reports the click with
        // an install flag.
        if (id == R.id.app_source_edge) {
            HashMap<String, String> params = new HashMap<>();
            if (AppSelectUtil.isAppInstalled(mContext, "com.psyone.brainmusic")) {
                openBrainMusic();
                params.put("install", "true");
                MediaDataReporter.reportBrainMusicSelect("cp_jump", "");
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, sleepDownloadSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivitySafely(mContext, intent);
                params.put("install", "false");
            }
            params.put("type", "7");
            params.put("source", "com.psyone.brainmusic");
            params.put("screen", "full");
            params.put("btn", "install_sleep");
            DataReportUtil.getInstance().scheduleReport("093|001|01|032", params);
        } else if (id == R.id.card_media_clock) {
            // The timer dialog needs a live activity, so the tap is ignored when the current
            // activity reference is missing, cleared or destroyed.
            WeakReference<Activity> weakReference = AgentApplication.getCurrentActivityRef();
            Activity fullScreenInteractionActivity = (weakReference == null) ? null : weakReference.get();
            if (fullScreenInteractionActivity == null) {
                LogUtils2.debug(tag, "mFullScreenInteractionActivity is null");
                return;
            }
            if (fullScreenInteractionActivity.isDestroyed()) {
                return;
            }
            new SleepTimeDialog(fullScreenInteractionActivity, new ProgressListener() {
                @Override
                public void onProgressChanged(int progress) {
                    // Picking a positive duration while not playing also starts playback. The
                    // minutes become milliseconds, so 30 gives 30 * 60 * 1000 = 1,800,000 ms.
                    if (progress > 0 && playState != PlaybackStateCompat.STATE_PLAYING) {
                        if (LittleSleepViewManager.getInstance().getTransportControls() != null) {
                            LittleSleepViewManager.getInstance().getTransportControls().play();
                        }
                    }
                    countDownTime = progress * 60 * 1000;
                    LittleSleepViewManager.getInstance().updateTimer(countDownTime, 0);
                    LittleSleepViewManager.getInstance().updateTimer(countDownTime, 0);
                    MediaDataReporter.reportBrainMusicSelect("select_time", String.valueOf(progress));
                }
            }).show();
            MediaDataReporter.reportBrainMusicSelect("clock_switch", "");
        } else if (id == R.id.card_media_play) {
            LittleSleepViewManager.getInstance().getMetadata();
            // Only PAUSED or NONE counts as stopped here. Any other state, such as playing or
            // buffering, takes the pause branch, and a click is ignored when the manager has no
            // transport controls.
            if (playState == PlaybackStateCompat.STATE_PAUSED || playState == PlaybackStateCompat.STATE_NONE) {
                if (LittleSleepViewManager.getInstance().getTransportControls() != null) {
                    LittleSleepViewManager.getInstance().getTransportControls().play();
                    MediaDataReporter.reportBrainMusicSelect("play", "");
                    reportScheduleStart("0", remainingTime);
                }
            } else {
                if (LittleSleepViewManager.getInstance().getTransportControls() != null) {
                    // Progress is reported before pause, while playState still reads
                    // STATE_PLAYING; reportScheduleProgress returns early in any other state.
                    reportScheduleProgress(remainingTime);
                    LittleSleepViewManager.getInstance().getTransportControls().pause();
                    MediaDataReporter.reportBrainMusicSelect("pause", "");
                }
            }
            updatePlayTalkback();
        } else if (id == R.id.card_media_next) {
            if (LittleSleepViewManager.getInstance().getTransportControls() != null) {
                // As with pause, progress for the current track is reported before skipping so it
                // is recorded against the track that was playing.
                reportScheduleProgress(remainingTime);
                LittleSleepViewManager.getInstance().getTransportControls().skipToNext();
                MediaDataReporter.reportBrainMusicSelect("next", "");
            }
        } else if (id == R.id.card_media_previous) {
            if (LittleSleepViewManager.getInstance().getTransportControls() != null) {
                reportScheduleProgress(remainingTime);
                LittleSleepViewManager.getInstance().getTransportControls().skipToPrevious();
                MediaDataReporter.reportBrainMusicSelect("previous", "");
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils2.debug(tag, "onAttachedToWindow:" + this);
        // Each attach registers the player callback again and reports a card open.
        registerOnAttach();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.debug(tag, "onDetachedFromWindow ");
        // Detaching drops the player callback so events no longer reach this view.
        releaseOnDetach();
    }

    public void releaseOnDetach() {
        LogUtils2.debug(tag, "onDetachedFromWindow1 ");
        unregisterPlayListener();
        // Clearing maskView makes both cover-load callbacks stop early, so an image that finishes
        // loading after detach changes nothing.
        if (maskView != null) {
            maskView = null;
        }
    }

    public void registerOnAttach() {
        LogUtils2.debug(tag, "onAttachedToWindow1 ");
        registerPlayListener();
        MediaDataReporter.reportBrainMusicOpen();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only logs the focus change.
        LogUtils2.debug(tag, "onWindowFocusChanged hasWindowFocus = " + hasFocus);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
    }

    /**
     * Kept in a field so unregisterPlayListener can compare it by identity with the manager's
     * current callback.
     */
    private PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
            LogUtils2.debug(tag, "onPlayStateChanged: " + playbackStateCompat.toString());
            // The stored state drives onClick, updatePlayTalkback and reportScheduleProgress.
            playState = playbackStateCompat.getState();
            if (adapter == null) {
                LogUtils2.debug(tag, "adapter is null");
            } else if (playState == PlaybackStateCompat.STATE_PLAYING) {
                adapter.setPlaying(true);
            } else {
                adapter.setPlaying(false);
            }
            // Only PAUSED and PLAYING change the button icon. Other states keep the current icon,
            // and only STOPPED does more.
            switch (playState) {
                case PlaybackStateCompat.STATE_PAUSED:
                    playButton.setImageDrawable(mContext.getDrawable(R.drawable.ic_media_play));
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    playButton.setImageDrawable(mContext.getDrawable(R.drawable.ic_media_pause));
                    break;
                // On stop while the full-screen card is showing: if the full-screen activity is in
                // front and TTS is needed, it shows the exit text and checks again after one
                // second. If another activity is in front, it posts close event 4 unless the
                // current vertical payload's action starts with "news".
                case PlaybackStateCompat.STATE_STOPPED:
                    if (FullScreenStateHolder.getInstance().getShowingCard()) {
                        if (AgentApplication.getCurrentActivity() instanceof FullScreenInteractionActivity) {
                            if (LittleSleepViewManager.getInstance().getNeedTts()) {
                                LogUtils2.debug(tag, "need tts");
                                EventDispatcher.getInstance().setmRecommendQuery(null);
                                EventDispatcher.getInstance().requestContentDisplay(mContext.getString(R.string.sleep_exit_play));
                                TaskExecutor.getInstance().postNormalDelayed(this::finishFullScreenIfLeft, 1000, TimeUnit.MILLISECONDS);
                            }
                        } else {
                            LocalSceneItem cardData = EventDispatcher.getInstance().getCurrentVerticalPayload();
                            if (cardData != null) {
                                String action = cardData.getAction();
                                if (!TextUtils.isEmpty(action) && action.startsWith("news")) {
                                    LogUtils2.debug(tag, "news action");
                                } else {
                                    LogUtils2.debug(tag, "not news action");
                                    EventBus.getDefault().post(new FullScreenInteractionEvent(4, null));
                                }
                            } else {
                                if (FullScreenStateHolder.getInstance().getShowingCard()) {
                                    LogUtils2.debug(tag, "current action is null");
                                    EventBus.getDefault().post(new FullScreenInteractionEvent(4, null));
                                }
                            }
                        }
                    }
                    // Runs for every stop, so this card gets no further callbacks until the
                    // listener is registered again on the next attach.
                    LittleSleepViewManager.getInstance().setPlayerCallback(null);
                    break;
            }
        }

        // Closes the full screen card if the full screen activity is no longer in front
        private void finishFullScreenIfLeft() {
            LogUtils2.debug(tag, "one second: " + AgentApplication.getCurrentActivity());
            if (!FullScreenStateHolder.getInstance().getShowingCard()) {
                return;
            }
            if (!(AgentApplication.getCurrentActivity() instanceof FullScreenInteractionActivity)) {
                LogUtils2.debug(tag, "finish full");
                EventBus.getDefault().post(new FullScreenInteractionEvent(4, null));
            }
        }

        @Override
        public void onPlayerReady() {

        }

        @Override
        public void onPlayerReleased() {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onControllerChanged(MediaControllerCompat controller) {

        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
            LogUtils2.debug(tag, "onMetaDataChanged: ");
            // The media id gives the row to highlight. An empty id returns before the cover, title
            // or report are updated.
            String mediaId = mediaMetadataCompat.getDescription().getMediaId();

            if (TextUtils.isEmpty(mediaId)) {
                return;
            }

            try {

                if (adapter != null) {
                    adapter.setCurrentPosition(Integer.parseInt(mediaId));
                }
            } catch (Exception exception) {
                LogUtils2.error(tag, "onMetaDataChanged: ", exception);
            }

            if (audioType == 1) {
                loadCover(mediaMetadataCompat.getBundle().getString("key_icon_url"));
            } else {
                loadCover(mediaMetadataCompat.getBundle().getString("key_icon_url_big"));
            }
            titleView.setText(mediaMetadataCompat.getDescription().getTitle());
            categoryView.setText(mediaMetadataCompat.getDescription().getSubtitle());

            LogUtils2.debug(tag, "startSchedule: " + scheduleTime);
            // Example: with no earlier start report, scheduleTime is -1, so type "1" is sent and
            // reportScheduleStart stores countDownTime (say 1,800,000) in scheduleTime; the next
            // track change then reports type "0".
            String scheduleType = "1";
            if (scheduleTime != -1) {
                scheduleType = "0";
            }
            reportScheduleStart(scheduleType, countDownTime);
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            if ("EVENT_UPDATE_TIMER".equals(event)) {
                // Timer events carry the remaining time in milliseconds. It is shown on the clock
                // and kept for the report methods.
                long currentTime = extras.getLong("key_timer_time");
                LogUtils2.debug(tag, "extras: " + currentTime);
                clockView.setText(LittleSleepViewManager.getInstance().formatTime(currentTime));
                remainingTime = currentTime;
            }
        }
    };

    /**
     * The row position indexes the session queue directly. A null queue or a position past its end
     * is ignored, and the report uses a 1-based position, so row 0 is reported as 1.
     */
    @Override
    public void onItemClick(int postion, String source) {
        LogUtils2.debug(tag, "onItemClick " + postion);
        if (LittleSleepViewManager.getInstance().getTransportControls() != null) {
            LogUtils2.debug(tag, "skipToQueueItem " + postion);
            if (LittleSleepViewManager.getInstance().getQueue() == null
                    || LittleSleepViewManager.getInstance().getQueue().size() <= postion) {
                return;
            }
            LogUtils2.debug(tag, "skip ");
            reportScheduleProgress(remainingTime);
            LittleSleepViewManager.getInstance().getTransportControls().skipToQueueItem(LittleSleepViewManager.getInstance().getQueue().get(postion).getQueueId());
            MediaDataReporter.reportBrainMusicClick("clickItem", source, postion + 1);
        }
    }

    /**
     * Loads the cover into a bitmap target on the application context. On success it sets the mask
     * gradient, the picture and the window style; on failure it shows the default image, window
     * style 3 and tinted jump text.
     */
    private void loadCover(String coverUrl) {
        LogUtils2.debug(tag, "load image: " + coverUrl);

        ImageLoader.getInstance().loadBitmapTarget(AgentApplication.getContext(), coverUrl, new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                applyCover((Bitmap) resource, glideAnimation);
            }

            // The mask gets a gradient from the cover's top-edge color to transparent, and the
            // window style then follows the cover's lightness.
            public void applyCover(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (maskView == null) {
                    return;
                }
                maskView.setVisibility(VISIBLE);
                GradientDrawable gd = createEdgeGradient(bitmap);
                maskView.setBackground(gd);
                pictureView.setImageBitmap(bitmap);
                applyPaletteStyle(bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                LogUtils2.error(tag, "load cover ", e);
                if (maskView == null) {
                    return;
                }
                // With no cover, the mask is hidden and the default image and fixed style 3 are
                // used. The jump text and arrow are tinted with the sleep jump color, and the
                // arrow is mutated so the tint does not spread to other users of the drawable.
                maskView.setVisibility(GONE);
                pictureView.setImageResource(R.drawable.media_sleep_default_icon);
                //加载失败，加载默认图
                setWindowStyle(3);
                appSourceName.setTextColor(getResources().getColor(R.color.sleep_jump_text));
                VectorDrawableCompat arrow = VectorDrawableCompat.create(getResources(), R.drawable.icon_media_edge_arrow, null);
                arrow.setTint(getResources().getColor(R.color.sleep_jump_text));
                jumpIcon.setImageDrawable(arrow.mutate());
            }
        });
    }

    private GradientDrawable createEdgeGradient(Bitmap bitmap) {
        // Takes the top 3 rows at full width and scales them to 3x3 without filtering, so the
        // center pixel stands for the color along the top edge. The bitmap must be at least 3
        // pixels tall, or createBitmap throws.
        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), 3);
        Bitmap temp1 = Bitmap.createScaledBitmap(temp, 3, 3, false);
        int color = temp1.getPixel(1, 1);
        temp.recycle();
        temp1.recycle();
        // The second color 0x0 is fully transparent, so the mask fades from the edge color into
        // the picture.
        int[] colors = {color, 0x0};
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    private void openBrainMusic() {
        // getLaunchIntentForPackage returns null when the package has no launch intent; then
        // nothing is dispatched and no pull event is reported.
        Intent appIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.psyone.brainmusic");
        if (appIntent != null) {
            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildIntentOpen(appIntent, ""));

            DataReportUtil.getInstance().reportPullEvent("com.psyone.brainmusic", "app", sessionId, "1", "", true);
        }
    }

    private void applyPaletteStyle(Bitmap bitmap) {
        // The lightness is measured only over the top band, from (0, 0) at full width and status
        // bar height plus the mask height tall, where the window controls sit over the cover.
        int mediaControlViewHeight = DensityUtils.getStatusBarHeight(mContext) + (int) getResources().getDimension(R.dimen.media_card_mask_height);
        BitmapLightnessUtils.getLightnessAsync(bitmap, 0, 0, bitmap.getWidth(), mediaControlViewHeight, new BitmapLightnessUtils.PaletteListener() {
            @Override
            public void onSuccess(Palette palette) {
                int lightness = BitmapLightnessUtils.getLightness(palette);
                LogUtils2.debug(tag, "bitmap lightness(light is 0, dark is 1 , unkown is 2)  : " + lightness + ", to modify BaseBusinessWindow style");
                // Example: lightness 1 (dark) selects style 4, while 0 (light) or 2 (unknown)
                // keeps style 3; an error also falls back to style 3.
                int style = 3;
                // light (0) and unknown (2) keep style 3, anything else uses style 4
                if (lightness == 0 || lightness == 2) {
                    style = 3;
                } else {
                    style = 4;
                }
                setWindowStyle(style);
            }

            @Override
            public void onError(Exception e) {
                setWindowStyle(3);
            }
        });
    }

    private void setWindowStyle(int windowStyle) {
        HashMap<String, Object> windowStyleMap = new HashMap<>();
        windowStyleMap.put("full_screen_business_window_style", windowStyle);
        // The style is sent to the full-screen event engine as event 27 under the
        // "full_screen_business_window_style" key.
        FullScreenEventEngine.getInstance().dispatchEvent(27, windowStyleMap);
    }

    /**
     * Local names shadow the fields, hence the this. prefix. Example: countDownTime 1,800,000
     * reports schedule "1800", and currentSecheduleTime 1,200,000 is stored in scheduleTime and
     * reported as remaining "1200", with autoStart kept in scheduleState.
     */
    public void reportScheduleStart(String autoStart, long currentSecheduleTime) {
        LogUtils2.debug(tag, "currentScheduleTime:" + currentSecheduleTime);
        String type = mContext.getString(R.string.sleep_title);
        String title = titleView.getText() == null ? "" : titleView.getText().toString();
        String scheduleTime = countDownTime / 1000 + "";
        this.scheduleTime = currentSecheduleTime;
        String remainingTime = this.scheduleTime / 1000 + "";
        this.scheduleState = autoStart;
        MediaDataReporter.reportVideoPlayStart("0", "brain_music",
                true, autoStart, "", title, type, scheduleTime, remainingTime);
    }

    /**
     * Reports only while playing. Progress is the current remaining time in seconds, and the
     * reported remaining value is the stored start value minus it: a start of 1,200,000 and a
     * current 900,000 give progress "900" and remaining "300", using integer division.
     */
    public void reportScheduleProgress(long currentSecheduleTime) {
        if (playState != PlaybackStateCompat.STATE_PLAYING) {
            return;
        }
        String title = titleView.getText() == null ? "" : titleView.getText().toString();
        String type = mContext.getString(R.string.sleep_title);
        String scheduleTime = countDownTime / 1000 + "";
        String progress = currentSecheduleTime / 1000 + "";
        String remainingTime = (this.scheduleTime - currentSecheduleTime) / 1000 + "";
        MediaDataReporter.reportVideoPlayEnd("0", "brain_music",
                true, scheduleState, "", title, type, scheduleTime, remainingTime, progress);
    }
}

/*
 * Shows a music card for the com.tencent.qqmusic package and keeps it in step with that player's
 * playback. setCardStyle inflates one of two view stubs and wires the click handling. bindCardData
 * either plays the first-launch animation or restores the current song. Attaching to a window
 * registers MusicReceiver, whose song, state, favourite and list broadcasts drive setCurrentView,
 * setPlayControlStateUI and the progress timer, while button clicks go out through QQMusicManager
 * calls or media key events. The playState, currentPosition and currentSongItem fields are shared
 * by the click handlers, the receiver and MusicHandler, and setCardStyle must run before binding
 * or attaching because it creates the views and the handler those paths use.
 */
package com.vivo.agent.view.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.palette.graphics.Palette;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.QQMusicCardData;
import com.vivo.agent.request.qqmusic.api.QQMusicManager;
import com.vivo.agent.request.qqmusic.api.bean.QQMusicData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.BitmapLightnessUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.MediaDataReporter;
import com.vivo.agent.view.MusicProgressControllerView;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Description：QQ音乐卡片
 */
public class QQMusicCardView extends BaseDynamicCardView implements View.OnClickListener,
        AdapterView.OnItemClickListener, CardBindable {
    private final String TAG = "QQMusicCardView";
    private View stubView;
    private View centerView;
    private ImageView cdImage;
    private View contentLayout;
    private ImageView coverImage;
    private TextView songTitleView;
    private TextView singerView;
    /**
     * Non-null only while registered: registerReceiver creates and registers it once, and
     * unregisterReceiver unregisters it and sets it back to null, so repeated attaches never
     * register a second receiver.
     */
    private MusicReceiver musicReceiver;
    private ImageView nextButton;
    private LottieAnimationView playButton;
    private ImageView blurBackground;
    private LinearLayout edgeLayout;
    private TextView edgeTitle;
    private ImageView edgeIcon;
    private ImageView sourceIcon;
    private TextView sourceName;
    private CardSourceView sourceView;
    /**
     * Last bound card data; addHeader and onHide write its hide flag, so they need a bind to have
     * happened first.
     */
    private QQMusicCardData cardData;
    /**
     * Song currently shown, set by setCurrentView; while it is null, play/pause, previous, next,
     * favourite and both report methods return without doing anything.
     */
    private QQMusicCardData.QQMusicCardItemData currentSongItem;
    private View flipOutsideView;
    private ImageView previousButton;
    private ImageView favorButton;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Created anew on each setCardStyle call. Message 0 restores the next button, 1 restores the
     * previous button, and 1003 retries reading the track duration.
     */
    private MusicHandler handler;
    /**
     * Holds the entry animation from playCoverEntryAnimation so that getMusicInfo can cancel it if
     * it is still running when a list update arrives.
     */
    private AnimatorSet animatorSet;
    /**
     * Set when the entry fade ends, or at once for style 1. A list update that arrives before then
     * delays the animated text refresh by 400 ms instead of running it at once.
     */
    private boolean coverAnimationDone;

    /**
     * Last index carried by a PLAY_SONG_CHANGED broadcast; it reads 0 when the extra is absent,
     * and -1 only switches the button to paused.
     */
    private int selectedIndex;

    /**
     * Button state, one of the four constants below. PLAYSTATE_SWITCHING is an interim value:
     * onBufferDelayed turns it into buffering after 100 ms, unless another state has replaced it
     * by then.
     */
    private int playState = PLAYSTATE_PLAYING;
    private static final int PLAYSTATE_PLAYING = 1;
    private static final int PLAYSTATE_PAUSED = -1;
    private static final int PLAYSTATE_BUFFERING = 0;
    private static final int PLAYSTATE_SWITCHING = 10;

    /**
     * Index of the shown song in QQMusicData.getmOldCardlist(); it is -1 until known, and any
     * out-of-range value is read as 0 by setCurrentView and getMusicInfo.
     */
    private int currentPosition = -1;


    // cp数据上报需要的参数
    private boolean focusHandled;
    private boolean pendingPlay = false;
    /**
     * Snapshot taken by reportSongPlayed and cleared by reportPlaybackStop; because an empty
     * trackName blocks the end report, each recorded start gets at most one end report.
     */
    private long musicDuration;
    private long startTime;
    private String trackName;
    /**
     * Set to "0" by this card's play, previous, next and list-item actions. reportSongPlayed
     * copies it into lastActionSource for the matching end report and then resets it to "1".
     */
    private String actionSource = "1";
    private String lastActionSource = "1";
    private boolean hasWindowFocus;

    /**
     * Context passed to the constructor; it is used for resources, drawables, system services and
     * the local broadcast manager.
     */
    private Context cardContext;

    /**
     * Running one-second interval subscription; startProgressTimer replaces it, and
     * stopProgressTimer disposes it without clearing the field.
     */
    private Disposable progressDisposable;
    /**
     * Every progress method returns early while this is null, so duration lookups and ticks only
     * happen once a progress view is present.
     */
    private MusicProgressControllerView progressView;

    /**
     * Each constructor stores the given context for the later resource, service and broadcast
     * lookups.
     */
    public QQMusicCardView(Context context) {
        super(context);
        this.cardContext = context;
    }

    public QQMusicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cardContext = context;
    }

    public QQMusicCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.cardContext = context;
    }

    /**
     * Style 0 inflates the float stub and every other style inflates the flip-outside stub, each
     * only the first time, and both fill the same view fields; only the flip layout supplies
     * blurBackground. Each call then creates a fresh handler, clears coverAnimationDone, attaches
     * this view as click listener, sets the source label and icons, resets the button icons and
     * reports the screen kind.
     */
    @Override
    public void setCardStyle(int style) {
        super.setCardStyle(style);
        LogUtils2.debug(TAG, "initView: " + style);
        ViewStub floatCardViewStub = findViewById(R.id.float_card_qq_view_stub);
        ViewStub outSideFlipCardViewStub = findViewById(R.id.flip_outside_card_qq_view_stub);

        if (style == 0) {
            if (stubView == null) {
                stubView = floatCardViewStub.inflate();
                centerView = stubView.findViewById(R.id.card_qqmusic_center);
                contentLayout = stubView.findViewById(R.id.card_qqmusic_content_layout);
                sourceView = stubView.findViewById(R.id.qqmusic_card_source);
                coverImage = stubView.findViewById(R.id.card_qqmusic_picture);
                cdImage = stubView.findViewById(R.id.card_qqmusic_cd);
                songTitleView = stubView.findViewById(R.id.card_qqmusic_song);
                singerView = stubView.findViewById(R.id.card_qqmusic_singer);
                playButton = stubView.findViewById(R.id.card_qqmusic_control_btn);
                nextButton = stubView.findViewById(R.id.card_qqmusic_next_btn);
                sourceIcon = stubView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
                sourceName = stubView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
                favorButton = stubView.findViewById(R.id.card_qqmusic_favor);
                sourceView.applyFloatColors();
                // Outside tablets, the play and next buttons get fixed start margins. On a fold
                // inner screen these are 103 and 168 dp at system font level 3 or lower, and 83
                // and 128 dp above it; everywhere else they are 108 and 190 dp.
                if (playButton != null && !DeviceUtils.isTablet()) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) playButton.getLayoutParams();
                    if (DeviceUtils.isFoldInnerScreen()) {
                        if (FontSizeUtils.getSysFontLevel(cardContext) <= 3) {
                            layoutParams
                                    .setMarginStart(DensityUtils.dpToPx(AgentApplication.getContext(), 103.0F));
                        } else {
                            layoutParams
                                    .setMarginStart(DensityUtils.dpToPx(AgentApplication.getContext(), 83.0F));
                        }
                    } else {
                        layoutParams
                                .setMarginStart(DensityUtils.dpToPx(AgentApplication.getContext(), 108.0F));
                    }
                    playButton.setLayoutParams(layoutParams);

                }
                // Same choice as for the play button, with the next button's larger offsets, so
                // the two buttons keep their spacing at each font level.
                if (nextButton != null && !DeviceUtils.isTablet()) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
                    if (DeviceUtils.isFoldInnerScreen()) {
                        if (FontSizeUtils.getSysFontLevel(cardContext) <= 3) {
                            layoutParams
                                    .setMarginStart(DensityUtils.dpToPx(AgentApplication.getContext(), 168.0F));
                        } else {
                            layoutParams
                                    .setMarginStart(DensityUtils.dpToPx(AgentApplication.getContext(), 128.0F));
                        }
                    } else {
                        layoutParams
                                .setMarginStart(DensityUtils.dpToPx(AgentApplication.getContext(), 190.0F));
                    }
                    nextButton.setLayoutParams(layoutParams);
                }
            }
        } else {
            if (flipOutsideView == null) {
                flipOutsideView = outSideFlipCardViewStub.inflate();
                centerView = flipOutsideView.findViewById(R.id.card_qqmusic_center);
                contentLayout = flipOutsideView.findViewById(R.id.card_qqmusic_content_layout);
                sourceView = flipOutsideView.findViewById(R.id.qqmusic_card_source);
                coverImage = flipOutsideView.findViewById(R.id.card_qqmusic_picture);
                cdImage = flipOutsideView.findViewById(R.id.card_qqmusic_cd);
                songTitleView = flipOutsideView.findViewById(R.id.card_qqmusic_song);
                singerView = flipOutsideView.findViewById(R.id.card_qqmusic_singer);
                playButton = flipOutsideView.findViewById(R.id.card_qqmusic_control_btn);
                nextButton = flipOutsideView.findViewById(R.id.card_qqmusic_next_btn);
                sourceIcon = flipOutsideView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
                sourceName = flipOutsideView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
                favorButton = flipOutsideView.findViewById(R.id.card_qqmusic_favor);
                blurBackground = flipOutsideView.findViewById(R.id.card_qqmusic_picture_mask);
            }
        }

        // Only style 2 recolours the source name; the other styles keep the colour from their
        // layout.
        if (cardStyle == 2) {
            sourceName.setTextColor(ContextCompat
                    .getColor(getContext(), R.color.flip_outside_source_text_color));
        }
        // Replaces any handler from an earlier call; unregisterReceiver and stopProgressTimer
        // remove messages only from the handler stored here.
        handler = new MusicHandler(this);
        coverAnimationDone = false;
        centerView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        if (favorButton != null) {
            favorButton.setOnClickListener(this);
        }

        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }
        sourceView.setOnClickListener(this);
        if (edgeLayout != null) {
            edgeLayout.setOnClickListener(this);
        }

        // The source row always names and shows QQ Music, taking the name from AppIconManager for
        // the package.
        sourceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        sourceName.setText(AppIconManager.getInstance().getAppName("com.tencent.qqmusic"));
        sourceIcon.setImageDrawable(cardContext.getDrawable(R.drawable.qqmusic_icon));
        if (edgeLayout != null) {
            edgeTitle.setText(AppIconManager.getInstance().getAppName("com.tencent.qqmusic"));
            edgeIcon.setImageDrawable(cardContext.getDrawable(R.drawable.qqmusic_edge_icon));
        }
        setMediaNextIcon(cardStyle);
        sourceView.announceTalkback();
        updatePlayButtonTalkback();
        // The button starts on the play icon and the favourite icon starts unset; later broadcasts
        // and queryFavourite replace both.
        setPlayIcon(cardStyle, true);
        setFavorIcon(cardStyle, false);
        MediaDataReporter.reportQQMusicScreen(cardStyle == 1);
    }

    /**
     * Only QQMusicCardData is handled here; other data reaches the superclass only. Style 1 shows
     * or hides the content according to the data's hide flag, and other styles set the title back
     * to itself. A first bind plays the entry animation and marks the data launched. A later bind
     * shows the controls at full alpha and restores the song at QQMusicManager's last index.
     */
    @Override
    public void bindCardData(BaseCardData data) {
        super.bindCardData(data);
        LogUtils2.debug(TAG, "loadCardData: " + data);
        if (data instanceof QQMusicCardData) {
            cardData = (QQMusicCardData) data;
            cardData.setNeedImmersive(true);
            cardData.setCeilingHeight(228);
            if (cardStyle == 1) {
                // A true hide flag leads to addHeader, which hides the source row and the content;
                // false leads to onHide, which shows them.
                if (cardData.isHideCardContent()) {
                    addHeader();
                } else {
                    onHide();
                }
            } else {
                cardData.setTitle(cardData.getTitle());
            }

            LogUtils2.debug(TAG, "music card Data isLunched: " + cardData.isLunched());
            if (!cardData.isLunched()) {
                playCoverEntryAnimation();
                cardData.setLunched(true);
                // -1 equals PLAYSTATE_PAUSED, so cards of styles other than 1 start on the play
                // icon, while style 1 shows the loading animation.
                setPlayControlStateUI(cardStyle == 1 ? PLAYSTATE_BUFFERING : -1);
            } else {
                // A re-bind skips the animation, so the views the animation would have faded in
                // are made visible and opaque here.
                coverImage.setVisibility(View.VISIBLE);
                playButton.setAlpha(1);
                if (favorButton != null) {
                    favorButton.setAlpha(1);
                }

                if (previousButton != null) {
                    previousButton.setAlpha(1);
                }

                nextButton.setAlpha(1);
                singerView.setAlpha(1);

                // A song is restored only when the cached list is non-empty; setCurrentView maps
                // an out-of-range last index to 0.
                if (QQMusicData.getmOldCardlist() != null && QQMusicData.getmOldCardlist().size() > 0) {
                    setCurrentView(QQMusicManager.getInstance().getLastIndex());
                }
            }
        }
    }

    /**
     * Hides the source row and the content and records the hidden state on the card data; onHide
     * reverses all three steps.
     */
    @Override
    public void addHeader() {
        sourceView.setVisibility(GONE);
        contentLayout.setVisibility(GONE);
        cardData.setHideCard(true);
    }

    @Override
    public void onHide() {
        sourceView.setVisibility(VISIBLE);
        contentLayout.setVisibility(VISIBLE);
        cardData.setHideCard(false);
    }

    /**
     * Runs from MusicHandler message 1, one second after playPrevious disabled the button; it
     * re-enables the button and resets it with a freshly tinted icon.
     */
    private void resetPreviousButton() {
        if (previousButton == null) {
            return;
        }
        previousButton.setEnabled(true);
        previousButton.setSelected(false);
        previousButton.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_pre,
                getTintColor()));
    }

    /**
     * Runs from MusicHandler message 0, one second after playNext disabled the button, and returns
     * it to its enabled, unselected look.
     */
    private void resetNextButton() {
        if (nextButton == null) {
            return;
        }
        nextButton.setEnabled(true);
        nextButton.setSelected(false);
        setMediaNextIcon(cardStyle);
    }

    /**
     * Stores the state, then updates the button. Buffering swaps in the loading Lottie animation
     * and starts it unless it is already running. Switching only schedules onBufferDelayed after
     * 100 ms. Playing and paused stop any running animation and show the pause or play icon. Any
     * other value is stored but changes no icon. The talkback label is refreshed at the end in
     * every case.
     */
    private void setPlayControlStateUI(int state) {
        if (playButton == null) {
            return;
        }
        this.playState = state;
        LogUtils2.debug(TAG, "setPlayControlStateUI play current state : " + this.playState);
        if (state == PLAYSTATE_BUFFERING) {
            playButton.setAnimation(R.raw.lottie_music_play_control_loading);
            if (!playButton.isAnimating()) {
                playButton.playAnimation();
            }
        } else if (state == PLAYSTATE_SWITCHING) {
            // Because of the delay, a switch that settles within 100 ms, for example a
            // PLAY_SONG_CHANGED that sets playing, never shows the loading animation.
            TaskExecutor.getInstance().scheduleOnMainDelayed(this::onBufferDelayed, 100,
                    TimeUnit.MILLISECONDS);
        } else if (state == PLAYSTATE_PLAYING) {
            if (playButton.isAnimating()) {
                playButton.cancelAnimation();
            }
            setPlayIcon(cardStyle, false);
        } else if (state == PLAYSTATE_PAUSED) {
            if (playButton.isAnimating()) {
                playButton.cancelAnimation();
            }
            setPlayIcon(cardStyle, true);
        }
        updatePlayButtonTalkback();
    }

    /**
     * If the state is still switching, it moves on to buffering; otherwise it reapplies whatever
     * state arrived in the meantime, so the icon matches that state.
     */
    private void onBufferDelayed() {
        LogUtils2.debug(TAG, "setPlayControlStateUI delay buffer current state : " + this.playState);
        if (this.playState == PLAYSTATE_SWITCHING) {
            setPlayControlStateUI(PLAYSTATE_BUFFERING);
        } else {
            setPlayControlStateUI(this.playState);
        }
    }

    /**
     * When paused, the click action is announced as play; when playing, it is announced as pause.
     * Buffering and switching keep the previous label. The button is made focusable in every case.
     */
    private void updatePlayButtonTalkback() {
        if (playState == PLAYSTATE_PAUSED) {
            AccessibilityUtil
                    .setCustomAction(playButton, cardContext.getString(R.string.talkback_video_play), "",
                            AccessibilityNodeInfoCompat.ACTION_CLICK,
                            cardContext.getString(R.string.talkback_video_play));
        } else if (playState == PLAYSTATE_PLAYING) {
            AccessibilityUtil
                    .setCustomAction(playButton, cardContext.getString(R.string.talkback_video_pause), "",
                            AccessibilityNodeInfoCompat.ACTION_CLICK,
                            cardContext.getString(R.string.talkback_video_pause));
        }
        playButton.setFocusable(true);
    }

    /**
     * Registration follows the window attachment, and onDetachedFromWindow undoes it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    /**
     * The filter covers six com.qqmusic actions. The receiver is registered only when
     * musicReceiver is null, so a second call adds no duplicate, but every call refreshes the
     * button and the progress timer from the real player state.
     */
    public void registerReceiver() {
        LogUtils2.debug(TAG, "onAttachedToWindow:" + this);
        LogUtils2.debug(TAG, "registerReceiver");
        // 注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qqmusic.PLAY_SONG_CHANGED");
        intentFilter.addAction("com.qqmusic.PLAY_STATE_CHANGED");
        intentFilter.addAction("com.qqmusic.IS_FAVORITE");
        intentFilter.addAction("com.qqmusic.MUSIC_LIST_UPDATE");
        intentFilter.addAction("com.qqmusic.MUSIC_SERVICE_BIND_SUCCESS");
        intentFilter.addAction("com.qqmusic.EXECUTE_FAILED");
        if (mBroadcastManager == null) {
            mBroadcastManager = LocalBroadcastManager.getInstance(cardContext);
        }
        if (musicReceiver == null) {
            musicReceiver = new MusicReceiver();
            mBroadcastManager.registerReceiver(musicReceiver, intentFilter);
        }
        // Active means music is playing and the focused media package is QQ Music; the button and
        // the progress timer follow that result.
        boolean isQQActive = isQQMusicActive();
        LogUtils2.debug(TAG, "QQMusic is active: " + isQQActive + ", mCardContainerType: " + cardStyle);
        if (isQQActive) {
            setDurationAndStartProgress(true);
            setPlayControlStateUI(PLAYSTATE_PLAYING);
        } else {
            setDurationAndStartProgress(false);
            setPlayControlStateUI(PLAYSTATE_PAUSED);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }

    /**
     * Hands the shown index to QQMusicManager as its pending index, unregisters the receiver,
     * drops the button reset messages 0 and 1, stops the progress timer (which also drops 1003)
     * and releases the blur view reference. It needs the handler from setCardStyle.
     */
    public void unregisterReceiver() {
        LogUtils2.debug(TAG, "onDetachedFromWindow " + currentPosition);
        QQMusicManager.getInstance().setPendingIndex(currentPosition);
        if (mBroadcastManager != null && musicReceiver != null) {
            mBroadcastManager.unregisterReceiver(musicReceiver);
            musicReceiver = null;
        }
        handler.removeMessages(0);
        handler.removeMessages(1);
        stopProgressTimer();

        if (blurBackground != null) {
            blurBackground = null;
        }
    }

    /**
     * All focus handling lives in handleWindowFocus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        handleWindowFocus(hasWindowFocus);
    }

    /**
     * On gaining focus while QQ Music is not active, the button is set to paused and the timer
     * stopped. On every focus gain the favourite state is requested. On losing focus only the flag
     * is cleared.
     */
    public void handleWindowFocus(boolean hasWindowFocus) {
        LogUtils2.debug(TAG, "onWindowFocusChanged hasWindowFocus = " + hasWindowFocus);
        if (hasWindowFocus) {
            // 如果获得焦点时音乐处于暂停状态, 更新UI
            if (!isQQMusicActive()) {
                LogUtils2.debug(TAG, "music is stop");
                // Switching and buffering are left alone, so a track change still in progress
                // keeps its loading indicator.
                if (playState != PLAYSTATE_SWITCHING &&
                        playState != PLAYSTATE_BUFFERING) {
                    setPlayControlStateUI(PLAYSTATE_PAUSED);
                }
                stopProgressTimer();
            }
            queryFavourite();
        } else {
            this.hasWindowFocus = false;
        }
        focusHandled = false;
    }


    /**
     * The source row, the edge and the centre open QQ Music. The control button toggles playback
     * with an analytics event. Previous and next first close the running play report and mark the
     * coming start as card-initiated. The favourite button toggles the current song.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.app_source_edge
                || resId == R.id.qqmusic_card_source
                || resId == R.id.card_qqmusic_center) {
            jumpToQQMusic();
        } else if (resId == R.id.card_qqmusic_control_btn) {
            setPlayOrPause(true);
        } else if (resId == R.id.card_qqmusic_previous_btn) {
            // The end report must run before the skip, while the old song is still the one whose
            // times QQMusicManager returns.
            reportPlaybackStop(false);
            actionSource = "0";
            playPrevious();
        } else if (resId == R.id.card_qqmusic_next_btn) {
            reportPlaybackStop(false);
            actionSource = "0";
            playNext();
        } else if (resId == R.id.card_qqmusic_favor) {
            toggleFavour();
        }
    }

    /**
     * Refreshes currentPosition from the manager's last index first. Tapping that same row toggles
     * play/pause without an analytics event; any other row ends the current report, shows
     * switching and plays that index. For example, with last index 2, tapping row 2 pauses or
     * resumes, while tapping row 5 starts song 5.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentPosition = QQMusicManager.getInstance().getLastIndex();
        LogUtils2.debug(TAG, "selectPosition = " + currentPosition + "; pisition = " + position);
        if (currentPosition == position) {
            // 播放暂停
            setPlayOrPause(false);
        } else {
            reportPlaybackStop(false);
            actionSource = "0";
            setPlayControlStateUI(PLAYSTATE_SWITCHING);
            currentPosition = position;
            playSongAtPosition();
        }
    }

    /**
     * Chooses add or remove from the song's cached favourite flag and sends its mid on the IO
     * executor. The flag and icon are not changed here; the receiver's IS_FAVORITE branch sets
     * them.
     */
    private void toggleFavour() {
        if (currentSongItem != null) {
            // The bundle and action are built on the calling thread and captured by the runnable,
            // so later changes to currentSongItem do not affect this request.
            Bundle bundle = new Bundle();
            ArrayList<String> midList = new ArrayList<>();
            midList.add(currentSongItem.getMid());
            bundle.putStringArrayList("midList", midList);
            boolean isFavorite = currentSongItem.isFavourite();
            String action = isFavorite ? "removeFromFavourite" : "addToFavourite";
            TaskExecutor.getInstance().postIo(new Runnable() {
                @Override
                public void run() {
                    QQMusicManager.getInstance().execute(action, bundle, Boolean.TRUE);
                }
            });
            MediaDataReporter
                    .reportQQMusicPlay(isFavorite ? "unfavor" : "favor", cardStyle == 1);
        }
    }

    /**
     * Asks the manager to skip back and flags a refresh. It disables and selects the previous
     * button and schedules message 1 to re-enable it after 1000 ms, so taps within that second do
     * not reach onClick. Style 1 also shows switching until a broadcast settles the state.
     */
    private void playPrevious() {
        LogUtils2.debug(TAG, "previous Music-----");
        if (currentSongItem == null) {
            return;
        }
        QQMusicManager.getInstance().skipToPrevious();
        QQMusicManager.getInstance().setNeedRefresh(true);
        previousButton.setEnabled(false);
        previousButton.setSelected(true);
        previousButton.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_pre,
                getTintColor()));
        handler.sendEmptyMessageDelayed(1, 1000);
        if (cardStyle == 1) {
            setPlayControlStateUI(PLAYSTATE_SWITCHING);
        }
        MediaDataReporter.reportQQMusicPlay("previous", cardStyle == 1);
    }

    /**
     * Mirrors playPrevious for the next button and uses message 0 to restore it after one second.
     */
    private void playNext() {
        LogUtils2.debug(TAG, "next Music-----");
        if (currentSongItem == null) {
            return;
        }

        QQMusicManager.getInstance().skipToNext();
        QQMusicManager.getInstance().setNeedRefresh(true);
        nextButton.setEnabled(false);
        nextButton.setSelected(true);
        AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);
        setMediaNextIcon(cardStyle);
        handler.sendEmptyMessageDelayed(0, 1000);
        if (cardStyle == 1) {
            setPlayControlStateUI(PLAYSTATE_SWITCHING);
        }
        MediaDataReporter.reportQQMusicPlay("next", cardStyle == 1);
    }

    /**
     * On the IO executor, passes the cached mid list and currentPosition to playSongAtIndex;
     * currentPosition is read when the task runs, not when it is posted.
     */
    private void playSongAtPosition() {
        TaskExecutor.getInstance().postIo(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("midList", (ArrayList<String>) QQMusicData.getmOldSongMidList());
                bundle.putInt("index", currentPosition);
                QQMusicManager.getInstance().playSongAtIndex(bundle);
                QQMusicManager.getInstance().setNeedRefresh(true);
            }
        });
    }

    /**
     * Decides from the real player state rather than playState. When playing, it closes the
     * report, shows paused, sends the pause key and stops the timer. Otherwise it marks the action
     * as card-initiated, shows playing if the manager is connected or the style is not 1
     * (switching otherwise), sends the play key and starts the progress. isReport only controls
     * the analytics event.
     */
    private void setPlayOrPause(boolean isReport) {
        if (currentSongItem == null) {
            return;
        }
        boolean playing = isQQMusicActive();
        LogUtils2.debug(TAG, "setPlayOrPause--isQQMusicActive: " + playing);
        if (playing) {
            reportPlaybackStop(false);
            setPlayControlStateUI(PLAYSTATE_PAUSED);
            dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
            stopProgressTimer();
            if (isReport) {
                MediaDataReporter
                        .reportQQMusicPlay("pause", cardStyle == 1);
            }
        } else {
            actionSource = "0";
            if (QQMusicManager.getInstance().isConnected() || cardStyle != 1) {
                setPlayControlStateUI(PLAYSTATE_PLAYING);
            } else {
                setPlayControlStateUI(PLAYSTATE_SWITCHING);
            }
            dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
            setDurationAndStartProgress(true);
            if (isReport) {
                MediaDataReporter.reportQQMusicPlay("play", cardStyle == 1);
            }
        }
        updatePlayButtonTalkback();
    }

    /**
     * Does nothing when the package manager has no launch intent for the package. Otherwise it
     * wraps that intent in an open-with-remind payload carrying the card's session id, which is
     * empty without card data, dispatches it and reports the jump.
     */
    private void jumpToQQMusic() {
        Intent openIntent =
                cardContext.getPackageManager().getLaunchIntentForPackage("com.tencent.qqmusic");
        if (openIntent != null) {
            String content = cardContext.getString(R.string.music_qq);
            VerticalsPayload payload = PayloadBuilder.buildIntentOpenWithRemind(openIntent, "", content);

            String sessionId = "";
            if (cardData != null) {
                sessionId = cardData.getSessionId();
            }
            payload.setSessionId(sessionId);
            PayloadSender.dispatch((VivoPayload) payload);
            MediaDataReporter.openQQMusic(sessionId);
            MediaDataReporter.reportQQMusicSource("cp_jump", cardStyle == 1);
        }
    }

    /**
     * isPaused picks the play icon; otherwise the pause icon is used, with a separate pause
     * drawable for every style other than 0 and 1. The result is tinted through getTintColor.
     */
    public void setPlayIcon(int cardStyle, boolean isPaused) {
        int resId = R.drawable.ic_media_pause;
        if (cardStyle == 1) {
            resId = isPaused ? R.drawable.ic_media_play : R.drawable.ic_media_pause;
        } else if (cardStyle == 0) {
            resId = isPaused ? R.drawable.ic_media_play : R.drawable.ic_media_pause;
        } else {
            resId = isPaused ? R.drawable.ic_media_play : R.drawable.ic_media_pause_flip_outside;
        }
        playButton.setImageDrawable(getTintedDrawable(cardContext, resId, getTintColor()));
    }

    /**
     * Every style uses the same next drawable; only the tint depends on the style.
     */
    public void setMediaNextIcon(int cardStyle) {
        int resId = R.drawable.ic_media_next;
        nextButton.setImageDrawable(getTintedDrawable(cardContext, resId, getTintColor()));
    }


    /**
     * Style 2 uses the flip-outside pair of drawables and every other style uses the standard
     * pair.
     */
    public void setFavorIcon(int cardStyle, boolean isFavor) {
        int resId;
        if (cardStyle == 2) {
            resId = isFavor ? R.drawable.icon_media_item_favor_focus_flip_outside : R.drawable.ic_music_card_flip_outside_qq_favor_false;
        } else {
            resId = isFavor ? R.drawable.ic_media_favor_ture : R.drawable.ic_media_favor_false;
        }
        favorButton.setImageDrawable(getTintedDrawable(cardContext, resId, getTintColor()));
    }

    /**
     * The third argument is a colour resource id, not a colour value. It returns null when the
     * context is null or the drawable is missing. mutate() keeps the tint from being shared with
     * other drawables loaded from the same resource.
     */
    public Drawable getTintedDrawable(Context context, int drawableRes, int colorRes) {
        Drawable drawable = null;
        if (context != null && context.getDrawable(drawableRes) != null) {
            drawable = DrawableCompat.wrap(context.getDrawable(drawableRes).mutate());
            DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context, colorRes));
        }
        return drawable;
    }

    /**
     * Only style 1 reads the night-mode boolean resource and switches to the night colour; other
     * styles always get the day colour.
     */
    private int getTintColor() {
        int color = R.color.btn_music_play_color;
        if (this.cardStyle == 1) {
            boolean isNight =
                    AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);
            color = isNight ? R.color.btn_music_play_color_night : R.color.btn_music_play_color;
        }
        return color;
    }

    /**
     * The parameter is a key code such as KEYCODE_MEDIA_PLAY. A down event followed by an up event
     * makes one full key press for the audio manager to pass to the active media session.
     */
    private void dispatchMediaKey(int action) {
        AudioManager mAudioManager =
                (AudioManager) cardContext.getSystemService(Context.AUDIO_SERVICE);
        KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, action);
        mAudioManager.dispatchMediaKeyEvent(keyDown);
        KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, action);
        mAudioManager.dispatchMediaKeyEvent(keyUp);
    }

    /**
     * Maps an out-of-range position to 0, so with 5 cached songs both -1 and 7 show song 0. It
     * stores the item as currentSongItem and in the manager's static cardItemData, loads the cover
     * and texts, then requests the favourite state. A null or empty list leaves everything
     * unchanged.
     */
    private void setCurrentView(int position) {
        LogUtils2.debug(TAG, "setCurrentView:  " + position);
        if (QQMusicData.getmOldCardlist() != null && QQMusicData.getmOldCardlist().size() > 0) {
            if (position < 0 || position > QQMusicData.getmOldCardlist().size() - 1) {
                position = 0;
            }
            QQMusicCardData.QQMusicCardItemData itemData =
                    QQMusicData.getmOldCardlist().get(position);
            currentSongItem = itemData;
            LogUtils2.debug(TAG, "current song " + currentSongItem.toString());
            QQMusicManager.cardItemData = itemData;
            loadCover(itemData.getCoverUri());
            songTitleView.setText(itemData.getSongTitle());
            singerView.setText(itemData.getSigerTitle());
            queryFavourite();
        } else {
            LogUtils2.debug(TAG, "music list  is null");
        }
    }

    /**
     * Sends the current mid to the manager on the calling thread; the receiver's IS_FAVORITE
     * branch is where a favourite flag updates the item and its icon.
     */
    private void queryFavourite() {

        if (currentSongItem == null) {
            return;
        }
        ArrayList<String> midList = new ArrayList<>();
        midList.add(currentSongItem.getMid());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("midList", midList);
        QQMusicManager.getInstance().execute("isFavouriteMid", bundle, Boolean.TRUE);

    }

    /**
     * Style 1 loads a full bitmap and derives the background gradient and the window style from
     * it. Other styles load straight into coverImage with rounded corners and a placeholder
     * drawable.
     */
    private void loadCover(String url) {
        if (cardStyle == 1) {
            ImageLoader.getInstance()
                    .loadBitmapTarget(AgentApplication.getContext(), url, new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object object, GlideAnimation glideAnimation) {
                            onCoverLoaded((Bitmap) object, glideAnimation);
                        }

                        public void onCoverLoaded(Bitmap resource,
                                                  GlideAnimation<? super Bitmap> glideAnimation) {
                            // blurBackground comes only from the flip layout and is cleared on
                            // detach, so a load that finishes after detach, or on the float
                            // layout, is dropped.
                            if (blurBackground == null) {
                                return;
                            }
                            blurBackground.setVisibility(VISIBLE);
                            GradientDrawable gradientDrawable = buildGradientBackground(resource);
                            blurBackground.setBackground(gradientDrawable);
                            coverImage.setImageBitmap(resource);
                            applyPaletteStyle(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (blurBackground == null) {
                                return;
                            }
                            // On failure the gradient is hidden, the default cover is shown and
                            // window style 3 is chosen, the same style as the palette error path.
                            blurBackground.setVisibility(GONE);
                            coverImage.setImageResource(R.drawable.media_default_cover);
                            setBusinessWindowStyle(3);
                        }
                    });
        } else {
            ImageLoader.getInstance()
                    .loadRounded(AgentApplication.getContext(), url, coverImage, R.drawable.discover_new_song_cover_bg, 10);
        }
    }

    /**
     * Measures, asynchronously, the lightness of a top strip of the cover whose height is the
     * status bar height plus the mask dimension. A result of 1 selects window style 4; 0, 2 or an
     * error select style 3.
     */
    private void applyPaletteStyle(Bitmap bitmap) {
        int navigationBarHeight =
                DensityUtils.getStatusBarHeight(cardContext) + (int) getResources()
                        .getDimension(R.dimen.media_card_mask_height);
        BitmapLightnessUtils.getLightnessAsync(bitmap, 0, 0, bitmap.getWidth(),
                navigationBarHeight, new BitmapLightnessUtils.PaletteListener() {
                    @Override
                    public void onSuccess(Palette palette) {
                        int lightness = BitmapLightnessUtils.getLightness(palette);
                        LogUtils2.debug(TAG,
                                "bitmap lightness(light is 0, dark is 1 , unkown is 2)  : " + lightness
                                        + ", to modify BaseBusinessWindow style");
                        int currentStyle = lightness != 0 && lightness != 2 ? 4 : 3;
                        setBusinessWindowStyle(currentStyle);
                    }

                    @Override
                    public void onError(Exception e) {
                        setBusinessWindowStyle(3);
                    }
                });
    }

    /**
     * Passes the style under a single map key to the full-screen event engine as event 27.
     */
    private void setBusinessWindowStyle(int style) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("full_screen_business_window_style", style);
        FullScreenEventEngine.getInstance()
                .dispatchEvent(27, params);
    }

    /**
     * Cuts the top 3 rows, scales them to 3x3 without filtering and reads the centre pixel. For a
     * 300 px wide cover this samples a pixel near the middle of the top strip. It then returns a
     * top-to-bottom gradient from that colour to fully transparent. The bitmap must be at least 3
     * px tall, or createBitmap throws.
     */
    private GradientDrawable buildGradientBackground(Bitmap resource) {
        // 获取图片顶部3个像素点
        Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), 3);
        // 将图片放大成3x3
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 3, 3, false);
        // 获取图片中间点的像素值
        int pixel = scaledBitmap.getPixel(1, 1);
        // 释放该图片
        bitmap.recycle();
        scaledBitmap.recycle();

        int gradientColors[] = new int[2];
        gradientColors[0] = pixel;
        gradientColors[1] = 0x00000000;

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
    }

    /**
     * A total time of -1 schedules message 1003 after 500 ms, removing any older one so only one
     * retry is pending. A total of 0 changes nothing. Any other value sets the range 0 to duration
     * and starts the timer when asked. A 1003 retry always starts the timer, even when the first
     * call passed false.
     */
    private void setDurationAndStartProgress(boolean start) {
        if (progressView == null) {
            return;
        }
        long duration = QQMusicManager.getInstance().getTotalTime();
        if (duration == -1) {
            LogUtils2.error(TAG, "setDurationAndStartProgress -- 获取总时长失败 延迟获取");
            handler.removeMessages(1003);
            handler.sendEmptyMessageDelayed(1003, 500);
            return;
        }
        if (duration == 0) {
            return;
        }
        LogUtils2.info(TAG, "music duration : " + duration);
        progressView.setMin(0);
        progressView.setMax(duration);
        if (start) {
            startProgressTimer();
        }
    }

    /**
     * Stops any earlier subscription first, so only one interval runs; this also drops a pending
     * 1003 retry. Ticks come every 1000 ms on the IO scheduler.
     */
    private void startProgressTimer() {
        if (progressView == null) {
            return;
        }
        stopProgressTimer();
        LogUtils2.info(TAG, "start music progress");
        progressDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onTimerTick, this::onTimerError);
    }

    /**
     * The tick count is ignored; each tick reads the current position again.
     */
    private void onTimerTick(Long interval) throws Exception {
        updateProgress();
    }

    /**
     * Errors are only logged. An error ends the interval, and nothing here restarts it.
     */
    private void onTimerError(Throwable throwable) throws Exception {
        LogUtils2.debug(TAG, "qqMusic timer error: " + throwable);
    }

    /**
     * Runs on the IO scheduler thread and pushes the manager's current time into the progress
     * view.
     */
    private void updateProgress() {
        if (progressView == null) {
            return;
        }
        long progress = QQMusicManager.getInstance().getCurrentTime();
        progressView.setProgress(progress);
    }

    /**
     * Disposes the interval, if any, and removes pending 1003 retries; it needs the handler
     * created by setCardStyle.
     */
    private void stopProgressTimer() {
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        LogUtils2.info(TAG, "stop Music Progress");
        handler.removeMessages(1003);
    }

    /**
     * True only when music is active and the focused media package is exactly com.tencent.qqmusic,
     * so another player that is playing gives false.
     */
    private boolean isQQMusicActive() {
        return SpecialStateBaseUtil.isMusicActive2(cardContext) && "com.tencent.qqmusic"
                .equals(ExecutorStatus.getInstance().getFocusMediaPackage());
    }

    /**
     * Style 1 skips the animation and is marked done at once. Otherwise the CD grows from 0.3 to 1
     * and fades in over 700 ms while rotating 360 degrees per 2000 ms, run 4 times because of the
     * repeat count of 3, for 8000 ms in total. coverAnimationDone is set when the 700 ms fade
     * ends, not when the rotation ends.
     */
    private void playCoverEntryAnimation() {
        if (cardStyle == 1) {
            coverAnimationDone = true;
            return;
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(cdImage, "scaleX", 0.3f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(cdImage, "scaleY", 0.3f, 1f);
        ValueAnimator alpha = ObjectAnimator.ofFloat(cdImage, "alpha", 0f, 1f);

        PathInterpolator interpolator = new PathInterpolator(0.66f, 0f, 0.34f, 1f);
        PathInterpolator rotateInterpolator = new PathInterpolator(0.17f, 0.17f, 0.83f, 0.83f);

        ObjectAnimator rotation = ObjectAnimator.ofFloat(cdImage, "rotation", 0f, 360f);
        scaleX.setDuration(700);
        scaleY.setDuration(700);
        alpha.setDuration(700);

        rotation.setDuration(2000);
        rotation.setRepeatCount(3);
        rotation.setInterpolator(rotateInterpolator);

        scaleX.setInterpolator(interpolator);
        scaleY.setInterpolator(interpolator);
        alpha.setInterpolator(interpolator);
        animatorSet.playTogether(rotation, scaleX, scaleY, alpha);
        animatorSet.start();
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.debug(TAG, "onAnimationStart 1");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.debug(TAG, "onAnimationEnd 1 " + cdImage.getRotation());
                coverAnimationDone = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Any running entry animation is cancelled first. The title fades out over 250 ms, and only
     * then are the new texts set and faded back in. The controls return from 0.4 to full alpha
     * over 1000 ms. The item is read at currentPosition, and an index outside the list falls back
     * to the first song.
     */
    private void getMusicInfo() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // The CD exit animation and the cover slide-in run alongside the title fade that starts
        // below.
        playSongExitAnimation();
        PathInterpolator interpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
        ValueAnimator alpha = ObjectAnimator.ofFloat(songTitleView, "alpha", 1f, 0f);
        alpha.setDuration(250);
        alpha.setInterpolator(interpolator);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.debug(TAG, "show song and control");
                if (QQMusicData.getmOldCardlist() != null && QQMusicData.getmOldCardlist().size() > 0) {
                    int position = currentPosition;
                    if (position < 0 || position > QQMusicData.getmOldCardlist().size() - 1) {
                        position = 0;
                    }
                    QQMusicCardData.QQMusicCardItemData itemData =
                            QQMusicData.getmOldCardlist().get(position);
                    LogUtils2.debug(TAG, "current song " + itemData.toString());
                    // setCurrentView has already set these texts; they are set again from
                    // currentPosition once the title is invisible, so the change happens out of
                    // sight.
                    songTitleView.setText(itemData.getSongTitle());
                    singerView.setText(itemData.getSigerTitle());
                }


                ValueAnimator singerAlpha = ObjectAnimator.ofFloat(singerView, "alpha", 0f, 1f);
                ValueAnimator songAlpha = ObjectAnimator.ofFloat(songTitleView, "alpha", 0f, 1f);
                singerAlpha.setDuration(250);
                singerAlpha.setInterpolator(interpolator);
                songAlpha.setDuration(250);
                songAlpha.setInterpolator(interpolator);
                songAlpha.start();
                singerAlpha.start();

                ValueAnimator controlAlpha = ObjectAnimator.ofFloat(playButton, "alpha", 0.4f, 1f);
                controlAlpha.setDuration(1000);
                controlAlpha.setInterpolator(interpolator);
                controlAlpha.start();

                ValueAnimator nextButtonAlpha =
                        ObjectAnimator.ofFloat(nextButton, "alpha", 0.4f, 1f);
                nextButtonAlpha.setDuration(1000);
                nextButtonAlpha.setInterpolator(interpolator);
                nextButtonAlpha.start();

                if (previousButton != null) {
                    ValueAnimator previousButtonAlpha =
                            ObjectAnimator.ofFloat(previousButton, "alpha", 0.4f, 1f);
                    previousButtonAlpha.setDuration(1000);
                    previousButtonAlpha.setInterpolator(interpolator);
                    previousButtonAlpha.start();
                }


                if (favorButton != null) {
                    ValueAnimator favorButtonAlpha =
                            ObjectAnimator.ofFloat(favorButton, "alpha", 0.4f, 1f);
                    favorButtonAlpha.setDuration(1000);
                    favorButtonAlpha.setInterpolator(interpolator);
                    favorButtonAlpha.start();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        LogUtils2.debug(TAG, "start song Animation");
        alpha.start();
    }

    /**
     * Skipped for style 1. Otherwise the CD shrinks to 0.82, moves along x by a dimension (style
     * 2) or 39 px, and turns 90 degrees further from its current angle, all over 1000 ms; for
     * example, a CD resting at 270 degrees ends at 360. Meanwhile the cover fades in from 0 and
     * slides in from 162 px to the left.
     */
    private void playSongExitAnimation() {
        if (cardStyle == 1) {
            return;
        }
        float rotation = cdImage.getRotation();
        LogUtils2.debug(TAG, "getMusicInfo" + cdImage.getRotation());
        // This local set is not stored in the field, so the cancel in getMusicInfo only reaches
        // the entry animation.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(cdImage, "scaleX", 1f, 0.82f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(cdImage, "scaleY", 1f, 0.82f);
        float translation;
        if (cardStyle == 2) {
            translation = getResources()
                    .getDimensionPixelSize(R.dimen.flip_music_cd_translation_x);
        } else {
            translation = 39f;
        }
        ObjectAnimator translationX = ObjectAnimator.ofFloat(cdImage, "translationX", 0, translation);

        ObjectAnimator rotate = ObjectAnimator.ofFloat(cdImage, "rotation", rotation, rotation + 90);
        PathInterpolator interpolator = new PathInterpolator(0.66f, 0f, 0.34f, 1f);
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(1000);
        animatorSet.playTogether(rotate, scaleX, scaleY, translationX);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });

        AnimationSet coverAnimationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        TranslateAnimation translateAnimation =
                new TranslateAnimation(-162, 0, 0, 0);
        coverAnimationSet.addAnimation(alphaAnimation);
        coverAnimationSet.addAnimation(translateAnimation);
        coverAnimationSet.setInterpolator(interpolator);
        coverAnimationSet.setRepeatCount(0);
        coverAnimationSet.setDuration(1000);
        coverImage.startAnimation(coverAnimationSet);
        coverImage.setVisibility(VISIBLE);
    }

    /**
     * Records the start position, title and total time, then reports a play start in whole seconds
     * using integer division, so 185400 ms becomes "185". It then copies actionSource into
     * lastActionSource and resets it to "1", so only the start that directly follows a card action
     * carries "0".
     */
    public void reportSongPlayed() {
        if (currentSongItem == null) {
            return;
        }
        startTime = QQMusicManager.getInstance().getCurrentTime();
        trackName = currentSongItem.getSongTitle();
        musicDuration = QQMusicManager.getInstance().getTotalTime();

        String totalTime = String.valueOf(musicDuration / 1000);
        String startPlayTime = String.valueOf(startTime / 1000);
        MediaDataReporter
                .reportVideoPlayStart("0", "music", cardStyle == 1, actionSource, "",
                        trackName, getResources().getString(R.string.music_qq), totalTime,
                        startPlayTime);
        lastActionSource = actionSource;
        actionSource = "1";

    }

    /**
     * Reports only while QQ Music is active and a recorded start has a title; clearing the title
     * afterwards prevents a second report. With auto the track counts as having run to its end:
     * for a total of 200000 ms and a start of 30000 ms, duration and end are 200 and played is
     * 170. Otherwise the manager's live total and position are used.
     */
    public void reportPlaybackStop(boolean auto) {
        if (currentSongItem == null) {
            return;
        }
        QQMusicManager instance = QQMusicManager.getInstance();
        boolean playing = isQQMusicActive();
        LogUtils2.debug(TAG, "playing:" + playing + "   trackName:" + trackName + "   musicDuration:"
                + musicDuration + "    starTime:" + startTime);
        if (playing && !TextUtils.isEmpty(trackName)) {
            String duration;
            String endTime;
            String playTime;
            String theme;
            if (auto) {
                duration = String.valueOf(musicDuration / 1000);
                endTime = String.valueOf(musicDuration / 1000);
                playTime = String.valueOf((musicDuration - startTime) / 1000);
                theme = trackName;
            } else {
                duration = String.valueOf(instance.getTotalTime() / 1000);
                endTime = String.valueOf(instance.getCurrentTime() / 1000);
                playTime = String.valueOf((instance.getCurrentTime() - startTime) / 1000);
                theme = currentSongItem.getSongTitle();
            }
            MediaDataReporter.reportVideoPlayEnd("0", "music", cardStyle == 1,
                    lastActionSource, "", theme,
                    getResources().getString(R.string.music_qq), duration, playTime, endTime);
            startTime = 0;
            trackName = "";
            musicDuration = 0;

        }
    }

    @Override
    public boolean hasPendingContent() {
        return true;
    }

    @Override
    public int getCardType() {
        return 56;
    }

    /**
     * Runs on the main looper and holds the card only weakly, so pending delayed messages do not
     * keep a detached card alive; other message codes are ignored.
     */
    private static class MusicHandler extends Handler {

        private WeakReference<QQMusicCardView> viewRefs;

        public MusicHandler(QQMusicCardView view) {
            super(Looper.getMainLooper());
            viewRefs = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            QQMusicCardView view = viewRefs.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 恢复下一首按钮
                    view.resetNextButton();
                    break;
                case 1:
                    view.resetPreviousButton();
                    break;
                case 1003:
                    view.setDurationAndStartProgress(true);
                    break;
            }
        }
    }

    /**
     * An inner class so it can change the card's fields directly; LocalBroadcastManager delivers
     * to it on the main thread.
     */
    private class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtils2.debug(TAG, "qq music action:" + action);
                if ("com.qqmusic.PLAY_SONG_CHANGED".equals(action)) {
                    // A missing index extra reads as 0. -1 only shows paused and keeps the song
                    // already on screen.
                    selectedIndex = intent.getIntExtra("index", 0);
                    LogUtils2.debug(TAG, "index = " + selectedIndex);
                    if (-1 == selectedIndex) {
                        setPlayControlStateUI(PLAYSTATE_PAUSED);
                    } else {
                        int selectedPosition = selectedIndex;
                        currentPosition = selectedPosition;
                        // Writes the index back to the manager and refreshes the view, then sets
                        // playing or paused from the real player state rather than from the
                        // broadcast.
                        QQMusicManager.getInstance().setCurrentIndex(currentPosition);
                        setCurrentView(currentPosition);
                        boolean isPlaying = isQQMusicActive();
                        LogUtils2.debug(TAG, "music is playing:" + isPlaying);
                        if (!isPlaying) {
                            setPlayControlStateUI(PLAYSTATE_PAUSED);
                        } else {
                            setPlayControlStateUI(PLAYSTATE_PLAYING);
                        }

                        LogUtils2.debug(TAG,
                                "BroadcastReceiver ACTION_PLAY_SONG_CHANGED selectPosition = "
                                        + currentPosition);
                    }
                } else if ("com.qqmusic.PLAY_STATE_CHANGED".equals(action)) {
                    // Only values 4 and 5 are handled; a missing extra reads as -1 and is ignored.
                    // On 4, an automatic end report may close the previous track, then a new start
                    // is reported and progress starts. On 5, the button shows paused and the timer
                    // stops.
                    int playState = intent.getIntExtra("playState", -1);
                    LogUtils2.error(TAG, "playState = " + playState);
                    if (4 == playState) {
                        // Card actions have already closed the report and set actionSource to "0",
                        // so this automatic end report only runs for track changes not started
                        // from the card.
                        if ("1".equals(actionSource)) {
                            reportPlaybackStop(true);
                        }
                        reportSongPlayed();
                        setPlayControlStateUI(PLAYSTATE_PLAYING);
                        setDurationAndStartProgress(true);
                    } else if (5 == playState) {
                        setPlayControlStateUI(PLAYSTATE_PAUSED);
                        stopProgressTimer();
                    }
                } else if ("com.qqmusic.IS_FAVORITE".equals(action)) {
                    // Updating the cached flag makes the next toggleFavour pick the opposite
                    // action; the icon changes only when the button exists.
                    boolean isFavor = intent.getBooleanExtra("isFavor", false);
                    if (currentSongItem != null) {
                        currentSongItem.setFavourite(isFavor);
                    }
                    if (favorButton != null) {
                        setFavorIcon(cardStyle, isFavor);
                    }
                } else if ("com.qqmusic.MUSIC_LIST_UPDATE".equals(action)) {
                    // On an update, the song at the manager's last index is shown. The animated
                    // text refresh runs at once if the entry fade has finished, otherwise 400 ms
                    // later.
                    boolean needUpdate = intent.getBooleanExtra("update", false);
                    LogUtils2.debug(TAG, "need update " + needUpdate);
                    if (needUpdate) {
                        currentPosition = QQMusicManager.getInstance().getLastIndex();
                        setCurrentView(currentPosition);
                        if (coverAnimationDone) {
                            getMusicInfo();
                        } else {
                            TaskExecutor.getInstance().scheduleOnMainDelayed(this::refreshInfo, 400,
                                    TimeUnit.MILLISECONDS);
                        }
                    }
                } else if ("com.qqmusic.MUSIC_SERVICE_BIND_SUCCESS".equals(action)) {
                } else if ("com.qqmusic.EXECUTE_FAILED".equals(action)) {
                    // For the playback commands listed below, a failure replaces any switching or
                    // buffering state with playing or paused from the real player state, which
                    // stops the loading animation. An empty action name and any other failed
                    // command are ignored.
                    String executeAction = intent.getStringExtra("executeAction");
                    if (TextUtils.isEmpty(executeAction)) {
                        return;
                    }
                    if (executeAction.equals("playSongMid")
                            || executeAction.equals("skipToPrevious")
                            || executeAction.equals("skipToNext")
                            || executeAction.equals("playSongMidAtIndex")
                            || executeAction.equals("playSongId")) {
                        setPlayControlStateUI(isQQMusicActive() ? PLAYSTATE_PLAYING : PLAYSTATE_PAUSED);
                    }
                }

            }
        }

        /**
         * Method form of getMusicInfo, so it can be posted with a delay as a method reference.
         */
        private void refreshInfo() {
            getMusicInfo();
        }
    }
}

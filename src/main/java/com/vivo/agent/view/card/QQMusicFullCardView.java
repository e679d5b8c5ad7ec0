/*
 * Renders a music player card, full-screen or compact, that mirrors an external player app. It
 * shows the current song's cover, title and singer, a progress bar and a selectable song queue,
 * and sends play, pause, skip, favourite and jump-to-song commands. Card data arrives through
 * bindCardData, while the queue is read from the shared QQMusicData list and the play position
 * from QQMusicManager. Live changes come in as local broadcasts handled by MusicActionReceiver,
 * which is registered on attach and removed on detach, so updates only reach an attached view.
 * playControlState drives the play button, RefreshHandler resets skip buttons and retries the
 * duration read, and an RxJava interval polls the position each second.
 */
package com.vivo.agent.view.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.DensityUtils;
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
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.BitmapLightnessUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.MediaDataReporter;
import com.vivo.agent.util.ViewShadowUtil;
import com.vivo.agent.view.MusicProgressControllerView;
import com.vivo.agent.view.activities.MusicSourceSettingActivity;
import com.vivo.agent.view.adapter.QQMusicCardAdapter;
import com.vivo.agent.view.card.newbase.BaseViscousHeadDynamicCardView;
import com.vivo.agent.view.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as click listener for its own buttons, offset listener of the app bar and item listener of
 * the song adapter, so all user input funnels into the methods below. Throughout, fullFlag == 1
 * selects full-screen behaviour: palette-driven window style and a loading state on start. Any
 * other value selects compact behaviour, with disc animations and rounded covers.
 */
public class QQMusicFullCardView extends BaseViscousHeadDynamicCardView implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, QQMusicCardAdapter.OnItemClickListener, CardBindable {
    private final String TAG = "QQMusicCardView";
    /**
     * RefreshHandler message codes. CARD_ITEM_REFRESH resets the next button and PREVIOUS_REFRESH
     * resets the previous button, each sent REFRESH_TIME ms after a skip.
     */
    private static final int CARD_ITEM_REFRESH = 0;
    private static final int PREVIOUS_REFRESH = 1;
    /**
     * Milliseconds a skip button stays disabled and selected after a press, so repeated taps
     * within one second send only one skip.
     */
    private static final int REFRESH_TIME = 1000;
    /**
     * Bound used by shouldShowSourceGuide: the guide shows while the stored counter minus one is
     * below this value.
     */
    private static final int SHOW_SETTING_GUIDE_COUNT = 3;
    private TextView songTitleView; //标题
    private TextView singerView; //歌手
    private LottieAnimationView playControlButton; //播放暂停按钮
    private ImageView nextButton; //下一首按钮
    private ImageView previousButton; //上一首按钮
    private ImageView coverImage; //封面
    private ImageView favorButton; //收藏按钮
    private ImageView pictureMask; //图片背景蒙层
    private View centerView; //整体背景
    private MusicProgressControllerView progressController; //进度条组合控件
    private RecyclerView songListView;
    private View topArea;
    private AppBarLayout appBarLayout;
    private LinearLayout sourceEdge;

    /**
     * Song shown in the header. It stays null until setCurrentView finds a non-empty queue, and
     * every play, skip and favourite action returns early while it is null.
     */
    private QQMusicCardData.QQMusicCardItemData currentItem;
    private QQMusicCardData cardData; //当前卡片数据

    private ImageView discImage;

    private ImageView sourceLogo;
    private TextView sourceNameView;
    private CardSourceView sourceView;
    private ImageView sourceIcon;
    private TextView sourceName;

    /**
     * Last index received in a PLAY_SONG_CHANGED broadcast, where -1 means nothing is playing.
     */
    private int receivedIndex; //接收到的index

    private Context context;

    /**
     * 当前状态
     */
    private int playControlState = 1;

    /**
     * Created in initView. releaseResources and stopProgressTimer use it without a null check, so
     * initView must run before the view is detached.
     */
    private RefreshHandler handler;

    private HeaderAndFooterWrapper headerWrapper;

    private QQMusicCardAdapter songAdapter;

    /**
     * Non-null exactly while registered with broadcastManager. registerMusicReceiver and
     * releaseResources test and reset it to avoid a double registration or a second unregister.
     */
    private MusicActionReceiver musicReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * Interval subscription created by startProgressTimer and disposed by stopProgressTimer.
     */
    private Disposable progressDisposable; //进度更新监听

    /**
     * 选中位置
     */
    private int selectedPosition = -1;

    private boolean isLoaded = false;

    /**
     * 动画是否完成
     */
    private boolean animationFinished;
    /**
     * Kept so getMusicInfo can cancel the entry animation if it is still running.
     */
    private AnimatorSet discAnimator;
    // 上报用的播放来源，用户操作时置为 "0"
    private String lastPlaySource = "1";
    /**
     * Source captured by recordPlayStart for the track now playing and reused by reportPlayEnd.
     * This way the end report carries the same source as its start, even after lastPlaySource has
     * been reset.
     */
    private String reportedPlaySource = "1";

    /**
     * Position in ms at which the current track's report started, kept together with trackName and
     * trackDuration. reportPlayEnd clears all three, and the emptied trackName stops a second end
     * report for the same track.
     */
    private long startTime;
    private String trackName;
    private long trackDuration;
    private boolean isFocusChanging;
    private boolean isWindowFocused;

    /**
     * Each constructor inflates the same layout into this view; child views are looked up later,
     * in initView.
     */
    public QQMusicFullCardView(Context context) {
        super(context);
        this.context = context;
        View.inflate(context, R.layout.card_full_qqmusic_layout, this);
    }

    public QQMusicFullCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.card_full_qqmusic_layout, this);
    }

    public QQMusicFullCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View.inflate(context, R.layout.card_full_qqmusic_layout, this);
    }

    @Override
    public void initView(int fullFlag) {
        // Assigned before super.initView so the field is already set when the base initialization
        // runs.
        collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        super.initView(fullFlag);
        LogUtils2.d(TAG, "initView: " + fullFlag);
        handler = new RefreshHandler(this);
        animationFinished = false;
        topArea = findViewById(R.id.cardViewTopArea);
        // On tablets the top area is placed below the common query layout; on phones the centre
        // view instead gets a 16 dp shadow.
        if (DeviceUtils.isTablet()) {
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) topArea.getLayoutParams();
            layoutParam.addRule(RelativeLayout.BELOW, R.id.commonTopQueryLayout);
        }
        centerView = findViewById(R.id.card_qqmusic_center);
        if (!DeviceUtils.isTablet()) {
            ViewShadowUtil.applyDefaultShadow(centerView, AppLauncher.dpToPx(16));
        }
        coverImage = findViewById(R.id.card_qqmusic_picture);
        pictureMask = findViewById(R.id.card_qqmusic_picture_mask);
        // Called right after pictureMask is found, since adjustMaskHeight returns early while the
        // mask is null.
        adjustMaskHeight();
        songTitleView = findViewById(R.id.card_qqmusic_song);
        singerView = findViewById(R.id.card_qqmusic_singer);
        playControlButton = findViewById(R.id.card_qqmusic_control_btn);
        nextButton = findViewById(R.id.card_qqmusic_next_btn);
        previousButton = findViewById(R.id.card_qqmusic_previous_btn);
        progressController = findViewById(R.id.music_progress_controller_view);
        // The bar is display-only: it has no thumb and no touch seeking, and its value comes from
        // refreshProgress.
        progressController.setSeekBarThumbVisibility(false);
        progressController.setTouchSeekEnable(false);
        songListView = findViewById(R.id.qqmusic_song_listview);

        appBarLayout = findViewById(com.vivo.base.agent.R.id.appBarLayout);
        songListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The source row is built in code because setupSongList later adds it as the header of the
        // song list, so it scrolls with the songs.
        sourceView = new CardSourceView(context, null, R.style.FullCardSourceView);
        sourceLogo = sourceView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
        sourceNameView = sourceView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
        // Must come after sourceView is created, since it configures that view's guide link.
        updateSourceCheckMore();
        sourceIcon = findViewById(R.id.app_source_icon);
        sourceName = findViewById(R.id.app_source_name);
        sourceEdge = findViewById(R.id.app_source_edge);


        centerView.setOnClickListener(this);
        playControlButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        if (favorButton != null) {
            favorButton.setOnClickListener(this);
        }
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }
        sourceView.setOnClickListener(this);

        if (sourceEdge != null) {
            sourceEdge.setOnClickListener(this);
        }
        appBarLayout.addOnOffsetChangedListener(this);

        // The source row always shows the name and icon of the player package, whatever the card
        // data holds.
        sourceNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        sourceNameView.setText(AppIconManager.getInstance().getAppName("com.tencent.qqmusic"));
        sourceLogo.setImageDrawable(context.getDrawable(R.drawable.qqmusic_icon));

        if (sourceEdge != null) {
            sourceName.setText(AppIconManager.getInstance().getAppName("com.tencent.qqmusic"));
            sourceIcon.setImageDrawable(context.getDrawable(R.drawable.qqmusic_edge_icon));
        }
        // Initial icons are tinted with getTintColor; the play icon stays until a play state is
        // applied.
        nextButton.setImageDrawable(getTintedDrawable(context, R.drawable.ic_media_next, getTintColor()));
        playControlButton.setImageDrawable(getTintedDrawable(context, R.drawable.ic_media_play, getTintColor()));
        MediaDataReporter.reportQQMusicScreen(this.fullFlag == 1);
        // Runs with the initial playControlState of 1, so the first accessibility action carries
        // the pause label.
        updatePlayControlAccessibility();
    }

    private void updateSourceCheckMore() {
        // The guide link and its default-source text appear only while shouldShowSourceGuide
        // allows; otherwise the link is hidden and no listener is set.
        boolean isGuideVisible = shouldShowSourceGuide();
        sourceView.setCheckMoreVisibility(isGuideVisible);
        if (isGuideVisible) {
            sourceView.setRithtText(getResources().getString(com.vivo.agent.R.string.music_card_set_default_source_noarrow));
            sourceView.setCheckMoreClickListener(v -> openSourceSetting(v));
        }
    }

    private void openSourceSetting(View v) {
        Intent intent = new Intent(context, MusicSourceSettingActivity.class);
        // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK;
        // activity contexts start it in their own task.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(context, intent);
        MediaDataReporter.reportQQMusicPlay("changeSource", true);
    }


    private void adjustMaskHeight() {
        /*竖屏播放器卡片蒙层增加状态栏高度*/
        if (DeviceUtils.isTablet() || context == null || pictureMask == null) {
            return;
        }
        // The height is the status bar height plus media_card_mask_height, so on phones the
        // gradient also covers the status bar area. applyPalette measures the same height.
        ViewGroup.LayoutParams layoutUpParam = pictureMask.getLayoutParams();
        layoutUpParam.height = DensityUtils.getStatusBarHeight(context) + (int) getResources().getDimension(R.dimen.media_card_mask_height);
        pictureMask.setLayoutParams(layoutUpParam);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        LogUtils2.d(TAG, "loadCardData: " + cardData);
        if (cardData instanceof QQMusicCardData) {
            // The header offset is 20 dp plus the status bar height, matching the immersive layout
            // requested just below.
            setCommonHeaderMarginTop(DensityUtils.dpToPx(context, 20.0F) + DensityUtils.getStatusBarHeight(AgentApplication.getContext()));
            this.cardData = (QQMusicCardData) cardData;
            this.cardData.setNeedImmersive(true);
            // Collapsed ceiling height in dp is 210 on tablets and 228 on phones. It is converted
            // to px to become the collapsing toolbar's minimum height.
            if (DeviceUtils.isTablet()) {
                this.cardData.setCeilingHeight(210);
            } else {
                this.cardData.setCeilingHeight(228);
            }
            collapsingToolbarLayout.setMinimumHeight(AppLauncher.dpToPx(this.cardData.getCeilingHeight()));
            // The queue comes from the shared QQMusicData list, not from cardData. Passing -1
            // marks no row until a play position is known.
            List<QQMusicCardData.QQMusicCardItemData> musicCardData = QQMusicData.getmOldCardlist();
            setupSongList(musicCardData, -1);
            // Only full-screen cards honour the hide flag; for compact cards the title is written
            // back unchanged.
            if (fullFlag == 1) {
                if (this.cardData.isHideCardContent()) {
                    hideCardContent();
                } else {
                    showCardContent();
                }
            } else {
                this.cardData.setTitle(this.cardData.getTitle());
            }
            LogUtils2.d(TAG, "music card Data isLunched: " + this.cardData.isLunched());
            // isLunched marks a card already shown once. On the first bind the entry animation
            // runs, and the button shows loading (full-screen) or play (compact). On a rebind the
            // animation is skipped, the controls are made fully opaque and the last played song is
            // restored.
            if (!this.cardData.isLunched()) {
                playDiscEntryAnimation();
                this.cardData.setLunched(true);
                setPlayControlStateUI(fullFlag == 1 ? 0 : -1);
            } else {
                coverImage.setVisibility(View.VISIBLE);
                playControlButton.setAlpha(1f);
                if (favorButton != null) {
                    favorButton.setAlpha(1f);
                }
                if (previousButton != null) {
                    previousButton.setAlpha(1f);
                }
                nextButton.setAlpha(1f);
                singerView.setAlpha(1f);
                if (QQMusicData.getmOldCardlist() != null && QQMusicData.getmOldCardlist().size() > 0) {
                    setCurrentView(QQMusicManager.getInstance().getLastIndex());
                }
            }
        }
    }


    @Override
    public void hideCardContent() {
        // Marking cardData lets a later bind keep the content hidden.
        if (songListView != null) {
            songListView.setVisibility(GONE);
        }
        sourceView.setVisibility(GONE);
        topArea.setVisibility(GONE);
        cardData.setHideCard(true);
    }

    @Override
    public void showCardContent() {
        sourceView.setVisibility(VISIBLE);
        topArea.setVisibility(VISIBLE);
        cardData.setHideCard(false);
    }


    /**
     * 恢复上一首按钮状态
     */
    private void resetPreviousButton() {
        // Runs from RefreshHandler REFRESH_TIME ms after playPrevious disabled and selected the
        // button.
        if (previousButton == null) {
            return;
        }
        previousButton.setEnabled(true);
        previousButton.setSelected(false);
        previousButton.setImageDrawable(getTintedDrawable(context, R.drawable.ic_media_pre, getTintColor()));
    }

    /**
     * 恢复下一首按钮状态
     */
    private void resetNextButton() {
        if (nextButton == null) {
            return;
        }
        nextButton.setEnabled(true);
        nextButton.setSelected(false);
        nextButton.setImageDrawable(getTintedDrawable(context, R.drawable.ic_media_next, getTintColor()));
    }

    /**
     * 设置播放/暂停按钮状态UI
     */
    private void setPlayControlStateUI(int state) {
        // The state is stored before it is acted on; refreshPlayControlState relies on this when
        // its 100 ms delay ends.
        if (playControlButton == null) {
            return;
        }
        playControlState = state;
        LogUtils2.d(TAG, "setPlayControlStateUI play current state : " + playControlState);
        // State 0 swaps in the Lottie loading animation and starts it unless it is already
        // running.
        if (state == 0) {
            playControlButton.setAnimation(R.raw.lottie_music_play_control_loading);
            if (!playControlButton.isAnimating()) {
                playControlButton.playAnimation();
            }
        } else if (state == 10) {
            // 延迟刷新状态，不立即显示loading
            TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
                // Runs 100 ms later on the main thread. If no newer state arrived,
                // playControlState is still 10 and loading is shown. If the player reported
                // playing in the meantime, state 1 is re-applied instead, so a quick response
                // never flashes the spinner.
                refreshPlayControlState();
            }, 100, TimeUnit.MILLISECONDS);
        } else if (state == 1) {
            // States 1 and -1 stop any loading animation before showing a static icon: the pause
            // icon while playing, the play icon while paused.
            if (playControlButton.isAnimating()) {
                playControlButton.cancelAnimation();
            }
            playControlButton.setImageDrawable(getTintedDrawable(context, R.drawable.ic_media_pause, getTintColor()));
        } else if (state == -1) {
            if (playControlButton.isAnimating()) {
                playControlButton.cancelAnimation();
            }
            playControlButton.setImageDrawable(getTintedDrawable(context, R.drawable.ic_media_play, getTintColor()));
        }
    }

    /**
     * 刷新播放控制按钮的状态，延迟设置样式
     */
    private void refreshPlayControlState() {
        LogUtils2.d(TAG, "setPlayControlStateUI delay buffer current state : " + playControlState);
        // Turning 10 into 0 here keeps the deferred request from scheduling itself again and
        // again.
        if (playControlState == 10) {
            setPlayControlStateUI(0);
        } else {
            setPlayControlStateUI(playControlState);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on every attach, pairing with the unregister in
        // onDetachedFromWindow.
        registerMusicReceiver();
    }

    /**
     * 注册广播并同步播放状态
     */
    public void registerMusicReceiver() {
        LogUtils2.d(TAG, "onAttachedToWindow:" + this);
        LogUtils2.d(TAG, "registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qqmusic.PLAY_SONG_CHANGED");
        filter.addAction("com.qqmusic.PLAY_STATE_CHANGED");
        filter.addAction("com.qqmusic.IS_FAVORITE");
        filter.addAction("com.qqmusic.MUSIC_LIST_UPDATE");
        filter.addAction("com.qqmusic.MUSIC_SERVICE_BIND_SUCCESS");
        filter.addAction("com.qqmusic.EXECUTE_FAILED");

        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // Guards against double registration, since registerMusicReceiver is public and can also
        // be called outside onAttachedToWindow.
        if (musicReceiver == null) {
            musicReceiver = new MusicActionReceiver();
            broadcastManager.registerReceiver(musicReceiver, filter);
        }

        boolean isQQMusicActive = isQQMusicActive();
        LogUtils2.d(TAG, "QQMusic is active: " + isQQMusicActive + ", mFullFlag: " + fullFlag);
        // Syncs with an already playing player only for full-screen cards: the duration is read,
        // polling starts and the button shows playing. Otherwise only the duration is set and no
        // timer starts.
        if (isQQMusicActive && fullFlag == 1) {
            setDurationAndStartProgress(true);
            setPlayControlStateUI(1);
            setSelectedItemPlaying(true);
        } else {
            setDurationAndStartProgress(false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    public void releaseResources() {
        LogUtils2.d(TAG, "onDetachedFromWindow " + selectedPosition);
        // Hands the selected row to QQMusicManager as its pending index before the view goes away.
        QQMusicManager.getInstance().setPendingIndex(selectedPosition);
        if (broadcastManager != null && musicReceiver != null) {
            broadcastManager.unregisterReceiver(musicReceiver);
            musicReceiver = null;
        }
        // Drops pending button resets; stopProgressTimer also drops any pending duration retry.
        handler.removeMessages(CARD_ITEM_REFRESH);
        handler.removeMessages(PREVIOUS_REFRESH);

        stopProgressTimer();

        // Clearing pictureMask makes cover-load callbacks that arrive later return early instead
        // of touching this view.
        if (pictureMask != null) {
            pictureMask = null;
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        handleWindowFocus(hasWindowFocus);
    }

    /**
     * When focus returns, the card re-checks the player. If it is no longer playing, the button
     * shows play (unless loading state 0 or 10 is in progress), polling stops and the row is
     * unmarked. The favourite flag is re-queried either way.
     */
    public void handleWindowFocus(boolean hasWindowFocus) {
        LogUtils2.d(TAG, "onWindowFocusChanged hasWindowFocus = " + hasWindowFocus);
        if (hasWindowFocus) {
            if (!isQQMusicActive()) {
                LogUtils2.d(TAG, "music is stop");
                if (playControlState != 10 && playControlState != 0) {
                    setPlayControlStateUI(-1);
                }
                stopProgressTimer();
                setSelectedItemPlaying(false);
            }
            queryFavourite();
        } else {
            isWindowFocused = false;
        }
        isFocusChanging = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The source edge, the source row header and the centre area all open the player app.
        if (id == R.id.app_source_edge || id == R.id.qqmusic_card_source || id == R.id.card_qqmusic_center) {
            openQQMusic();
        } else if (id == R.id.card_qqmusic_control_btn) {
            setPlayOrPause(true);
        } else if (id == R.id.card_qqmusic_previous_btn) {
            // Each skip first closes the report for the current track and marks the next start as
            // user-driven with source "0".
            reportPlayEnd(false);
            lastPlaySource = "0";
            playPrevious();
        } else if (id == R.id.card_qqmusic_next_btn) {
            reportPlayEnd(false);
            lastPlaySource = "0";
            playNext();
        } else if (id == R.id.card_qqmusic_favor) {
            toggleFavor();
        }
    }

    @Override
    public void onItemClick(int pisition, String songName) {
        // 获取当前播放的位置
        selectedPosition = QQMusicManager.getInstance().getLastIndex();
        LogUtils2.d(TAG, "selectPosition = " + selectedPosition + "; pisition = " + pisition);
        // Tapping the row already playing toggles play and pause. Tapping any other row ends the
        // current report, requests deferred loading and plays that index.
        if (selectedPosition == pisition) {
            // 点击的是当前歌曲
            setPlayOrPause(false);
        } else {
            // 切换到点击的歌曲
            reportPlayEnd(false);
            lastPlaySource = "0";
            setPlayControlStateUI(10);
            selectedPosition = pisition;
            playSelectedSong();
        }
        if (songAdapter != null) {
            // The reported position is 1-based: tapping row index 2 reports 3.
            MediaDataReporter.reportQQMusicContentSite("clickItem", fullFlag == 1, songName, pisition + 1);
        }
    }


    /**
     * Chooses add or remove from the cached favourite flag of currentItem, and the command runs on
     * the IO executor. The new flag comes back later through the IS_FAVORITE broadcast, which
     * updates the item, the list row and the button.
     */
    private void toggleFavor() {
        if (currentItem != null) {
            Bundle bundle = new Bundle();
            ArrayList<String> mids = new ArrayList<>();
            mids.add(currentItem.getMid());
            bundle.putStringArrayList("midList", mids);
            boolean isFavour = currentItem.isFavourite();
            String action;
            if (isFavour) {
                action = "removeFromFavourite";
            } else {
                action = "addToFavourite";
            }
            TaskExecutor.getInstance().postIo(new Runnable() {
                @Override
                public void run() {
                    QQMusicManager.getInstance().execute(action, bundle, true);
                }
            });
            MediaDataReporter.reportQQMusicPlay(isFavour ? "unfavor" : "favor", fullFlag == 1);
        }
    }

    private void updatePlayControlAccessibility() {
        // Only the settled states get a label: -1 announces play and 1 announces pause. The
        // loading states 0 and 10 leave the previous action in place.
        if (playControlState == -1) {
            AccessibilityUtil.setCustomAction(playControlButton, context.getString(R.string.talkback_video_play), "",
                    16, context.getString(R.string.talkback_activation));
        } else if (playControlState == 1) {
            AccessibilityUtil.setCustomAction(playControlButton, context.getString(R.string.talkback_video_pause), "",
                    16, context.getString(R.string.talkback_activation));
        }
        playControlButton.setFocusable(true);
    }

    /**
     * 上一首
     */
    private void playPrevious() {
        LogUtils2.d(TAG, "previous Music-----");
        if (currentItem == null) {
            return;
        }
        // After the skip command the manager is flagged for refresh. The button stays disabled for
        // REFRESH_TIME ms, until RefreshHandler resets it.
        QQMusicManager.getInstance().skipToPrevious();
        QQMusicManager.getInstance().setNeedRefresh(true);
        previousButton.setEnabled(false);
        previousButton.setSelected(true);
        previousButton.setImageDrawable(getTintedDrawable(context, R.drawable.ic_media_pre, getTintColor()));
        handler.sendEmptyMessageDelayed(PREVIOUS_REFRESH, REFRESH_TIME);
        // Only full-screen cards show the deferred loading state while the skip takes effect.
        if (fullFlag == 1) {
            setPlayControlStateUI(10);
        }
        MediaDataReporter.reportQQMusicPlay("previous", fullFlag == 1);
    }


    /**
     * 下一首
     */
    private void playNext() {
        LogUtils2.d(TAG, "next Music-----");
        if (currentItem == null) {
            return;
        }
        QQMusicManager.getInstance().skipToNext();
        QQMusicManager.getInstance().setNeedRefresh(true);
        nextButton.setEnabled(false);
        nextButton.setSelected(true);
        nextButton.setImageDrawable(getTintedDrawable(context, R.drawable.ic_media_next, getTintColor()));
        handler.sendEmptyMessageDelayed(CARD_ITEM_REFRESH, REFRESH_TIME);
        if (fullFlag == 1) {
            setPlayControlStateUI(10);
        }
        MediaDataReporter.reportQQMusicPlay("next", fullFlag == 1);
    }

    /**
     * Runs on the IO executor and reads selectedPosition when it executes. It sends the index set
     * in onItemClick just before posting, together with the shared list of song ids.
     */
    private void playSelectedSong() {
        TaskExecutor.getInstance().postIo(new Runnable() {
            @Override
            public void run() {
                Bundle bundle3 = new Bundle();
                bundle3.putStringArrayList("midList", (ArrayList<String>) QQMusicData.getmOldSongMidList());
                bundle3.putInt("index", selectedPosition);
                QQMusicManager.getInstance().playSongAtIndex(bundle3);
                QQMusicManager.getInstance().setNeedRefresh(true);
            }
        });
    }

    /**
     * 播放/暂停操作
     */
    private void setPlayOrPause(boolean isManual) {
        // The live player state decides, not playControlState: playing leads to pause, anything
        // else to play.
        if (currentItem == null) {
            return;
        }
        boolean isQQMusicActive = isQQMusicActive();
        LogUtils2.d(TAG, "setPlayOrPause--isQQMusicActive: " + isQQMusicActive);
        if (isQQMusicActive) {
            // Pausing ends the report for the current track, shows play, sends a media pause key,
            // unmarks the row and stops polling.
            reportPlayEnd(false);
            setPlayControlStateUI(-1);
            dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
            setSelectedItemPlaying(false);
            stopProgressTimer();
            if (isManual) {
                MediaDataReporter.reportQQMusicPlay("pause", fullFlag == 1);
            }
        } else {
            // Resuming counts as a user action. Without a connection to the player, a full-screen
            // card shows deferred loading; otherwise the pause icon appears at once. Then the play
            // key is sent and polling starts.
            lastPlaySource = "0";
            if (!QQMusicManager.getInstance().isConnected() && fullFlag == 1) {
                setPlayControlStateUI(10);
            } else {
                setPlayControlStateUI(1);
            }
            dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
            setSelectedItemPlaying(true);
            setDurationAndStartProgress(true);
            if (isManual) {
                MediaDataReporter.reportQQMusicPlay("play", fullFlag == 1);
            }
        }
        updatePlayControlAccessibility();
    }

    private void openQQMusic() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; in that case the click does nothing.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.qqmusic");
        if (intent != null) {
            String appName = context.getString(R.string.music_qq);
            // The launch goes through a payload carrying the card's session id, or an empty id
            // when no card data is bound.
            VerticalsPayload payload = PayloadBuilder.buildIntentOpenWithRemind(intent, "", appName);
            String sessionId = "";
            if (cardData != null) {
                sessionId = cardData.getSessionId();
            }
            payload.setSessionId(sessionId);
            PayloadSender.dispatch((VivoPayload) payload);
            MediaDataReporter.openQQMusic(sessionId);
            MediaDataReporter.reportQQMusicSource("cp_jump", fullFlag == 1);
        }
    }

    /**
     * 获取着色后的drawable
     */
    public Drawable getTintedDrawable(Context context, int res, int colorRes) {
        // Returns null when there is no context or the resource cannot be loaded. Otherwise the
        // drawable is mutated before tinting, so the tint does not spread to other users of the
        // same resource.
        if (context == null || context.getDrawable(res) == null) {
            return null;
        }
        Drawable drawable = DrawableCompat.wrap(context.getDrawable(res).mutate());
        DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context, colorRes));
        return drawable;
    }

    private int getTintColor() {
        // Full-screen cards pick the night colour when the night_mode resource is true; compact
        // cards always use the day colour. The result is a colour resource id, which
        // getTintedDrawable takes as colorRes.
        int tintColorRes = fullFlag == 1
                ? AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode)
                ? R.color.btn_music_play_color_night : R.color.btn_music_play_color : R.color.btn_music_play_color;
        return tintColorRes;
    }


    private void dispatchMediaKey(int keyCode) {
        // Each key is sent as a down event followed by an up event, forming one complete press.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * 设置展示的QQ音乐列表信息
     */
    private void setCurrentView(int selectId) {
        LogUtils2.d(TAG, "setCurrentView:  " + selectId);
        // Indices past the end fall back to the first song: with five songs, index 7 shows song 0.
        // The item is also stored in QQMusicManager.cardItemData, and the list selection follows
        // the manager's last index rather than selectId.
        if (QQMusicData.getmOldCardlist() != null && QQMusicData.getmOldCardlist().size() > 0) {
            if (selectId > QQMusicData.getmOldCardlist().size() - 1) {
                selectId = 0;
            }
            currentItem = QQMusicData.getmOldCardlist().get(selectId);
            LogUtils2.d(TAG, "current song " + currentItem.toString());
            QQMusicManager.cardItemData = currentItem;
            String imageUrl = currentItem.getCoverUri();
            loadCover(imageUrl);
            songTitleView.setText(currentItem.getSongTitle());
            singerView.setText(currentItem.getSigerTitle());
            setSongListSelectedPosition(QQMusicManager.getInstance().getLastIndex());
            queryFavourite();
        } else {
            LogUtils2.d(TAG, "music list  is null");
        }
    }

    /**
     * 查询是否收藏
     */
    private void queryFavourite() {
        // The answer arrives asynchronously through the IS_FAVORITE broadcast handled by
        // MusicActionReceiver.
        if (currentItem == null) {
            return;
        }
        // 查询是否是收藏歌曲
        List<String> mids = new ArrayList<>();
        mids.add(currentItem.getMid());
        Bundle bundle2 = new Bundle();
        bundle2.putStringArrayList("midList", (ArrayList<String>) mids);
        QQMusicManager.getInstance().execute("isFavouriteMid", bundle2, true);
    }

    /**
     * 加载封面图
     */
    private void loadCover(String imageUrl) {
        // Full-screen cards load a bitmap to drive the mask gradient and the window style. Compact
        // cards load a rounded cover with corner radius 10 and a placeholder.
        if (fullFlag == 1) {
            ImageLoader.getInstance().loadBitmapTarget(AgentApplication.getContext(), imageUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    showCover(resource, glideAnimation);
                }

                public void showCover(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Null after releaseResources, so a bitmap that arrives after detach is
                    // ignored.
                    if (pictureMask == null) {
                        return;
                    }
                    pictureMask.setVisibility(View.VISIBLE);
                    GradientDrawable gradientDrawable = buildGradientBackground(resource);
                    pictureMask.setBackground(gradientDrawable);

                    coverImage.setImageBitmap(resource);
                    applyPalette(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if (pictureMask == null) {
                        return;
                    }
                    pictureMask.setVisibility(View.GONE);
                    coverImage.setImageResource(R.drawable.media_default_cover);
                    setFullScreenStyle(3);
                }
            });
        } else {
            // 非全屏模式下加载圆角封面
            ImageLoader.getInstance().loadRounded(AgentApplication.getContext(), imageUrl, coverImage, R.drawable.discover_new_song_cover_bg, 10);
        }
    }

    private void applyPalette(Bitmap resource) {
        // Lightness is measured over the top strip of the cover, exactly as tall as the mask set
        // in adjustMaskHeight.
        int maskHeight = DensityUtils.getStatusBarHeight(context) + (int) getResources().getDimension(R.dimen.media_card_mask_height);
        BitmapLightnessUtils.getLightnessAsync(resource, 0, 0, resource.getWidth(), maskHeight, new BitmapLightnessUtils.PaletteListener() {
            @Override
            public void onSuccess(Palette palette) {
                int lightness = BitmapLightnessUtils.getLightness(palette);
                LogUtils2.d(TAG, "bitmap lightness(light is 0, dark is 1 , unkown is 2)  : " + lightness + ", to modify BaseBusinessWindow style");
                int style = 4;
                // Lightness 1 keeps style 4, while 0 and 2 switch to 3. Tablets ignore the cover
                // and use 3 in day mode and 4 in night mode.
                if (lightness == 0 || lightness == 2) {
                    style = 3;
                }
                if (DeviceUtils.isTablet()) {
                    style = !AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode) ? 3 : 4;
                }
                setFullScreenStyle(style);
            }

            @Override
            public void onError(Exception e) {
                setFullScreenStyle(3);
            }
        });
    }

    private void setFullScreenStyle(int style) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("full_screen_business_window_style", style);
        FullScreenEventEngine.getInstance().dispatchEvent(27, params);
    }

    private GradientDrawable buildGradientBackground(Bitmap resource) {
        // Samples the top three rows of the cover, scales them to 3x3 without filtering and takes
        // the centre pixel as the top colour. The gradient fades from that colour to transparent
        // downward. The cover must be at least three pixels tall, and both temporary bitmaps are
        // recycled once the colour is read.
        Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), 3);
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 3, 3, false);
        int color = bitmap2.getPixel(1, 1);
        bitmap.recycle();
        bitmap2.recycle();
        int[] colors = {color, Color.TRANSPARENT};
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * 设置总时长以及开始设置进度
     */
    private void setDurationAndStartProgress(boolean isStart) {
        if (progressController == null) {
            return;
        }
        // A total of -1 means the duration is not known yet: one retry is queued 500 ms later,
        // replacing any earlier one, and that retry always starts polling. A total of 0 leaves the
        // bar unchanged.
        long total = QQMusicManager.getInstance().getTotalTime();
        if (total == -1) {
            LogUtils2.e(TAG, "setDurationAndStartProgress -- 获取总时长失败 延迟获取");
            handler.removeMessages(RefreshHandler.REFRESH_PROGRESS);
            handler.sendEmptyMessageDelayed(RefreshHandler.REFRESH_PROGRESS, 500L);
            return;
        } else if (total == 0) {
            return;
        }
        LogUtils2.i(TAG, "music duration : " + total);
        // The bar runs from 0 to the total time, in the same unit that getCurrentTime later feeds
        // to setProgress.
        progressController.setMin(0);
        progressController.setMax(total);
        if (isStart) {
            startProgressTimer();
        }
    }

    private void startProgressTimer() {
        if (progressController == null) {
            return;
        }
        // 定时更新拖动条位置
        stopProgressTimer(); // 停止之前的定时器
        LogUtils2.i(TAG, "start music progress");
        // Emits every 1000 ms on an RxJava IO thread. Each tick reads the current position, and
        // errors are only logged.
        progressDisposable = Observable.interval(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(aLong -> updateProgress(aLong), throwable -> onTimerError(throwable));
    }

    private void updateProgress(Long aLong) throws Exception {
        refreshProgress();
    }

    private void onTimerError(Throwable throwable) throws Exception {
        LogUtils2.d(TAG, "qqMusic timer error: " + throwable);
    }

    /**
     * 更新播放进度
     */
    private void refreshProgress() {
        if (progressController == null) {
            return;
        }
        long current = QQMusicManager.getInstance().getCurrentTime();
        progressController.setProgress(current);
    }

    /**
     * 停止刷新歌曲播放进度
     */
    private void stopProgressTimer() {
        // Also removes a pending duration retry, so a late REFRESH_PROGRESS message cannot restart
        // polling after a stop.
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        LogUtils2.i(TAG, "stop Music Progress");
        handler.removeMessages(RefreshHandler.REFRESH_PROGRESS);
    }

    /**
     * Builds a new adapter on every call and wraps it so that sourceView becomes the list header.
     * The row at selectedPosition is marked, or none for -1. Favourite taps on any row call
     * toggleFavor, which acts on currentItem.
     */
    private void setupSongList(List<QQMusicCardData.QQMusicCardItemData> musicCardData, int selectedPosition) {
        if (songListView == null) {
            return;
        }
        songAdapter = new QQMusicCardAdapter(context, musicCardData, selectedPosition);
        headerWrapper = new HeaderAndFooterWrapper(songAdapter);
        songAdapter.setHeaderWrapper(headerWrapper);
        headerWrapper.addHeaderView(sourceView);
        songListView.setAdapter(headerWrapper);
        songAdapter.setOnFavorClickListener(new QQMusicCardAdapter.OnFavorClickListener() {
            @Override
            public void onFavorClick(QQMusicCardData.QQMusicCardItemData itemData, View favorView) {
                toggleFavor();
            }
        });
        songAdapter.setOnItemClickListener(QQMusicFullCardView.this);
    }


    private void setSelectedItemPlaying(boolean isPlaying) {
        if (songListView == null || songAdapter == null) {
            return;
        }
        songAdapter.setSelectedItemPlaying(isPlaying);
    }

    private void setSongListSelectedPosition(int selectedPosition) {
        if (songListView == null || songAdapter == null) {
            return;
        }
        // Positions at or beyond the adapter's item count are ignored, and the old selection
        // stays.
        if (selectedPosition >= songAdapter.getItemCount()) {
            return;
        }
        songAdapter.setSelectedPosition(selectedPosition);
    }

    private void setSongListSelectedPositionFavor(boolean isFavor) {
        if (songAdapter == null) {
            return;
        }
        songAdapter.setSelectedItemFavor(isFavor);
    }

    /**
     * 获取QQ音乐当前歌曲的播放状态
     *
     * @return true QQ音乐在播放 false QQ音乐没有在播放
     */
    private boolean isQQMusicActive() {
        // Both checks must hold: some audio is active and media focus belongs to the player
        // package, so playback by another app does not count.
        return SpecialStateBaseUtil.isMusicActive2(context) && "com.tencent.qqmusic".equals(ExecutorStatus.getInstance().getFocusMediaPackage());
    }


    private void playDiscEntryAnimation() {
        // Full-screen cards have no disc animation. Marking it finished right away lets list
        // updates refresh the song info without delay.
        if (fullFlag == 1) {
            animationFinished = true;
            return;
        }
        discAnimator = new AnimatorSet();
        // The disc grows from 30 % to full size and fades in over 700 ms while spinning 360° every
        // 2000 ms. setRepeatCount(3) gives four turns, about 8 s in all.
        ObjectAnimator scaleDiscX = ObjectAnimator.ofFloat(discImage, "scaleX", new float[]{0.3f, 1f});
        ObjectAnimator scaleDiscY = ObjectAnimator.ofFloat(discImage, "scaleY", new float[]{0.3f, 1f});
        ValueAnimator showDiscs = ObjectAnimator.ofFloat(discImage, "alpha", new float[]{0f, 1f});

        // 创建三阶贝塞尔插值器
        PathInterpolator pathInterpolator = new PathInterpolator(0.66f, 0f, 0.34f, 1f);
        PathInterpolator discRotation = new PathInterpolator(0.17f, 0.17f, 0.83f, 0.83f);
        ObjectAnimator rotateDisc = ObjectAnimator.ofFloat(discImage, "rotation", new float[]{0f, 360f});
        scaleDiscX.setDuration(700);
        scaleDiscY.setDuration(700);
        showDiscs.setDuration(700);
        rotateDisc.setDuration(2000);
        rotateDisc.setRepeatCount(3);
        rotateDisc.setInterpolator(discRotation);
        scaleDiscX.setInterpolator(pathInterpolator);
        scaleDiscY.setInterpolator(pathInterpolator);
        showDiscs.setInterpolator(pathInterpolator);
        discAnimator.playTogether(rotateDisc, scaleDiscX, scaleDiscY, showDiscs);
        discAnimator.start();
        // animationFinished follows the 700 ms fade, not the longer rotation.
        showDiscs.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.d(TAG, "onAnimationStart 1");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.d(TAG, "onAnimationEnd 1 " + (discImage != null ? discImage.getRotation() : 0f));
                animationFinished = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void getMusicInfo() {
        // Stops the entry spin if it is still running, so the move animation starts from the
        // disc's current angle.
        if (discAnimator != null && discAnimator.isRunning()) {
            discAnimator.cancel();
        }
        playSourceMoveAnimation();
        PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
        // The title fades out over 250 ms. Only when that ends are title and singer replaced from
        // the queue at selectedPosition and faded back in, while the controls brighten from 40 %
        // to full opacity over 1000 ms.
        ValueAnimator hideSong = ObjectAnimator.ofFloat(songTitleView, "alpha", new float[]{1f, 0f});
        hideSong.setDuration(250);
        hideSong.setInterpolator(pathInterpolator);
        hideSong.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.d(TAG, "show song and control");
                // selectedPosition is read when the fade ends; MUSIC_LIST_UPDATE sets it from the
                // manager's last index just before calling here.
                if (QQMusicData.getmOldCardlist() != null && QQMusicData.getmOldCardlist().size() > 0) {
                    QQMusicCardData.QQMusicCardItemData itemData = QQMusicData.getmOldCardlist().get(selectedPosition);
                    LogUtils2.d(TAG, "current song " + itemData.toString());
                    songTitleView.setText(itemData.getSongTitle());
                    singerView.setText(itemData.getSigerTitle());
                }

                ValueAnimator showSinger = ObjectAnimator.ofFloat(singerView, "alpha", new float[]{0f, 1f});
                ValueAnimator showSong = ObjectAnimator.ofFloat(songTitleView, "alpha", new float[]{0f, 1f});
                showSinger.setDuration(250);
                showSinger.setInterpolator(pathInterpolator);
                showSong.setDuration(250);
                showSong.setInterpolator(pathInterpolator);
                showSong.start();
                showSinger.start();

                ValueAnimator showPlay = ObjectAnimator.ofFloat(playControlButton, "alpha", new float[]{0.4f, 1f});
                showPlay.setDuration(1000);
                showPlay.setInterpolator(pathInterpolator);
                showPlay.start();

                ValueAnimator showNext = ObjectAnimator.ofFloat(nextButton, "alpha", new float[]{0.4f, 1f});
                showNext.setDuration(1000);
                showNext.setInterpolator(pathInterpolator);
                showNext.start();

                if (previousButton != null) {
                    ValueAnimator showPrevious = ObjectAnimator.ofFloat(previousButton, "alpha", new float[]{0.4f, 1f});
                    showPrevious.setDuration(1000);
                    showPrevious.setInterpolator(pathInterpolator);
                    showPrevious.start();
                }
                if (favorButton != null) {
                    ValueAnimator showFavor = ObjectAnimator.ofFloat(favorButton, "alpha", new float[]{0.4f, 1f});
                    showFavor.setDuration(1000);
                    showFavor.setInterpolator(pathInterpolator);
                    showFavor.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        LogUtils2.d(TAG, "start song Animation");
        hideSong.start();
    }

    private void playSourceMoveAnimation() {
        // Compact cards only. The disc shrinks to 82 %, shifts 39 px to the right and turns a
        // further 90° from its current angle. Meanwhile the cover slides in from 162 px to the
        // left and fades in, all over 1000 ms.
        if (fullFlag == 1) {
            return;
        }
        float originalRotation = discImage != null ? discImage.getRotation() : 0f;
        LogUtils2.d(TAG, "getMusicInfo" + originalRotation);
        AnimatorSet appearAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleDiscX = ObjectAnimator.ofFloat(discImage, "scaleX", new float[]{1f, 0.82f});
        ObjectAnimator scaleDiscY = ObjectAnimator.ofFloat(discImage, "scaleY", new float[]{1f, 0.82f});
        ObjectAnimator moveDiscX = ObjectAnimator.ofFloat(discImage, "translationX", new float[]{0f, 39f});
        ObjectAnimator rotateDiscs = ObjectAnimator.ofFloat(discImage, "rotation", new float[]{originalRotation, originalRotation + 90});

        PathInterpolator pathInterpolator = new PathInterpolator(0.66f, 0f, 0.34f, 1f);
        appearAnimatorSet.setInterpolator(pathInterpolator);
        appearAnimatorSet.setDuration(1000);
        appearAnimatorSet.playTogether(rotateDiscs, scaleDiscX, scaleDiscY, moveDiscX);
        appearAnimatorSet.start();

        appearAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        // The cover uses a view Animation and is then made visible, so the slide-in is what
        // appears.
        AnimationSet set = new AnimationSet(true);
        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        //平移动画移动
        TranslateAnimation translateAnimation = new TranslateAnimation(-162, 0, 0, 0);
        set.addAnimation(alphaAnimation);
        set.addAnimation(translateAnimation);
        set.setInterpolator(pathInterpolator);
        set.setRepeatCount(0);
        set.setDuration(1000);
        coverImage.startAnimation(set);
        coverImage.setVisibility(VISIBLE);
    }

    /**
     * 是否展示Guide
     */
    private boolean shouldShowSourceGuide() {
        // The guide only applies when the music source was initialized from the network. The
        // stored count is reduced by one before the check, so stored values up to 3 show it: 3
        // gives 2 < 3 and shows it, 4 gives 3 and hides it.
        boolean isInitFromNet = (boolean) AgentPreferences.getDefaultValue("music_source_init_from_net", false);
        LogUtils2.d(TAG, "is init from net: " + isInitFromNet);
        if (isInitFromNet) {
            int guideCount = (int) AgentPreferences.getDefaultValue("music_source_from_net_guide_count", 0);
            LogUtils2.d(TAG, "new music user setting guide count: " + guideCount);
            guideCount -= 1;
            if (guideCount < SHOW_SETTING_GUIDE_COUNT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static and holding a weak reference, so delayed messages do not keep a detached card alive;
     * messages for a collected view are dropped.
     */
    private static class RefreshHandler extends Handler {
        /**
         * Code for the duration retry queued by setDurationAndStartProgress.
         */
        private static final int REFRESH_PROGRESS = 1003;
        //弱引用持有
        WeakReference<QQMusicFullCardView> musicCardViewWeakReference;

        public RefreshHandler(QQMusicFullCardView musicCardView) {
            // Bound to the main looper, so button resets and duration retries run on the UI thread
            // whichever thread posts them.
            super(Looper.getMainLooper());
            musicCardViewWeakReference = new WeakReference<>(musicCardView);
        }

        @Override
        public void handleMessage(Message msg) {
            QQMusicFullCardView musicCardView = musicCardViewWeakReference.get();
            if (musicCardView == null) {
                return;
            }
            switch (msg.what) {
                case CARD_ITEM_REFRESH:
                    musicCardView.resetNextButton();
                    break;
                case PREVIOUS_REFRESH:
                    musicCardView.resetPreviousButton();
                    break;
                case REFRESH_PROGRESS:
                    musicCardView.setDurationAndStartProgress(true);
                    break;
                default:
                    break;


            }
        }
    }

    @Override
    public int getCardType() {
        return 56;
    }

    /**
     * An inner class, so each action can update the card's fields and views directly. It is
     * registered only with the local broadcast manager.
     */
    private class MusicActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtils2.d(TAG, "qq music action:" + action);
                if ("com.qqmusic.PLAY_SONG_CHANGED".equals(action)) {
                    // 播放歌曲改变
                    receivedIndex = intent.getIntExtra("index", 0);
                    LogUtils2.d(TAG, "index = " + receivedIndex);
                    if (-1 == receivedIndex) {
                        setPlayControlStateUI(-1);
                        setSelectedItemPlaying(false);
                    } else {
                        // Any other index becomes the selection, is pushed to QQMusicManager as
                        // current and redraws the header. If the player is not actually playing,
                        // the button is forced to play.
                        selectedPosition = receivedIndex;
                        QQMusicManager.getInstance().setCurrentIndex(selectedPosition);
                        setCurrentView(selectedPosition);
                        if (!isQQMusicActive()) {
                            LogUtils2.d(TAG, "music is stop two");
                            setPlayControlStateUI(-1);
                        }
                        LogUtils2.d(TAG, "BroadcastReceiver ACTION_PLAY_SONG_CHANGED selectPosition = " + selectedPosition);
                    }
                } else if ("com.qqmusic.PLAY_STATE_CHANGED".equals(action)) {
                    // 播放状态改变
                    int playState = intent.getIntExtra("playState", -1);
                    LogUtils2.e(TAG, "playState = " + playState);
                    // State 4 starts playback. If the change was not user-driven (source "1"), the
                    // previous track's report is closed with its recorded length. Then a new start
                    // report is written, and the UI switches to playing and starts polling.
                    if (4 == playState) {
                        if ("1".equals(lastPlaySource)) {
                            reportPlayEnd(true);
                        }
                        recordPlayStart();
                        setPlayControlStateUI(1);
                        setSelectedItemPlaying(true);
                        setDurationAndStartProgress(true);
                    } else if (5 == playState) {
                        setPlayControlStateUI(-1);
                        setSelectedItemPlaying(false);
                        stopProgressTimer();
                    }

                } else if ("com.qqmusic.IS_FAVORITE".equals(action)) {
                    // 收藏状态改变
                    boolean isFavor = intent.getBooleanExtra("isFavor", false);
                    if (currentItem != null) {
                        // The cached flag is what toggleFavor reads next, so it decides whether
                        // the next tap adds or removes the song.
                        currentItem.setFavourite(isFavor);
                    }
                    setSongListSelectedPositionFavor(isFavor);
                    if (favorButton != null) {
                        favorButton.setImageResource(isFavor ? R.drawable.ic_media_favor_ture : R.drawable.ic_media_favor_false);
                    }
                } else if ("com.qqmusic.MUSIC_LIST_UPDATE".equals(action)) {
                    // 音乐播放队列更新
                    boolean needUpdate = intent.getBooleanExtra("update", false);
                    LogUtils2.d(TAG, "need update " + needUpdate);
                    // With update set, the selection follows the manager's last index and the list
                    // is rebuilt. The song info animation runs now, or after 400 ms if the entry
                    // animation has not finished. Without update, the list is rebuilt with no row
                    // selected.
                    if (needUpdate) {
                        selectedPosition = QQMusicManager.getInstance().getLastIndex();
                        setupSongList(QQMusicData.getmOldCardlist(), selectedPosition);
                        setCurrentView(selectedPosition);
                        if (animationFinished) {
                            getMusicInfo();
                        } else {
                            // 入场动画未完成，延迟刷新歌曲信息
                            TaskExecutor.getInstance().scheduleOnMainDelayed(() -> {
                                refreshMusicInfo();
                            }, 400, TimeUnit.MILLISECONDS);
                        }
                    } else {
                        setupSongList(QQMusicData.getmOldCardlist(), -1);
                    }
                } else if ("com.qqmusic.MUSIC_SERVICE_BIND_SUCCESS".equals(action)) {
                    // 服务绑定成功，无需处理
                } else if ("com.qqmusic.EXECUTE_FAILED".equals(action)) {
                    String executeAction = intent.getStringExtra("executeAction");
                    if (TextUtils.isEmpty(executeAction)) {
                        return;
                    }
                    // Only failures of play or skip commands matter. The button then shows whether
                    // the player is actually playing, which clears any loading state the command
                    // had shown.
                    if (executeAction.equals("playSongMid")
                            || executeAction.equals("skipToPrevious")
                            || executeAction.equals("skipToNext") || executeAction.equals(
                            "playSongMidAtIndex") || executeAction.equals("playSongId")) {
                        setPlayControlStateUI(isQQMusicActive() ? 1 : -1);
                    }
                }
            }
        }

        private void refreshMusicInfo() {
            getMusicInfo();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }



    /**
     * Captures the start point of the playing track (position, title and total length) and reports
     * them in whole seconds. A 245000 ms track started at 12500 ms reports "245" and "12". The
     * source used moves into reportedPlaySource and lastPlaySource returns to "1", so later
     * automatic starts count as non-user.
     */
    public void recordPlayStart() {
        if (currentItem == null) {
            return;
        }
        QQMusicManager am = QQMusicManager.getInstance();
        startTime = am.getCurrentTime();
        trackName = currentItem.getSongTitle();
        trackDuration = am.getTotalTime();
        String trackLen = String.valueOf(trackDuration / 1000);
        String startTime = String.valueOf(this.startTime / 1000);
        MediaDataReporter.reportVideoPlayStart("0", "music", fullFlag == 1,
                lastPlaySource, "", trackName, getResources().getString(R.string.music_qq), trackLen, startTime);
        reportedPlaySource = lastPlaySource;
        lastPlaySource = "1";
    }

    /**
     * Reports the end of the recorded track only while the player is active and a start was
     * recorded. With isNextStart, the track is taken to have played to its recorded end: duration
     * 240000 ms and start 30000 ms give stop and start "240" and length "210". Otherwise the
     * manager's live position and total time are used. The recorded values are then cleared, so
     * the track is not reported twice.
     */
    public void reportPlayEnd(boolean isNextStart) {
        if (currentItem == null) {
            return;
        }
        QQMusicManager am = QQMusicManager.getInstance();
        boolean isPlaying = isQQMusicActive();
        LogUtils2.d(TAG, "playing:" + isPlaying + "   trackName:" + trackName + "   musicDuration:" + trackDuration + "    starTime:" + startTime);
        if (isPlaying && !TextUtils.isEmpty(trackName)) {
            String currentName = null;
            String trackLen;
            String stopTime;
            String startTime;
            if (isNextStart) {
                stopTime = String.valueOf(trackDuration / 1000);
                startTime = String.valueOf(trackDuration / 1000);
                trackLen = String.valueOf((trackDuration - this.startTime) / 1000);
                currentName = trackName;
            } else {
                stopTime = String.valueOf(am.getTotalTime() / 1000);
                startTime = String.valueOf(am.getCurrentTime() / 1000);
                trackLen = String.valueOf((am.getCurrentTime() - this.startTime) / 1000);
                currentName = currentItem.getSongTitle();
            }

            MediaDataReporter.reportVideoPlayEnd("0", "music", fullFlag == 1,
                    reportedPlaySource, "", currentName, getResources().getString(R.string.music_qq), stopTime,
                    trackLen, startTime);
            this.startTime = 0;
            trackName = "";
            trackDuration = 0;

        }
    }

}

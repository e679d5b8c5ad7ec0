/*
 * Displays a full-screen music card and keeps it in step with the music player. bindCardData turns
 * a MusicCardData into the song list, cover, titles and transport buttons. Clicks, list taps and
 * seek-bar drags become MusicServiceManager calls or SystemIntentCommand JSON. While the view is
 * attached, a broadcast receiver handles play-state, track-change, album-art and card-data actions
 * and updates the controls, progress bar and musicCardData; detaching unregisters it and stops the
 * progress timer. startPlayMode, endPlayMode, trackName, startTime and duration are shared by
 * reportPlayStart and reportPlayEnd, so a start report and its matching end report describe the
 * same track.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.model.bean.MusicBean;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.MusicCardData;
import com.vivo.agent.service.MusicServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.BitmapLightnessUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.MediaDataReporter;
import com.vivo.agent.util.ViewShadowUtil;
import com.vivo.agent.view.MusicProgressControllerView;
import com.vivo.agent.view.activities.MusicSourceSettingActivity;
import com.vivo.agent.view.adapter.MusicCardItemAdapter;
import com.vivo.agent.view.card.newbase.BaseViscousHeadDynamicCardView;
import com.vivo.agent.view.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, seek-bar drags, app-bar offsets and list-item clicks;
 * the app-bar offset callback is registered in initViews but its body is empty.
 */
public class MusicFullCardView extends BaseViscousHeadDynamicCardView implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        AppBarLayout.OnOffsetChangedListener, MusicCardItemAdapter.OnMusicItemClickListener,
        CardBindable {
    private final String TAG = "MusicCardView";

    /**
     * Broadcast actions handled by MusicBroadcastReceiver. Because they are final fields with
     * constant initializers, onReceive can use them directly as switch case labels.
     */
    private final String playStateAction = "com.android.music.playstatechanged";
    private final String metaChangedAction = "com.android.music.metachanged";
    private final String albumUrlAction = "com.android.music.new.send_music_album_url";
    /**
     * Reused across binds and passed to each new adapter; it is cleared only when a newly parsed
     * song list has at least one entry.
     */
    private List<MusicBean> musicBeanList = new ArrayList<>();
    private MusicCardData musicCardData;
    private MusicCardItemAdapter musicAdapter;
    private HeaderAndFooterWrapper headerFooterWrapper;
    private Handler handler;
    private String listType;
    private CardSourceView sourceView;
    private ImageView sourceIcon;
    private TextView sourceNameView;
    private MusicProgressControllerView progressView;
    private View centerView;
    private View topArea;
    private ImageView maskView;
    private ImageView previousBtn;
    private ImageView nextBtn;
    private ImageView controlBtn;
    private ImageView pictureView;
    private TextView songView;
    private TextView singerView;
    private RecyclerView musicRecyclerView;
    private Disposable progressDisposable;
    private ImageView discView;
    /**
     * Set when the intro fade-in ends, or straight away when cardMode is 1 and the intro is
     * skipped.
     */
    private boolean introPlayed;
    private AppBarLayout appBarLayout;
    private AnimatorSet cardAnimatorSet;
    /**
     * Play-mode codes sent to the reporter. startPlayMode becomes "0" just before a user-triggered
     * play. reportPlayStart copies it into endPlayMode and resets it to "1", so each end report
     * carries the mode its session began with.
     */
    private String endPlayMode = "1", startPlayMode = "1";
    private String trackName;
    /**
     * Millisecond values captured by reportPlayStart; reportPlayEnd converts them to seconds and
     * then zeroes them.
     */
    private long startTime, duration;
    private ImageView appSourceIcon;
    private TextView appSourceName;
    private LinearLayout appSourceEdge;

    /**
     * Every constructor inflates the same layout into this view; child views are looked up later
     * in initViews, not here.
     */
    public MusicFullCardView(Context context) {
        super(context);
        View.inflate(context, R.layout.card_full_music, this);
    }

    public MusicFullCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.card_full_music, this);
    }

    public MusicFullCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.card_full_music, this);
    }

    /**
     * Looks up the child views, wires the listeners and sets the starting icons. The initial
     * talkback label comes from the service's playing state, not from card data.
     */
    @Override
    public void initViews(int orientation) {
        // Assigned before super.initViews, so the inherited field already refers to this layout's
        // collapsing toolbar during that call.
        collapsingLayout = findViewById(R.id.collapsingToolbarLayout);
        super.initViews(orientation);
        topArea = findViewById(R.id.cardViewTopArea);
        // On tablets, the top area is anchored below the common query layout.
        if (DeviceUtils.isTablet()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topArea.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, com.vivo.agent.R.id.commonTopQueryLayout);
        }
        centerView = findViewById(R.id.card_music_center);
        // Only phones get the 16 dp default shadow on the center block.
        if (!DeviceUtils.isTablet()) {
            ViewShadowUtil.applyDefaultShadow(centerView, AppLauncher.dpToPx(16.0f));
        }
        controlBtn = findViewById(R.id.card_music_control_btn);
        nextBtn = findViewById(R.id.card_music_next_btn);
        previousBtn = findViewById(R.id.card_music_previous_btn);
        pictureView = findViewById(R.id.card_music_picture);
        maskView = findViewById(R.id.card_music_picture_mask);
        // Must come right after maskView is found, because adjustMaskHeight returns early when
        // maskView is null.
        adjustMaskHeight();
        songView = findViewById(R.id.card_music_song);
        singerView = findViewById(R.id.card_music_singer);
        progressView = findViewById(R.id.music_progress_controller_view);
        progressView.setOnSeekBarChangeListener(this);
        musicRecyclerView = findViewById(R.id.rv_music);
        appBarLayout = findViewById(com.vivo.base.agent.R.id.appBarLayout);
        musicRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        appBarLayout.addOnOffsetChangedListener(this);
        // Built in code rather than taken from the layout, because bindCardData later adds it as
        // the header of the song list.
        sourceView = new CardSourceView(cardContext, null, R.style.FullCardSourceView);
        setupSourceView();
        // These optional views are found before initListeners runs, so bindSourceInfo can fill
        // them in; it null-checks each one.
        appSourceIcon = findViewById(R.id.app_source_icon);
        appSourceName = findViewById(R.id.app_source_name);
        appSourceEdge = findViewById(R.id.app_source_edge);
        /*
         * 初始化view的监听事件
         */
        initListeners();
        // Created after initListeners. setDurationAndStartProgress returns early while the handler
        // is null, so no duration retry can be queued before this line.
        handler = new MusicHandler(this);
        // Icon tint depends on cardMode through getTintColor, which is why the icons are tinted
        // again in bindCardData and on every state change.
        controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_play, getTintColor()));
        nextBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_next, getTintColor()));
        // The talkback label is set for playing only when the service reports state 1.
        setTalkBack(MusicServiceManager.getInstance().getPlayingState() == 1);
    }

    /**
     * The "check more" link and its settings shortcut appear only while shouldShowSourceGuide
     * returns true; otherwise the link is hidden and no listener is set.
     */
    private void setupSourceView() {
        boolean showGuide = shouldShowSourceGuide();
        sourceView.setCheckMoreVisibility(showGuide);

        if (showGuide) {
            sourceView.setRithtText(getResources().getString(R.string.music_card_set_default_source_noarrow));
            sourceView.setCheckMoreClickListener(v -> openSourceSetting(v));
        }
    }

    /**
     * Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK. The report
     * sends code "3" when listType is music and "5" for every other list type.
     */
    private void openSourceSetting(View view) {
        Intent intent = new Intent(cardContext, MusicSourceSettingActivity.class);
        if (cardContext instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(cardContext, intent);
        MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5",
                "changeSource", true, "", "");
    }

    /**
     * Fills in the source info and requests an initial cover before any data is bound, then sends
     * clicks from the header, the center area and the buttons to onClick. previousBtn is
     * null-checked.
     */
    private void initListeners() {
        bindSourceInfo();
        loadCoverFromUrl("");
        sourceView.setOnClickListener(this);
        centerView.setOnClickListener(this);
        controlBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        if (null != previousBtn) {
            previousBtn.setOnClickListener(this);
        }
        musicRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Gives both the header source view and the optional source row the music app's icon and name.
     * Which header icon is used depends on RomVersionUtil's series check.
     */
    private void bindSourceInfo() {
        sourceIcon = sourceView.getImageViewIcon();
        sourceNameView = sourceView.getTextViewName();
        sourceNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        Drawable iconDrawable = cardContext.getDrawable(RomVersionUtil.isIqooSeriesPhone() ?
                R.drawable.icon_sys_monster_bbkmusic : R.drawable.icon_sys_funtouch_bbkmusic);
        sourceIcon.setImageDrawable(iconDrawable);

        if (appSourceIcon != null) {
            appSourceIcon.setImageDrawable(cardContext.getDrawable(R.drawable.icon_sys_bbkmusic));
        }

        String appName = AppIconManager.getInstance().getAppName("com.android.bbkmusic");
        sourceNameView.setText(appName);

        if (appSourceName != null) {
            appSourceName.setText(appName);
        }

        // Clicking the source row opens the music app, through the same onClick branch as the
        // header.
        if (appSourceEdge != null) {
            appSourceEdge.setOnClickListener(this);
        }
    }

    /**
     * 根据状态栏高度调整遮罩层的高度
     */
    private void adjustMaskHeight() {
        // Applies to phones only. The mask covers the status bar plus media_card_mask_height; for
        // example, a 24 px status bar and a 200 px dimension give 224 px. applyPaletteStyle
        // samples the same height from the cover.
        if (DeviceUtils.isTablet()) {
            return;
        }
        if (cardContext == null || maskView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = maskView.getLayoutParams();
        layoutParams.height = DensityUtils.getStatusBarHeight(cardContext) + (int) getResources().getDimension(R.dimen.media_card_mask_height);
        maskView.setLayoutParams(layoutParams);
    }

    /**
     * A false argument sets the play label and true sets the pause label. onClick passes the state
     * the player is about to enter.
     */
    private void setTalkBack(Boolean paused) {
        if (!paused) {
            AccessibilityUtil.setCustomAction(controlBtn, cardContext.getString(R.string.talkback_video_play),
                    "", AccessibilityNodeInfo.ACTION_CLICK, cardContext.getString(R.string.talkback_activation));
        } else {
            AccessibilityUtil.setCustomAction(controlBtn, cardContext.getString(R.string.talkback_video_pause),
                    "", AccessibilityNodeInfo.ACTION_CLICK, cardContext.getString(R.string.talkback_activation));
        }

    }

    /**
     * Applies a MusicCardData. Preview data only starts the intro animation and returns, which
     * also skips the usage report at the end. Full data builds the song list when cardMode is 1,
     * then sets the cover, buttons and texts in every mode. Other data types are only logged, but
     * the usage report still runs.
     */
    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        if (baseCardData instanceof MusicCardData) {
            // Places the common header 20 dp below the status bar; the data is then marked
            // immersive.
            setCommonHeaderMarginTop(DensityUtils.dpToPx(this.cardContext, 20.0f) + DensityUtils.getStatusBarHeight(AgentApplication.getContext()));
            musicCardData = (MusicCardData) baseCardData;
            LogUtils2.d(TAG, "loadCardData:  " + musicCardData);
            musicCardData.setNeedImmersive(true);
            // The ceiling height is stored in dp (210 on tablets, 228 on phones). It is converted
            // to px and used as the collapsing toolbar's minimum height, which is how far the
            // header can collapse.
            if (DeviceUtils.isTablet()) {
                musicCardData.setCeilingHeight(210);
            } else {
                musicCardData.setCeilingHeight(228);
            }
            collapsingLayout.setMinimumHeight(AppLauncher.dpToPx(musicCardData.getCeilingHeight()));
            // A preview bind stops here, before listType, the list, the cover and the controls are
            // touched.
            if (musicCardData.isPreShow()) {
                playIntroAnimation();
                return;
            }

            listType = musicCardData.getListType();
            // Song-list parsing and list visibility are handled only when cardMode is 1; in other
            // modes the list keeps the visibility it already had.
            if (cardMode == 1) {
                if (!TextUtils.isEmpty(musicCardData.getSonglist())) {
                    LogUtils2.d(TAG, "songlist :" + musicCardData.getSonglist());
                    try {
                        MusicBean musicBean;
                        JSONArray jsonArray = new JSONArray(musicCardData.getSonglist());
                        int jsonArraySize = jsonArray.length();
                        // An empty JSON array leaves musicBeanList untouched, so the previous
                        // beans stay; a non-empty array replaces them.
                        if (jsonArraySize > 0) {
                            musicBeanList.clear();
                            for (int i = 0; i < jsonArraySize; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                musicBean = new MusicBean();
                                // Key names depend on op_type and list type. op_type 0 reads
                                // artist, track, song_id and album_url. op_type 1 with a program
                                // list reads trackId, trackName and album_url. Other op_type 1
                                // lists read albumUrl, title and artist, and store albumId as the
                                // song id. Missing keys become empty strings through optString,
                                // and any other op_type adds an empty bean.
                                if (musicCardData.getOp_type() == 0) {
                                    musicBean.setSinger(jsonObject.optString("artist"));
                                    musicBean.setSong(jsonObject.optString("track"));
                                    musicBean.setSongId(jsonObject.optString("song_id"));
                                    musicBean.setAlbumUrl(jsonObject.optString("album_url"));
                                } else if (musicCardData.getOp_type() == 1) {
                                    if ("program".equals(musicCardData.getListType())) {
                                        musicBean.setSongId(jsonObject.optString("trackId"));
                                        musicBean.setSong(jsonObject.optString("trackName"));
                                        musicBean.setAlbumUrl(jsonObject.optString("album_url"));
                                    } else {
                                        musicBean.setAlbumUrl(jsonObject.optString("albumUrl"));
                                        musicBean.setSong(jsonObject.optString("title"));
                                        musicBean.setSinger(jsonObject.optString("artist"));
                                        musicBean.setSongId(jsonObject.optString("albumId"));
                                    }
                                }
                                musicBeanList.add(musicBean);
                            }
                        }
                    } catch (JSONException e) {
                        // ignore
                    }
                    // When a parse error happens partway through, the beans added before it stay
                    // in the list, so a partial list can still be shown.
                    LogUtils2.d(TAG, "mMusicBeanList :" + CollectionUtils.isEmpty(musicBeanList));
                    if (CollectionUtils.isEmpty(musicBeanList)) {
                        musicRecyclerView.setVisibility(View.GONE);
                    } else {
                        musicRecyclerView.setVisibility(View.VISIBLE);
                        // A new adapter and header wrapper are built on every bind, with the
                        // source view as the header above the songs.
                        musicAdapter = new MusicCardItemAdapter(cardContext, musicBeanList, listType);
                        headerFooterWrapper = new HeaderAndFooterWrapper(musicAdapter);
                        headerFooterWrapper.addHeaderView(sourceView);
                        musicRecyclerView.setAdapter(headerFooterWrapper);
                        musicAdapter.setOnMusicItemClickListener(this);
                    }
                } else {
                    musicRecyclerView.setVisibility(View.GONE);
                }
                // The hide flag on the data decides whether the list and header are shown after a
                // bind.
                if (musicCardData.isHideCardContent()) {
                    hideCardContent();
                } else {
                    showCardContent();
                }
            }
            // Album lists hide the center player block; every other list type shows it.
            if (TextUtils.equals(listType, "album")) {
                centerView.setVisibility(View.GONE);
            } else {
                centerView.setVisibility(View.VISIBLE);
            }
            // 专辑封面
            if (!TextUtils.isEmpty(musicCardData.getUrl())) {
                if (musicCardData.getUrl().startsWith("content://")) {
                    loadCoverFromUri(Uri.parse(musicCardData.getUrl()));
                } else {
                    loadCoverFromUrl(musicCardData.getUrl());
                }
            }
            // 播放与暂停
            if (musicCardData.isPlaying()) {
                // Playing data shows the pause icon and scales the progress bar to the service's
                // duration, then starts ticking.
                controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_pause, getTintColor()));
                setDurationAndStartProgress();
            } else {
                controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_play, getTintColor()));
            }
            nextBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_next, getTintColor()));
            if (null != previousBtn) {
                previousBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_pre, getTintColor()));
            }
            // 歌手名称
            singerView.setText(musicCardData.getSinger());
            // 歌曲名称
            songView.setText(musicCardData.getSong());
        } else {
            LogUtils2.w(getClass().getSimpleName(), "loadCardData # data is invaild!");
        }
        // Runs for every non-preview bind, including data of the wrong type; in that case listType
        // still holds the value from an earlier bind.
        MediaDataReporter.reportSystemMusicEvent(cardMode == 1 ? true : false, "music".equals(listType) ? "3" : "5", "");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    /**
     * Registers at most once, guarded by receiverRegistered. It then looks maskView up again,
     * because detaching cleared it, and resyncs the icon and progress with the service. A state of
     * -1 forces not playing; 1 forces playing and opens a play-start report; any other value keeps
     * musicCardData's own flag.
     */
    public void registerReceiver() {
        if (!receiverRegistered) {
            LogUtils2.d(TAG, "registerReceiver");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(playStateAction);
            intentFilter.addAction(metaChangedAction);
            intentFilter.addAction(albumUrlAction);
            intentFilter.addAction("com.android.music.new.card_data");
            if (null == receiver) {
                receiver = new MusicBroadcastReceiver();
            }
            LogUtils2.d(TAG, "onAttch to Window, MusicBroadCastReceiver is: " + receiver);
            ActivityLauncher.registerReceiverWithFlags(cardContext, receiver, intentFilter, 2);
            receiverRegistered = true;
        }
        if (null == maskView) {
            maskView = findViewById(R.id.card_music_picture_mask);
        }
        if (null != musicCardData) {
            int real_playing_state = MusicServiceManager.getInstance().getPlayingState();
            LogUtils2.e(TAG, "onAttachedToWindow isPlaying = " + musicCardData.isPlaying() + ", real_playing_state :" + real_playing_state);
            if (real_playing_state == -1) {
                musicCardData.setIsPlaying(false);
            } else if (real_playing_state == 1) {
                musicCardData.setIsPlaying(true);
                // Each attach while playing opens a new start report, replacing the track and
                // start time kept from any earlier one.
                reportPlayStart();
            }
            if (musicCardData.isPlaying()) {
                controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_pause, getTintColor()));
                setDurationAndStartProgress();
            } else {
                controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_play, getTintColor()));
                stopProgressTimer();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }

    /**
     * Unregistering a receiver the context no longer holds throws IllegalArgumentException, so the
     * call is wrapped and the flag is cleared either way. The progress timer and any pending
     * duration retry also stop here.
     */
    public void unregisterReceiver() {
        LogUtils2.d(TAG, "onDetachedFromWindow");
        if (null != receiver && receiverRegistered) {
            LogUtils2.d(TAG, "unregisterReceiver");
            try {
                cardContext.unregisterReceiver(receiver);
            } catch (Exception e) {
                LogUtils2.d(TAG, "maybe already unregister, throw exception : " + e + ", current BroadCastReceiver is: " + receiver);
            }
            receiverRegistered = false;
        }
        stopProgressTimer();
        if (null != maskView) {
            // Once maskView is null, cover callbacks that finish later return at their null check
            // and leave the cover alone until registerReceiver looks it up again.
            maskView = null;
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        handleWindowFocus(hasWindowFocus);
    }

    /**
     * Only gaining focus has an effect: if the music app is no longer the active media player, the
     * card shows the play icon and stops progress. musicCardData's playing flag is left unchanged.
     */
    public void handleWindowFocus(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            boolean isMusicActive = isMusicActive();
            LogUtils2.d(TAG, "i music card view onWindowFocus, music active: " + isMusicActive);
            if (!isMusicActive) {
                LogUtils2.d(TAG, "music is stop");
                controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_play, getTintColor()));
                stopProgressTimer();
            }
        }
    }

    /**
     * The source header, center area and source row all open the music app. The transport buttons
     * send commands and leave most icon changes to the play-state broadcast.
     */
    @Override
    public void onClick(View v) {
        if (v == sourceView || v == centerView || v == appSourceEdge) {
            openMusicApp();
        } else if (v == controlBtn) {
            // The service's state is read before toggling, so the report and talkback label
            // describe the state being entered; pausing also closes the current play report.
            if (MusicServiceManager.getInstance().isPlaying()) {
                MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5",
                        "pause", cardMode == 1, "", "");
                reportPlayEnd(false);
                setTalkBack(false);
            } else {
                MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5",
                        "play", cardMode == 1, "", "");
                // Marks the coming start as user-triggered, so the playing broadcast will not
                // report the previous session as completed.
                startPlayMode = "0";
                setTalkBack(true);
            }
            MusicServiceManager.getInstance().playPause(0);
        } else if (v == nextBtn) {
            // Next and previous close the current report first, then show the pause icon without
            // waiting for the broadcast.
            reportPlayEnd(false);
            startPlayMode = "0";
            MusicServiceManager.getInstance().playNext();
            controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_pause, getTintColor()));
            MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5",
                    "next", cardMode == 1, "", "");
        } else if (v == previousBtn) {
            reportPlayEnd(false);
            startPlayMode = "0";
            MusicServiceManager.getInstance().playPrevious();
            controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_pause, getTintColor()));
            MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5",
                    "previous", cardMode == 1, "", "");
        }
    }

    /**
     * Tapping the row of the track already loaded toggles play and pause. Any other row starts a
     * new selection: by queue position for op_type 0 or program lists, otherwise by sending an
     * album command with the bean's id.
     */
    @Override
    public void onItemClick(int position) {
        MusicBean item = musicAdapter.getItem(position);
        if (null != item) {
            try {
                String id = item.getSong();
                // The reported position is 1-based, so the first row is sent as "1".
                MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5",
                        "clickItem", cardMode == 1, id,
                        String.valueOf(position + 1));
            } catch (Exception e) {
                LogUtils2.e(TAG, "Exception : " + e.getMessage());
            }
        }
        // Compares the bean's song id with the service's current track id; an empty id never
        // counts as a match.
        if (null != item && !TextUtils.isEmpty(item.getSongId()) && item.getSongId()
                .equals(MusicServiceManager.getInstance().getTrackId())) {
            if (MusicServiceManager.getInstance().isPlaying()) {
                reportPlayEnd(false);
            } else {
                startPlayMode = "0";
            }
            MusicServiceManager.getInstance().playPause(0);
            return;
        }
        reportPlayEnd(false);
        startPlayMode = "0";
        LogUtils2.d(TAG, "Op_type : " + musicCardData.getOp_type() + "    ListType:" + musicCardData.getListType());
        if (musicCardData.getOp_type() == 0 || "program".equals(musicCardData.getListType())) {
            MusicServiceManager.getInstance().playAtPosition(position);
        } else {
            // Checks the index before reading musicBeanList; an out-of-range tap sends nothing.
            if (null != musicBeanList && musicBeanList.size() > position) {
                if (TextUtils.equals(listType, "album") && musicAdapter != null) {
                    musicAdapter.setPlayingPosition(position);
                }
                LogUtils2.d(TAG, "onItemClick : " + musicBeanList.get(position).getSongId());
                // When op_type is 1, this songId was filled from albumId in bindCardData and is
                // sent as list_id with list_type album.
                Map<String, String> maps = new HashMap<>();
                maps.put("list_id", musicBeanList.get(position).getSongId());
                maps.put("list_type", "album");

                // The command carries the card's NLG text and action, targets the music app
                // package, and is run through sendCommand.
                sendCommand(new SystemIntentCommand(0, 0,
                        musicCardData.getNlgText(), musicCardData.getAction(),
                        maps, "com.android.bbkmusic", "", false));
            }
        }
    }

    /**
     * Handles a row's own play control. On the row the adapter marks as playing, it toggles with
     * playPause(2) or playPause(1). On any other row, it sends the album command, moves the
     * playing mark and refreshes the list.
     */
    @Override
    public void onItemPlay(int position) {
        MusicBean item = musicAdapter.getItem(position);
        if (item == null) {
            return;
        }
        int currentPlaying = musicAdapter.getPlayingPosition();
        if (position == currentPlaying) {
            if (MusicServiceManager.getInstance().isPlaying()) {
                MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5",
                        "pause", true, "", "");
                reportPlayEnd(false);
                MusicServiceManager.getInstance().playPause(2);
            } else {
                MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5",
                        "play", true, "", "");
                startPlayMode = "0";
                MusicServiceManager.getInstance().playPause(1);
            }
        } else {
            // Needs bound data and an in-range index; otherwise the tap does nothing.
            if (null != musicCardData && null != musicBeanList && musicBeanList.size() > position) {
                MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5",
                        "play", true, "", "");
                reportPlayEnd(false);
                startPlayMode = "0";
                Map<String, String> maps = new HashMap<>();
                maps.put("list_id", item.getSongId());
                maps.put("list_type", "album");
                sendCommand(new SystemIntentCommand(0, 0,
                        musicCardData.getNlgText(), musicCardData.getAction(),
                        maps, "com.android.bbkmusic", "", false));
                musicAdapter.setPlayingPosition(position);
                // Refreshing the wrapper rather than the adapter rebinds the header and every row,
                // so both the old and the new playing rows update.
                if (null != headerFooterWrapper && cardMode == 1 && musicRecyclerView.getVisibility() == View.VISIBLE) {
                    headerFooterWrapper.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Opens the app through a speech payload built from its launch intent, tagged with the card's
     * session id (empty when no data is bound). If the package has no launch intent, nothing is
     * opened or reported.
     */
    private void openMusicApp() {
        Intent intent = cardContext.getPackageManager().getLaunchIntentForPackage("com.android.bbkmusic");
        if (intent != null) {
            VerticalsPayload payload =
                    PayloadBuilder.buildIntentOpenWithRemind(intent, "",
                            cardContext.getString(R.string.app_imusic_appname));
            String sessionId = "";
            if (null != musicCardData) {
                sessionId = musicCardData.getSessionId();
            }
            payload.setSessionId(sessionId);
            PayloadSender.dispatch((VivoPayload) payload);
            MediaDataReporter.openSystemMusic(sessionId);
            MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5",
                    "cp_jump", cardMode == 1, "", "");
        }
    }

    /**
     * Stops the timer while the user drags, so tick updates do not move the thumb under their
     * finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        stopProgressTimer();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    /**
     * The bar's range is the track duration in ms, so the released progress is passed as a
     * position in ms before ticking restarts.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == null)
            return;
        seekTo((long) seekBar.getProgress());
        startProgressTimer();
    }

    /**
     * The bar needs the service's duration before it can be scaled. A value of -1 means the
     * duration is not available yet, so one retry is queued 500 ms later, after any pending retry
     * is removed. This repeats until a duration arrives or stopProgressTimer removes the message.
     * For example, a 215000 ms track gives a range of 0 to 215000.
     */
    private void setDurationAndStartProgress() {
        if (handler == null) {
            return;
        }
        if (progressView == null) {
            return;
        }
        long duration = MusicServiceManager.getInstance().getDuration();
        if (duration == -1) {
            LogUtils2.e(TAG, "setDurationAndStartProgress -- 获取总时长失败 重启服务 延迟获取");
            handler.removeMessages(MusicHandler.MSG_DELAY_UPDATE);
            handler.sendEmptyMessageDelayed(MusicHandler.MSG_DELAY_UPDATE, 500);
            return;
        }
        LogUtils2.i(TAG, "music duration : " + duration);
        progressView.setMin(0L);
        progressView.setMax(duration);
        startProgressTimer();
    }

    /**
     * Disposes any earlier subscription so only one interval runs. Observable.interval first emits
     * after a full period, so the bar first moves one second after starting. Errors are only
     * logged.
     */
    private void startProgressTimer() {
        if (progressView == null) {
            return;
        }
        stopProgressTimer();
        progressDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        this::onProgressTick, this::onProgressError
                );
    }

    /**
     * The tick count is ignored; each tick reads the position again from the service.
     */
    private void onProgressTick(Long aLong) throws Exception {
        updateProgress();
    }

    private void onProgressError(Throwable throwable) throws Exception {
        LogUtils2.d(TAG, "i Music timer error: " + throwable);
    }

    /**
     * Runs on the main looper and holds the view through a WeakReference, so a queued retry does
     * not keep a discarded card alive and is dropped once the view is collected.
     */
    private static class MusicHandler extends Handler {
        private WeakReference<MusicFullCardView> viewRef;
        public static final int MSG_DELAY_UPDATE = 1003;

        public MusicHandler(MusicFullCardView viewRef) {
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(viewRef);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicFullCardView displayView = viewRef.get();
            if (displayView == null) {
                return;
            }
            if (msg.what == MSG_DELAY_UPDATE) {
                displayView.setDurationAndStartProgress();
            }
        }
    }

    /**
     * A position of -1 from the service leaves the bar where it is.
     */
    private void updateProgress() {
        if (progressView == null) {
            return;
        }
        long now = MusicServiceManager.getInstance().getProgress();
        if (now == -1) {
            return;
        }
        progressView.setProgress(now);
    }

    /**
     * Also removes a pending duration retry, which could otherwise restart the timer after a stop.
     * Disposing an already-disposed subscription has no effect, so this is called before every
     * start.
     */
    private void stopProgressTimer() {
        if (handler != null) {
            handler.removeMessages(MusicHandler.MSG_DELAY_UPDATE);
        }
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        LogUtils2.i(TAG, "stop Music Progress");
    }

    private void seekTo(long msec) {
        LogUtils2.i(TAG, "music seekTo : " + msec);
        MusicServiceManager.getInstance().seekTo(msec);
    }

    /**
     * When cardMode is 1, the cover fills the header. On success, the mask gets a gradient from
     * the cover's top edge and the window style follows the cover's lightness. On failure, the
     * mask is hidden, a default banner is shown and style 4 is sent. In other modes, a rounded
     * thumbnail with radius 10 and a placeholder is loaded.
     */
    private void loadCoverFromUri(Uri uri) {
        if (cardMode == 1) {
            ImageLoader.getInstance().loadUriBitmapTarget(AgentApplication.getContext(), uri,
                    new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object bitmap, GlideAnimation glideAnimation) {
                            onBitmapReady((Bitmap) bitmap, glideAnimation);
                        }

                        // Called from onResourceReady, which gets an untyped resource from the raw
                        // SimpleTarget and casts it to Bitmap first.
                        public void onBitmapReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (null == maskView) {
                                return;
                            }
                            maskView.setVisibility(View.VISIBLE);
                            GradientDrawable gradientDrawable = createGradientFromBitmap(resource);
                            maskView.setBackground(gradientDrawable);
                            pictureView.setImageBitmap(resource);
                            applyPaletteStyle(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (null == maskView) {
                                return;
                            }
                            maskView.setVisibility(View.GONE);
                            pictureView.setImageResource(R.drawable.ic_imusic_banner_default_bg);
                            setBusinessWindowStyle(4);
                        }
                    });
        } else {
            ImageLoader.getInstance().loadUriRoundedCorners(AgentApplication.getContext(), uri, pictureView,
                    R.drawable.discover_new_song_cover_bg, 10);
        }
    }

    /**
     * Follows the same flow as loadCoverFromUri, but for URLs and file paths; in other modes the
     * rounded thumbnail uses a radius of 4.
     */
    private void loadCoverFromUrl(String pictureUrl) {
        if (cardMode == 1) {
            ImageLoader.getInstance().loadBitmapTarget(AgentApplication.getContext(), pictureUrl,
                    new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            onBitmapReady((Bitmap) o, glideAnimation);
                        }

                        public void onBitmapReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (null == maskView) {
                                return;
                            }
                            maskView.setVisibility(View.VISIBLE);
                            GradientDrawable gradientDrawable = createGradientFromBitmap(resource);
                            maskView.setBackground(gradientDrawable);
                            pictureView.setImageBitmap(resource);
                            applyPaletteStyle(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (null == maskView) {
                                return;
                            }
                            maskView.setVisibility(View.GONE);
                            pictureView.setImageResource(R.drawable.ic_imusic_banner_default_bg);
                            setBusinessWindowStyle(4);
                        }
                    });
        } else {
            ImageLoader.getInstance().loadRounded(AgentApplication.getContext(), pictureUrl, pictureView,
                    R.drawable.discover_new_song_cover_bg, 4);

        }
    }

    /**
     * Measures lightness only over the top strip of the cover: the bitmap's full width, and the
     * status bar plus mask height. A light (0) or unknown (2) result gives style 3 and dark (1)
     * gives style 4, so a dark cover on a phone sends 4. On tablets, night mode alone decides: 4
     * at night, 3 by day. An error sends 3.
     */
    private void applyPaletteStyle(Bitmap bitmap) {
        int statusBarHeight = DensityUtils.getStatusBarHeight(cardContext);
        int maskHeight = (int) getResources().getDimension(R.dimen.media_card_mask_height);
        int bitmapRanges = statusBarHeight + maskHeight;
        BitmapLightnessUtils.getLightnessAsync(bitmap, 0, 0, bitmap.getWidth(), bitmapRanges, new BitmapLightnessUtils.PaletteListener() {
            @Override
            public void onSuccess(Palette palette) {
                int lightness = BitmapLightnessUtils.getLightness(palette);
                LogUtils2.d(TAG, "bitmap lightness(light is 0, dark is 1 , unkown is 2)  : " + lightness + ", to modify BusinessWindow style");
                int styleMode = 4;
                if (lightness == 0 || lightness == 2) {
                    styleMode = 3;
                }
                if (DeviceUtils.isTablet()) {
                    boolean nightMode = AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);
                    if (!nightMode) {
                        styleMode = 3;
                    } else {
                        styleMode = 4;
                    }
                }
                setBusinessWindowStyle(styleMode);
            }

            @Override
            public void onError(Exception e) {
                setBusinessWindowStyle(3);
            }
        });
    }

    /**
     * Passes the mode to the full-screen event engine as event 27, under the
     * full_screen_business_window_style key.
     */
    private void setBusinessWindowStyle(int mode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("full_screen_business_window_style", mode);
        FullScreenEventEngine.getInstance().dispatchEvent(27, map);
    }

    /**
     * Takes the cover's top 3 rows and scales them to 3×3 without filtering, so pixel (1,1) is a
     * sampled source pixel rather than an average. It then builds a top-to-bottom fade from that
     * colour to fully transparent. A null bitmap returns null. The cover must be at least 3 pixels
     * tall for createBitmap to succeed, and both temporary bitmaps are recycled after the colour
     * is read.
     */
    private GradientDrawable createGradientFromBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // 取图片顶部边缘（如前3行像素）
        Bitmap edge = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), 3);
        // 取中间颜色（如前图片宽度的中间一行）
        int width = 3;
        Bitmap scaled = Bitmap.createScaledBitmap(edge, width, 3, false);
        int centerColor = scaled.getPixel(width / 2, 1);

        // 原色到transparent颜色
        int colorMid = centerColor;           // 过渡色
        int colorEnd = 0x00000000;            // transparent

        int[] colors = {colorMid, colorEnd};

        // 创建渐变 Drawable
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);

        edge.recycle();
        scaled.recycle();

        return gradientDrawable;
    }

    /**
     * mutate gives this drawable its own state, so tinting it leaves other users of the same
     * resource unchanged. The last argument is a colour state list resource id, not a colour
     * value. Returns null when the context or the drawable is missing.
     */
    public Drawable getTintedDrawable(Context context, int drawableResId, int colorResId) {
        if (context == null || context.getDrawable(drawableResId) == null) {
            return null;
        }
        Drawable originalDrawable = context.getDrawable(drawableResId).mutate();
        Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable);

        DrawableCompat.setTintList(wrappedDrawable, ContextCompat.getColorStateList(context, colorResId));
        return wrappedDrawable;
    }

    /**
     * Only cardMode 1 follows night mode; every other mode uses the day colour.
     */
    private int getTintColor() {
        if (cardMode != 1) {
            return R.color.btn_music_play_color;
        }
        boolean nightMode = AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);

        if (nightMode) {
            return R.color.btn_music_play_color_night;
        } else {
            return R.color.btn_music_play_color;
        }
    }

    /**
     * Both conditions must hold: music must be active on the device, and the music app must hold
     * media focus.
     */
    private boolean isMusicActive() {
        return SpecialStateBaseUtil.isMusicActive2(cardContext)
                && "com.android.bbkmusic".equals(ExecutorStatus.getInstance().getFocusMediaPackage());
    }

    /**
     * Hides the list and the source header and records this in musicCardData. showCardContent
     * restores only the header and leaves the list as bindCardData set it. Both methods need
     * musicCardData to be bound.
     */
    @Override
    public void hideCardContent() {
        musicRecyclerView.setVisibility(View.GONE);
        sourceView.setVisibility(View.GONE);
        musicCardData.setHideCard(true);
    }

    @Override
    public void showCardContent() {
        sourceView.setVisibility(View.VISIBLE);
        musicCardData.setHideCard(false);
    }

    @Override
    public int getCardType() {
        return 24;
    }

    /**
     * Serializes the command with Gson and hands the JSON to SystemAppBridge with no result
     * callback.
     */
    private void sendCommand(SystemIntentCommand command) {
        String strCommand = new Gson().toJson(command);
        LogUtils2.i(TAG, "jsonCommand : " + strCommand);
        SystemAppBridge.getInstance().execute(strCommand, null);
    }

    /**
     * Applies only when the music source was initialized from the network. The guide shows while
     * guideCount - 1 < 3: a count of 3 gives 2 < 3 and shows it, while 4 gives 3 < 3 and hides it.
     * Nothing in this class changes the count.
     */
    private boolean shouldShowSourceGuide() {
        boolean isInitFromNet = (boolean) AgentPreferences.getDefaultValue("music_source_init_from_net", false);
        LogUtils2.d(TAG, "is init from net: " + isInitFromNet);
        if (isInitFromNet) {
            int guideCount = (int) AgentPreferences.getDefaultValue("music_source_from_net_guide_count", 0);
            LogUtils2.d(TAG, "new music user setting guide count: " + guideCount);
            if (guideCount - 1 < 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * When cardMode is 1, the intro is skipped and only marked as played. Otherwise the disc grows
     * from 0.3 to full size and fades in over 700 ms while turning. A repeat count of 3 means four
     * 2000 ms turns, 8000 ms in all.
     */
    private void playIntroAnimation() {
        if (cardMode == 1) {
            introPlayed = true;
            return;
        }
        cardAnimatorSet = new AnimatorSet();

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(discView, "scaleX", 0.3f, 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(discView, "scaleY", 0.3f, 1.0f);
        ValueAnimator alphaValue = ObjectAnimator.ofFloat(discView, "alpha", 0.0f, 1.0f);

        PathInterpolator easeInOutPathInterpolator = new PathInterpolator(0.66f, 0f, 0.34f, 1f);
        // Both control points lie on the diagonal, so the rotation speed stays even.
        PathInterpolator easeInOutSineInterpolator = new PathInterpolator(0.17f, 0.17f, 0.83f, 0.83f);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(discView, "rotation", 0.0f, 360.0f);
        rotateAnim.setDuration(2000);
        rotateAnim.setRepeatCount(3);
        rotateAnim.setInterpolator(easeInOutSineInterpolator);

        scaleXAnim.setDuration(700);
        scaleYAnim.setDuration(700);
        alphaValue.setDuration(700);
        scaleXAnim.setInterpolator(easeInOutPathInterpolator);
        scaleYAnim.setInterpolator(easeInOutPathInterpolator);
        alphaValue.setInterpolator(easeInOutPathInterpolator);

        // 添加动画到 AnimatorSet 中
        cardAnimatorSet.playTogether(rotateAnim, scaleXAnim, scaleYAnim, alphaValue);
        cardAnimatorSet.start(); // 启动动画

        // Listening on the fade rather than the whole set marks the intro done after 700 ms, while
        // the disc may still be turning. Adding the listener after start still catches the end,
        // because the end comes later.
        alphaValue.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.d(TAG, "onAnimationStart 1");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.d(TAG, "onAnimationEnd 1 " + (null != discView ? discView.getRotation() : 0f));
                introPlayed = true;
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
     * Handles pushed card data. It stops the intro if it is running, rebinds, and moves the cover
     * aside. It then fades the song title out over 250 ms; when that ends, the titles are set from
     * the new data and fade back in over 250 ms, and the transport buttons brighten from 0.4 to
     * full over 1000 ms.
     */
    private void refreshCardData(MusicCardData musicCardData) {
        if (null != cardAnimatorSet && cardAnimatorSet.isRunning()) {
            cardAnimatorSet.cancel();
        }
        bindCardData(musicCardData);
        moveCoverAside();
        PathInterpolator easeOutPathInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
        ValueAnimator songAlphaValue = ObjectAnimator.ofFloat(songView, "alpha", 1.0f, 0.0f);
        songAlphaValue.setDuration(250);
        songAlphaValue.setInterpolator(easeOutPathInterpolator);
        songAlphaValue.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.d(TAG, "show song and control");
                // Reads the field, which bindCardData has just replaced with the pushed data.
                singerView.setText(MusicFullCardView.this.musicCardData.getSinger());
                songView.setText(MusicFullCardView.this.musicCardData.getSong());
                ValueAnimator singerAlphaValue = ObjectAnimator.ofFloat(singerView, "alpha", 0.0f, 1.0f);
                ValueAnimator songAlphaValue = ObjectAnimator.ofFloat(songView, "alpha", 0.0f, 1.0f);
                singerAlphaValue.setDuration(250);
                singerAlphaValue.setInterpolator(easeOutPathInterpolator);
                songAlphaValue.setDuration(250);
                songAlphaValue.setInterpolator(easeOutPathInterpolator);
                songAlphaValue.start();
                singerAlphaValue.start();

                ValueAnimator controlAlpha = ObjectAnimator.ofFloat(controlBtn, "alpha", 0.4f, 1.0f);
                controlAlpha.setDuration(1000);
                controlAlpha.setInterpolator(easeOutPathInterpolator);
                controlAlpha.start();

                ValueAnimator nextAlpha = ObjectAnimator.ofFloat(nextBtn, "alpha", 0.4f, 1.0f);
                nextAlpha.setDuration(1000);
                nextAlpha.setInterpolator(easeOutPathInterpolator);
                nextAlpha.start();

                if (null != previousBtn) {
                    ValueAnimator previousAlpha = ObjectAnimator.ofFloat(previousBtn, "alpha", 0.4f, 1.0f);
                    previousAlpha.setDuration(1000);
                    previousAlpha.setInterpolator(easeOutPathInterpolator);
                    previousAlpha.start();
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
        songAlphaValue.start();
    }

    /**
     * Skipped when cardMode is 1. Otherwise the disc turns another 90 degrees from its current
     * angle while shrinking to 0.82 and moving 39 px right over 1000 ms. At the same time, the
     * picture fades in and slides 162 px in from the left.
     */
    private void moveCoverAside() {
        if (cardMode == 1) {
            return;
        }
        float startDeg = null != discView ? discView.getRotation() : 0f;
        LogUtils2.d(TAG, "getMusicInfo" + startDeg);
        AnimatorSet AnimatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(discView, "scaleX", 1.0f, 0.82f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(discView, "scaleY", 1.0f, 0.82f);
        ObjectAnimator holeTranslationXAnim = ObjectAnimator.ofFloat(discView, "translationX", 0f, 39f);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(discView, "rotation", startDeg, startDeg + 90f);
        PathInterpolator easeInOutPathInterpolator = new PathInterpolator(0.66f, 0f, 0.34f, 1f);

        AnimatorSet.setInterpolator(easeInOutPathInterpolator);
        AnimatorSet.setDuration(1000);
        AnimatorSet.playTogether(rotateAnim, scaleXAnim, scaleYAnim,
                holeTranslationXAnim);
        AnimatorSet.start(); // 启动动画
        AnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation pictureValueAnimation = new AlphaAnimation(0.0F, 1.0F);
        TranslateAnimation translateAnimation = new TranslateAnimation(-162, 0, 0, 0);
        animationSet.addAnimation(pictureValueAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(easeInOutPathInterpolator);
        animationSet.setRepeatCount(0);
        animationSet.setDuration(1000);

        // This is a view animation, so pictureView's layout position stays fixed while the picture
        // slides on screen.
        pictureView.startAnimation(animationSet);
        pictureView.setVisibility(View.VISIBLE);
    }

    /**
     * Prevents registering or unregistering twice across attach and detach cycles.
     */
    private boolean receiverRegistered = false;

    /**
     * Snapshots the service's position, track and duration and reports a play start in whole
     * seconds. For example, a 215300 ms track started at 30500 ms sends "215" and "30". The list
     * type is reported as music for music lists and radio otherwise.
     */
    public void reportPlayStart() {
        MusicServiceManager service = MusicServiceManager.getInstance();
        startTime = service.getProgress();
        trackName = service.getTrackName();
        duration = service.getDuration();
        String duration = String.valueOf(this.duration / 1000L);
        String playTime = String.valueOf(startTime / 1000L);
        MediaDataReporter.reportVideoPlayStart("0", "music".equals(listType) ? "music" : "radio",
                cardMode == 1, startPlayMode, "", trackName,
                getResources().getString(R.string.app_imusic_appname), duration, playTime);
        endPlayMode = startPlayMode;
        startPlayMode = "1";
    }

    /**
     * Reports only while the service says it is playing and a start has been recorded (trackName
     * is not empty). Afterwards the snapshot is cleared, so a second call does nothing until the
     * next start.
     */
    public void reportPlayEnd(boolean isByComplete) {
        MusicServiceManager service = MusicServiceManager.getInstance();
        boolean isPlaying = service.isPlaying();
        LogUtils2.d(TAG, "playing:" + isPlaying + "   trackName:" + trackName +
                "   musicDuration:" + duration + "    starTime:" + startTime);
        if (isPlaying && !TextUtils.isEmpty(trackName)) {
            String duration;
            String playTime;
            String playDuration;
            String currentTrackName;
            // A completed track is reported as played to the end using the stored name. With a
            // duration of 200000 ms and a start of 30000 ms, it sends duration 200, play time 200
            // and listened 170 seconds. Otherwise the live position and track name from the
            // service are used.
            if (isByComplete) {
                duration = String.valueOf(this.duration / 1000L);
                playTime = String.valueOf(this.duration / 1000L);
                playDuration = String.valueOf((this.duration - startTime) / 1000L);
                currentTrackName = this.trackName;
            } else {
                duration = String.valueOf(service.getDuration() / 1000L);
                playTime = String.valueOf(service.getProgress() / 1000L);
                playDuration = String.valueOf((service.getProgress() - startTime) / 1000L);
                currentTrackName = service.getTrackName();
            }
            MediaDataReporter.reportVideoPlayEnd("0", "music".equals(listType) ? "music" : "radio",
                    cardMode == 1, endPlayMode, "", currentTrackName,
                    getResources().getString(R.string.app_imusic_appname), duration, playDuration, playTime);
            startTime = 0;
            trackName = "";
            this.duration = 0;
        }
    }

    /**
     * An inner class, so it can update this card's views and data directly; it needs musicCardData
     * to be bound before any broadcast arrives.
     */
    private class MusicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.d(TAG, "MusicBroadCastReceiver onReceive: action: " + intent.getAction());
            LogUtils2.d(TAG, "MusicBroadCastReceiver onReceive: bundle: " + intent.getAction());
            switch (intent.getAction()) {
                // The playing extra defaults to true when it is absent. While startPlayMode is
                // still "1", no user action came before this start, so the previous session is
                // closed as completed before a new start report.
                case playStateAction:
                    LogUtils2.e(TAG, "get playing = " + intent.getBooleanExtra("playing", true));
                    LogUtils2.e(TAG, "playMode：startPlayMode:" + startPlayMode + "   endPlayMode:---" + endPlayMode);
                    if (intent.getBooleanExtra("playing", true)) {
                        if ("1".equals(startPlayMode)) {
                            reportPlayEnd(true);
                        }
                        reportPlayStart();
                        SpeechManager.getInstance().onAutoStartRequest(true);
                        controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_pause, getTintColor()));
                        musicCardData.setIsPlaying(true);
                        setDurationAndStartProgress();
                    } else {
                        SpeechManager.getInstance().onAutoStartRequest(false);
                        controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_play, getTintColor()));
                        musicCardData.setIsPlaying(false);
                        stopProgressTimer();
                    }
                    break;
                // A track change updates the texts, marks the data as playing and shows the pause
                // icon; the progress bar is left to the play-state broadcast.
                case metaChangedAction:
                    String singer = intent.getStringExtra("artist");
                    String song = intent.getStringExtra("track");
                    singerView.setText(singer);
                    songView.setText(song);
                    musicCardData.setSinger(singer);
                    musicCardData.setSong(song);
                    musicCardData.setIsPlaying(true);
                    controlBtn.setImageDrawable(getTintedDrawable(cardContext, R.drawable.ic_media_pause, getTintColor()));
                    break;
                case albumUrlAction:
                    String localPath = intent.getStringExtra("local_path");
                    String albumUrl = intent.getStringExtra("ALBUM_URL");
                    if (!TextUtils.isEmpty(albumUrl)) {
                        musicCardData.setUrl(albumUrl);
                        loadCoverFromUrl(albumUrl);
                    } else {
                        if (!TextUtils.isEmpty(localPath)) {
                            if (localPath.startsWith("content://")) {
                                Uri uri = Uri.parse(localPath);
                                loadCoverFromUri(uri);
                            } else {
                                loadCoverFromUrl(localPath);
                            }
                            musicCardData.setUrl(localPath);
                        } else {
                            loadCoverFromUrl("");
                        }
                    }
                    break;
                // Full replacement data. preShow is cleared so bindCardData takes the full path
                // instead of replaying the intro, and the return skips the list refresh below.
                case "com.android.music.new.card_data":
                    try {
                        MusicCardData musicCardData = intent.getParcelableExtra("music_card_data");
                        if (null != musicCardData) {
                            LogUtils2.d(TAG, "update:  " + musicCardData.toString());
                            musicCardData.setPreShow(false);
                            refreshCardData(musicCardData);
                        }
                    } catch (Exception e) {
                        LogUtils2.e(TAG, "MUSIC_DATA_UPDATE : " + e);
                    }
                    return;
                default:
                    break;
            }
            // For the other actions, the list is refreshed so its rows rebind against the new
            // state; this happens only when cardMode is 1 and the list is on screen.
            if (null != headerFooterWrapper && cardMode == 1 && musicRecyclerView.getVisibility() == View.VISIBLE) {
                headerFooterWrapper.notifyDataSetChanged();
            }
        }
    }

    /**
     * Created lazily in registerReceiver and kept across detach, so the same instance is
     * registered again when the view is reattached.
     */
    private MusicBroadcastReceiver receiver = null;

}

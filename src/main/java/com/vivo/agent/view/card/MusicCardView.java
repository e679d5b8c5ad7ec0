/*
 * Renders a music playback card with song, singer and cover art, and lets the user play or pause,
 * skip to the next track, or open the music app. setCardStyle must run before bindCardData or any
 * broadcast handling, because it assigns every view field those paths use, inflating one of two
 * view stubs. While the card is attached to a window, a broadcast receiver follows play-state,
 * metadata, album-art and new-card-data intents. It keeps the shared musicData, the play icon and
 * a one-second polling timer in step with the player. Listening sessions are reported in pairs:
 * reportPlayStart stores progress, track and duration in fields that reportPlayEnd later reads and
 * clears, and startPlayMode/endPlayMode mark click-driven starts. In style 1 the cover bitmap also
 * feeds a top gradient and a window style chosen from the image's lightness.
 */
package com.vivo.agent.view.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.MusicCardData;
import com.vivo.agent.service.MusicServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.util.BitmapLightnessUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.MediaDataReporter;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicCardView extends BaseDynamicCardView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CardBindable {
    private final String logTag = "MusicCardView";
    /**
     * Broadcast actions the receiver listens for; the fourth action, carrying a whole
     * MusicCardData, is written inline in registerMusicReceiver and onReceive.
     */
    private final String playStateAction = "com.android.music.playstatechanged";
    private final String metaChangedAction = "com.android.music.metachanged";
    private final String albumUrlAction = "com.android.music.new.send_music_album_url";
    /**
     * View fields stay null until setCardStyle inflates a stub and points them at that layout's
     * children.
     */
    private View centerView;
    private View floatStubView;
    private View flipStubView;
    private ImageView controlButton;
    private ImageView nextButton;
    private ImageView pictureView;
    /**
     * Assigned only from the flip stub and set to null on detach; the style-1 cover callbacks do
     * nothing while it is null.
     */
    private ImageView backgroundView;
    private TextView singerText;
    private TextView songText;
    private ImageView cdView;
    private CardSourceView sourceView;
    private ImageView sourceIcon;
    private TextView sourceNameView;
    /**
     * Value "album" hides the center view; "music" versus anything else (null included) picks the
     * report codes "3"/"5" and "music"/"radio".
     */
    private String listType;
    private MusicCardData musicData;
    private List<com.vivo.agent.base.model.bean.ItemBean> items = new ArrayList<>();
    /**
     * Set when the CD entry fade finishes, or at once in style 1.
     */
    private boolean introDone;
    /**
     * Polling subscription; startProgressTimer disposes the previous one before creating a new
     * one, so each call replaces the timer rather than adding another.
     */
    private Disposable progressDisposable;
    /**
     * Kept so refreshSongWithAnimation can cancel an entry animation that is still running.
     */
    private AnimatorSet animatorSet;
    /**
     * Created lazily and reused across attaches; receiverRegistered keeps each register paired
     * with one unregister.
     */
    private MusicBroadcastReceiver receiver = null;
    private boolean receiverRegistered = false;

    /**
     * startTime, duration and trackName are snapshots taken by reportPlayStart and reset by
     * reportPlayEnd; reports divide the times by 1000 with integer division.
     */
    private long startTime;//开始播放时间
    private long duration;//音乐时长
    private String trackName;//音视频名称
    /**
     * reportPlayStart copies this into endPlayMode and resets it to "1", so a click's "0" marks
     * only the next reported start.
     */
    private String startPlayMode = "1";//点击播放或切歌:0，默认:1
    private String endPlayMode = "1";

    public MusicCardView(Context context) {
        super(context);
    }

    public MusicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Style 0 inflates the float stub and every other style the flip stub, each at most once. A
     * repeat call of the same kind reuses the inflated views, while switching kind inflates the
     * other stub and repoints the shared fields. Every call then rewires listeners and resets the
     * icons to the idle play glyph.
     */
    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        ViewStub floatStub = (ViewStub) this.findViewById(R.id.float_music_view_stub);
        ViewStub flipStub = (ViewStub) this.findViewById(R.id.flip_outside_music_view_stub);
        if (cardStyle == 0) {
            if (floatStubView == null) {
                floatStubView = floatStub.inflate();
                centerView = floatStubView.findViewById(R.id.card_music_center);
                controlButton = floatStubView.findViewById(R.id.card_music_control_btn);
                nextButton = floatStubView.findViewById(R.id.card_music_next_btn);
                pictureView = floatStubView.findViewById(R.id.card_music_picture);
                songText = floatStubView.findViewById(R.id.card_music_song);
                singerText = floatStubView.findViewById(R.id.card_music_singer);
                cdView = floatStubView.findViewById(R.id.card_music_cd);
                sourceView = floatStubView.findViewById(R.id.music_card_source);
                // Only the float layout gets float colours; the flip layout instead provides the
                // mask view used for the cover gradient.
                sourceView.applyFloatColors();
            }
        } else {
            if (flipStubView == null) {
                flipStubView = flipStub.inflate();
                centerView = flipStubView.findViewById(R.id.card_music_center);
                controlButton = flipStubView.findViewById(R.id.card_music_control_btn);
                nextButton = flipStubView.findViewById(R.id.card_music_next_btn);
                pictureView = flipStubView.findViewById(R.id.card_music_picture);
                songText = flipStubView.findViewById(R.id.card_music_song);
                singerText = flipStubView.findViewById(R.id.card_music_singer);
                cdView = flipStubView.findViewById(R.id.card_music_cd);
                sourceView = flipStubView.findViewById(R.id.music_card_source);
                backgroundView = flipStubView.findViewById(R.id.card_music_picture_mask);
            }
        }
        bindClickListeners();
        // showPause true means the play glyph, the idle look, until card data or a broadcast
        // reports playback.
        updatePlayIcon(cardStyle, true);
        setMediaNextIcon(cardStyle);
        updateControlDescription();
    }

    private void bindClickListeners() {
        initSourceView();
        // Requests a cover with an empty URL so the picture is reset before any card data is
        // bound.
        this.loadCoverFromUrl("");
        sourceView.setOnClickListener(this);
        centerView.setOnClickListener(this);
        controlButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Fills the source badge with the music app's icon (a different drawable on some device
     * series) and its name looked up by package, at 10sp; style 2 also gets its own text colour.
     */
    private void initSourceView() {
        sourceIcon = sourceView.getImageViewIcon();
        sourceNameView = sourceView.getTextViewName();
        sourceNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        Drawable drawable = context.getDrawable(RomVersionUtil.isIqooSeriesPhone() ? R.drawable.icon_sys_monster_bbkmusic : R.drawable.i_music_source_img);
        sourceIcon.setImageDrawable(drawable);

        String appName = AppIconManager.getInstance().getAppName("com.android.bbkmusic");
        sourceNameView.setText(appName);
        if (cardStyle == 2) {
            sourceNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.flip_outside_source_text_color));
        }
        sourceView.announceTalkback();
    }

    /**
     * update control button description for talkback.
     */
    private void updateControlDescription() {
        // Only playing state 1 selects the "play" talkback label; every other value selects
        // "pause".
        if (MusicServiceManager.getInstance().getPlayingState() == 1) {
            AccessibilityUtil.setCustomAction(controlButton, context.getString(R.string.talkback_video_play), "",
                    AccessibilityNodeInfo.ACTION_CLICK,
                    context.getString(R.string.talkback_activation));
        } else {
            AccessibilityUtil.setCustomAction(controlButton, context.getString(R.string.talkback_video_pause), "",
                    AccessibilityNodeInfo.ACTION_CLICK,
                    context.getString(R.string.talkback_activation));
        }
    }

    @Override
    public void bindCardData(BaseCardData data) {
        super.bindCardData(data);
        if (data instanceof MusicCardData) {
            musicData = (MusicCardData) data;
            LogUtils2.debug(logTag, "loadCardData:  " + musicData);
            musicData.setNeedImmersive(true);
            musicData.setCeilingHeight(228.0f);
            if (musicData.isPreShow()) {
                playCdEntryAnimation();
                return;
            } else {
                listType = musicData.getListType();
                if (TextUtils.equals(listType, "album")) {
                    centerView.setVisibility(GONE);
                } else {
                    centerView.setVisibility(VISIBLE);
                }
                if (!TextUtils.isEmpty(musicData.getUrl())) {
                    if (musicData.getUrl().startsWith("content://")) {
                        loadCoverFromUri(Uri.parse(musicData.getUrl()));
                    } else {
                        loadCoverFromUrl(musicData.getUrl());
                    }
                }
                // A playing card shows the pause glyph and starts polling; otherwise only the icon
                // changes and a running timer is left as is.
                if (musicData.isPlaying()) {
                    updatePlayIcon(cardStyle, false);
                    startMusicProgress();
                } else {
                    updatePlayIcon(cardStyle, true);
                }
                setMediaNextIcon(cardStyle);
                singerText.setText(musicData.getSinger());
                songText.setText(musicData.getSong());
            }
        } else {
            LogUtils2.warn(getClass().getSimpleName(), "loadCardData # data is invaild!");
        }
        // Code "3" is sent only when listType equals "music"; a null or other listType sends "5".
        MediaDataReporter.reportSystemMusicEvent(cardStyle == 1, "music".equals(listType) ? "3" : "5", "");
    }

    @Override
    public int getCardType() {
        return 24;
    }

    @Override
    public boolean hasPendingContent() {
        return true;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerMusicReceiver();
    }

    @SuppressLint("WrongConstant")
    public void registerMusicReceiver() {
        if (!receiverRegistered) {
            LogUtils2.debug(logTag, "registerReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction(playStateAction);
            filter.addAction(metaChangedAction);
            filter.addAction(albumUrlAction);
            filter.addAction("com.android.music.new.card_data");

            if (receiver == null) {
                receiver = new MusicBroadcastReceiver();
            }
            LogUtils2.debug(logTag, "onAttch to Window, MusicBroadCastReceiver is: " + receiver);
            ActivityLauncher.registerReceiverWithFlags(context, receiver, filter, 2);
            receiverRegistered = true;
        }

        // Skipped when no data has been bound, so a card attached before bindCardData only
        // registers the receiver.
        if (musicData != null) {
            int playingState = MusicServiceManager.getInstance().getPlayingState();
            LogUtils2.error(logTag, "onAttachedToWindow isPlaying = " + musicData.isPlaying() + ", real_playing_state :" + playingState);
            if (playingState == -1) {
                musicData.setIsPlaying(false);
            } else if (playingState == 1) {
                musicData.setIsPlaying(true);
                // Each attach while playing opens a new session and overwrites any earlier start
                // snapshot.
                reportPlayStart();
            }
            if (musicData.isPlaying()) {
                updatePlayIcon(cardStyle, false);
                startMusicProgress();
            } else {
                updatePlayIcon(cardStyle, true);
                stopProgressTimer();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterMusicReceiver();
    }


    /**
     * Unregistration errors are only logged, so a receiver already removed elsewhere does not
     * break detach; the flag is cleared either way so the next attach registers again.
     */
    public void unregisterMusicReceiver() {
        LogUtils2.debug(logTag, "onDetachedFromWindow");
        if (receiver != null && receiverRegistered) {
            LogUtils2.debug(logTag, "unregisterReceiver");
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                LogUtils2.debug(logTag, "maybe already unregister, throw exception : " + e + ", current BroadCastReceiver is: " + receiver);
            }
            receiverRegistered = false;
        }
        stopProgressTimer();
        if (backgroundView != null) {
            backgroundView = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        handleWindowFocus(hasFocus);
    }

    // 获得焦点时若音乐已不在播放，则刷新为停止状态
    public void handleWindowFocus(boolean hasFocus) {
        if (hasFocus) {
            // Music counts as active only when the system reports active music and the focused
            // media package is the music app; losing focus changes nothing.
            boolean musicActive = isMusicActive();
            LogUtils2.debug(logTag, "i music card view onWindowFocus, music active: " + musicActive);
            if (!musicActive) {
                LogUtils2.debug(logTag, "music is stop");
                updatePlayIcon(cardStyle, true);
                stopProgressTimer();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sourceView || v == centerView) {
            openMusicApp();
        } else if (v == controlButton) {
            // The state is read before playPause, so "pause" is reported when the player was
            // playing. A user start marks startPlayMode "0" so the following play-state broadcast
            // reports it as click-driven. The icon here changes only when that broadcast arrives.
            if (MusicServiceManager.getInstance().isPlaying()) {
                MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5", "pause", cardStyle == 1, "", "");
                reportPlayEnd(false);

            } else {
                MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5", "play", cardStyle == 1, "", "");
                startPlayMode = "0";

            }
            MusicServiceManager.getInstance().playPause(0);
            updateControlDescription();
        } else if (v == nextButton) {
            // Closes the current session with live progress before skipping, marks the next start
            // as click-driven, and shows the pause glyph without waiting for a broadcast.
            reportPlayEnd(false);
            startPlayMode = "0";
            MusicServiceManager.getInstance().playNext();
            updatePlayIcon(cardStyle, false);
            MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5", "next", cardStyle == 1, "", "");
        }
    }

    /**
     * Does nothing when the package has no launch intent. Otherwise it dispatches the intent as a
     * payload tagged with the card's session id, which is empty if no data is bound, and reports
     * the jump.
     */
    private void openMusicApp() {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.bbkmusic");
        if (launchIntent != null) {
            VerticalsPayload payload = PayloadBuilder.buildIntentOpenWithRemind(launchIntent,
                    "", context.getString(R.string.app_imusic_appname));
            String sessionId = musicData != null? musicData.getSessionId() : "";
            payload.setSessionId(sessionId);
            PayloadSender.dispatch((VivoPayload) payload);
            MediaDataReporter.openSystemMusic(sessionId);
            MediaDataReporter.reportSystemMusicData("music".equals(listType) ? "3" : "5", "cp_jump", cardStyle == 1, "", "");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops polling for the length of a drag; onStopTrackingTouch seeks to the bar's final
     * progress and restarts the timer, and a null bar is ignored.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        stopProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == null) {
            return;
        }
        seekTo(seekBar.getProgress());
        startProgressTimer();
    }

    private void startMusicProgress() {
        startProgressTimer();
    }

    /**
     * Emits every 1000 ms with the subscription on the io scheduler, so ticks run off the main
     * thread; timer errors end the stream and are only logged.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        progressDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onTimerTick, this::onTimerError);
    }

    private void onTimerTick(Long aLong) throws Exception {
        pollPlaybackState();
    }

    private void onTimerError(Throwable throwable) throws Exception {
        LogUtils2.debug(logTag, "i Music timer error: " + throwable);
    }

    private void pollPlaybackState() {
        long progress = MusicServiceManager.getInstance().getProgress();
        if (progress == -1) {
        }
    }

    /**
     * Disposing an already disposed subscription has no further effect, so repeated calls only log
     * again.
     */
    private void stopProgressTimer() {
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        LogUtils2.info(logTag, "stop Music Progress");
    }

    private void seekTo(long seekPos) {
        LogUtils2.info(logTag, "music seekTo : " + seekPos);
        MusicServiceManager.getInstance().seekTo(seekPos);
    }

    /**
     * Style 1 loads a full bitmap so that one image can feed the mask gradient, the picture and
     * the lightness check. Other styles load a rounded image (radius 10) straight into pictureView
     * with a placeholder drawable.
     */
    private void loadCoverFromUri(Uri uri) {
        if (cardStyle == 1) {
            ImageLoader.getInstance().loadUriBitmapTarget(AgentApplication.getContext(), uri, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation animation) {
                    applyBitmap(resource, animation);
                }

                public void applyBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Without the mask view, from the style-0 layout or after detach, the picture
                    // is not updated either.
                    if (backgroundView == null) {
                        return;
                    }
                    backgroundView.setVisibility(VISIBLE);
                    GradientDrawable gradientDrawable = createBackgroundGradient(bitmap);
                    backgroundView.setBackground(gradientDrawable);
                    pictureView.setImageBitmap(bitmap);
                    applyPaletteStyle(bitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if (backgroundView == null) {
                        return;
                    }
                    // A failed load hides the mask, shows the default banner and sends window
                    // style 4.
                    backgroundView.setVisibility(GONE);
                    pictureView.setImageResource(R.drawable.ic_imusic_banner_default_bg);
                    setBusinessWindowStyle(4);
                }
            });
        } else {
            ImageLoader.getInstance().loadUriRoundedCorners(AgentApplication.getContext(), uri, pictureView, R.drawable.discover_new_song_cover_bg, 10);
        }
    }

    /**
     * Same flow as loadCoverFromUri but for a URL or plain path string; the non-style-1 branch
     * uses loadRounded with radius 4.
     */
    private void loadCoverFromUrl(String imgUrl) {
        if (cardStyle == 1) {
            ImageLoader.getInstance().loadBitmapTarget(AgentApplication.getContext(), imgUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation animation) {
                    applyBitmap(resource, animation);
                }

                public void applyBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (backgroundView == null) {
                        return;
                    }
                    backgroundView.setVisibility(VISIBLE);
                    GradientDrawable gradientDrawable = createBackgroundGradient(bitmap);
                    backgroundView.setBackground(gradientDrawable);
                    pictureView.setImageBitmap(bitmap);
                    applyPaletteStyle(bitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if (backgroundView == null) {
                        return;
                    }
                    backgroundView.setVisibility(GONE);
                    pictureView.setImageResource(R.drawable.ic_imusic_banner_default_bg);
                    setBusinessWindowStyle(4);
                }
            });
        } else {
            ImageLoader.getInstance().loadRounded(AgentApplication.getContext(), imgUrl, pictureView, R.drawable.discover_new_song_cover_bg, 4);
        }
    }

    private void applyPaletteStyle(Bitmap bitmap) {
        // Lightness is measured only over a top strip of the cover, status-bar height plus the
        // mask height in pixels; for example 80 + 200 analyses rows 0 to 279 across the full
        // width.
        int statusBarHeight = DensityUtils.getStatusBarHeight(context);
        int selectHeight = statusBarHeight + (int) getResources().getDimension(R.dimen.media_card_mask_height);
        BitmapLightnessUtils.getLightnessAsync(bitmap, 0, 0, bitmap.getWidth(), selectHeight, new BitmapLightnessUtils.PaletteListener() {
            @Override
            public void onSuccess(Palette palette) {
                int lightness = BitmapLightnessUtils.getLightness(palette);
                LogUtils2.debug(logTag, "bitmap lightness(light is 0, dark is 1 , unkown is 2)  : " + lightness + ", to modify BusinessWindow style");
                // Lightness 0 or 2 maps to window style 3 and any other value to 4; an analysis
                // error falls back to 3.
                int style = (lightness == 0 || lightness == 2) ? 3 : 4;
                setBusinessWindowStyle(style);
            }

            @Override
            public void onError(Exception e) {
                setBusinessWindowStyle(3);
            }
        });
    }

    /**
     * Publishes the style to the full-screen event engine in a one-entry map under
     * full_screen_business_window_style.
     */
    private void setBusinessWindowStyle(int windowStyle) {
        HashMap<String, Object> styleData = new HashMap<>();
        styleData.put("full_screen_business_window_style", windowStyle);
        FullScreenEventEngine.getInstance().dispatchEvent(27, styleData);
    }

    /**
     * Samples the top edge of the cover for the gradient colour, for example a 300×300 cover gives
     * a 300×3 strip, which is scaled to 3×3 without filtering, and pixel (1,1) is read. The bitmap
     * must be at least 3 pixels tall, or createBitmap throws. A null bitmap returns null, which
     * clears the mask's background.
     */
    private GradientDrawable createBackgroundGradient(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final int GRAIDENT_HEIGHT = 3;
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), GRAIDENT_HEIGHT);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, GRAIDENT_HEIGHT, GRAIDENT_HEIGHT, false);
        // The colour is read before recycling, because a recycled bitmap can no longer be read.
        int color = scaledBitmap.getPixel(1, 1);
        bitmap.recycle();
        scaledBitmap.recycle();
        int colors[] = new int[2];
        colors[0] = color;
        // The gradient runs from the sampled colour at the top to fully transparent at the bottom.
        colors[1] = 0x00000000;
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * mutate() gives this drawable its own state, so tinting it does not change other users of the
     * same resource. It returns null for a null context or a missing resource.
     */
    public Drawable getTintedDrawable(Context context, int resId, int tintResId) {
        if (context == null || (context.getDrawable(resId) == null))
            return null;

        Drawable origin = context.getDrawable(resId).mutate();
        Drawable temp = DrawableCompat.wrap(origin);
        ColorStateList csl = ContextCompat.getColorStateList(context, tintResId);
        DrawableCompat.setTintList(temp, csl);
        return temp;
    }

    private int getTintColor() {
        // The night colour is chosen only for style 1 with the night_mode resource true; every
        // other case uses the day colour.
        return cardStyle == 1 && cardStyle != 2 && AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode) ?
                R.color.btn_music_play_color_night : R.color.btn_music_play_color;
    }

    private boolean isMusicActive() {
        return SpecialStateBaseUtil.isMusicActive2(this.context)
                && "com.android.bbkmusic".equals(ExecutorStatus.getInstance().getFocusMediaPackage());
    }

    /**
     * Hides the source badge and flags the data hidden; onHide reverses both. Both need bound
     * musicData.
     */
    @Override
    public void addHeader() {
        sourceView.setVisibility(View.GONE);
        musicData.setHideCard(true);
    }

    @Override
    public void onHide() {
        sourceView.setVisibility(View.VISIBLE);
        musicData.setHideCard(false);
    }

    /**
     * The CD scales from 0.3 to 1 and fades in over 700 ms while spinning 360° per 2000 ms. A
     * repeat count of 3 means four turns, 8000 ms in all. introDone is set when the 700 ms fade
     * ends, not when the spin ends.
     */
    private void playCdEntryAnimation() {
        if (cardStyle == 1) {
            introDone = true;
            return;
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(cdView, "scaleX", 0.3f, 1f);
        ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(cdView, "scaleY", 0.3f, 1f);
        ValueAnimator alphaAnimation = ObjectAnimator.ofFloat(cdView, "alpha", 0f, 1f);
        PathInterpolator openInterpolator = new PathInterpolator(0.66f, 0f, 0.34f, 1f);
        PathInterpolator rotateInterpolator = new PathInterpolator(0.17f, 0.17f, 0.83f, 0.83f);
        ObjectAnimator rotationAble = ObjectAnimator.ofFloat(cdView, "rotation", 0f, 360f);
        scaleAnimationX.setDuration(700);
        scaleAnimationY.setDuration(700);
        alphaAnimation.setDuration(700);
        rotationAble.setDuration(2000);
        rotationAble.setRepeatCount(3);
        rotationAble.setInterpolator(rotateInterpolator);
        scaleAnimationX.setInterpolator(openInterpolator);
        scaleAnimationY.setInterpolator(openInterpolator);
        alphaAnimation.setInterpolator(openInterpolator);
        animatorSet.playTogether(rotationAble, scaleAnimationX, scaleAnimationY, alphaAnimation);
        animatorSet.start();
        alphaAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.debug(logTag, "onAnimationStart 1");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.debug(logTag, "onAnimationEnd 1 " + cdView.getRotation());
                introDone = true;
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
     * Cancelling a running entry animation leaves the CD at its current angle, which
     * playCdExitAnimation reads as its start. The new data is bound first, which covers texts,
     * cover, icon and report. The song line then fades out over 250 ms, and at its end both lines
     * are set again from musicData and fade in while the buttons brighten from 0.4 to 1 over 1000
     * ms.
     */
    private void refreshSongWithAnimation(MusicCardData cardData) {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        bindCardData(cardData);

        playCdExitAnimation();
        PathInterpolator interpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
        ValueAnimator songAbleAnimator = ObjectAnimator.ofFloat(songText, "alpha", 1f, 0f);
        songAbleAnimator.setDuration(250);
        songAbleAnimator.setInterpolator(interpolator);
        songAbleAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.debug(logTag, "show song and control");
                singerText.setText(musicData.getSinger());
                songText.setText(musicData.getSong());
                ValueAnimator singerAbleAnimator = ObjectAnimator.ofFloat(singerText, "alpha", 0f, 1f);
                ValueAnimator songAbleAnimator = ObjectAnimator.ofFloat(songText, "alpha", 0f, 1f);
                singerAbleAnimator.setDuration(250);
                singerAbleAnimator.setInterpolator(interpolator);
                songAbleAnimator.setDuration(250);
                songAbleAnimator.setInterpolator(interpolator);
                songAbleAnimator.start();
                singerAbleAnimator.start();
                ValueAnimator controlAnimator = ObjectAnimator.ofFloat(controlButton, "alpha", 0.4f, 1f);
                controlAnimator.setDuration(1000);
                controlAnimator.setInterpolator(interpolator);
                controlAnimator.start();
                ValueAnimator nextAnimator = ObjectAnimator.ofFloat(nextButton, "alpha", 0.4f, 1f);
                nextAnimator.setDuration(1000);
                nextAnimator.setInterpolator(interpolator);
                nextAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        LogUtils2.debug(logTag, "start song Animation");
        songAbleAnimator.start();
    }

    /**
     * Style 1 skips this. Over 1000 ms the CD turns another 90° from its current angle, shrinks to
     * 0.82 and slides right by a dimension in style 2 or by 39 px otherwise.
     */
    private void playCdExitAnimation() {
        if (cardStyle == 1) {
            return;
        }
        float start = cdView.getRotation();
        LogUtils2.debug(logTag, "getMusicInfo" + cdView.getRotation());
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(cdView, "scaleX", 1f, 0.82f);
        ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(cdView, "scaleY", 1f, 0.82f);
        float flipTx = cardStyle == 2 ? getResources().getDimensionPixelSize(R.dimen.flip_music_cd_translation_x) : 39f;
        ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(cdView, "translationX", 0f, flipTx);
        ObjectAnimator rotationAble = ObjectAnimator.ofFloat(cdView, "rotation", start, start + 90f);
        PathInterpolator interpolator = new PathInterpolator(0.66f, 0f, 0.34f, 1f);
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(1000);
        animatorSet.playTogether(rotationAble, scaleAnimationX, scaleAnimationY, translateAnimation);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        // The picture slides in from 162 px to the left while fading from 0 to 1, using a view
        // animation that runs alongside the CD's property animators.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        TranslateAnimation anim = new TranslateAnimation(-162.0f, 0, 0, 0);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(anim);
        animationSet.setInterpolator(interpolator);
        animationSet.setRepeatCount(0);
        animationSet.setDuration(1000);
        pictureView.startAnimation(animationSet);
        pictureView.setVisibility(VISIBLE);
    }

    /**
     * showPause true selects the play glyph and false the pause glyph, with a separate pause glyph
     * for style 2. The tint comes from getTintColor, which reads the cardStyle field, not this
     * parameter.
     */
    public void updatePlayIcon(int cardStyle, boolean showPause) {
        int resId;
        if (cardStyle == 2 && !showPause) {
            resId = R.drawable.ic_media_pause_flip_outside;
        } else if (showPause) {
            resId = R.drawable.ic_media_play;
        } else {
            resId = R.drawable.ic_media_pause;
        }
        controlButton.setImageDrawable(getTintedDrawable(context, resId, getTintColor()));
    }

    public void setMediaNextIcon(int cardStyle) {
        nextButton.setImageDrawable(getTintedDrawable(context, R.drawable.ic_media_next, getTintColor()));
    }

    /**
     * Snapshots the service's progress, track and duration, and reports them in seconds; for
     * example progress 65432 and duration 215000 give "65" and "215". The current start mode
     * becomes the end mode for the matching end report.
     */
    public void reportPlayStart() {
        MusicServiceManager musicServiceManager = MusicServiceManager.getInstance();
        startTime = musicServiceManager.getProgress();
        trackName = musicServiceManager.getTrackName();
        duration = musicServiceManager.getDuration();
        String mediaDuration = String.valueOf((duration) / 1000);
        String progress = String.valueOf(startTime / 1000);
        MediaDataReporter.reportVideoPlayStart("0", "music".equals(listType) ? "music" : "radio", cardStyle == 1, startPlayMode, "", trackName, getResources().getString(R.string.app_imusic_appname), mediaDuration, progress);
        endPlayMode = startPlayMode;
        startPlayMode = "1";

    }

    /**
     * Reports only while the service says playing and a track snapshot exists. It clears the
     * snapshot, so it fires at most once per start.
     */
    public void reportPlayEnd(boolean now) {
        MusicServiceManager musicServiceManager = MusicServiceManager.getInstance();
        boolean playing = musicServiceManager.isPlaying();
        LogUtils2.debug(logTag, "playing:" + playing + "   trackName:" + trackName + "   musicDuration:" + duration + "    starTime:" + startTime);
        if (playing && !TextUtils.isEmpty(trackName)) {
            String mediaDuration;
            String endTime;
            String playDuration;
            String mediaName;
            // now=true takes the stored duration as the end point with the stored name. false
            // reads live progress and name: with start 65000 and progress 125000 it sends end
            // "125" and duration "60".
            if (now) {
                mediaDuration = String.valueOf(duration / 1000);
                endTime = String.valueOf(duration / 1000);
                playDuration = String.valueOf((duration - startTime) / 1000);
                mediaName = trackName;
            } else {
                mediaDuration = String.valueOf(musicServiceManager.getDuration() / 1000);
                endTime = String.valueOf(musicServiceManager.getProgress() / 1000);
                playDuration = String.valueOf((musicServiceManager.getProgress() - startTime) / 1000);
                mediaName = musicServiceManager.getTrackName();
            }
            MediaDataReporter.reportVideoPlayEnd("0", "music".equals(listType) ? "music" : "radio", cardStyle == 1, endPlayMode, "", mediaName, getResources().getString(R.string.app_imusic_appname), mediaDuration, playDuration, endTime);
            startTime = 0;
            trackName = "";
            duration = 0;

        }
    }

    /**
     * Runs each action against the card's views and musicData, so it needs setCardStyle to have
     * run first.
     */
    private class MusicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.debug(logTag, "MusicBroadCastReceiver onReceive: action: " + intent.getAction());
            LogUtils2.debug(logTag, "MusicBroadCastReceiver onReceive: bundle: " + intent.getAction());
            String action = intent.getAction();
            switch (action) {
                case "com.android.music.new.card_data":
                    try {
                        MusicCardData cardData = intent.getParcelableExtra("music_card_data");
                        if (cardData != null) {
                            LogUtils2.debug(logTag, "update:  " + cardData.toString());
                            // Clearing pre-show makes bindCardData take the full path instead of
                            // replaying the entry animation; a bad parcel is logged and ignored.
                            cardData.setPreShow(false);
                            refreshSongWithAnimation(cardData);
                        }
                    } catch (Exception e) {
                        LogUtils2.error(logTag, "MUSIC_DATA_UPDATE : " + e);
                    }
                    break;
                case playStateAction:
                    LogUtils2.error(logTag, "get playing = " + intent.getBooleanExtra("playing", true));
                    LogUtils2.error(logTag, "playMode：" + "startPlayMode:" + startPlayMode + "   " + "endPlayMode:---" + endPlayMode);
                    // A missing "playing" extra counts as playing. The previous session is closed
                    // from stored values only while the start mode is the default "1", then a new
                    // session opens.
                    if (intent.getBooleanExtra("playing", true)) {
                        if ("1".equals(startPlayMode)) {
                            reportPlayEnd(true);
                        }
                        reportPlayStart();
                        SpeechManager.getInstance().onAutoStartRequest(true);

                        updatePlayIcon(cardStyle, false);
                        if (musicData != null) {
                            musicData.setIsPlaying(true);
                        }
                        startMusicProgress();
                    } else {
                        // Pausing withdraws the auto-start request, shows the play glyph, clears
                        // the data's flag and stops polling.
                        SpeechManager.getInstance().onAutoStartRequest(false);

                        updatePlayIcon(cardStyle, true);
                        if (musicData != null) {
                            musicData.setIsPlaying(false);
                        }
                        stopProgressTimer();
                    }
                    break;
                case metaChangedAction:
                    String artistName = intent.getStringExtra("artist");
                    // This local trackName shadows the field, so metadata changes do not touch the
                    // report snapshot; a missing extra shows empty text.
                    String trackName = intent.getStringExtra("track");
                    singerText.setText(artistName);
                    songText.setText(trackName);
                    if (musicData != null) {
                        musicData.setSinger(artistName);
                        musicData.setSong(trackName);
                        musicData.setIsPlaying(true);
                    }
                    updatePlayIcon(cardStyle, false);
                    break;
                case albumUrlAction:
                    String localPath = intent.getStringExtra("local_path");
                    String albumUrl = intent.getStringExtra("ALBUM_URL");
                    if (!TextUtils.isEmpty(albumUrl)) {
                        if (musicData != null) {
                            musicData.setUrl(albumUrl);
                        }
                        loadCoverFromUrl(albumUrl);
                    } else if (!TextUtils.isEmpty(localPath)) {
                        if (localPath.startsWith("content://")) {
                            Uri uri = Uri.parse(localPath);
                            loadCoverFromUri(uri);
                        } else {
                            loadCoverFromUrl(localPath);
                        }
                        if (musicData != null) {
                            musicData.setUrl(localPath);
                        }
                    } else {
                        loadCoverFromUrl("");
                    }
                    break;
            }
        }
    }

}

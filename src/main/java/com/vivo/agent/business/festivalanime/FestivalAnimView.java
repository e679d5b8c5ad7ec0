/*
 * Overlay FrameLayout that plays one festival animation at a time, as an H5 page in a shared
 * WebView, a Lottie file from disk, or a bundled Lottie item, chosen by the model's runtime type.
 * The source set by setSource picks variants: 2 and 3 select the second or third URL, or the
 * full-screen or full-screen-night file, and anything else uses the defaults. Every show first
 * cancels the manager's pending stop tasks, and when a Lottie animation ends or is cancelled the
 * view asks the manager to stop, which hides the surface a second later. A Lottie file that is not
 * yet downloaded is played later through invoke, only if no newer show has run in between.
 */
package com.vivo.agent.business.festivalanime;

import android.animation.Animator;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.AnimeModel;
import com.vivo.agent.business.festivalanime.model.CardItem;
import com.vivo.agent.business.festivalanime.model.FestivalAnimeItem;
import com.vivo.agent.business.festivalanime.model.LottieAnimeModel;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.FestivalCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.v5.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import kotlin.Unit;

/**
 * 播放动画类
 */
public class FestivalAnimView extends FrameLayout implements Animator.AnimatorListener, kotlin.jvm.functions.Function1<File, Unit> {

    private final String logTag = "FestivalAnimView";
    private Context context;
    /**
     * 0 by default; only 2 and 3 change which URL or file is chosen and whether an already shown
     * card is skipped.
     */
    private int mSource = 0;
    /**
     * Set when a Lottie file must be downloaded first; showAnim clears it, so a late download for
     * an older model does not replace the current animation.
     */
    private boolean mNeedShowAfterDownload = false;

    public FestivalAnimView(Context context) {
        super(context);
        this.context = context;
    }

    public FestivalAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FestivalAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super means this overlay never consumes a touch, and its
        // children, including the WebView, never receive one.
        return false;
    }

    public void showCardAnim(BaseCardData data) {
        // Runs before any check, so even a card that ends up not playing cancels the pending
        // stops.
        FestivalAnimManager.getInstance().cancelLastStopTask();
        if (null == data || !(data instanceof FestivalCardData)) {
            return;
        }
        FestivalCardData festivalCardData = (FestivalCardData) data;
        if (festivalCardData.getFestivalAnimeModel() == null) {
            return;
        }

        // 若悬浮球已经播了全屏的动画，全屏就不能再播
        if ((mSource == 3 || mSource == 2)
                && festivalCardData.getFestivalAnimeModel().isShown()) {
            LogUtils2.d(logTag, "float has shown, fullscreen don't need show");
            return;
        }

        List<AnimeModel> animeModelList = festivalCardData.getFestivalAnimeModel().getAnimeList();

        LogUtils2.d(logTag, "animeModelList: " + animeModelList);
        // Only the first animation in the list is played, and the card is marked shown only when
        // that happens.
        if (animeModelList != null && animeModelList.size() > 0) {
            showAnim(animeModelList.get(0));
            festivalCardData.getFestivalAnimeModel().setShown(true);
        }
    }

    public void showAnim(AnimeModel animeModel) {
        LogUtils2.d(logTag, "showFestivalAnim: " + animeModel);
        FestivalAnimManager.getInstance().cancelLastStopTask();
        mNeedShowAfterDownload = false;
        setVisibility(View.VISIBLE);

        // A model of any other type only makes the view visible, keeping whatever children it
        // already had.
        if (animeModel instanceof CardItem) {
            showH5Anim((CardItem) animeModel);
        } else if (animeModel instanceof LottieAnimeModel) {
            showLottieAnim((LottieAnimeModel) animeModel);
        } else if (animeModel instanceof FestivalAnimeItem) {
            showLocalAnim((FestivalAnimeItem) animeModel);
        }
    }

    public void playCardAnim(BaseCardData data) {
        showCardAnim(data);
    }

    public void playModelAnim(AnimeModel animeModel) {
        showAnim(animeModel);
    }

    public void stopAnim() {
        hideAnim();
    }

    /**
     * Also reached through stopAnim; clears the playing flag and all children so the next show
     * starts empty.
     */
    public void hideAnim() {
        FestivalAnimeWebviewManager.Companion.getInstance().finish(false);
        FestivalAnimManager.getInstance().setPlaying(false);
        removeAllViews();
        setVisibility(View.GONE);
    }

    private void showH5Anim(CardItem cardItem) {
        if (cardItem != null) {
            String h5Url = cardItem.getDefaultUrl();
            // Source 2 or 3 uses its own URL when non-empty; otherwise the default URL is kept.
            if (mSource == 2
                    && !TextUtils.isEmpty(cardItem.getSource2Url())) {
                h5Url = cardItem.getSource2Url();
            } else if(mSource == 3
                    && !TextUtils.isEmpty(cardItem.getSource3Url())) {
                h5Url = cardItem.getSource3Url();
            }
            LogUtils2.d(logTag, "showH5Anim: " + h5Url);
            Uri url = Uri.parse(h5Url);
            // The WebView belongs to the shared manager; it is loaded first and then added as this
            // layout's only child.
            FestivalAnimeWebviewManager.Companion.getInstance().showAnimation(url);
            WebView webView = FestivalAnimeWebviewManager.Companion.getInstance().getWebView();
            removeAllViews();
            addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void showLottieAnim(LottieAnimeModel lottieAnimeModel) {
        if (lottieAnimeModel != null) {
            File animFile = lottieAnimeModel.getFloatWinFile();

            // Same rule as for H5: source 2 prefers the full-screen file, source 3 the night file,
            // and a null variant falls back to the float-window file.
            if (mSource == 2 && lottieAnimeModel.getFullScreenFile() != null) {
                animFile = lottieAnimeModel.getFullScreenFile();
            } else if (mSource == 3 && lottieAnimeModel.getFullScreenNightFile()!= null) {
                animFile = lottieAnimeModel.getFullScreenNightFile();
            }

            if (animFile != null && animFile.exists()) {
                showLottieFromFile(animFile);
            } else {
                // 文件不存在，等下载完成后再播放
                mNeedShowAfterDownload = true;

                // The callback is chosen by its own tests: for example source 2 with an empty
                // anime id, or any source other than 2 and 3, waits on the float-window download.
                if (mSource == 2 && !TextUtils.isEmpty(lottieAnimeModel.getAnimeId())) {
                    lottieAnimeModel.setFullScreenCallback(FestivalAnimView.this);
                } else if (mSource == 3 && !TextUtils.isEmpty(lottieAnimeModel.getAnimeName())){
                    lottieAnimeModel.setFullScreenNightCallback(FestivalAnimView.this);
                } else {
                    lottieAnimeModel.setFloatWinCallback(FestivalAnimView.this);
                }
            }
        }
    }

    /**
     * Lottie parses the file asynchronously, and the old children are replaced only when the
     * composition arrives, so the previous animation stays until then; if the file cannot be
     * opened the error is logged and nothing changes.
     */
    public void showLottieFromFile(File needShow) {
        LogUtils2.d(logTag, "showLottieFromFile: " + needShow.getAbsolutePath());
        final LottieAnimationView lottieView = new LottieAnimationView(context);
        FileInputStream is = null;
        try {
            is = new FileInputStream(needShow);
        } catch (FileNotFoundException e) {
            LogUtils2.e(logTag, "", e);
        }

        if (is != null) {
            LottieCompositionFactory.fromJsonInputStream(is, needShow.getAbsolutePath()).addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition composition) {
                    LogUtils2.d(logTag, "onResult");
                    lottieView.setComposition(composition);
                    // Listening lets onAnimationEnd ask the manager to stop once this one-shot
                    // file animation finishes.
                    lottieView.addAnimatorListener(FestivalAnimView.this);
                    removeAllViews();
                    addView(lottieView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lottieView.playAnimation();
                }
            });
        }
    }

    private void showLocalAnim(FestivalAnimeItem festivalAnimeItem) {
        if (festivalAnimeItem != null) {
            LogUtils2.d(logTag, "showLocalAnim id: " + festivalAnimeItem.getType() + ", imagefolder: " + festivalAnimeItem.getImageFolder());
            final LottieAnimationView lottieAnimationView = new LottieAnimationView(context);
            lottieAnimationView.setAnimation(festivalAnimeItem.getType());
            lottieAnimationView.setImageAssetsFolder(festivalAnimeItem.getImageFolder());
            lottieAnimationView.addAnimatorListener(this);
            if (festivalAnimeItem.isEnabled()) {
                // -1 repeats forever, so onAnimationEnd does not fire and the playing flag stays
                // true until hideAnim.
                lottieAnimationView.setRepeatCount(-1);
                FestivalAnimManager.getInstance().setPlaying(true);
            } else {
                FestivalAnimManager.getInstance().setPlaying(false);
            }

            removeAllViews();
            LayoutParams params;
            // Tablet items sized by FestivalAnimManager.applyAnimSize are centred at that pixel
            // size; zero in either value falls back to full size.
            if (DeviceUtils.isTablet() && festivalAnimeItem.getCurrentFrame() != 0 && festivalAnimeItem.getTotalFrames() != 0) {
                params = new LayoutParams(festivalAnimeItem.getCurrentFrame(), festivalAnimeItem.getTotalFrames());
                params.gravity = Gravity.CENTER;
            } else {
                params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addView(lottieAnimationView, params);
            lottieAnimationView.playAnimation();
        }
    }

    @Override
    public Unit invoke(File file) {
        LogUtils2.d(logTag, "anim file down load over, source: " + mSource + ", mNeedShowAfterDownload: " + mNeedShowAfterDownload);

        if (mNeedShowAfterDownload) {
            TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
                @Override
                public void run() {
                    mNeedShowAfterDownload = false;
                    showLottieFromFile(file);
                }
            });
        }
        return null;
    }

    /**
     * Must be set before a show to take effect, since it is read only when the URL, file or
     * callback is chosen.
     */
    public void setSource(int source) {
        mSource = source;
        LogUtils2.d(logTag, "setSource: " + mSource);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        LogUtils2.d(logTag, "onAnimationEnd");
        FestivalAnimManager.getInstance().stopAnim();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        LogUtils2.d(logTag, "onAnimationCancel");
        FestivalAnimManager.getInstance().stopAnim();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        LogUtils2.d(logTag, "onAnimationStart");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        LogUtils2.d(logTag, "onAnimationRepeat");
    }
}

/*
 * Full-screen overlay window that shows a captured screen image under the blurView layer, with a
 * title holding the count limit, a progress bar, a finish button, a looping Lottie scan, and an
 * error panel with retry that is inflated when first needed. createInstance inflates it, and
 * attachToWindow adds it to the WindowManager in a hidden state. show() refreshes the limit and
 * texts, waits for the controller's float-window animation, captures and scales a screenshot, then
 * plays the enter animation that makes the mask visible. showLoadingPic and showFinishPic start a
 * 1500 ms timer that calls dismiss, and its exit animation recycles both bitmaps and removes the
 * view from the window through resetAnimators. forceHide does the same teardown without animation,
 * while the ScreenExecutorController receives button actions, event reports and the onMaskShown
 * callback.
 */
package com.vivo.agent.view.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.FontsUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.base.util.screenshot.ScreenshotHelper;
import com.vivo.agent.common.ViewPressEffect;
import com.vivo.agent.executor.screen.ScreenExecutorController;
import com.vivo.agent.executor.screen.ScreenTtsSpUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.vivotitleview.BbkTitleView;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * 高斯遮罩UI
 */
public class ScreenMaskWindow extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "ScreenMaskWindow";

    // ViewStub 展开后的错误视图
    private View errorView;

    /**
     * These views are looked up once in onFinishInflate, and later methods use them without null
     * checks, so an instance must come from inflation (createInstance), not from the bare
     * constructors alone.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    private Button finishButton;
    private LottieAnimationView lottieView;
    /**
     * Created in onFinishInflate with the constructor's context; captureRunnable reads the screen
     * through it.
     */
    private ScreenshotHelper screenshotProvider;
    private ImageView screenshotView;
    private View rootView;
    private View blurView;
    private TextView interruptNumText;
    private BbkTitleView titleView;
    /**
     * Scaled copy shown in screenshotView; showScreenshotRunnable replaces and recycles it, and
     * the exit animation and forceHide recycle it.
     */
    private Bitmap screenshot;
    private View loadingPic;
    private View finishPic;
    /**
     * Full-size capture from screenshotProvider, kept so a configuration change can rescale it
     * without capturing again; recycled together with screenshot.
     */
    private Bitmap blurredBitmap;
    private Context context;

    public ScreenMaskWindow(Context context) {
        this(context, null);
    }

    public ScreenMaskWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenMaskWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every constructor ends here and only keeps the context; view lookup waits for
        // onFinishInflate.
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 次数的上限
     */
    private int maxNum = 5;
    /**
     * Holds only the exit animation set; dismiss checks it so a second exit does not start while
     * one runs, and the set's end listener clears it.
     */
    private AnimatorSet currentAnimator;
    /**
     * Fade and scale animators are created lazily on first use and then reused; resetAnimators
     * drops their listeners and nulls them, so the next run builds fresh ones.
     */
    private ValueAnimator scaleUpAnimator;
    private ValueAnimator scaleDownAnimator;
    private ValueAnimator finishFadeInAnimator;
    private ValueAnimator loadingFadeInAnimator;
    private ValueAnimator lottieFadeInAnimator;
    private ValueAnimator lottieFadeOutAnimator;
    private ValueAnimator rootFadeInAnimator;
    private ValueAnimator blurFadeInAnimator;
    private ValueAnimator rootFadeOutAnimator;
    private ValueAnimator blurFadeOutAnimator;
    /**
     * Disposables of the rescale and capture chains; cancelTasks and cancelLoadTask dispose them
     * while they are still live.
     */
    private Disposable loadTask;
    private Disposable captureTask;

    /**
     * Resolved once in attachToWindow and reused by resetAnimators, applyRotationPadding and
     * onConfigurationChanged.
     */
    private WindowManager windowManager;
    /**
     * Created only when the view is first added; onConfigurationChanged rewrites its width and
     * height.
     */
    private WindowManager.LayoutParams layoutParams;
    private ScreenExecutorController taskListener;
    /**
     * Snapshots taken in attachToWindow and refreshed whenever a change is handled, so show and
     * onConfigurationChanged can tell whether orientation, density, the fold screen or
     * outer-screen landscape differ from the last layout.
     */
    private int orientation;
    /**
     * True when the device is not on its fold inner screen; isFoldPadding is true only when that
     * holds and the device is also in landscape.
     */
    private boolean isFoldMode;
    private boolean isFoldPadding;
    private int densityDpi;

    /**
     * Rescales the kept blurredBitmap to the current size of screenshotView;
     * onConfigurationChanged posts it 200 ms after a relayout so the view already has its new
     * width and height.
     */
    private Runnable showScreenshotRunnable = new Runnable() {
        @Override
        public void run() {
            // No scheduler is given, so the map and the subscriber run synchronously inside
            // subscribe, on the thread that runs this runnable, the view's UI thread.
            loadTask = Single.just(0).map(integer -> scaleInBackground(integer)).subscribe(bitmap -> onScaled(bitmap), throwable -> onScaleError(throwable));
        }

        private Bitmap scaleInBackground(Integer integer) throws Exception {
            // A null blurredBitmap or a crop larger than the bitmap throws here, and RxJava routes
            // the exception to onScaleError rather than to the caller.
            return scaleBitmap(blurredBitmap, screenshotView.getWidth(), screenshotView.getHeight());
        }

        private void onScaled(Bitmap bitmap) throws Exception {
            // The previous scaled copy is recycled before the new one takes its place, so only one
            // scaled bitmap is held at a time.
            recycleScreenshot();
            screenshot = bitmap;
            screenshotView.setImageBitmap(screenshot);
            loadTask = null;
        }

        private void onScaleError(Throwable throwable) throws Exception {
            // On failure the old image stays on screen; only the task reference is cleared and the
            // error is logged.
            loadTask = null;
            LogUtils2.error(TAG, "error is ", throwable);
        }
    };

    /**
     * Posted once the controller's float-window animation has ended; takes a fresh capture, scales
     * it to screenshotView and then reveals the mask.
     */
    private Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            captureTask = Single.just(0).map(integer -> captureScreenshot(integer)).subscribe(bitmap -> onCaptured(bitmap), throwable -> onCaptureError(throwable));
        }

        private Bitmap captureScreenshot(Integer integer) throws Exception {
            // The full capture is stored in blurredBitmap for later rescaling; only the scaled
            // copy is displayed.
            blurredBitmap = screenshotProvider.getScreenshot();
            return scaleBitmap(blurredBitmap, screenshotView.getWidth(), screenshotView.getHeight());
        }

        private void onCaptured(Bitmap bitmap) throws Exception {
            // The enter animation is started here, and its set makes the whole view VISIBLE from
            // its start listener.
            playEnterAnimation();
            showContent();
            screenshot = bitmap;
            screenshotView.setImageBitmap(screenshot);
            captureTask = null;
        }

        private void onCaptureError(Throwable throwable) throws Exception {
            // Without a capture the mask still opens with its content and enter animation, so the
            // flow goes on even when the screen cannot be read.
            showContent();
            playEnterAnimation();
            LogUtils2.error(TAG, "error is ", throwable);
        }
    };

    /**
     * 定时器, 1500ms 后关闭界面
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1500L, 500L) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // The 500 ms ticks do nothing; only the end of the 1500 ms run acts, dismissing the mask
        // with its exit animation.
        @Override
        public void onFinish() {
            dismiss();
        }
    };

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    protected void onFinishInflate() {
        // Runs during inflation in createInstance, so all view fields are bound before the
        // instance is returned; the view starts GONE, and only the enter animation makes it
        // visible.
        super.onFinishInflate();
        screenshotProvider = new ScreenshotHelper(context);
        screenshotView = findViewById(R.id.mask_screen_shot);
        progressBar = findViewById(R.id.mask_seek_bar);
        // 拦截事件，无效
        progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // At inflation maxNum still holds its default of 5; setMaxNum changes the bar's maximum
        // later.
        progressBar.setMax(maxNum);
        SpecialStateBaseUtil.forbidNightMode(progressBar);
        progressText = findViewById(R.id.mask_progress_num);
        FontsUtils.applyFontWeight65(progressText);
        // 初始化为0，最大值为maxNum
        resetProgressText();
        finishButton = findViewById(R.id.mask_screen_finish);
        VarFontUtils.setFontWeightDefault(finishButton, 80);
        // The finish button first shows the loading picture, which stops the scan and starts the
        // 1500 ms dismiss timer, and then asks the controller to end the task; a non-empty
        // returned tip is shown as a toast. The report tags this path with type 1, while the retry
        // button uses type 2.
        new ViewPressEffect(finishButton, new ViewPressEffect.OnPressClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingPic();
                if (taskListener != null) {
                    Map<String, String> map = new HashMap<>();
                    String errTip = taskListener.handleAction(3, "end");
                    map.put("type", "1");
                    taskListener.reportTaskEvent("124|001|379|032", map, 3);
                    if (!TextUtils.isEmpty(errTip)) {
                        Toast.makeText(context, errTip, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        SpecialStateBaseUtil.forbidNightMode(finishButton);
        titleView = findViewById(R.id.mask_title);
        titleView.setCenterText(String.format(context.getString(R.string.screen_batch_add_title), maxNum));
        // Title styling is wrapped in a try so a failure in the title widget is only logged and
        // does not break inflation; the line colour and alpha apply only when isRomAtLeast13
        // holds.
        try {
            titleView.setBackgroundColor(getResources().getColor(R.color.transparent));
            if (RomVersionUtil.isRomAtLeast13()) {
                titleView.setTextLineColor(getResources().getColor(R.color.screen_bbk_title_line_bg));
                titleView.setTextLineAlpha(0.1f);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "error is ", e);
        }
        lottieView = findViewById(R.id.mask_lottie_view);
        lottieView.setAnimation(R.raw.screen_tts_scan);
        lottieView.setRepeatCount(-1);
        lottieView.setImageAssetsFolder("screen_tts_scan");
        rootView = findViewById(R.id.mask_root);
        blurView = findViewById(R.id.mask_screen_blur);
        loadingPic = findViewById(R.id.mask_loading_pic);
        finishPic = findViewById(R.id.mask_finish_pic);
        setVisibility(GONE);
    }

    static ScreenMaskWindow createInstance(Context context) {
        // The theme wrapper applies R.style.VigourTheme to the inflated views; the fold inner
        // screen gets float_screen_mask_window and every other case gets the _fold layout.
        // Inflating with a null parent leaves the root without layout params, which attachToWindow
        // supplies.
        return (ScreenMaskWindow) LayoutInflater.from(context).cloneInContext(new ContextThemeWrapper(context, R.style.VigourTheme)).inflate((DeviceUtils.isFoldInnerScreen() ? R.layout.float_screen_mask_window : R.layout.float_screen_mask_window_fold), null);
    }

    /**
     * 进行padding 适应
     */
    private void updatePadding() {
        // Horizontal margin depends on the screen: page_horizontal_margin on the inner fold
        // screen, page_horizontal_margin_fold otherwise. Outer-screen landscape goes through
        // applyRotationPadding, which also sets top and bottom; the other cases keep the current
        // top and bottom padding.
        int side;
        if (DeviceUtils.isFoldInnerScreen()) {
            side = getResources().getDimensionPixelOffset(R.dimen.page_horizontal_margin);
        } else {
            side = getResources().getDimensionPixelOffset(R.dimen.page_horizontal_margin_fold);
        }
        if (!DeviceUtils.isFoldInnerScreen() && SpecialStateBaseUtil.isLandscape()) {
            applyRotationPadding();
        } else {
            rootView.setPadding(side, rootView.getPaddingTop(), side, rootView.getPaddingBottom());
        }
    }

    private void applyRotationPadding() {
        // Only ROTATION_90 and ROTATION_270 change anything. The 30 dp is added to the page margin
        // on the end or start side, so repeated calls give the same padding. Top and bottom are set
        // to the status bar and navigation bar heights.
        int side = getResources().getDimensionPixelOffset(R.dimen.page_horizontal_margin_fold);
        // Rotation is read from the default display, so windowManager must already have been set
        // by attachToWindow.
        if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
            // Example: at 3x density the 30 dp extra is 90 px, added to the end side for
            // ROTATION_270 and to the start side for ROTATION_90.
            rootView.setPaddingRelative(side, DensityUtils.getStatusBarHeight(getContext()), side + DensityUtils.dpToPx(context, 30.0F), DensityUtils.getNavigationBarHeight(getContext()));
        } else if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
            rootView.setPaddingRelative(side + DensityUtils.dpToPx(context, 30.0F), DensityUtils.getStatusBarHeight(getContext()), side, DensityUtils.getNavigationBarHeight(getContext()));
        }
    }

    /**
     * 添加悬浮窗
     */
    void attachToWindow(ScreenExecutorController taskListener) {
        // Repeated calls refresh the listener and the snapshots but add the view only when it is
        // not already attached; in every case the view is left GONE until show and the enter
        // animation run.
        this.taskListener = taskListener;
        if (windowManager == null) {
            windowManager = ((WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE)));
        }
        orientation = getResources().getConfiguration().orientation;
        isFoldMode = !DeviceUtils.isFoldInnerScreen();
        isFoldPadding = isFoldMode && SpecialStateBaseUtil.isLandscape();
        densityDpi = getResources().getConfiguration().densityDpi;
        if (windowManager != null && !isAttachedToWindow()) {
            // Overlay of type TYPE_SEARCH_BAR that never takes focus, passes touches outside its
            // bounds to the windows behind, keeps the screen on and may extend past the screen
            // edges.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SEARCH_BAR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.RGBA_8888);
            ReflectionUnit.setTrustedOverlay(layoutParams);
            int navigationBarHeight = DensityUtils.getNavigationBarHeight(getContext());
            // With bottom gravity, y counts up from the bottom edge, so the negative
            // navigation-bar height moves the window down by that amount, and with the real screen
            // height the window reaches over the navigation bar area.
            layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
            layoutParams.width = DensityUtils.getScreenWidthCompat(getContext());
            layoutParams.height = DensityUtils.getRealScreenHeight(getContext());
            layoutParams.y = -1 * navigationBarHeight;
            windowManager.addView(this, layoutParams);
            // In portrait or on the inner screen, top and bottom padding keep content clear of the
            // status and navigation bars, while the layout's own horizontal padding stays.
            if (DeviceUtils.isFoldInnerScreen() || !SpecialStateBaseUtil.isLandscape()) {
                rootView.setPaddingRelative(rootView.getPaddingStart(), DensityUtils.getStatusBarHeight(getContext()), rootView.getPaddingEnd(), navigationBarHeight);
            } else {
                applyRotationPadding();
            }
        }
        setVisibility(View.GONE);
    }

    /**
     * data reset
     */
    void resetAnimators() {
        // Besides clearing progress, this removes the view from the window at once
        // (removeViewImmediate), so the instance must go through attachToWindow again before a
        // later show.
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (windowManager != null && isAttachedToWindow()) {
            windowManager.removeViewImmediate(this);
        }
        // Update listeners are removed before each animator is dropped, so one still running can
        // no longer write alpha or scale into these views.
        if (scaleUpAnimator != null) {
            scaleUpAnimator.removeAllUpdateListeners();
            scaleUpAnimator = null;
        }
        if (scaleDownAnimator != null) {
            scaleDownAnimator.removeAllUpdateListeners();
            scaleDownAnimator = null;
        }
        if (finishFadeInAnimator != null) {
            finishFadeInAnimator.removeAllUpdateListeners();
            finishFadeInAnimator = null;
        }
        if (loadingFadeInAnimator != null) {
            loadingFadeInAnimator.removeAllUpdateListeners();
            loadingFadeInAnimator = null;
        }
        if (lottieFadeInAnimator != null) {
            lottieFadeInAnimator.removeAllUpdateListeners();
            lottieFadeInAnimator = null;
        }
        if (lottieFadeOutAnimator != null) {
            lottieFadeOutAnimator.removeAllUpdateListeners();
            lottieFadeOutAnimator = null;
        }
        if (rootFadeInAnimator != null) {
            rootFadeInAnimator.removeAllUpdateListeners();
            rootFadeInAnimator = null;
        }
        if (blurFadeInAnimator != null) {
            blurFadeInAnimator.removeAllUpdateListeners();
            blurFadeInAnimator = null;
        }
        if (rootFadeOutAnimator != null) {
            rootFadeOutAnimator.removeAllUpdateListeners();
            rootFadeOutAnimator = null;
        }
        if (blurFadeOutAnimator != null) {
            blurFadeOutAnimator.removeAllUpdateListeners();
            blurFadeOutAnimator = null;
        }
    }

    /**
     * 显示
     */
    void show() {
        // A visible mask is already up, so a second show does nothing. isFoldMode equals
        // isFoldInnerScreen only after a screen switch: for example, a snapshot taken on the outer
        // screen (isFoldMode true) compared with a device now on the inner screen (true).
        if (getVisibility() == VISIBLE) {
            return;
        }
        if (isFoldMode == DeviceUtils.isFoldInnerScreen() || !DeviceUtils.isFoldInnerScreen() && isFoldPadding != SpecialStateBaseUtil.isLandscape()) {
            // 状态变化了
            isFoldMode = !DeviceUtils.isFoldInnerScreen();
            isFoldPadding = isFoldMode && SpecialStateBaseUtil.isLandscape();
            updatePadding();
        }
        // The limit is reloaded from ScreenTtsSpUtil on every show, and the title and progress
        // text are rebuilt from it.
        maxNum = ScreenTtsSpUtil.getTtsLimit();
        titleView.setCenterText(String.format(context.getString(R.string.screen_batch_add_title), maxNum));
        progressText.setText(context.getString(R.string.screen_batch_progress, 0, maxNum));
        loadingPic.setVisibility(GONE);
        finishPic.setVisibility(GONE);
        resetProgressText();
        // Capture or rescale chains left from an earlier run are disposed before a new capture is
        // queued.
        cancelTasks();
        // The capture waits for the controller's float-window animation to end. With no controller
        // set, nothing is captured and the mask stays hidden, since only the enter animation makes
        // it visible.
        if (taskListener != null) {
            taskListener.animateFloatWindow(true, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    screenshotView.post(captureRunnable);
                }
            });
        }
    }

    private void resetProgressText() {
        // Shows 0 out of maxNum and empties the bar; the format string takes the count first and
        // the limit second.
        progressText.setText(context.getString(R.string.screen_batch_progress, 0, maxNum));
        progressBar.setProgress(0);
    }

    /**
     * The scale comes from widths only: the crop keeps the full bitmap width and takes
     * screenHeight / scale rows from the top, so the result is about screenWidth by screenHeight.
     * Example: a 1080 x 2400 capture for a 540 x 1200 view gives scale 0.5, a 1080 x 2400 crop and
     * a 540 x 1200 result. If the row count exceeds the bitmap height, Bitmap.createBitmap throws
     * IllegalArgumentException.
     */
    public Bitmap scaleBitmap(Bitmap bit, int screenWidth, int screenHeight) {
        final int bmWidth = bit.getWidth();
        final float scale = (float) screenWidth / bmWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(bit, 0, 0, bmWidth, (int) (screenHeight / scale), matrix, true);
    }

    /**
     * 关闭界面
     */
    void dismiss() {
        // Pending capture and rescale work is cancelled and the scan stopped first. The exit
        // animation runs only when the view is not GONE and no exit set is already running, so
        // repeated calls start at most one exit at a time.
        countDownTimer.cancel();
        screenshotView.removeCallbacks(captureRunnable);
        cancelLoadTask();
        stopLottie();
        if (getVisibility() != GONE) {
            if (currentAnimator == null || !currentAnimator.isRunning()) {
                playExitAnimation();
            }
        }
    }

    /**
     * 显示完成图片
     */
    void showFinishPic() {
        // Swaps the loading picture for the finish picture with a 350 ms fade-in, then starts the
        // 1500 ms timer that dismisses the mask.
        stopLottie();
        if (finishFadeInAnimator == null) {
            finishFadeInAnimator = ObjectAnimator.ofFloat(0, 1f);
            finishFadeInAnimator.setDuration(350);
            finishFadeInAnimator.setInterpolator(new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F));
            finishFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    finishPic.setAlpha((float) animation.getAnimatedValue());
                }
            });
        }
        loadingPic.setVisibility(GONE);
        finishPic.setVisibility(VISIBLE);
        finishFadeInAnimator.start();
        countDownTimer.start();
    }

    /**
     * 显示加载图片
     */
    void showLoadingPic() {
        // Same fade as showFinishPic but for loadingPic; the finish button calls it, so ending a
        // task also dismisses the mask after 1500 ms.
        stopLottie();
        if (loadingFadeInAnimator == null) {
            loadingFadeInAnimator = ObjectAnimator.ofFloat(0, 1f);
            loadingFadeInAnimator.setDuration(350);
            loadingFadeInAnimator.setInterpolator(new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F));
            loadingFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    loadingPic.setAlpha((float) animation.getAnimatedValue());
                }
            });
        }
        loadingFadeInAnimator.start();
        loadingPic.setVisibility(VISIBLE);
        finishPic.setVisibility(GONE);
        countDownTimer.start();
    }

    void forceHide() {
        // Immediate teardown with no animation: cancels the timer and pending work, recycles both
        // bitmaps, hides the view and, through resetAnimators, removes it from the window.
        countDownTimer.cancel();
        screenshotView.removeCallbacks(captureRunnable);
        cancelLoadTask();
        stopLottie();
        recycleScreenshot();
        recycleBlurredBitmap();
        setVisibility(GONE);
        resetAnimators();
    }

    void showInterrupted() {
        // Replaces the screenshot and blur layers with the error panel, inflating it on first use;
        // the number shown is the bar's current progress.
        blurView.setVisibility(GONE);
        screenshotView.setVisibility(GONE);
        inflateErrorView();
        errorView.setVisibility(VISIBLE);
        interruptNumText.setText(context.getString(R.string.screen_batch_interrupt_num, progressBar.getProgress()));
        stopLottie();
    }

    void showContent() {
        // Reverses showInterrupted: restarts the scan, shows the screenshot and blur layers, and
        // hides the error panel if it was ever inflated.
        startLottie();
        blurView.setVisibility(VISIBLE);
        screenshotView.setVisibility(VISIBLE);
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    private void startLottie() {
        // Visibility acts as the running flag: only a GONE view is shown, faded in over 350 ms and
        // played, so repeated calls do nothing.
        if (lottieView.getVisibility() == GONE) {
            lottieView.setVisibility(VISIBLE);
            if (lottieFadeInAnimator == null) {
                lottieFadeInAnimator = ObjectAnimator.ofFloat(0, 1f);
                lottieFadeInAnimator.setDuration(350);
                lottieFadeInAnimator.setInterpolator(new LinearInterpolator());
                lottieFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        lottieView.setAlpha((float) animation.getAnimatedValue());
                    }
                });
            }
            lottieFadeInAnimator.start();
            lottieView.playAnimation();
        }
    }

    private void stopLottie() {
        // Mirror of startLottie: acts only on a visible view, hides it, runs the 350 ms fade-out
        // animator and pauses playback, so repeated calls do nothing.
        if (lottieView.getVisibility() == VISIBLE) {
            lottieView.setVisibility(GONE);
            if (lottieFadeOutAnimator == null) {
                lottieFadeOutAnimator = ObjectAnimator.ofFloat(1f, 0);
                lottieFadeOutAnimator.setDuration(350);
                lottieFadeOutAnimator.setInterpolator(new LinearInterpolator());
                lottieFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        lottieView.setAlpha((float) animation.getAnimatedValue());
                    }

                });
            }
            lottieFadeOutAnimator.start();
            lottieView.pauseAnimation();
        }
    }

    void setMaxNum(int num) {
        // Before inflation has bound progressBar, only the field changes; after that, the bar,
        // title and progress text are reset to 0 out of the new limit.
        maxNum = num;
        if (progressBar != null) {
            progressBar.setMax(maxNum);
            progressBar.setProgress(0);
            titleView.setCenterText(String.format(context.getString(R.string.screen_batch_add_title), maxNum));
            progressText.setText(context.getString(R.string.screen_batch_progress, 0, maxNum));
        }
    }

    int getMaxNum() {
        return maxNum;
    }

    /**
     * 设置进度，超过上限时忽略
     */
    void setProgress(int plusProgress) {
        // The value is an absolute count, not an increment, and values above maxNum are dropped:
        // with a limit of 5, setProgress(6) leaves the bar and text as they were.
        if (plusProgress > maxNum) {
            return;
        }
        progressBar.setProgress(plusProgress);
        progressText.setText(context.getString(R.string.screen_batch_progress, plusProgress, maxNum));
    }

    @Override
    public void onClick(View v) {
        // Only the error panel's retry button is registered here. It restores the content view,
        // passes action 0 to the controller and reports type 2; without a controller the click
        // does nothing.
        Map<String, String> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.mask_err_retry:
                if (taskListener != null) {
                    showContent();
                    taskListener.handleAction(0, "");
                    map.put("type", "2");
                    taskListener.reportTaskEvent("124|001|379|032", map, 3);
                }
                break;
        }
    }

    private void cancelTasks() {
        // Disposes live capture and rescale chains and clears their fields; posted runnables are
        // left in the queue here, and dismiss and cancelLoadTask remove those.
        if (captureTask != null && !captureTask.isDisposed()) {
            captureTask.dispose();
            captureTask = null;
        }
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
            loadTask = null;
        }
    }

    private void inflateErrorView() {
        // A ViewStub can be inflated only once, so errorView doubles as the done flag; the count
        // text and retry button are bound at that moment.
        if (errorView == null) {
            ViewStub errStub = findViewById(R.id.mask_err_view_stub);
            errorView = errStub.inflate();
            interruptNumText = errorView.findViewById(R.id.mask_err_interrupt_num);
            View btn = errorView.findViewById(R.id.mask_err_retry);
            btn.setOnClickListener(this);
        }
    }

    private void playEnterAnimation() {
        // The root shrinks from 1.15 to 1.0 over 600 ms about the window centre, while the root
        // fades in over 150 ms and the blur layer over 600 ms, all started together.
        if (scaleUpAnimator == null) {
            scaleUpAnimator = ObjectAnimator.ofFloat(1.15f, 1.0f);
            scaleUpAnimator.setDuration(600);
            scaleUpAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
            scaleUpAnimator.addUpdateListener(animation -> scaleOnExit(animation));
        }
        // The pivot is set on every run because the window size can change between runs, for
        // example after rotation.
        rootView.setPivotX((int) (getWidth() * 0.5));
        rootView.setPivotY((int) (getHeight() * 0.5));

        if (rootFadeInAnimator == null) {
            rootFadeInAnimator = ObjectAnimator.ofFloat(0, 1f);
            rootFadeInAnimator.setDuration(150);
            rootFadeInAnimator.setInterpolator(new PathInterpolator(0.02F, 0.45F, 0.16F, 1.0F));
            rootFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rootView.setAlpha((float) animation.getAnimatedValue());
                }
            });
        }

        if (blurFadeInAnimator == null) {
            blurFadeInAnimator = ObjectAnimator.ofFloat(0, 1f);
            blurFadeInAnimator.setDuration(600);
            blurFadeInAnimator.setInterpolator(new PathInterpolator(0.25f, 0.07f, 0.25f, 1.0f));
            blurFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    blurView.setAlpha((float) animation.getAnimatedValue());
                }
            });
        }

        // A new set is built each time; the view becomes VISIBLE when it starts, and onMaskShown
        // reaches the controller only after all three animators end.
        AnimatorSet enterAnimatorSet = new AnimatorSet();
        enterAnimatorSet.playTogether(scaleUpAnimator, rootFadeInAnimator, blurFadeInAnimator);
        enterAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (taskListener != null) {
                    taskListener.onMaskShown();
                }
            }
        });
        enterAnimatorSet.start();
    }

    /**
     * Writes the animated value to both scale axes of rootView; scaleUpAnimator, used by the enter
     * animation, calls it.
     */
    private void scaleOnExit(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        rootView.setScaleX(scale);
        rootView.setScaleY(scale);
    }

    private void playExitAnimation() {
        // The root grows from 1.0 to 1.15 over 500 ms while the blur fades out over 350 ms; the
        // root alpha goes from 1 to 0 over 317 ms after a 183 ms start delay.
        if (scaleDownAnimator == null) {
            scaleDownAnimator = ObjectAnimator.ofFloat(1.0f, 1.15f);
            scaleDownAnimator.setDuration(500);
            scaleDownAnimator.setInterpolator(new PathInterpolator(0.46f, 0.7f, 0.25f, 1.0f));
            scaleDownAnimator.addUpdateListener(animation -> scaleOnEnter(animation));
        }
        rootView.setPivotX((int) (getWidth() * 0.5));
        rootView.setPivotY((int) (getHeight() * 0.5));

        if (rootFadeOutAnimator == null) {
            rootFadeOutAnimator = ObjectAnimator.ofFloat(1f, 0);
            rootFadeOutAnimator.setStartDelay(183);
            rootFadeOutAnimator.setDuration(317);
            rootFadeOutAnimator.setInterpolator(new PathInterpolator(0.53F, 0.07F, 0.47F, 0.98F));
            rootFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rootView.setAlpha((float) animation.getAnimatedValue());
                }
            });
        }

        if (blurFadeOutAnimator == null) {
            blurFadeOutAnimator = ObjectAnimator.ofFloat(1f, 0);
            blurFadeOutAnimator.setDuration(350);
            blurFadeOutAnimator.setInterpolator(new PathInterpolator(0.17F, 0.00F, 0.83F, 1.00F));
            blurFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    blurView.setAlpha((float) animation.getAnimatedValue());
                }
            });
        }

        // In the builder below, after() makes scaleDownAnimator and its with() partner
        // blurFadeOutAnimator wait for rootFadeOutAnimator to end (183 + 317 = 500 ms) and for the
        // separate 183 ms delay, so they start near 500 ms and the set ends near 1000 ms.
        currentAnimator = new AnimatorSet();
        ((currentAnimator.play(scaleDownAnimator).with(blurFadeOutAnimator)).after(rootFadeOutAnimator)).after(183);
        // At the start the controller animates its float window out; at the end both bitmaps are
        // recycled and resetAnimators removes the view from the window, so a later show needs
        // attachToWindow first.
        currentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (taskListener != null) {
                    taskListener.animateFloatWindow(false, null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recycleScreenshot();
                recycleBlurredBitmap();
                resetAnimators();
                currentAnimator = null;
            }

        });
        currentAnimator.start();
    }

    /**
     * Same write as scaleOnExit; scaleDownAnimator, used by the exit animation, calls it.
     */
    private void scaleOnEnter(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        rootView.setScaleX(scale);
        rootView.setScaleY(scale);
    }

    private void recycleScreenshot() {
        // Skips a null or already recycled bitmap and nulls the field after recycling, so a second
        // call does nothing.
        if (screenshot != null && !screenshot.isRecycled()) {
            try {
                screenshot.recycle();
                screenshot = null;
            } catch (Exception e) {
                LogUtils2.error(TAG, "error is", e);
            }
        }
    }

    private void recycleBlurredBitmap() {
        // Same guard as recycleScreenshot, applied to the full capture.
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            try {
                blurredBitmap.recycle();
                blurredBitmap = null;
            } catch (Exception e) {
                LogUtils2.error(TAG, "error is", e);
            }
        }
    }

    boolean isShowing() {
        // Requires both attachment and VISIBLE; after the exit animation the view is detached
        // while its visibility still reads VISIBLE, so this returns false.
        return isAttachedToWindow() && getVisibility() == VISIBLE;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Progress and button drawables and the button text colour follow night mode on each
        // configuration change; a non-null finishButton means inflation has bound the views.
        if (finishButton != null) {
            if (SpecialStateBaseUtil.isNightModeUsed()) {
                progressBar.setBackground(getResources().getDrawable(R.drawable.mask_window_progress_drawable_night));
                finishButton.setTextColor(getResources().getColor(R.color.color_white));
                finishButton.setBackground(getResources().getDrawable(R.drawable.selector_bg_screen_finish_night));
            } else {
                progressBar.setBackground(getResources().getDrawable(R.drawable.mask_window_progress_drawable));
                finishButton.setTextColor(getResources().getColor(R.color.color_black));
                finishButton.setBackground(getResources().getDrawable(R.drawable.selector_bg_screen_finish));
            }
        }
        int w = DensityUtils.getScreenWidthCompat(getContext());
        int h = DensityUtils.getRealScreenHeight(getContext());
        int o = newConfig.orientation;
        // On API 31 (S) and later, orientation is taken from the screen size instead of newConfig:
        // wider than tall counts as landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (w > h) {
                o = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                o = Configuration.ORIENTATION_PORTRAIT;
            }
            LogUtils2.info(TAG, "ard12 orientation:" + newConfig.orientation);
        }

        // A portrait reading while the display is at ROTATION_90 or ROTATION_270 is treated as
        // landscape.
        if (o == Configuration.ORIENTATION_PORTRAIT && (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270 || windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90)) {
            o = Configuration.ORIENTATION_LANDSCAPE;
        }

        // Relayout happens only when density, the derived orientation, the fold screen or
        // outer-screen landscape differs from the snapshot; a change that affects none of these
        // stops after the colour update.
        if (newConfig.densityDpi != densityDpi || o != orientation || isFoldMode == DeviceUtils.isFoldInnerScreen() || (!DeviceUtils.isFoldInnerScreen() && isFoldPadding != SpecialStateBaseUtil.isLandscape())) {
            // 如果设备dpi变了
            densityDpi = newConfig.densityDpi;
            // 如果屏幕旋转了，或者内折屏外屏旋转， 两个case统一处理。
            orientation = o;
            isFoldMode = !DeviceUtils.isFoldInnerScreen();
            isFoldPadding = isFoldMode && SpecialStateBaseUtil.isLandscape();
            // Width and height follow the derived orientation, not the measured order: a 2400 x
            // 1080 reading in portrait becomes width 1080 and height 2400.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 重新设置height 和 width
                layoutParams.width = Math.min(w, h);
                layoutParams.height = Math.max(w, h);
            } else {
                // 重新设置height 和 width
                layoutParams.width = Math.max(w, h);
                layoutParams.height = Math.min(w, h);
            }
            windowManager.updateViewLayout(this, layoutParams);
            updatePadding();
            // 重新布局后延迟重新加载截图
            if (getVisibility() == VISIBLE && screenshotView != null) {
                cancelLoadTask();
                screenshotView.postDelayed(showScreenshotRunnable, 200);
            }
        }
    }

    private void cancelLoadTask() {
        // Removes a pending rescale post and disposes a live rescale chain; the capture post is
        // removed by dismiss and forceHide.
        screenshotView.removeCallbacks(showScreenshotRunnable);
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
            loadTask = null;
        }
    }
}

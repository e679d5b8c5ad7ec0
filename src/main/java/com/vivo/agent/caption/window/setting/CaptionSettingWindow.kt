/*
 * Shows a floating caption settings panel by adding a custom decor view straight to the
 * WindowManager. onShow prepares the layout params, builds the decor view around the settings view
 * once, adds it to the window manager and plays a scale-and-fade enter animation; onHide plays the
 * exit animation and removes the view when it ends. Screen orientation and fold state live in
 * observable delegates whose change callbacks update the window layout and reset the settings
 * view's gravity. The decor view forwards attach, detach and configuration events back to this
 * window, drives a water-slide drag, and on an outside touch calls the same close listener the
 * settings view uses.
 */
package com.vivo.agent.caption.window.setting

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.caption.window.base.ApplicationWindow
import com.vivo.agent.caption.window.setting.view.CaptionSettingWindowView
import com.vivo.agent.caption.window.view.WindowWaterSlideView
import com.vivo.agent.floatwindow.util.OrientationUtil
import com.vivo.agent.util.LogUtils2
import com.vivo.springkit.waterslide.WaterSlideWindowApi
import kotlin.math.abs
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class CaptionSettingWindow : ApplicationWindow() {
    companion object {
        private const val TAG = "CaptionSettingWindow"
    }

    /**
     * Delegate behind mScreenOrientation. afterChange runs on every assignment, even with an
     * unchanged value, so the inequality check stops repeated reads in onResume and
     * onConfigurationChanged from relaying out. The window is updated only when
     * onScreenOrientationChanged reports that the params really changed.
     */
    private class OrientationObserver(resources: Int, private val mWindow: CaptionSettingWindow) :
        ObservableProperty<Int>(resources) {

        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            if (oldValue != newValue) {
                LogUtils2.info(TAG, "screen orientation changed, current: $newValue")
                if (mWindow.mWindowLayoutPrams.onScreenOrientationChanged()) {
                    mWindow.mWindowManager.updateViewLayout(mWindow.decorView, mWindow.mWindowLayoutPrams)
                    mWindow.updateCaptionLayoutParams()
                }
            }
        }
    }

    /**
     * Same pattern as OrientationObserver, but for the inner-screen fold flag; both checks must
     * pass before the window layout and caption gravity are refreshed.
     */
    private class FoldStateObserver(resources: Boolean, private val mWindow: CaptionSettingWindow) :
        ObservableProperty<Boolean>(resources) {

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue && mWindow.mWindowLayoutPrams.onFoldStateChanged()) {
                mWindow.mWindowManager.updateViewLayout(mWindow.decorView, mWindow.mWindowLayoutPrams)
                mWindow.updateCaptionLayoutParams()
            }
        }
    }


    private var decorView: CaptionSettingDecorView? = null
    private var captionView: CaptionSettingWindowView? = null
    private val mWindowManager: WindowManager by lazy {
        getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
    private val mWindowLayoutPrams: CaptionSettingWindowLayoutParams by lazy {
        CaptionSettingWindowLayoutParams()
    }
    /**
     * The starting value is read at construction and does not trigger afterChange; only later
     * assignments do.
     */
    private var mScreenOrientation: Int by OrientationObserver(OrientationUtil.getOrientation(), this)
    private var mFoldState: Boolean by FoldStateObserver(DeviceUtils.isFoldInnerScreen(), this)

    /**
     * Shared by the settings view's close action and the decor view's ACTION_OUTSIDE handling, so
     * both paths end in dismiss().
     */
    private val closeListener = object : CaptionSettingWindowView.OnCloseListener {
        override fun onClose() {
            dismiss()
        }
    }


    private class CaptionSettingDecorView(context: Context) : WindowWaterSlideView(context) {

        /**
         * Distance in pixels a finger must move before a gesture counts as a drag rather than a
         * tap.
         */
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var touchStartX = 0f
        private var touchStartY = 0f
        private var touchDownX = 0f
        private var touchDownY = 0f
        private var slideStarted = false

        /**
         * Must run before any touch arrives, because onTouchEvent reads windowParams.x and y;
         * createDecorView calls it before the view is added.
         */
        fun setWindowParams(
            windowManager: WindowManager,
            windowLayoutParams: WindowManager.LayoutParams
        ) {
            this.windowManager = windowManager
            this.windowParams = windowLayoutParams
        }

        /**
         * The decor view is created with this window as its context, so the check holds and the
         * window re-reads orientation and fold state before the slide bounds are recomputed.
         */
        override fun onConfigurationChanged(newConfig: Configuration?) {
            super.onConfigurationChanged(newConfig)
            val context = context
            if (context is CaptionSettingWindow) {
                context.onConfigurationChanged(newConfig)
            }
            updateScreenBounds()
            scheduleSizeUpdate()
            scheduleSnapToEdge()
        }

        /**
         * Resuming on attach re-samples orientation and fold state, so changes made while the view
         * was detached are applied.
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            val context = context
            if (context is CaptionSettingWindow) {
                context.onResume()
            }
            attach()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            val context = context
            if (context is CaptionSettingWindow) {
                context.onPause()
            }
            release()
        }

        /**
         * ACTION_DOWN is never intercepted, so taps still reach the settings view. A move is taken
         * over only once it passes the slop on either axis. With a slop of 8 px and a down at
         * x=100, a move to 105 stays with the child and a move to 110 is intercepted.
         */
        override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
            var isIntercept = false
            event?.also {
                if (it.action == MotionEvent.ACTION_DOWN) {
                    touchDownX = it.rawX.also { touchStartX = it }
                    touchDownY = it.rawY.also { touchStartY = it }
                } else if (MotionEvent.ACTION_MOVE == it.action) {
                    isIntercept = isBeyondTouchSlop(it.rawX, it.rawY)
                }
            }
            return isIntercept
        }

        override fun onTouchEvent(event: MotionEvent?): Boolean {
            // Every event reaches the water-slide handler first, whatever branch below runs.
            waterSlide?.let { (it as WaterSlideWindowApi).handleTouchEvent(event) }
            event?.also {
                when (it.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Offset of the finger from the window origin. For example, raw (300, 900)
                        // with the window at (100, 800) gives a start position of (200, 100).
                        val dx = abs(it.rawX - windowParams.x)
                        val dy = abs(it.rawY - windowParams.y)
                        waterSlide?.setStartPosition(dx, dy)
                        slideStarted = false
                    }

                    MotionEvent.ACTION_MOVE -> {
                        slideStarted = true
                        // With no water-slide instance, the move goes straight to the default
                        // handling.
                        waterSlide?.start() ?: return super.onTouchEvent(event)
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        // A slide is stopped only if it was started on a move or the gesture went
                        // past the slop, so a plain tap that ends here leaves it alone.
                        if (slideStarted || isBeyondTouchSlop(it.rawX, it.rawY)) {
                            waterSlide?.stop()
                        }
                        slideStarted = false
                    }

                    MotionEvent.ACTION_OUTSIDE -> {
                        (context as CaptionSettingWindow).closeListener.onClose()
                    }
                }
            }
            return super.onTouchEvent(event)
        }

        /**
         * True when either axis, measured from the last ACTION_DOWN, moved farther than touchSlop.
         */
        private fun isBeyondTouchSlop(rawX: Float, rawY: Float): Boolean {
            return abs(touchDownX - rawX) > touchSlop || abs(touchDownY - rawY) > touchSlop
        }
    }

    /**
     * Order matters. The params must be initialised before the decor view is built and added, and
     * playEnterAnimation dereferences decorView with !!, so ensureDecorView must already have set
     * it.
     */
    override fun onShow() {
        super.onShow()
        mWindowLayoutPrams.initialization()
        ensureDecorView()
        addDecorViewToWindow()
        playEnterAnimation()
    }

    /**
     * Assigning through the delegates lets their observers relayout only if a value really
     * changed.
     */
    override fun onResume() {
        super.onResume()
        mScreenOrientation = OrientationUtil.getOrientation()
        if (DeviceUtils.isFoldable()) {
            mFoldState = DeviceUtils.isFoldInnerScreen()
        }
    }

    /**
     * Called by the decor view on its configuration changes; the observers do the layout work, and
     * this method only samples and logs.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        mScreenOrientation = OrientationUtil.getOrientation()
        if (DeviceUtils.isFoldable()) {
            mFoldState = DeviceUtils.isFoldInnerScreen()
        }
        LogUtils2.info(
            TAG,
            "onConfigurationChanged, mScreenOrientation: $mScreenOrientation, mFoldState: $mFoldState"
        )
    }

    override fun onHide() {
        super.onHide()
        playExitAnimation()
    }

    override fun isFloatable(): Boolean {
        return true
    }

    private fun addDecorViewToWindow() {
        // The package name is stamped on the shared params on each show before they are handed to
        // addView.
        mWindowLayoutPrams.packageName = packageName
        // If decorView is still null, nothing is added.
        decorView?.let {
            mWindowManager.addView(it, mWindowLayoutPrams)
        }
    }

    /**
     * The decor view is built once and reused on later shows; only the settings content is
     * refreshed each time.
     */
    private fun ensureDecorView() {
        if (decorView == null) {
            decorView = createDecorView()
        }
        captionView?.refresh()
    }

    /**
     * Scale 0.9→1 and alpha 0→1 run together for 400 ms. The start listener forces the initial
     * state so a view left from a previous exit does not flash, and the end listener pins the
     * final values.
     */
    private fun playEnterAnimation() {
        // 启动动画（缩放效果）
        val scaleAnimator = ValueAnimator.ofFloat(0.9f, 1.0f)
        scaleAnimator.duration = 400L
        scaleAnimator.interpolator = PathInterpolator(0.26f, 0.4f, 0.2f, 1f)
        scaleAnimator.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            decorView?.scaleX = scale
            decorView?.scaleY = scale
        }

        // 透明度动画（淡入效果）
        val alphaAnimator = ObjectAnimator.ofFloat(decorView!!, "alpha", 0f, 1f)
        alphaAnimator.duration = 400L
        alphaAnimator.interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)

        // 组合动画
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleAnimator, alphaAnimator)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                decorView?.visibility = View.VISIBLE
                decorView?.scaleX = 0.9f
                decorView?.scaleY = 0.9f
                decorView?.alpha = 0f
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                decorView?.visibility = View.VISIBLE
                decorView?.scaleX = 1f
                decorView?.scaleY = 1f
                decorView?.alpha = 1f
            }

        })
        animatorSet.start()
    }

    /**
     * The scale runs 1→0.9 for 400 ms while the alpha fades to 0 in 250 ms, so the panel is
     * already invisible for the last 150 ms. The view is removed only when the whole set ends.
     */
    private fun playExitAnimation() {
        // 动画（缩放效果）
        val scaleAnimator = ValueAnimator.ofFloat(1f, 0.9f)
        scaleAnimator.duration = 400L
        scaleAnimator.interpolator = PathInterpolator(0.26f, 0f, 0.2f, 1f)
        scaleAnimator.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            decorView?.scaleX = scale
            decorView?.scaleY = scale
        }

        // 透明度动画（淡出效果）
        val alphaAnimator = ObjectAnimator.ofFloat(decorView!!, "alpha", 1f, 0f)
        alphaAnimator.duration = 250L
        alphaAnimator.interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)

        // 组合动画
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleAnimator, alphaAnimator)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Leaves the view in its entry state. decorView is kept, so the next onShow reuses
                // and re-adds it.
                decorView?.scaleX = 0.9f
                decorView?.scaleY = 0.9f
                decorView?.alpha = 0f
                mWindowManager.removeViewImmediate(decorView)
            }
        })
        animatorSet.start()
    }

    /**
     * The settings view is created or reused before wrapping, and it receives the same params
     * object the window manager is given.
     */
    private fun createDecorView(): CaptionSettingDecorView {
        val captionView = ensureCaptionView()
        val decorView = CaptionSettingDecorView(this)
        decorView.apply {
            logTAG = "CaptionSettingDecorView"
            setWindowParams(mWindowManager, mWindowLayoutPrams)
        }.addView(captionView, buildCaptionLayoutParams())
        // Children and padding are not clipped, so content may draw outside the decor view's
        // bounds.
        decorView.clipChildren = false
        decorView.clipToPadding = false
        return decorView
    }

    /**
     * Existing FrameLayout params are reused if present; otherwise the width is MATCH_PARENT (-1)
     * and the height WRAP_CONTENT (-2). Gravity is TOP only on a non-foldable or inner screen in
     * landscape, and BOTTOM otherwise. For example, a foldable on its outer screen in landscape
     * gets BOTTOM.
     */
    private fun buildCaptionLayoutParams(): FrameLayout.LayoutParams {
        val params: FrameLayout.LayoutParams = captionView?.layoutParams?.let {
            it as FrameLayout.LayoutParams
        } ?: FrameLayout.LayoutParams(-1, -2)
        params.gravity = if (!DeviceUtils.isFoldable() || DeviceUtils.isFoldInnerScreen()) {
            if (OrientationUtil.isLandscape()) {
                // 横屏
                Gravity.TOP
            } else {
                Gravity.BOTTOM
            }
        } else {
            Gravity.BOTTOM
        }
        return params
    }

    /**
     * Called from both observers after the window layout is updated, so the panel's anchoring
     * follows the new orientation or fold state.
     */
    private fun updateCaptionLayoutParams() {
        captionView?.setLayoutParams(buildCaptionLayoutParams())
    }

    /**
     * Creates the settings view at most once and registers the close listener on it.
     */
    private fun ensureCaptionView(): View {
        return captionView ?: CaptionSettingWindowView(this).also {
            captionView = it
            it.setOnCloseListener(closeListener)
        }
    }
}

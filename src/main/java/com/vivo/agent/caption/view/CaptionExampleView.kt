/*
 * Shows a caption-style preview: sample text in one or two lines, on a background whose
 * transparency, height and colour follow the caption settings. A language bit mask decides between
 * single-line and bilingual mode. A later language change cross-fades between two alternating
 * caption text views while the background height animates. Font level, background alpha and
 * gravity come from setters. Night-mode changes recolour the background. The first setLanguage
 * call after construction applies without animation; later calls animate. Listeners hear about
 * height changes after font or language updates.
 */
package com.vivo.agent.caption.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.vivo.agent.R
import com.vivo.agent.caption.setting.CaptionColorStyle
import com.vivo.agent.caption.setting.DarkModeUtil
import kotlin.properties.Delegates

class CaptionExampleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // 监听高度变化（视图高度可能因为字号变化而变化）
    interface OnHeightChangedListener {
        /**
         * Called after every setTextFontSizeByLevel and every setLanguage call, even when the
         * height stayed the same.
         */
        fun onHeightChanged()
    }

    private val videoSourceLanguageText: TextView
    private val captionLanguageText: TextView
    /**
     * Points at whichever of captionLanguageText or extraLanguageText shows the caption now; each
     * animated switch flips it to the other view so one can fade out while the other fades in.
     */
    private var currentLanguageText: TextView
    private val extraLanguageText: TextView
    /**
     * Its layout height is set separately from this view's height: single-line height in single
     * mode, full bilingual height in bilingual mode.
     */
    private val backgroundView:View
    /**
     * Anchor that updateCaptionConstraints positions the single-line caption against.
     */
    private val singleLineReferenceView:View
    private var heightListener: OnHeightChangedListener? = null

    // 字号档位：0 小号，1 中号，2 大号
    private var fontSizeLevel = 1
    private var language = -1   // -1 表示尚未设置语言，首次设置时不播放动画
    /**
     * Holds the setting value, not the drawable alpha; CaptionColorStyle.getBackgroundAlpha maps
     * it before it reaches the drawable.
     */
    private var backgroundAlpha = DEFAULT_BACKGROUND_ALPHA
    /**
     * Only TOP and BOTTOM are acted on by the constraint code; any other value leaves constraints
     * as they are.
     */
    private var layoutGravity = Gravity.TOP

    // 观察夜间模式变化，调整字幕背景颜色
    private val nightModeObserver = Delegates.observable(
        DarkModeUtil.isNightMode(cxt = context)
    ) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            // Fires only on a real day/night flip, so repeated configuration changes in the same
            // mode do not redraw the background.
            updateBackground()
        }
    }
    /**
     * Assigning this property, not reading it, is what runs the observer above.
     */
    private var mNightModeState by nightModeObserver

    companion object{
        //默认背景透明度
        private const val DEFAULT_BACKGROUND_ALPHA = 80

        //透明度动画时长
        private const val ALPHA_ANIM_DURATION = 250L
        //透明度动画曲线
        private val ALPHA_ANIM_INTERPOLATOR_LAZY = lazy { PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f) }
        /**
         * Lazily created once and shared by every instance, so no interpolator is built until the
         * first alpha animation.
         */
        private val ALPHA_ANIM_INTERPOLATOR by ALPHA_ANIM_INTERPOLATOR_LAZY

        //语言切换动画时长
        private const val LANG_ANIM_DURATION = 250L
        //语言切换中新语言的出现动画曲线
        private val LANG_ANIM_INTERPOLATOR_SHOW_LAZY = lazy { PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f) }
        private val LANG_ANIM_INTERPOLATOR_SHOW by LANG_ANIM_INTERPOLATOR_SHOW_LAZY
        //语言切换中新语言的出现动画延迟时长
        private const val LANG_ANIM_DELAY_SHOW = 83L
        //语言切换中旧语言的消失动画曲线
        private val LANG_ANIM_DURATION_HIDE_LAZY = lazy { PathInterpolator(0.26f, 0.4f, 0.2f, 1f) }
        private val LANG_ANIM_INTERPOLATOR_HIDE by LANG_ANIM_DURATION_HIDE_LAZY

        private fun applyAlphaUpdate(
            view: CaptionExampleView,
            drawable: Drawable,
            animator: ValueAnimator
        ) {
            // The cast holds because the animator is built with ValueAnimator.ofInt. The raw
            // setting value is stored on each frame, so an interrupted animation leaves
            // backgroundAlpha at the last shown value.
            val backgroundAlpha = animator.animatedValue as Int
            view.backgroundAlpha = backgroundAlpha
            drawable.alpha = CaptionColorStyle.instance.getBackgroundAlpha(view.backgroundAlpha)
        }

        // 将动画当前值设为背景视图的高度
        private fun applyHeightAnimation(view: CaptionExampleView,
            animator: ValueAnimator
        ){
            // Mutates the existing params and then reassigns them; the reassignment is what makes
            // the view request a new layout for each frame.
            val animatedHeight = animator.animatedValue as Int
            val alphaParams = view.backgroundView.layoutParams.apply {
                height = animatedHeight
            }
            view.backgroundView.layoutParams = alphaParams
        }
    }

    init {
        // Inflating with this view as root attaches the layout's children directly to it, so
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.caption_setting_example_layout, this@CaptionExampleView)

        videoSourceLanguageText = findViewById(R.id.videoSourceLanguageText)
        captionLanguageText = findViewById(R.id.captionLanguageText)
        currentLanguageText = captionLanguageText
        extraLanguageText = findViewById(R.id.captionLanguageTextExtra)
        backgroundView = findViewById(R.id.backgroundView)
        singleLineReferenceView = findViewById(R.id.singleLineReferenceView)

        // Called with -1, so the first-time branch stores -1 back; the first external setLanguage
        // call therefore also applies without animation. The listener is still null here.
        setLanguage(language)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Always uses the bilingual height for the current font level, even in single mode, so
        // only backgroundView's height differs between modes.
        layoutParams.height = getViewBilingualHeight()
    }

    /**
     * 配置变化时更新夜间模式状态。
     * @param newConfig 新配置
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Routed through the observable so the background is redrawn only when the night state
        // actually changes.
        mNightModeState = DarkModeUtil.isNightMode(newConfig, context)
    }


    fun setLayoutGravity(gravity: Int){
        layoutGravity = gravity
        // Only BOTTOM rewires constraints, detaching the bottoms of the background and reference
        // views and pinning their tops to the parent top. Caption constraints catch up the next
        // time updateCaptionConstraints runs.
        if (Gravity.BOTTOM == layoutGravity) {
            val set = ConstraintSet()
            set.clone(this@CaptionExampleView)
            set.clear(R.id.backgroundView, ConstraintSet.BOTTOM)
            set.clear(R.id.singleLineReferenceView, ConstraintSet.BOTTOM)
            set.connect(R.id.backgroundView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(R.id.singleLineReferenceView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.applyTo(this@CaptionExampleView)
        }
    }

    private fun updateBackground(){
        // The first call installs the drawable resource. Later calls recolour the existing
        // drawable from the colour resource, which resolves against the current configuration, so
        // night mode takes effect. The cast requires that drawable to be a GradientDrawable.
        if (backgroundView.background == null) {
            backgroundView.setBackgroundResource(R.drawable.caption_example_bg)
        }else{
            val backgroundColor = resources.getColor(R.color.caption_window_bg_color, null)
            val drawable = backgroundView.background as GradientDrawable
            drawable.setColor(backgroundColor)
        }
        // Reapplies the stored alpha at once so a freshly installed or recoloured drawable keeps
        // the chosen transparency.
        setBackgroundAlpha(backgroundAlpha, false)
    }

    fun setBackgroundAlpha(alpha: Int, isAnimation: Boolean = true){
        val drawable = backgroundView.background
        if(drawable == null){
            // updateBackground reapplies the stored backgroundAlpha, not the alpha passed in, and
            // without animation.
            updateBackground()
            return
        }

        if (!isAnimation) {
            drawable.alpha = CaptionColorStyle.instance.getBackgroundAlpha(alpha)
            backgroundAlpha = alpha
        } else {
            // Animates from the stored value to the target; backgroundAlpha itself only reaches
            // the target on the last frame. Example: stored 80, requested 30, frames run 80→30
            // over 250 ms.
            val animator = ValueAnimator.ofInt(backgroundAlpha, alpha)
            animator.duration = ALPHA_ANIM_DURATION
            animator.interpolator = ALPHA_ANIM_INTERPOLATOR
            animator.addUpdateListener { animation ->  applyAlphaUpdate(this@CaptionExampleView, drawable, animation)}
            animator.start()
        }

        // The shadow follows the target alpha immediately rather than frame by frame.
        setTextShadowByAlphaPercentage(alpha)
    }

    private fun setTextShadowByAlphaPercentage(alpha: Int) {
        // Compared on the setting scale before mapping: 40 gets a black 1-pixel-radius shadow,
        // while 41 gets radius 0, which removes the shadow.
        if (alpha <= 40) {
            videoSourceLanguageText.setShadowLayer(1f, 0f, 0f, Color.BLACK)
            captionLanguageText.setShadowLayer(1f, 0f, 0f, Color.BLACK)
            extraLanguageText.setShadowLayer(1f, 0f, 0f, Color.BLACK)
        } else {
            videoSourceLanguageText.setShadowLayer(0f, 0f, 0f, Color.WHITE)
            captionLanguageText.setShadowLayer(0f, 0f, 0f, Color.WHITE)
            extraLanguageText.setShadowLayer(0f, 0f, 0f, Color.WHITE)
        }
    }

    fun setTextFontSizeByLevel(level: Int){
        fontSizeLevel = level
        // Levels other than 0 and 2 are treated as middle by the height and spacing getters below.
        val textSize = CaptionColorStyle.instance.getFontSizePixels(level, context).toFloat()

        videoSourceLanguageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        captionLanguageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        extraLanguageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        // Order matters: spacing and background height first, then this view's height, and only
        // then the listener, so it sees final sizes.
        updateLayoutPadding()
        updateLayoutHeight()
        heightListener?.onHeightChanged()
    }

    fun setLanguage(language: Int) {
        if (this.language == -1) {
            this.language = language
            if (isBilingual()) {
                // Bilingual mode shows the Chinese sample in the caption view and the trailing
                // language above it. If no trailing bit matches, the source line keeps its
                // previous text.
                currentLanguageText.text = resources.getText(R.string.caption_example_txt_zh)
                videoSourceLanguageText.visibility = View.VISIBLE
                val videoSourceLanguageTxt = getTrailingLanguageText(language)
                if (videoSourceLanguageTxt != null) {
                    videoSourceLanguageText.text = videoSourceLanguageTxt
                }
            } else {
                videoSourceLanguageText.visibility = View.GONE
                val captionTxt = getLanguageText(language)
                if (captionTxt != null) {
                    currentLanguageText.text = captionTxt
                }
                // Only single mode re-anchors the caption here; the bilingual branch keeps the
                // inflated constraints.
                updateCaptionConstraints()
            }
            // Has no effect until layout params exist, as during construction.
            updateLayoutPadding()
        }else{
            setLanguageWithAnim(language)
        }
        heightListener?.onHeightChanged()
    }

    /**
     * 带动画地切换语言，根据切换前后是否为双语模式选择不同的过渡动画。
     */
    private fun setLanguageWithAnim(language: Int){
        // Picks one of three transitions by comparing bilingual state before and after. When both
        // are bilingual, no branch runs: only the stored language and view height change, and the
        // texts stay as they were.
        val previousLanguage = this.language
        val previousIsBilingual = CaptionColorStyle.instance.isBilingual(previousLanguage)
        this.language = language
        val newIsBilingual = isBilingual()

        updateLayoutHeight()
        if (!previousIsBilingual && !newIsBilingual) {
            // Bit 2 is Chinese and getLanguageText checks it first. If both old and new have it,
            // the shown text would not change, so nothing runs. Example: 4→2 cross-fades, while
            // 6→10 skips.
            if (((previousLanguage and 2) == 0) || ((this.language and 2) == 0)) {
                // The outgoing view is captured before the swap so its fade-out targets the right
                // view.
                val currentLangTxt = currentLanguageText
                val goneAnim = createFadeOutAnimator(currentLangTxt)
                // The incoming view is re-anchored before its text is set. The new view starts 83
                // ms later and ends together with the old view's 250 ms fade.
                currentLanguageText = getShowCaptionTextView()
                updateCaptionConstraints()
                currentLanguageText.text = getLanguageText(language)
                val visibleAnim = createFadeInAnimator(currentLanguageText)

                AnimatorSet().apply { playTogether(goneAnim, visibleAnim) }.start()
            }
        } else if (!previousIsBilingual && newIsBilingual) {
            // Made visible at alpha 0 so the fade-in starts from transparent instead of flashing.
            videoSourceLanguageText.visibility = View.VISIBLE
            videoSourceLanguageText.text = getTrailingLanguageText(language)
            videoSourceLanguageText.alpha = 0f

            // When both masks contain Chinese, the caption line already shows Chinese, so only the
            // source line fades in.
            if (((previousLanguage and 2) != 0) && ((language and 2) != 0)) {
                createFadeInAnimator(videoSourceLanguageText).start()
            }else {
                val currentLangTxt = currentLanguageText
                val goneAnim = createFadeOutAnimator(currentLangTxt)
                val videoSourceAnim = createFadeInAnimator(videoSourceLanguageText)

                // Otherwise the caption also changes, so it cross-fades to the other view while
                // the source line fades in.
                currentLanguageText = getShowCaptionTextView()
                currentLanguageText.text = getLanguageText(language)
                val visibleAnim = createFadeInAnimator(currentLanguageText)

                AnimatorSet().apply {
                    playTogether(goneAnim, videoSourceAnim, visibleAnim)
                }.start()
            }

            // Constraints switch to the two-line chain, then the background grows from its current
            // height to the bilingual height.
            layoutBilingualChain()
            animateBackgroundHeight()
        } else if (previousIsBilingual && !newIsBilingual) {
            // When both masks contain Chinese, only the source line fades out and becomes GONE at
            // the end. The caption views swap instantly through alpha 0 and 1, since the text is
            // the same.
            if (((previousLanguage and 2) != 0) && ((language and 2) != 0)) {
                createFadeOutAnimator(videoSourceLanguageText).apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            videoSourceLanguageText.visibility = View.GONE
                        }
                    })
                }.start()

                currentLanguageText.alpha = 0f
                currentLanguageText = getShowCaptionTextView()
                currentLanguageText.text = getLanguageText(language)
                currentLanguageText.alpha = 1f
            } else {
                // GONE is set only at the end, so the line keeps its space while fading.
                val goneAnim = createFadeOutAnimator(videoSourceLanguageText).apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            videoSourceLanguageText.visibility = View.GONE
                        }
                    })
                }
                val currentLangGoneAnim = createFadeOutAnimator(currentLanguageText)

                currentLanguageText = getShowCaptionTextView()
                currentLanguageText.text = getLanguageText(language)
                val visibleAnim = createFadeInAnimator(currentLanguageText)

                AnimatorSet().apply {
                    playTogether(goneAnim, currentLangGoneAnim, visibleAnim)
                }.start()
            }

            // The swapped-in caption is anchored for single-line mode before the background
            // shrinks to single-line height.
            updateCaptionConstraints()
            animateBackgroundHeight()
        }
    }

    /**
     * Starts immediately and lasts 250 ms.
     */
    private fun createFadeOutAnimator(target: View) = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f).apply {
        duration = LANG_ANIM_DURATION
        interpolator = LANG_ANIM_INTERPOLATOR_HIDE
    }

    /**
     * The 83 ms delay plus 250 ms duration ends at 333 ms, the same length as the background
     * height animation.
     */
    private fun createFadeInAnimator(target: View) = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f).apply {
        duration = LANG_ANIM_DURATION
        interpolator = LANG_ANIM_INTERPOLATOR_SHOW
        startDelay = LANG_ANIM_DELAY_SHOW
    }

    private fun animateBackgroundHeight() {
        // Starts from the current params height, so a change during an earlier resize starts from
        // wherever that one reached.
        val startHeight = backgroundView.layoutParams.height
        val targetHeight = getCurrentBackgroundHeight()

        ValueAnimator.ofInt(startHeight, targetHeight).apply {
            duration = 333
            interpolator = PathInterpolator(0.37f, 0.01f, 0.01f, 1f)
            addUpdateListener { animation -> applyHeightAnimation(this@CaptionExampleView, animation) }
            start()
        }
    }

    private fun layoutBilingualChain() {
        ConstraintSet().apply {
            clone(this@CaptionExampleView)
            // The caption top is tied to the source line before the chain is built. The packed
            // vertical chain then links parent top, source line, caption and parent bottom so the
            // two lines sit together.
            clear(currentLanguageText.id, ConstraintSet.TOP)
            connect(currentLanguageText.id, ConstraintSet.TOP, R.id.videoSourceLanguageText, ConstraintSet.TOP)
            createVerticalChain(ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, intArrayOf(R.id.videoSourceLanguageText, currentLanguageText.id), null, ConstraintSet.CHAIN_PACKED)
            applyTo(this@CaptionExampleView)
        }
    }

    private fun updateCaptionConstraints() {
        val set = ConstraintSet()
        set.clone(this@CaptionExampleView)
        // TOP hangs the caption below the reference view. BOTTOM places it between the parent top
        // and the reference view's top. Other gravities reapply the cloned constraints unchanged.
        if (Gravity.TOP == layoutGravity) {
            set.clear(currentLanguageText.id, ConstraintSet.TOP)
            set.connect(currentLanguageText.id, ConstraintSet.TOP, R.id.singleLineReferenceView, ConstraintSet.BOTTOM)
        } else if (Gravity.BOTTOM == layoutGravity) {
            set.clear(currentLanguageText.id, ConstraintSet.TOP)
            set.clear(currentLanguageText.id, ConstraintSet.BOTTOM)
            set.connect(currentLanguageText.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(currentLanguageText.id, ConstraintSet.BOTTOM, R.id.singleLineReferenceView, ConstraintSet.TOP)
        }
        set.applyTo(this@CaptionExampleView)
    }

    private fun getShowCaptionTextView(): TextView {
        // Toggles between the two caption views; extraLanguageText is never returned twice in a
        // row.
        return if (currentLanguageText == captionLanguageText){
            extraLanguageText
        }else{
            captionLanguageText
        }
    }

    // 语言位：4 英文，8 韩文，0x10 日文
    private fun getTrailingLanguageText(language: Int): CharSequence? {
        // Checks bits in order 4, 8, 0x10, and the first match wins: 0x0C gives English, 0x18
        // gives Korean. Bit 2 is not consulted, and null means no trailing language.
        return if ((language and 4) != 0) {
            resources.getText(R.string.caption_example_txt_en)
        } else if ((language and 8) != 0) {
            resources.getText(R.string.caption_example_txt_ko)
        } else if ((language and 0x10) != 0) {
            resources.getText(R.string.caption_example_txt_ja)
        }else{
            null
        }
    }

    // 语言位：2 中文，4 英文，8 韩文，0x10 日文
    private fun getLanguageText(language: Int): CharSequence? {
        // Same priority with Chinese first: 6 gives Chinese, 0x14 gives English, and a mask with
        // none of these bits gives null.
        return if ((language and 2) != 0) {
            resources.getText(R.string.caption_example_txt_zh)
        } else if ((language and 4) != 0) {
            resources.getText(R.string.caption_example_txt_en)
        } else if ((language and 8) != 0) {
            resources.getText(R.string.caption_example_txt_ko)
        } else if ((language and 0x10) != 0) {
            resources.getText(R.string.caption_example_txt_ja)
        }else{
            null
        }
    }

    /**
     * 双语模式下，根据字号设置原文与译文之间的间距；随后更新背景高度。
     */
    private fun updateLayoutPadding() {
        // Returns before attachment, which skips both the spacing and the background height.
        if (layoutParams == null) {
            return
        }
        if (CaptionColorStyle.instance.isBilingual(language)) {
            // Middle spacing unless the level is exactly 0 or 2.
            var paddingBottom = resources.getDimensionPixelSize(R.dimen.caption_bilingual_space_middle)
            if (0 == fontSizeLevel) {
                paddingBottom = resources.getDimensionPixelSize(R.dimen.caption_bilingual_space_small)
            } else if (2 == fontSizeLevel) {
                paddingBottom = resources.getDimensionPixelSize(R.dimen.caption_bilingual_space_big)
            }
            // Only set in bilingual mode; in single mode the source line is hidden, so its padding
            // is left as it was.
            videoSourceLanguageText.setPadding(0, 0, 0, paddingBottom)
        }
        backgroundView.layoutParams.height = getCurrentBackgroundHeight()
    }

    private fun updateLayoutHeight(){
        // Does nothing while the view has no layout params; reassigning them triggers a relayout.
        val set = layoutParams ?: return
        set.height = getViewBilingualHeight()
        layoutParams = set
    }

    private fun getCurrentBackgroundHeight(): Int {
        // The bilingual background fills the whole view height, while single mode uses one fixed
        // height whatever the font level.
        if (CaptionColorStyle.instance.isBilingual(language)){
            return getViewBilingualHeight()
        }else{
            return resources.getDimensionPixelSize(R.dimen.caption_example_single_line_height)
        }
    }

    private fun getViewBilingualHeight(): Int {
        // Level 0 gives small and 2 gives big; any other value, such as 1 or 5, gives middle.
        if (0 == fontSizeLevel) {
            return resources.getDimensionPixelSize(R.dimen.caption_example_bilingual_height_small)
        } else if (2 == fontSizeLevel) {
            return resources.getDimensionPixelSize(R.dimen.caption_example_bilingual_height_big)
        } else {
            return resources.getDimensionPixelSize(R.dimen.caption_example_bilingual_height_middle)
        }
    }

    fun setOnHeightChangedListener(listener: OnHeightChangedListener){
        // Holds one listener; a new call replaces the previous one.
        heightListener = listener
    }

    /**
     * The bit interpretation is left to CaptionColorStyle; the same check decides spacing and
     * background height.
     */
    fun isBilingual() = CaptionColorStyle.instance.isBilingual(language)

    fun getFontSizeLevel() = fontSizeLevel
}

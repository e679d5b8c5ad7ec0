/*
 * Shows a small audio card whose title, background image, duration label and Lottie play indicator
 * are filled from SmallAudioData, and drives playback through EventDispatcher and
 * SmartVoiceManager. bindCardData sets up the views and click handlers, and it starts one of two
 * flows. One flow speaks the card text first and starts the audio when that speech completes. The
 * other starts the audio directly. Two SpeechCallback objects keep the shared SmallAudioPlayState
 * flags (isRecognizing, currentAudioData) and the animation in step with playback. Background
 * bitmaps are kept in a companion map shared by every instance.
 */
package com.vivo.agent.business.audiocard.small

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.vivo.agent.R
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.handler.TaskExecutor
import com.vivo.agent.base.util.DensityUtils
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine
import com.vivo.agent.floatwindow.manager.FloatWindowManager
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder
import com.vivo.agent.model.ChatViewStatusManager
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.service.AgentServiceManager
import com.vivo.agent.speech.SpeechCallback
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.view.card.BaseCardView

class SmallAudioCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCardView(context, attrs, defStyleAttr) {

    /**
     * The layout is chosen once, at construction, from the chat-model flag; later methods read the
     * same flag again to decide margins, header sizing and card height.
     */
    init {
        if (ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            inflate(context, R.layout.small_audio_card_view_chat, this)
        } else {
            inflate(context, R.layout.small_audio_card_view_float, this)
        }
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Calling this before bindCardData means the accessibility action below is registered before
     * any click listener exists; callOnClick then does nothing until data is bound.
     */
    override fun setCardStyle(style: Int) {
        super.setCardStyle(style)
        // Only style 1 gets the black title, plus (outside chat mode) 22dp side margins on the
        // title and card and a 6dp top margin on the title; every other style only swaps the audio
        // bar background drawable.
        if (style == 1) {
            this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle)
                .setTextColor(ContextCompat.getColor(context, android.R.color.black))
            if (!ChatViewStatusManager.getInstance().isChatModelEnabled()) {
                val margin = DensityUtils.dpToPx(context, 22F)
                // 设置标题和卡片的左右边距
                arrayListOf(
                    this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle),
                    this.findViewById<CardView>(R.id.cardView)
                ).forEach { view ->
                    (view.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                        it.marginStart = margin
                        it.marginEnd = margin
                    }
                }
                // 设置标题的上边距
                (this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    it.topMargin = DensityUtils.dpToPx(context, 6F)
                }
            }
        } else {
            this.findViewById<AppCompatImageView>(R.id.appCompatImageViewAudioBackground)
                .setImageResource(R.drawable.small_audio_card_bar_bkg_float)
        }
        // Header sizing applies only outside chat mode, matching the float layout picked in init.
        if (!ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            addHeader()
        }
        // TalkBack's click action is relabelled with the play string and forwarded to the audio
        // bar's own click listener, so it follows the same play/stop toggle as a tap; the handler
        // reports true even if no listener is set.
        ViewCompat.replaceAccessibilityAction(
            findViewById<AppCompatImageView>(R.id.appCompatImageViewAudioBackground),
            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
            resources.getString(R.string.talkback_video_play)
        ) { _, _ ->
            findViewById<AppCompatImageView>(R.id.appCompatImageViewAudioBackground).callOnClick()
            true
        }
    }

    /**
     * Sizes the audio bar background from the screen type. Off the fold inner screen it uses fixed
     * values of 218dp width and a 156dp start margin. On the inner screen it takes the width and
     * margin from dimension resources, with a separate width when isProductMatch(1) holds.
     */
    private fun addHeader() {
        // 设置背景图宽度
        if (!DeviceUtils.isFoldInnerScreen()) {
            (this.findViewById<AppCompatImageView>(R.id.appCompatImageViewAudioBackground).layoutParams as ConstraintLayout.LayoutParams?)?.let {
                it.width = DensityUtils.dpToPx(context, 218F)
                it.marginStart = DensityUtils.dpToPx(context, 156F)
                // Reassigning the params, not only mutating them, makes the view request a new
                // layout with the new width and margin.
                this.findViewById<AppCompatImageView>(R.id.appCompatImageViewAudioBackground).layoutParams =
                    it
            }
        } else {
            (this.findViewById<AppCompatImageView>(R.id.appCompatImageViewAudioBackground).layoutParams as ConstraintLayout.LayoutParams?)?.let {
                if (DeviceUtils.isProductMatch(1)) {
                    it.width = context.resources.getDimensionPixelSize(
                        R.dimen.small_audio_width_generation_one_pad
                    )
                } else {
                    it.width = context.resources.getDimensionPixelSize(R.dimen.small_audio_width)
                }
                it.marginStart =
                    context.resources.getDimensionPixelSize(R.dimen.small_audio_margin_start)
                this.findViewById<AppCompatImageView>(R.id.appCompatImageViewAudioBackground).layoutParams =
                    it
            }
        }
    }

    /**
     * Sets a minimum height only in chat mode: 118dp off the fold inner screen and 72dp on it.
     * Outside chat mode the height set by the layout stays unchanged.
     */
    private fun updateCardHeight() {
        if (!DeviceUtils.isFoldInnerScreen() && ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            val height = DensityUtils.dpToPx(context, 118F)
            this.findViewById<CardView>(R.id.cardView).minimumHeight = height
        } else if (ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            val height = DensityUtils.dpToPx(context, 72F)
            this.findViewById<CardView>(R.id.cardView).minimumHeight = height
        }
    }

    override fun bindCardData(cardData: BaseCardData?) {
        super.bindCardData(cardData)
        LogUtils2.info(TAG, "loadCardData")
        // Any other BaseCardData subtype leaves the views as inflated; only the height update
        // below still runs.
        if (cardData is SmallAudioData) {
            val text = cardData.text
            if (!text.isNullOrBlank()) {
                this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).text = text
            } else {
                // A blank or null title hides the text view entirely instead of showing an empty
                // row.
                this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).visibility =
                    View.GONE
            }
            // Q&A style: night mode picks one of two dark backgrounds depending on
            // vPlayResumeFlag, day mode uses a single light background, and both get a fixed 14sp
            // text size.
            if (cardData.isChatFlag) { //问答样式
                if (SpecialStateBaseUtil.isNightModeUsed()) {
                    if (ChatViewStatusManager.getInstance().vPlayResumeFlag) {
                        this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle)
                            .setBackgroundResource(R.drawable.layer_list_play_ground_ask_item_bg_dark)
                    } else {
                        this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle)
                            .setBackgroundResource(R.drawable.shape_chat_answer_item_bg_dark)
                    }
                    this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle)
                        .setTextColor(resources.getColor(R.color.chat_full_skill_card_title_night))
                } else {
                    this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle)
                        .setBackgroundResource(R.drawable.chat_full_answer_shape_bg)
                    this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle)
                        .setTextColor(resources.getColor(R.color.chat_full_skill_card_title))
                }
                //设置字体大小
                this.findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            }
            // Duration is shown with a double-prime suffix, for example a length of 12 renders as
            // 12″.
            this.findViewById<AppCompatTextView>(R.id.appCompatTextViewAudioLength).text =
                "${cardData.length}″"
            // A card that is already marked as playing, for example when rebound while audio runs,
            // resumes the animation and re-attaches the playback listener so it will see pause and
            // completion.
            if (cardData.audioHasPlay) {
                this.findViewById<LottieAnimationView>(R.id.lottieAnimationViewPlayAudio).playAnimation()
                SmartVoiceManager.getInstance().addTtsListener(playbackListener)
            }
            val imageUrl = cardData.imageUrl
            if (!imageUrl.isNullOrBlank()) {
                // Cached bitmaps are checked for isRecycled because a recycled bitmap cannot be
                // drawn; in that case it is loaded again.
                val bitmap = sBitmapList[imageUrl]
                if (bitmap != null && !bitmap.isRecycled) {
                    showBackground(bitmap)
                } else {
                    Glide.with(context).load(imageUrl).asBitmap()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                if (resource != null) {
                                    // The map is cleared before each insert, so it holds at most
                                    // the one most recently loaded image.
                                    sBitmapList.clear()
                                    sBitmapList[imageUrl] = resource
                                }
                                // Called even with a null resource, so the background view is
                                // still revealed, just without a new image.
                                showBackground(resource)
                            }
                            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                                super.onLoadFailed(e, errorDrawable)
                                showBackground(null)
                            }
                        })
                }
            } else {
                showBackground(null)
            }
            // The background, the animation and the length label share one click handler, so
            // tapping any of them toggles playback.
            arrayOf(
                this.findViewById<AppCompatImageView>(R.id.appCompatImageViewAudioBackground),
                this.findViewById<LottieAnimationView>(R.id.lottieAnimationViewPlayAudio),
                this.findViewById<AppCompatTextView>(R.id.appCompatTextViewAudioLength)
            ).forEach { view: View ->
                view.setOnClickListener {
                    this.onBackgroundClick(
                        cardData, view
                    )
                }
            }
            // Speech-first path: the card text is requested as speech, and ttsListener starts the
            // audio when that speech completes. Once ttsHasPlay is true, a rebind takes the else
            // branch instead.
            if (cardData.isNeedTts && !cardData.ttsHasPlay) {
                LogUtils2.debug(TAG, "requestNlg")
                SmartVoiceManager.getInstance().isSpeaking
                EventDispatcher.getInstance().requestNlg(text, true)
                SmartVoiceManager.getInstance().addTtsListener(ttsListener)
            } else {
                // Audio starts directly only if it is not already playing and either it was
                // flagged to play or isShowFlag is off.
                if (!cardData.audioHasPlay && (cardData.isNeedPlayAudio || !ChatViewStatusManager.getInstance().isShowFlag)) {
                    startPlayAudio(cardData)
                    // Clearing the flag means a later rebind while isShowFlag is on will not start
                    // the audio again.
                    cardData.isNeedPlayAudio = false
                }
            }
        }
        updateCardHeight()
    }

    /**
     * Works as a toggle keyed on SmallAudioPlayState.isRecognizing, which playbackListener sets
     * true on begin or resume and false on pause or completion.
     */
    private fun onBackgroundClick(cardData: BaseCardData, v: View) {
        LogUtils2.debug(TAG, "view onclick:" + SmallAudioPlayState.isRecognizing)
        // Stop branch: TTS is re-enabled, the animation is paused and both flags are reset locally
        // without waiting for a callback.
        if (SmallAudioPlayState.isRecognizing) {
            SmartVoiceManager.getInstance().setTtsEnabled(true)
            this.findViewById<LottieAnimationView>(R.id.lottieAnimationViewPlayAudio).pauseAnimation()
            SmartVoiceManager.getInstance().isSpeaking
            SmallAudioPlayState.isRecognizing = false
            (cardData as SmallAudioData).audioHasPlay = false
        } else {
            // Play branch: other playback and any pending playback are cleared first, so this
            // card's audio does not overlap them.
            AgentServiceManager.getInstance().stopOtherPlayback()
            AgentServiceManager.getInstance().clearPendingPlayback()
            SmartVoiceManager.getInstance().setTtsListener(ttsListener)
            startPlayAudio(cardData as SmallAudioData)
        }
    }

    /**
     * A blank or missing audioUrl does nothing: no request is made and no listener is added.
     */
    private fun startPlayAudio(cardData: SmallAudioData) {
        LogUtils2.info(TAG, "startPlayAudio")
        val audioUrl = cardData.audioUrl
        if (!audioUrl.isNullOrBlank()) {
            // The audio is played through the same speech request path as text, passed as a parsed
            // Uri, and playbackListener tracks its progress.
            EventDispatcher.getInstance().requestNlg(Uri.parse(audioUrl))
            SmartVoiceManager.getInstance().addTtsListener(playbackListener)
        }
    }

    /**
     * When isShowFlag is on, the image appears at once. Otherwise it fades in from alpha 0 to 1
     * over 500 ms, one run, linear. The bitmap is applied when the fade starts, so the view never
     * shows a stale image at full opacity. A null bitmap only makes the view visible.
     */
    private fun showBackground(bitmap: Bitmap?) {
        if (ChatViewStatusManager.getInstance().isShowFlag) {
            bitmap?.run { this@SmallAudioCardView.findViewById<AppCompatImageView>(R.id.appCompatImageViewBackground).setImageBitmap(bitmap) }
            this.findViewById<AppCompatImageView>(R.id.appCompatImageViewBackground).visibility =
                View.VISIBLE
        } else {
            val fadeIn = AlphaAnimation(0F, 1F)
            fadeIn.duration = 500
            fadeIn.repeatCount = 0
            fadeIn.interpolator = LinearInterpolator()
            fadeIn.setAnimationListener(FadeInListener(bitmap, this@SmallAudioCardView))
            this.findViewById<AppCompatImageView>(R.id.appCompatImageViewBackground)
                .startAnimation(fadeIn)
        }
    }

    companion object {
        private const val TAG = "SmallAudioCardView"

        // 按图片地址缓存已加载的背景图
        val sBitmapList: HashMap<String, Bitmap> by lazy {
            HashMap<String, Bitmap>()
        }
    }

    /**
     * On detach both listeners are passed to SmartVoiceManager.setTtsListener, ttsListener first,
     * then playbackListener.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SmartVoiceManager.getInstance().setTtsListener(ttsListener)
        SmartVoiceManager.getInstance().setTtsListener(playbackListener)
    }

    /**
     * Nested and not inner, so it holds the bitmap and view through its constructor; only the
     * start callback does any work.
     */
    class FadeInListener(private val bitmap: Bitmap?, private val view: SmallAudioCardView) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {
            this.bitmap?.run { this@FadeInListener.view.findViewById<AppCompatImageView>(R.id.appCompatImageViewBackground).setImageBitmap(this@FadeInListener.bitmap) }
            this.view.findViewById<AppCompatImageView>(R.id.appCompatImageViewBackground).visibility =
                View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /**
     * Rotation can change the screen sizing, so the header width and margin are recomputed, again
     * only outside chat mode.
     */
    override fun onOrientationChanged() {
        super.onOrientationChanged()
        if (!ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            addHeader()
        }
    }

    /**
     * Tracks audio playback. Each callback posts its view and state changes to the main thread
     * through TaskExecutor, and begin and resume set the same flags and animation state.
     */
    private val playbackListener = object : SpeechCallback {
        override fun onSpeakBegin() {
            TaskExecutor.getInstance().scheduleOnMain {
                LogUtils2.debug(TAG, "audio onSpeakBegin")
                SmallAudioPlayState.isRecognizing = true
                // The flags go on SmallAudioPlayState.currentAudioData, not on this view's bound
                // card, so a rebind of any card reads the shared playing state.
                SmallAudioPlayState.currentAudioData?.audioHasPlay = true
                this@SmallAudioCardView.findViewById<LottieAnimationView>(R.id.lottieAnimationViewPlayAudio).playAnimation()
            }
        }

        override fun onSpeakPaused() {
            TaskExecutor.getInstance().scheduleOnMain {
                LogUtils2.debug(TAG, "audio onSpeakPaused")
                SmallAudioPlayState.isRecognizing = false
                SmallAudioPlayState.currentAudioData?.audioHasPlay = false
            }
        }

        override fun onSpeakResumed() {
            TaskExecutor.getInstance().scheduleOnMain {
                LogUtils2.debug(TAG, "audio onSpeakResumed")
                SmallAudioPlayState.isRecognizing = true
                SmallAudioPlayState.currentAudioData?.audioHasPlay = true
                this@SmallAudioCardView.findViewById<LottieAnimationView>(R.id.lottieAnimationViewPlayAudio).playAnimation()
            }
        }

        override fun onBufferProgress(progress: Int) = Unit

        override fun onStart() = Unit

        // On completion the flags reset whatever the error code, the listener removes itself so it
        // fires once per start, and the animation pauses.
        override fun onCompleted(error: Int) {
            TaskExecutor.getInstance().scheduleOnMain {
                LogUtils2.debug(TAG, "audio onCompleted")
                SmallAudioPlayState.isRecognizing = false
                SmallAudioPlayState.currentAudioData?.audioHasPlay = false
                SmartVoiceManager.getInstance().removeTtsListener(this)
                this@SmallAudioCardView.findViewById<LottieAnimationView>(R.id.lottieAnimationViewPlayAudio)
                    .pauseAnimation()
                // Hands MinFloatDisappearEngine a timer of 6000, which is far shorter than the
                // 600000 used after speech completes in ttsListener.
                MinFloatDisappearEngine.getInstance().startTimer(6000, 1, false)
            }
        }

        override fun onDataReport(eventId: String?, associateJson: Map<*, *>?, error: Int) = Unit
    }

    /**
     * Tracks the spoken card text; it marks ttsHasPlay on begin and again on completion, so a
     * failed speech still counts as played.
     */
    private val ttsListener = object : SpeechCallback {
        override fun onSpeakBegin() {
            SmallAudioPlayState.currentAudioData?.ttsHasPlay = true
        }

        override fun onBufferProgress(progress: Int) = Unit

        override fun onStart() = Unit

        override fun onSpeakPaused() = Unit

        override fun onSpeakResumed() = Unit

        override fun onCompleted(error: Int) {
            TaskExecutor.getInstance().scheduleOnMain {
                LogUtils2.debug(TAG, "tts onCompleted")
                SmallAudioPlayState.currentAudioData?.ttsHasPlay = true
                val currentAudioData = SmallAudioPlayState.currentAudioData
                if (currentAudioData != null) {
                    // Audio follows the speech only when nothing is recording and the error code
                    // is 0. One of three states must also hold: speech started in the float
                    // window, full screen kept alive, or isShowFlag on.
                    if (!SmartVoiceManager.getInstance().isRecording && error == 0) {
                        // 非打开录音状态，且播放成功，否则不播放
                        if (FloatWindowManager.getInstance().isSpeechStarted || FullScreenStateHolder.getInstance().keepAlive || ChatViewStatusManager.getInstance().isShowFlag) {
                            startPlayAudio(currentAudioData)
                        }
                    }
                    // The timer starts whenever card data exists, even when the audio was skipped.
                    MinFloatDisappearEngine.getInstance().startTimer(600000, 1, false)
                }
                // Removed after every completion, so each speech request plays the follow-up audio
                // at most once.
                SmartVoiceManager.getInstance().removeTtsListener(this)
            }
        }

        override fun onDataReport(eventId: String?, associateJson: Map<*, *>?, error: Int) = Unit

    }
}

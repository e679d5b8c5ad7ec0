/*
 * Draws a volume card with a seek bar for one audio stream and keeps it in step with the system
 * volume. bindCardData reads the stream type, max volume and current value from
 * JoviVolumeCardData. Seek bar drags and hardware volume keys both go through applyVolume, then
 * refreshTitle and showHintOrFloat. applyVolume clamps the value, updates the seek bar, writes the
 * value back into cardData and sets the stream volume. Listeners are registered in
 * onAttachedToWindow and removed in onDetachedFromWindow. The TTS callback and the key/seek
 * handlers share helloSaid, highVolume and currentVolume to decide when to speak a greeting and
 * when to re-arm the float-window dismissal.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.media.AudioFeatures
import android.media.AudioManager
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.util.AudioConfigUtil
import com.vivo.agent.base.util.ReflectionUnit
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.executor.handler.AdjustVolumeSettingHandler
import com.vivo.agent.executor.skill.InputEventDispatcher
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine
import com.vivo.agent.floatwindow.manager.FloatWindowManager
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.JoviVolumeCardData
import com.vivo.agent.report.SmartVoiceManager
import com.vivo.agent.speech.SpeechCallback
import com.vivo.agent.util.LogUtils2
import kotlin.math.roundToInt

class JoviVolumeCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): BaseCardView(context, attrs, defStyleAttr), CardBindable {

    companion object {
        private const val TAG = "JoviVolumeCardView"
        /**
         * Threshold compared with currentVolume when a drag or key press ends. A value strictly
         * above 70 sets highVolume.
         */
        private const val DEFAULT_HIGH_VOLUME = 70
    }

    private var audioManager: AudioManager? = null
    /**
     * Upper bound used for clamping in applyVolume and as the seek bar max. It comes from the card
     * data and stays 0 until bindCardData runs.
     */
    private var maxVolume = 0
    private var cardData: JoviVolumeCardData? = null
    private var nlgHead: String? = null
    /**
     * True while a greeting is being spoken or has been requested. It is set in showHintOrFloat
     * and onSpeakBegin and cleared in onCompleted, so the greeting is requested at most once per
     * TTS playback.
     */
    private var helloSaid = false
    private var layoutStyle = 0
    /**
     * Last value delivered by the TTS onBufferProgress callback. onCompleted resets it to 0.
     */
    private var currentVolume = 0

    //music流使用增量设置
    private var supportDeltaVolume = false
    /**
     * Records whether the volume was above DEFAULT_HIGH_VOLUME at the end of a user adjustment.
     * onCompleted then calls showHintOrFloat once more and clears it.
     */
    private var highVolume = false
    private var eventMonitor: InputEventDispatcher? = null
    /**
     * Stream whose volume the card controls. It is copied from the card data, and -1 means nothing
     * has been bound yet.
     */
    private var streamType = -1
    private var audioFeatures: AudioFeatures? = AudioFeatures(context, null, null)

    private val seekBarListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // Only user drags are handled here. updateSeekBar sets progress from code, which arrives
        // with fromUser false, so there is no feedback loop. Flags 0 are passed, so the system
        // volume UI is not requested.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                applyVolume(progress, 0)
                refreshTitle()
                showHintOrFloat()
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            highVolume = currentVolume > DEFAULT_HIGH_VOLUME
        }
    }
    private val inputEventListener = InputEventDispatcher.InputEventListener { inputEvent ->
        if (inputEvent is KeyEvent) {
            // Only volume up and down keys are handled. Key down changes the level, and key up
            // evaluates highVolume.
            if (inputEvent.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || inputEvent.keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (inputEvent.action == KeyEvent.ACTION_DOWN) {
                    // The base value is cardData.value, which applyVolume updates, so repeated
                    // presses accumulate.
                    val progress: Int = if (cardData == null) 0 else cardData!!.value
                    // Each press moves 10% of maxVolume, rounded after adding. For example, with
                    // max 15 and value 7, down gives 5.5, which rounds to 6, and up gives 8.5,
                    // which rounds to 9. applyVolume clamps the result.
                    val increment = maxVolume * 0.10f
                    LogUtils2.debug(TAG, "progress $progress delta $increment")
                    applyVolume(
                            if (inputEvent.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                                (progress - increment).roundToInt()
                            else (progress + increment).roundToInt(), AudioManager.FLAG_SHOW_UI)
                    refreshTitle()
                    showHintOrFloat()
                } else if (KeyEvent.ACTION_UP == inputEvent.action) {
                    highVolume = currentVolume > DEFAULT_HIGH_VOLUME
                }
            }
        }
        // Returns false for every event, volume keys included.
        false
    }

    init {
        audioManager = context.getSystemService(AudioManager::class.java)
        eventMonitor = InputEventDispatcher()
    }

    override fun setCardStyle(style: Int) {
        super.setCardStyle(style)
        layoutStyle = style
        // Style 2 inflates the flip layout, 1 the full layout and any other value the float
        // layout. Each stub can be inflated only once, so this relies on setCardStyle being called
        // once per view.
        if (layoutStyle == 2) {
            findViewById<ViewStub>(R.id.flipVolumeViewStub).inflate()
        } else if (layoutStyle == 1) {
            findViewById<ViewStub>(R.id.fullVolumeViewStub).inflate()
            // The full layout opts out of night-mode recoloring and takes the page horizontal
            // margin on both sides.
            SpecialStateBaseUtil.forbidNightMode(findViewById<RelativeLayout>(R.id.cardVolumeRootLayout))
            val layoutParams = findViewById<RelativeLayout>(R.id.cardVolumeRootLayout).layoutParams as ViewGroup.MarginLayoutParams
            val margin = resources.getDimensionPixelSize(R.dimen.page_horizontal_margin)
            layoutParams.setMarginStart(margin)
            layoutParams.setMarginEnd(margin)
        } else {
            findViewById<ViewStub>(R.id.floatVolumeViewStub).inflate()
        }
        findViewById<CardSourceView>(R.id.sourceView).getImageViewIcon().setImageDrawable(resources.getDrawable(R.drawable.icon_settings_source, null))
        SpecialStateBaseUtil.forbidNightMode(findViewById<CardSourceView>(R.id.sourceView).getImageViewIcon())
        findViewById<CardSourceView>(R.id.sourceView).getTextViewName().text = resources.getString(R.string.setting)
        // Runs after stub inflation, because the seek bar lives inside the inflated layout.
        ReflectionUnit.setSeekBarVigourStyle(findViewById<SeekBar>(R.id.volumeSeekbar))
    }

    override fun bindCardData(data: BaseCardData?) {
        // The cast throws for any data that is not JoviVolumeCardData. The seek bar max is set
        // before updateSeekBar so the initial value is not limited by the old max.
        super<BaseCardView>.bindCardData(data)
        cardData = data as JoviVolumeCardData
        
        if (cardData != null) {
            streamType = cardData!!.streamType
            nlgHead = cardData!!.nlgHead
            findViewById<TextView>(R.id.titleTv).text = resources.getString(R.string.card_volume_title, nlgHead)
            maxVolume = cardData!!.maxVolume
            findViewById<SeekBar>(R.id.volumeSeekbar).max = maxVolume
            supportDeltaVolume = cardData!!.isSupportDeltaStreamVolume
            updateSeekBar(cardData!!.value)
            addHeader()
        }
    }

    private fun addHeader() {
        val ttsStreamType = AudioConfigUtil.getTtsStreamType(AgentApplication.getContext())
        // Picks the icon by stream type: TTS, alarm, ring and notification each have their own
        // icon, and every other stream uses the media icon. The dark variant is used only when
        // night mode is on and the layout is the full style (1).
        val resId: Int = if (streamType == ttsStreamType) {
            if (SpecialStateBaseUtil.isNightModeUsed() && layoutStyle == 1) R.drawable.selector_jovi_volume_dark else R.drawable.selector_jovi_volume
        } else if (streamType == AudioManager.STREAM_ALARM) {
            if (SpecialStateBaseUtil.isNightModeUsed() && layoutStyle == 1) R.drawable.selector_clock_volume_dark else R.drawable.selector_clock_volume
        } else if (streamType == AudioManager.STREAM_RING) {
            if (SpecialStateBaseUtil.isNightModeUsed() && layoutStyle == 1) R.drawable.selector_ring_volume_dark else R.drawable.selector_ring_volume
        } else if (streamType == AudioManager.STREAM_NOTIFICATION) {
            if (SpecialStateBaseUtil.isNightModeUsed() && layoutStyle == 1) R.drawable.selector_notice_volume_dark else R.drawable.selector_notice_volume
        } else {
            if (SpecialStateBaseUtil.isNightModeUsed() && layoutStyle == 1) R.drawable.selector_media_volume_dark else R.drawable.selector_media_volume
        }
        findViewById<ImageView>(R.id.volumeIconIv).setImageResource(resId)
        // Icons for non-TTS streams get extra padding. The padding is not reset when the stream is
        // TTS.
        if (streamType != ttsStreamType) {
            val padding = resources.getDimensionPixelSize(R.dimen.un_jovi_volume_icon_padding)
            findViewById<ImageView>(R.id.volumeIconIv).setPadding(padding, padding, padding, padding)
        }
    }

    private fun applyVolume(progress: Int, flags: Int) {
        var destProgress = progress
        // Clamps to 0..maxVolume. For example, with max 15, a request of 17 becomes 15 and -2
        // becomes 0.
        if (destProgress > maxVolume) {
            destProgress = maxVolume
        } else if (destProgress < 0) {
            destProgress = 0
        }
        updateSeekBar(destProgress)
        cardData?.apply {
            value = destProgress
        }
        setStreamVolume(streamType, destProgress, flags)
    }

    private fun updateSeekBar(progress: Int) {
        val liPara = findViewById<SeekBar>(R.id.volumeSeekbar).layoutParams as ViewGroup.MarginLayoutParams
        // At zero the title is dimmed to 40% alpha, the seek bar is shifted by a start margin and
        // the icon is disabled. Any nonzero value restores all three.
        if (progress != 0) {
            findViewById<TextView>(R.id.titleTv).alpha = 1f
            liPara.marginStart = 0
        } else {
            findViewById<TextView>(R.id.titleTv).alpha = 0.4f
            liPara.marginStart = resources.getDimensionPixelSize(R.dimen.jovi_volume_card_seekbar_margin_start)
        }
        // Reassigning layoutParams makes the margin change take effect.
        findViewById<SeekBar>(R.id.volumeSeekbar).layoutParams = liPara
        findViewById<ImageView>(R.id.volumeIconIv).isEnabled = progress != 0
        findViewById<SeekBar>(R.id.volumeSeekbar).progress = progress
    }

    private fun refreshTitle() {
        val progress = if (cardData == null) 0 else cardData!!.value
        var nlg: String
        // Zero uses the minimum string and maxVolume or above uses the maximum string. Otherwise
        // the level is shown as a percentage rounded to tens: with max 15 and value 7, 7*10/15 =
        // 4.67, which rounds to 5, giving 50.
        nlg = if (progress == 0) {
            resources.getString(R.string.setting_volume_min, nlgHead)
        } else if (progress >= maxVolume) {
            resources.getString(R.string.setting_volume_max, nlgHead)
        } else {
            val to = 10 * (progress.toFloat() * 10f / maxVolume).roundToInt()
            String.format(resources.getString(R.string.jovi_volume_to), nlgHead, to)
        }
        LogUtils2.debug(TAG, "progress $progress nlg $nlg")
        // The text is stored as titleText so that updateHeader can show it when the card style is
        // 1.
        if (cardData != null) {
            cardData?.apply {
                titleText = nlg
            }
        }
        // Output is chosen by the base class's cardStyle, not layoutStyle: 1 refreshes the header,
        // 0 updates the minimized float window text, and anything else sends the text as an
        // answer.
        if (1 == cardStyle) {
            updateHeader(cardData)
        } else if (cardStyle == 0) {
            FloatWindowManager.getInstance().updateMinFloatStatus(1, nlg)
        } else {
            sendAnswerText(nlg)
        }
    }

    private fun showHintOrFloat() {
        // For the TTS stream, a greeting is requested once, so the user hears the new level.
        // helloSaid suppresses further requests until onCompleted clears it.
        if (streamType == AudioConfigUtil.getTtsStreamType(AgentApplication.getContext())) {
            if (!helloSaid) {
                helloSaid = true
                EventDispatcher.getInstance().requestNlg(resources.getString(R.string.voice_audio_say_hello), true)
            }
        }
        // Outside the full layout, each adjustment resets the disappear flag and schedules the
        // minimized float window to vanish after 6 * 1000. Continued adjusting therefore pushes
        // the dismissal back.
        if (layoutStyle != 1) {
            MinFloatDisappearEngine.getInstance().resetDisappearFlag()
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(6 * 1000, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        eventMonitor?.registerListener(inputEventListener)
        findViewById<SeekBar>(R.id.volumeSeekbar).setOnSeekBarChangeListener(seekBarListener)
        // These registrations are undone one for one in onDetachedFromWindow.
        SmartVoiceManager.getInstance().addTtsListener(speechListener)
    }

    private val speechListener: SpeechCallback = object : SpeechCallback {
        override fun onSpeakBegin() {
            helloSaid = true
        }

        override fun onBufferProgress(progress: Int) {
            currentVolume = progress
        }

        override fun onSpeakPaused() {
        }

        // After a greeting ends, if the last adjustment ended above the threshold, showHintOrFloat
        // runs again. highVolume and currentVolume are then reset for the next playback.
        override fun onCompleted(code: Int) {
            helloSaid = false
            if (highVolume) {
                showHintOrFloat()
            }
            highVolume = false
            currentVolume = 0
        }

        override fun onDataReport(packageName: String?, result: Map<Any?, Any?>?, code: Int) {}
        override fun onStart() {
        }

        override fun onSpeakResumed() {
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewById<SeekBar>(R.id.volumeSeekbar).setOnSeekBarChangeListener(null)
        eventMonitor?.unregisterListener()
        SmartVoiceManager.getInstance().removeTtsListener(speechListener)
        // After detach, audioFeatures is null, and that null is what setStreamVolume passes for
        // music-stream delta volume.
        audioFeatures = null
    }

    /**
     * media流且支持增量调节时 调用AudioFeatures接口调节音量
     * 其余调用原生接口
     */
    private fun setStreamVolume(streamType: Int, index: Int, flags: Int) {
        // Any exception from either volume path is caught and only logged. The card value and seek
        // bar have already been updated by applyVolume at that point.
        try {
            if (AudioManager.STREAM_MUSIC == streamType && supportDeltaVolume) {
                AdjustVolumeSettingHandler.setMusicVolume(context, audioFeatures, index, flags)
            } else {
                audioManager?.setStreamVolume(streamType, index, flags)
            }
        } catch (e: Exception) {
            LogUtils2.error(TAG, "setVolume err")
        }
    }

    override fun hasPendingContent(): Boolean {
        // Always reports pending content, whatever the bound data.
        return true
    }
}

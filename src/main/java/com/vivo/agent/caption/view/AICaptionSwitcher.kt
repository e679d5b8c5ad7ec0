/*
 * Wraps a switch that turns AI captions on and off while keeping its shown state tied to the
 * stored caption setting. A tap never flips the switch directly: every touch goes to a gesture
 * detector and is consumed, and a single tap only asks AiCaptionService to start or release
 * captions, sometimes behind a privacy dialog. The switch follows afterwards, when the
 * ContentObserver (registered on attach, removed on detach) fires and syncCheckedWithCaption reads
 * the setting back. Each visible change made that way is also reported through DataReportUtil.
 */
package com.vivo.agent.caption.view

import android.content.Context
import android.content.DialogInterface
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.BbkMoveBoolButton
import android.widget.FrameLayout

import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.dialog.DialogActionListener
import com.vivo.agent.caption.AiCaptionService
import com.vivo.agent.caption.CaptionStateSettingHelper
import com.vivo.agent.util.AppSettings
import com.vivo.agent.util.DataReportUtil
import com.vivo.agent.util.DialogUtils
import com.vivo.agent.util.LogUtils2

class AICaptionSwitcher @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * After init, this is changed only through setChecked, so it mirrors the caption setting
     * rather than the user's touch.
     */
    private val switchButton: BbkMoveBoolButton
    private var captionObserver: ContentObserver? = null
    /**
     * Set once the end margin has been shrunk, so attaching again does not subtract the padding a
     * second time.
     */
    private var marginEndAdjusted = false

    init {
        LayoutInflater.from(context).inflate(R.layout.caption_switcher_item, this)
        switchButton = findViewById(R.id.switcherView)
        switchButton.setChecked(false)
        // Callbacks are posted on the main looper, so syncCheckedWithCaption touches the view on
        // the UI thread.
        captionObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                LogUtils2.info(TAG, "mCaptionStateObserver, onChange")
                syncCheckedWithCaption()
            }
        }
        val detector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(event: MotionEvent): Boolean {
                    val checked = switchButton.isChecked
                    // Only an off-to-on tap with this flag set goes through the dialog; its
                    // positive button enables captions and its negative button calls
                    // setCaptionEnabled(false).
                    if (!checked && AppSettings.getInstance().isBaseInstructionDialogShown) {
                        DialogUtils
                            .buildPrivacyDialog(AgentApplication.getAppContext(), object : DialogActionListener {
                                override fun onClickPositive() {
                                    setCaptionEnabled(true)
                                }

                                override fun onClickNegative() {
                                    setCaptionEnabled(false)
                                }

                                override fun onDismissListener() {
                                }

                                override fun onKeyListener(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                                    return false
                                }

                                override fun preShow() {
                                }
                            })
                            .show()
                        // The tap is consumed without touching the service; the dialog buttons
                        // decide what happens.
                        return true
                    }
                    // Requests the opposite of what is shown; the switch itself only changes once
                    // the observer reports the new setting.
                    setCaptionEnabled(!checked)
                    return true
                }
            })
        // Returning true swallows every event, so the button's own touch handling never runs and
        // only single taps recognised by the detector have an effect.
        switchButton.setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            true
        }
    }

    fun refresh() {
        syncCheckedWithCaption()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is registered before the setting is read, so a change between the two calls
        // is still delivered; the sync also picks up changes made while the view was detached.
        registerObserver()
        syncCheckedWithCaption()
        adjustMarginEnd()
    }

    /**
     * Shrinks the end margin by the switch's end padding, once. For example, marginEnd 48 px and
     * paddingEnd 12 px give 36 px. It is skipped when there are no margin params or the margin is
     * 0, and reassigning layoutParams requests a new layout.
     */
    private fun adjustMarginEnd() {
        val lp = layoutParams ?: return
        if (lp !is MarginLayoutParams) return
        val marginEnd = lp.marginEnd
        if (marginEnd == 0 || marginEndAdjusted) return
        marginEndAdjusted = true
        lp.marginEnd = marginEnd - switchButton.paddingEnd
        layoutParams = lp
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterObserver()
    }

    private fun registerObserver() {
        CaptionStateSettingHelper.registerObserver(context, captionObserver)
    }

    private fun unregisterObserver() {
        CaptionStateSettingHelper.unregisterObserver(context, captionObserver)
    }

    /**
     * Only asks the service to change state; the UI update comes back later through the content
     * observer.
     */
    private fun setCaptionEnabled(checked: Boolean) {
        LogUtils2.info(TAG, "onPreferenceChange -----checked: $checked")
        if (checked) {
            AiCaptionService.getInstance().setCaptionState(1, false)
        } else {
            AiCaptionService.getInstance().releaseCaption()
        }
    }

    private fun syncCheckedWithCaption() {
        val captionOn: Boolean = CaptionStateSettingHelper.isCaptionEnabled(context)
        LogUtils2.info(TAG, "setCheckedByCaptionState, captionOn: $captionOn")
        setChecked(captionOn)
    }

    /**
     * Reports and clicks only when the shown state differs, so repeated syncs with an unchanged
     * setting send no duplicate reports.
     */
    private fun setChecked(checked: Boolean) {
        if (switchButton.isChecked != checked) {
            trackSwitchState(checked)
            switchButton.performClick()
        }
    }

    private fun trackSwitchState(checked: Boolean) {
        val map = mutableMapOf<String, String>()
        map["type"] = "ai_subtitles"
        // In the report, "1" marks the switch turned on and "2" turned off.
        map["switch"] = if (checked) "1" else "2"
        DataReportUtil.getInstance().scheduleReport("014|011|01|032", map)
    }

    companion object {
        private const val TAG: String = "AICaptionSwitcher"
    }
}

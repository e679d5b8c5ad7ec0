/*
 * Shows a dialog with five speed options, indexes 0 to 4, and reports the chosen index through the
 * inherited listener. The constructor inflates the layout and routes taps on each child of the
 * radio group to onClick. onClick checks the tapped child, passes its index to the listener and
 * closes the dialog 150 ms later. selectSpeed pre-checks an index before showing, and the
 * companion keeps the newest dialog so it can be dismissed without a reference.
 */
package com.vivo.agent.view.screen.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import com.vivo.agent.R

/**
 * @Description: 倍速选择
 */

class SpeedChooseDialog(context: Context) : ScreenBaseDialog(context), View.OnClickListener {
    private val titleText: String by lazy { context.getString(R.string.screen_dialog_speed) }
    private val closeText: String by lazy { context.getString(R.string.screen_dialog_cancel) }
    /**
     * Set by selectSpeed only around its own check call; onClick skips the delayed close while it
     * is true.
     */
    private var suppressCallback = false
    private val handler = Handler(Looper.getMainLooper())
    private val speedGroup: RadioGroup

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_screen_speed_choose, null)
        speedGroup = view.findViewById(R.id.rg_speed_group)
        setTitle(getTitle())
        setNegativeButton(getClose())
        setView(view)
        // Only direct children of the group get this listener, so each option must sit directly in
        // rg_speed_group for its taps to reach onClick.
        for (i in 0 until speedGroup.childCount) {
            speedGroup.getChildAt(i).setOnClickListener(this)
        }
    }

    private fun getTitle(): String {
        return titleText
    }

    private fun getClose(): String {
        return closeText
    }

    override fun onClick(v: View) {
        // Any id not listed here falls back to index 1.
        val speed = when (v.id) {
            R.id.tv_speed_x0 -> 0
            R.id.tv_speed_x1 -> 1
            R.id.tv_speed_x2 -> 2
            R.id.tv_speed_x3 -> 3
            R.id.tv_speed_x4 -> 4
            else -> 1
        }
        speedGroup.check(v.id)
        listener?.onItemClick("", speed)
        if (!suppressCallback) {
            // The close is posted on the main looper 150 ms later, so the new check mark shows
            // before the dialog goes away.
            handler.postDelayed({ dismiss() }, 150)
        }
    }

    /**
     * Returns the dialog for chaining; values outside 0 to 4 check tv_speed_x1.
     */
    fun selectSpeed(speed: Int): ScreenBaseDialog {
        val rid = when (speed) {
            0 -> R.id.tv_speed_x0
            1 -> R.id.tv_speed_x1
            2 -> R.id.tv_speed_x2
            3 -> R.id.tv_speed_x3
            4 -> R.id.tv_speed_x4
            else -> R.id.tv_speed_x1
        }
        suppressCallback = true
        speedGroup.check(rid)
        suppressCallback = false
        return this
    }

    override fun show() {
        super.show()
        enableCanceledOnTouchOutside()
    }

    companion object {
        private var instance: SpeedChooseDialog? = null
            private set

        fun create(context: Context): SpeedChooseDialog {
            // Each call replaces the stored instance, so the companion dismiss only reaches the
            // newest dialog.
            instance = SpeedChooseDialog(context)
            return instance!!
        }

        fun dismiss() {
            instance?.dismiss()
        }
    }
}

/*
 * Shows a dialog of six timer choices, indexes 0 to 5, and runs the matching countdown. Taps in
 * the radio group go to onClick, which maps the button to an index and reports it to the inherited
 * listener. It refuses rb_timer_only while that button is greyed. The companion holds the timer
 * state shared by all dialogs: the chosen index, a CountDownTimer for the minute presets, and
 * total and elapsed seconds for index 1. Remaining time and completion go to the TimerListener set
 * with setListener.
 */
package com.vivo.agent.view.screen.dialog

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import com.vivo.agent.R
import com.vivo.agent.base.util.ToastUtils
import java.util.Formatter

/**
 * @Description: 定时选择
 */
class TimerChooseDialog(context: Context) : ScreenBaseDialog(context), View.OnClickListener {

    private val titleText: String by lazy { context.getString(R.string.screen_dialog_timer) }
    private val closeText: String by lazy { context.getString(R.string.screen_dialog_cancel) }
    private var suppressCallback = false
    private val handler = Handler(Looper.getMainLooper())
    private val timerGroup: RadioGroup
    private val onlyRadio: RadioButton
    /**
     * Last accepted button id; a refused tap on the greyed rb_timer_only restores the group to it.
     */
    private var checkedId = View.NO_ID

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_screen_timer_choose, null)
        timerGroup = view.findViewById(R.id.rg_timer_grop)
        onlyRadio = view.findViewById(R.id.rb_timer_only)

        setView(view)
        setTitle(getTitle())
        setPositiveButton(getClose())

        for (i in 0 until timerGroup.childCount) {
            timerGroup.getChildAt(i).setOnClickListener(this)
        }
    }

    private fun getTitle(): String {
        return titleText
    }

    private fun getClose(): String {
        return closeText
    }

    override fun onClick(v: View) {
        // The group is checked first and rolled back below if the choice is refused.
        timerGroup.check(v.id)
        val n: Int
        when (v.id) {
            R.id.rb_timer_no -> {
                n = 0
                // Index 0 stops any running countdown here; other indexes do not touch the timer
                // in this method.
                timer?.cancel()
            }
            R.id.rb_timer_only -> n = 1
            R.id.rb_timer_15 -> n = 2
            R.id.rb_timer_30 -> n = 3
            R.id.rb_timer_60 -> n = 4
            R.id.rb_timer_90 -> n = 5
            else -> n = 0
        }
        // An alpha of 0.5 is the greyed state set in show, and it is the only flag this check
        // reads.
        if (onlyRadio.alpha == 0.5f && n == 1) {
            // 本篇按钮置灰时不可选择，给出提示
            ToastUtils.showToast(context, context.getString(R.string.screen_timer_only_no), Toast.LENGTH_SHORT)
            timerGroup.check(checkedId)
        } else {
            checkedId = v.id
            listener?.onItemClick("", n)
            if (!suppressCallback) {
                // 延迟关闭页面
                handler.postDelayed({ dismiss() }, 150)
            }

        }
    }

    /**
     * Reverses onClick's mapping, with values outside 0 to 5 checking rb_timer_no. It also updates
     * checkedId, so a later refused tap rolls back to this choice.
     */
    fun selectTimer(n: Int): ScreenBaseDialog {
        val rid: Int
        when (n) {
            0 -> rid = R.id.rb_timer_no
            1 -> rid = R.id.rb_timer_only
            2 -> rid = R.id.rb_timer_15
            3 -> rid = R.id.rb_timer_30
            4 -> rid = R.id.rb_timer_60
            5 -> rid = R.id.rb_timer_90
            else -> rid = R.id.rb_timer_no
        }
        suppressCallback = true
        timerGroup.check(rid)
        checkedId = rid
        suppressCallback = false
        return this
    }

    override fun show() {
        super.show()
        // Greys rb_timer_only while totalSeconds is 0, meaning setTotal has not given a length;
        // onClick then refuses that choice.
        onlyRadio.alpha = if (totalSeconds == 0) 0.5f else 1f
        enableCanceledOnTouchOutside()
    }

    interface TimerListener {
        // 时间的变化
        fun showTime(s: String)

        // 时间的到达，要结束交互
        fun setFinished(b: Boolean)
    }

    companion object {
        private var instance: TimerChooseDialog? = null
        private var listener2: TimerListener? = null

        private var timer: CountDownTimer? = null
        /**
         * Index into presets; 1 counts by totalSeconds and elapsedSeconds rather than by a preset.
         */
        private var selectedIndex = 0
        /**
         * Minutes per index, in the same order as onClick's 0 to 5; index 1 holds 0 because
         * selectDuration returns before reading it.
         */
        private val presets = arrayOf(0, 0, 15, 30, 60, 90)
        private var totalSeconds = 0
        private var elapsedSeconds = 0

        fun create(context: Context): TimerChooseDialog {
            instance = TimerChooseDialog(context)
            return instance!!
        }

        fun dismiss() {
            instance?.dismiss()
            instance = null
        }

        fun setListener(lisener: TimerListener) {
            listener2 = lisener
        }

        /**
         * Example: 3,725,000 ms is 3725 s, giving 01:02:05; 125,000 ms is under an hour, giving
         * 02:05.
         */
        private fun formatMillis(millis: Long): String {
            val seconds = millis / 1000 % 60
            val minutes = millis / 1000 / 60 % 60
            val hours = millis / 1000 / 3600
            return if (millis / 1000 >= 3600) {
                Formatter().format("%02d:%02d:%02d", hours, minutes, seconds).toString()
            } else {
                Formatter().format("%02d:%02d", minutes, seconds).toString()
            }
        }

        /**
         * Example: index 3 yields "30分钟".
         */
        fun getDescription(): String {
            if (selectedIndex == 1) {
                return "本篇"
            }
            return "${presets[selectedIndex]}分钟"
        }

        fun setElapsedAndRefresh(seconds: Int) {
            elapsedSeconds = seconds
            refreshTimer()
        }

        /**
         * An index with no preset, such as 6, only updates selectedIndex and leaves any running
         * timer alone.
         */
        fun selectDuration(index: Int) {
            selectedIndex = index
            if (index == 1) {
                refreshTimer()
                return
            }

            presets.getOrNull(index)?.let { minutes ->
                timer?.cancel()
                // The Long factor converts minutes to milliseconds, so 15 gives 900,000 ms,
                // ticking once a second; any earlier countdown was cancelled just above.
                timer = object : CountDownTimer(minutes * 1000L * 60, 1000) {
                    override fun onTick(l: Long) {
                        listener2?.showTime(formatMillis(l))
                    }

                    override fun onFinish() {
                        // Minute countdowns report false on finish, while refreshTimer reports
                        // true when the index 1 count reaches zero.
                        listener2?.setFinished(false)
                        timer?.cancel()
                    }
                }.start()
            }
        }

        /**
         * Stops any minute countdown and shows the time left. Example: a total of 300 with 120
         * elapsed shows 03:00.
         */
        private fun refreshTimer() {
            timer?.cancel()
            val last = totalSeconds - elapsedSeconds
            val str = formatSeconds(last)
            listener2?.showTime(str)
            // Both counts must be nonzero, so an unset total or an unstarted count never reports
            // completion.
            if (totalSeconds != 0 && elapsedSeconds != 0 && last == 0) {
                listener2?.setFinished(true)
            }
        }

        fun setTotal(seconds: Int) {
            totalSeconds = seconds
        }

        /**
         * Example: 3725 gives hour 1, minute 2 and second 5, so 01:02:05; when the hour is 0 the
         * hour part is dropped, so 125 gives 02:05.
         */
        private fun formatSeconds(value: Int): String {
            val hour = value / 3600
            val minute = (value - hour * 3600) / 60
            val second = value - hour * 3600 - minute * 60
            val hourStr = if (hour != 0) {
                if (hour <= 9) "0$hour" else hour.toString()
            } else {
                ""
            }
            val minuteStr = if (minute <= 9) "0$minute" else minute.toString()
            val secondStr = if (second <= 9) "0$second" else second.toString()
            return if (TextUtils.isEmpty(hourStr)) {
                "$minuteStr:$secondStr"
            } else {
                "$hourStr:$minuteStr:$secondStr"
            }
        }
    }
}

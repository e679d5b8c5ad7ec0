package com.vivo.agent.caption.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.vivo.agent.caption.view.seekbar.LevelStickySeekBar

/**
 * Level seek bar of the caption settings page, in ticks (0 to tickCount - 1), over LevelStickySeekBar.
 */
class CaptionVigourSeekBarCompat @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface OnChangedListener {
        fun onChanged(seekBar: CaptionVigourSeekBarCompat, value: Int)
    }

    private val seekBar = LevelStickySeekBar(context, attrs).apply { id = View.NO_ID }
    private var tickCount = 2

    init {
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setTickCountCompat(count: Int) {
        tickCount = count
        seekBar.setTickCount(count)
    }

    fun setCurrentTickLevelCompat(level: Int) {
        seekBar.progress = level.coerceIn(0, tickCount - 1) * seekBar.levelStep
    }

    fun setOnProgressChangedListener(listener: OnChangedListener) {
        seekBar.setOnProgressChangedListener(object : LevelStickySeekBar.OnProgressChangedListener {
            override fun onProgressChanged(view: LevelStickySeekBar, progress: Int) {
                listener.onChanged(this@CaptionVigourSeekBarCompat, progress / seekBar.levelStep)
            }
        })
    }

    fun refreshLevelSeekBar() {
        seekBar.requestLayout()
        seekBar.invalidate()
    }
}

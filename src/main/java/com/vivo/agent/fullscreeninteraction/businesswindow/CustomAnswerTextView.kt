/*
 * Fits answer text into the view's measured width. setContentWithTts shows up to two lines,
 * shrinking the font for short text and truncating longer text with an ellipsis and a trailing
 * MoreIconSpan, and it also requests speech. setSingleContent truncates to one line with an
 * ellipsis. Both post their work so it runs after layout has given the view a width, and both stop
 * silently if that width is still zero or negative. Line counts are estimated by dividing measured
 * text width by usable width, not taken from a laid-out text layout.
 */
package com.vivo.agent.fullscreeninteraction.businesswindow

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.vivo.agent.R
import com.vivo.agent.event.EventDispatcher
import com.vivo.agent.util.LogUtils

class CustomAnswerTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attributeSet, defStyle) {

    companion object {
        private const val TAG = "CustomAnswerTextView"
        private const val BLANK = " "
    }

    /**
     * Called with true when short content overflows one line at size 20 and has to drop to size
     * 16.
     */
    interface OnShowMoreListener {
        fun onFontShrunk(isShrunk: Boolean)
    }

    fun setContentWithTts(
        content: CharSequence?,
        tts: String, onShowMoreListener: OnShowMoreListener
    ) {
        content ?: return
        LogUtils.d(TAG, "content $content")
        post {
            fitContent(this, content, onShowMoreListener, tts)
        }
    }

    private fun fitContent(view: CustomAnswerTextView, content: CharSequence, onShowMoreListener: OnShowMoreListener, tts: String) {
        val textWidth = view.paint.measureText(content.toString())
        val viewWidth = view.measuredWidth - view.paddingStart - view.paddingEnd
        if (viewWidth <= 0) return
        LogUtils.d(TAG, "textWidth $textWidth viewWidth $viewWidth")
        // The ratio of text width to usable width, measured at the current text size. For example,
        // 900 px of text in a 400 px view gives 2.25, which is past two lines and takes the
        // truncation path.
        var lines = textWidth / viewWidth
        LogUtils.d(TAG, "lines $lines")
        // Text that fits on one line is retried at size 20; if that overflows one line, it falls
        // back to 16 and notifies the listener.
        if (lines <= 1f) {
            view.textSize = 20f
            val tempTextWidth = view.paint.measureText(content.toString())
            LogUtils.d(TAG, "tempTextWidth $tempTextWidth viewWidth $viewWidth")
            val tempLines = tempTextWidth / viewWidth
            LogUtils.d(TAG, "tempLines $tempLines")
            if (tempLines > 1f) {
                view.textSize = 16f
                onShowMoreListener.onFontShrunk(true)
            }
        }
        // For up to two estimated lines, the full content is shown and the given tts is spoken.
        // Longer content speaks a fixed resource string instead.
        if (lines <= 2f) {
            view.text = content
            EventDispatcher.getInstance().requestNlg(tts, true)
            return
        }
        EventDispatcher.getInstance().requestNlg(
            view.context.getString(R.string.tts_report_long_content), true
        )
        val drawable = ResourcesCompat.getDrawable(
            view.resources, R.drawable.icon_more,
            view.resources.newTheme()
        )
        drawable ?: return // 路径错误或路径下资源不存在
        drawable.setBounds(
            0,
            0,
            drawable.intrinsicWidth,
            drawable.intrinsicHeight
        )

        val ellipsis = view.context.getString(R.string.ellipsis)
        val ellipsisWidth = view.paint.measureText(ellipsis)
        val blankWidth = view.paint.measureText(BLANK)
        val firstLineIndex = view.paint.breakText(
            content.toString(),
            true,
            viewWidth.toFloat(),
            null
        )
        val firstLine = if (firstLineIndex > 1) content.subSequence(0, firstLineIndex) else content
        val secondLineRawContent =
            content.subSequence(firstLineIndex, content.length).toString()
        // The second line's width budget leaves room for the ellipsis and the icon, so both still
        // fit on that line.
        val secondLineIndex = view.paint.breakText(
            secondLineRawContent,
            true,
            viewWidth - ellipsisWidth - drawable.intrinsicWidth,
            null
        )
        val secondLine = if (secondLineIndex > 1)
            secondLineRawContent.subSequence(0, secondLineIndex) else secondLineRawContent
        LogUtils.d(TAG, "firstLine $firstLine secondLine $secondLine")
        // The width left on the second line after text, ellipsis and icon, expressed in blank
        // widths; this padding pushes the icon toward the right edge.
        var appendBlankCount = ((viewWidth -
                view.paint.measureText(
                    secondLine.toString()
                ) - ellipsisWidth - drawable.intrinsicWidth) / blankWidth)
        LogUtils.d(TAG, "appendBlankCount $appendBlankCount blankWidth $blankWidth")
        val sb = StringBuilder(firstLine)
        sb.append(secondLine)
        sb.append(ellipsis)
        sb.append(BLANK)
        // For example, 3.7 gives (2.7).toInt() = 2, so the loop runs over 0..2 and appends 3
        // blanks; with the one appended above, that makes 4.
        if (appendBlankCount > 1) {
            for (i in 0..(appendBlankCount - 1).toInt()) {
                sb.append(BLANK)
            }
        }

        val spannableString = SpannableString(sb)
        val imageSpan = MoreIconSpan(drawable)
        // The final character is always a blank, and on screen it is replaced by the icon span.
        spannableString.setSpan(imageSpan, spannableString.length - 1, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        view.text = spannableString
    }

    fun setSingleContent(content: CharSequence?) {
        content ?: return
        LogUtils.d(TAG, "content $content")
        post {
            fitSingleContent(this, content)
        }
    }

    private fun fitSingleContent(view: CustomAnswerTextView, content: CharSequence) {
        val textWidth = view.paint.measureText(content.toString())
        val viewWidth = view.measuredWidth - view.paddingStart - view.paddingEnd
        if (viewWidth <= 0) return
        val lines = textWidth / viewWidth
        if (lines <= 1f) {
            view.text = content
            return
        }

        val ellipsis = view.context.getString(R.string.ellipsis)
        val ellipsisWidth = view.paint.measureText(ellipsis)
        // The cut point leaves room for the ellipsis, so the truncated text plus the ellipsis fits
        // on one line.
        val breakTextIndex = view.paint.breakText(
            content.toString(), true, viewWidth - ellipsisWidth, null
        )
        LogUtils.d(TAG, "breakTextIndex $breakTextIndex")
        val firstLine = content.subSequence(0, breakTextIndex)
        val sb = StringBuilder(firstLine)
        sb.append(ellipsis)
        view.text = sb
    }

}

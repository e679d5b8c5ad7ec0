/*
 * Shows a service policy screen, but only when it was launched from the system, and styles its
 * texts while it temporarily changes the voice-ready setting. onCreate checks the launch source
 * and inflates the layout. initViews then gives plain text views a bold default weight and builds
 * three-part paragraphs through setHighlightedText. All view lookups go through getCachedView. The
 * voice-ready value is saved before it may be forced true and is written back in onDestroy,
 * guarded by isCreated.
 */
package com.vivo.agent.view.activities

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.base.util.FontSizeUtils
import com.vivo.agent.base.util.ReflectionUnit
import com.vivo.agent.base.util.VarFontUtils
import com.vivo.agent.util.AppSettings
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.util.ScrollHelper
import com.vivo.agent.view.BaseActivity

class UserServicesPolicyActivity : BaseActivity() {

    /**
     * Per-instance map from view id to found view, filled lazily by getCachedView; only non-null
     * lookups are stored.
     */
    private var viewCache = mutableMapOf<Int, View>()

    private var initialAgreed = false
    /**
     * Set only after the launch check passes, so an instance finished early in onCreate never
     * restores the setting in onDestroy.
     */
    private var isCreated = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish()
            } catch (e: java.lang.Exception) {
                LogUtils2.info(TAG, "onCreate finish ERROR!")
            }
            return
        }
        isCreated = true
        setContentView(R.layout.activity_user_services_policy)
        initViews()

        FontSizeUtils.setTitleViewFontScaleLevel(titleView, true, 6)

        // Read before the possible write below; otherwise onDestroy would restore the value this
        // screen set instead of the one it found.
        initialAgreed =  AppSettings.getInstance().isVoiceReady
        // Voice-ready is forced to true only when updateInstructionDialog() returns false; a true
        // result leaves the current value as it was.
        if(!AppSettings.getInstance().updateInstructionDialog()){
            AppSettings.getInstance().isVoiceReady = true
        }
    }

    private fun initViews() {
        setTitleClickListener { ScrollHelper.scrollToTop(getCachedView(R.id.scrollView) as ScrollView) }
        // These views take HIGHLIGHT_FONT_WEIGHT as their whole default weight, unlike the
        // multi-part views below, which get it only on their middle part.
        for (textView in listOf(
            getCachedView(R.id.titleTv) as TextView,
            getCachedView(R.id.text3Tv) as TextView,
            getCachedView(R.id.text4Tv) as TextView,
            getCachedView(R.id.text5Tv) as TextView,
            getCachedView(R.id.text6Tv) as TextView,
            getCachedView(R.id.text8Tv) as TextView,
            getCachedView(R.id.text9Tv) as TextView,
            getCachedView(R.id.text11Tv) as TextView,
            getCachedView(R.id.text12Tv) as TextView,
            getCachedView(R.id.text13Tv) as TextView,
            getCachedView(R.id.text14Tv) as TextView,
            getCachedView(R.id.text15Tv) as TextView,
            getCachedView(R.id.text17Tv) as TextView,
            getCachedView(R.id.text19Tv) as TextView,
            getCachedView(R.id.text20Tv) as TextView
        )) {
            VarFontUtils.setFontWeightDefault(textView, HIGHLIGHT_FONT_WEIGHT)
        }

        val text1Tv = getCachedView(R.id.text1Tv) as TextView
        setHighlightedText(
            text1Tv,
            listOf(
                getString(R.string.user_service_policy_text1_1),
                getString(R.string.user_service_policy_text1_2),
                getString(R.string.user_service_policy_text1_3)
            )
        )
        val text2Tv = getCachedView(R.id.text2Tv) as TextView
        setHighlightedText(
            text2Tv,
            listOf(
                getString(R.string.user_service_policy_text2_1),
                getString(R.string.user_service_policy_text2_2)
            )
        )
        val text7Tv = getCachedView(R.id.text7Tv) as TextView
        setHighlightedText(
            text7Tv,
            listOf(
                getString(R.string.user_service_policy_text7_1),
                getString(R.string.user_service_policy_text7_2)
            )
        )
        val text10Tv = getCachedView(R.id.text10Tv) as TextView
        setHighlightedText(
            text10Tv,
            listOf(
                getString(R.string.user_service_policy_text10_1),
                getString(R.string.user_service_policy_text10_2),
                getString(R.string.user_service_policy_text10_3)
            )
        )
        val text16Tv = getCachedView(R.id.text16Tv) as TextView
        setHighlightedText(
            text16Tv,
            listOf(
                getString(R.string.user_service_policy_text16_1),
                getString(R.string.user_service_policy_text16_2),
                getString(R.string.user_service_policy_text16_3)
            )
        )
        val text18Tv = getCachedView(R.id.text18Tv) as TextView
        setHighlightedText(
            text18Tv,
            listOf(
                getString(R.string.user_service_policy_text18_1),
                getString(R.string.user_service_policy_text18_2)
            )
        )
    }

    // Only the second part is highlighted (bold weight and black color)
    private fun setHighlightedText(view: TextView, text: List<String>) {
        // Parts are appended in order and each span covers its exact range: for "ab", "cde", "f"
        // the second part starts at 2 and is styled over [2, 5). A list with fewer than two parts
        // gets no styling.
        val spannableStringBuilder = SpannableStringBuilder()
        val foregroundColorSpan = ForegroundColorSpan(getColor(R.color.color_black))
        val fontWeightSpan = ReflectionUnit.createTypefaceSpan(HIGHLIGHT_FONT_WEIGHT)
        for ((index, line) in text.withIndex()) {
            val start = spannableStringBuilder.length
            spannableStringBuilder.append(line)
            if (index == 1) {
                spannableStringBuilder.setSpan(fontWeightSpan, start, start + line.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.setSpan(foregroundColorSpan, start, start + line.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        view.text = spannableStringBuilder
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips restoring for an instance that finished during onCreate; clearing the flag makes a
        // repeated call do nothing.
        if(!isCreated) return
        isCreated = false
        AppSettings.getInstance().isVoiceReady = initialAgreed
    }

    companion object {
        private const val TAG = "UserServicesPolicyActivity"
        private const val HIGHLIGHT_FONT_WEIGHT = 75
    }

    /**
     * The first lookup of a found view stores it, and later calls read the map. A missing id is
     * never stored, so each call searches the hierarchy again and returns what findViewById gave.
     */
    fun <T : View?> getCachedView(resId: Int): T {
        var view = viewCache[resId] as T?
        if(view == null) {
            view = findViewById<T?>(resId)?.also { viewCache[resId] = it }
        }
        return view as T
    }
}

/*
 * Binds the caption settings layout to CaptionSettingViewModel in both directions. initView wires
 * the radio groups and seek bars so that user input writes to the view model and updates the one
 * or two preview views. observeViewModel pushes LiveData values back into the same widgets. Writes
 * from the observers are kept from echoing back because the radio listeners act only on pressed
 * buttons. Radio button tags carry the language bit values from CaptionColorStyle, and both
 * directions depend on them, so initView should run before the observers fire.
 */
package com.vivo.agent.caption.setting

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.LifecycleOwner
import com.vivo.agent.base.util.SpecialStateBaseUtil
import com.vivo.agent.base.util.VarFontUtils
import com.vivo.agent.caption.view.CaptionExampleView
import com.vivo.agent.caption.view.CaptionVigourSeekBarCompat
import com.vivo.agent.caption.viewmodel.CaptionSettingViewModel
import com.vivo.agent.util.LogUtils2
import com.vivo.base.agent.R

class CaptionSettingViewDelegate(
    private val mLifecycleOwner: LifecycleOwner,
    private val mSettingViewModel: CaptionSettingViewModel,
    rootView: View
) {
    private val exampleView: CaptionExampleView = rootView.findViewById(R.id.captionExampleView)
    private val videoSourceZhButton: RadioButton = rootView.findViewById(com.vivo.agent.R.id.videoSourceLanguageZh)
    private val videoSourceEnButton: RadioButton = rootView.findViewById(com.vivo.agent.R.id.videoSourceLanguageEn)
    private val videoSourceJaButton: RadioButton = rootView.findViewById(com.vivo.agent.R.id.videoSourceLanguageJa)
    private val videoSourceKoButton: RadioButton = rootView.findViewById(com.vivo.agent.R.id.videoSourceLanguageKo)
    private val videoSourceGroup: RadioGroup = rootView.findViewById(R.id.videoSourceLanguageGroup)
    private val captionLanguageGroup: RadioGroup = rootView.findViewById(R.id.captionLanguageGroup)
    private val fontSizeSeekBar: CaptionVigourSeekBarCompat = rootView.findViewById(com.vivo.agent.R.id.seekbarFontSize)
    private val fontSizeLegend: RadioGroup = rootView.findViewById(com.vivo.agent.R.id.fontSizeLegend)
    private val alphaSeekBar: CaptionVigourSeekBarCompat = rootView.findViewById(com.vivo.agent.R.id.seekbarBackgroundAlpha)
    private val alphaLegend: ViewGroup = rootView.findViewById(com.vivo.agent.R.id.backgroundAlphaLegend)
    private val captionZhButton: RadioButton = rootView.findViewById(com.vivo.agent.R.id.captionLanguageZh)
    private val captionSourceButton: RadioButton = rootView.findViewById(com.vivo.agent.R.id.captionLanguageSource)
    private val captionBilingualButton: RadioButton = rootView.findViewById(com.vivo.agent.R.id.captionLanguageBilingual)
    private val context: Context = rootView.context

    /**
     * Nullable because a layout may not contain the bottom preview; every use goes through ?.
     */
    private val exampleViewBottom: CaptionExampleView? = rootView.findViewById(R.id.captionExampleViewBottom)

    fun initView() {
        // These tags are the source-language bits; observeViewModel compares getLanguageCode
        // results against them to pick the button to check.
        videoSourceZhButton.tag = 2
        videoSourceEnButton.tag = 4
        videoSourceJaButton.tag = 16
        videoSourceKoButton.tag = 8

        videoSourceGroup.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<RadioButton>(checkedId)
            // Checks made in code by the observers are not pressed, so they are ignored here and
            // are not written back to the view model.
            if (!radioButton.isPressed) {
                LogUtils2.info(
                    TAG,
                    "videoSourceLanguageGroup checked changed, but not from click event"
                )
                return@setOnCheckedChangeListener
            }
            val nativeLanguage: Int = radioButton.tag as Int
            mSettingViewModel.setVideoSource(nativeLanguage)
            // Changing the source also resets captions to Chinese for that source, for example 4
            // becomes 6.
            mSettingViewModel.setCaptionLanguage(CaptionColorStyle.addZhFlag(nativeLanguage))
        }
        captionLanguageGroup.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<RadioButton>(checkedId)
            if (!radioButton.isPressed) {
                LogUtils2.info(TAG, "captionLanguageGroup checked changed, but not from click event")
                return@setOnCheckedChangeListener
            }
            // A caption button whose tag has not yet been set by the language observer has a null
            // tag, so the click is dropped.
            val nativeLanguage: Int = radioButton.tag as Int? ?: return@setOnCheckedChangeListener
            mSettingViewModel.setCaptionLanguage(nativeLanguage)

        }


        // Three ticks give levels 0 to 2, which matches the len of 2 passed to setLegendHighlight.
        fontSizeSeekBar.setTickCountCompat(3)
        fontSizeSeekBar.setOnProgressChangedListener { _, value ->
            setLegendHighlight(value, 2, fontSizeLegend)
            mSettingViewModel.setFontSizeLevel(value)
            exampleView.setTextFontSizeByLevel(value)
            exampleViewBottom?.setTextFontSizeByLevel(value)
        }

        alphaSeekBar.setTickCountCompat(5)
        alphaSeekBar.setOnProgressChangedListener(object : CaptionVigourSeekBarCompat.OnChangedListener {
            override fun onChanged(seekBar: CaptionVigourSeekBarCompat, value: Int) {
                setLegendHighlight(value, 4, alphaLegend)
                // The five ticks 0 to 4 map to 20, 40, 60, 80 and 100 percent; the alpha observer
                // inverts this.
                val realValue = 20 * value + 20
                mSettingViewModel.setBackgroundAlpha(realValue)
                exampleView.setBackgroundAlpha(realValue)
                exampleViewBottom?.setBackgroundAlpha(realValue)
            }

        })

        exampleViewBottom?.setLayoutGravity(Gravity.BOTTOM)

        applyButtonStyles()
    }

    fun observeViewModel() {
        mSettingViewModel.languageLiveData.observe(mLifecycleOwner) { langCode ->
            exampleView.setLanguage(langCode)
            exampleViewBottom?.setLanguage(langCode)
            val codeNative = CaptionColorStyle.getLanguageCode(langCode)
            // Each tag is an Int, so the when branches match by equality with the extracted
            // language bit.
            when (codeNative) {
                videoSourceZhButton.tag -> videoSourceZhButton.isChecked = true
                videoSourceEnButton.tag -> videoSourceEnButton.isChecked = true
                videoSourceJaButton.tag -> videoSourceJaButton.isChecked = true
                videoSourceKoButton.tag -> videoSourceKoButton.isChecked = true
                else -> {
                }
            }
            // For a Chinese source only the Chinese caption button applies; the other two become
            // INVISIBLE rather than GONE, so the layout keeps their space.
            if (codeNative == 2) { // 中文视频
                captionZhButton.apply {
                    visibility = View.VISIBLE
                    text = CaptionColorStyle.getLanguageName(codeNative, context)
                    tag = 2
                    isEnabled = true
                    isChecked = true
                }
                captionSourceButton.apply {
                    visibility = View.INVISIBLE
                    isEnabled = false
                }
                captionBilingualButton.apply {
                    visibility = View.INVISIBLE
                    isEnabled = false
                }
            } else {
                // Tags set below are what the caption group listener later sends to the view
                // model.
                val captionValues = CaptionColorStyle.getLanguageCodes(langCode)
                captionZhButton.apply {
                    visibility = View.VISIBLE
                    tag = captionValues[0]
                    isEnabled = true
                    text = CaptionColorStyle.getChineseLanguageName(captionValues[0], context)
                }
                captionSourceButton.apply {
                    visibility = View.VISIBLE
                    tag = captionValues[1]
                    isEnabled = true
                    text = CaptionColorStyle.getLanguageName(captionValues[1], context)
                }
                captionBilingualButton.apply {
                    visibility = View.VISIBLE
                    tag = captionValues[2]
                    isEnabled = true
                    text = CaptionColorStyle.getBilingualLabel(captionValues[2], context)
                }

                // A language value outside the three expanded values changes no check state.
                when (langCode) {
                    captionValues[0] -> captionZhButton.isChecked = true
                    captionValues[1] -> captionSourceButton.isChecked = true
                    captionValues[2] -> captionBilingualButton.isChecked = true
                    else -> {
                    }
                }
            }
        }

        mSettingViewModel.fontSizeLevelLiveData.observe(mLifecycleOwner) { fontSizeLevel ->
            exampleView.setTextFontSizeByLevel(fontSizeLevel)
            exampleViewBottom?.setTextFontSizeByLevel(fontSizeLevel)
            fontSizeSeekBar.setCurrentTickLevelCompat(fontSizeLevel)
            setLegendHighlight(fontSizeLevel, 2, fontSizeLegend)
        }

        mSettingViewModel.alphaLiveData.observe(mLifecycleOwner) { alphaPercentage ->
            val progress = (alphaPercentage - 20) / 20
            alphaSeekBar.setCurrentTickLevelCompat(progress)
            setLegendHighlight(progress, 4, alphaLegend)
            exampleView.setBackgroundAlpha(alphaPercentage)
            exampleViewBottom?.setBackgroundAlpha(alphaPercentage)
        }
    }

    private fun applyButtonStyles() {
        SpecialStateBaseUtil.forbidNightMode(videoSourceZhButton)
        SpecialStateBaseUtil.forbidNightMode(videoSourceEnButton)
        SpecialStateBaseUtil.forbidNightMode(videoSourceEnButton)
        SpecialStateBaseUtil.forbidNightMode(videoSourceJaButton)
        SpecialStateBaseUtil.forbidNightMode(videoSourceKoButton)

        SpecialStateBaseUtil.forbidNightMode(captionZhButton)
        SpecialStateBaseUtil.forbidNightMode(captionSourceButton)
        SpecialStateBaseUtil.forbidNightMode(captionBilingualButton)

        fontSizeSeekBar.refreshLevelSeekBar()
        alphaSeekBar.refreshLevelSeekBar()
    }

    /**
     * Highlights entry i out of 0..len: the i-th RadioButton child (only RadioButtons are counted)
     * gets font weight 60 and is checked, and every other RadioButton gets weight 55 and is
     * unchecked. An i outside 0..len, or not below legend.childCount, leaves the legend unchanged.
     */
    private fun setLegendHighlight(i: Int, len: Int, legend: ViewGroup) {
        var target = -1
        if (len >= 0) {
            for (j in 0..len) {
                if (j == i) {
                    target = j
                    break
                }
            }
        }
        if (target == -1) {
            return
        }
        if (target >= legend.childCount) {
            return
        }
        var index = 0
        val childCount = legend.childCount
        for (j2 in 0 until childCount) {
            val childAt = legend.getChildAt(j2)
            if (childAt !is RadioButton) {
                continue
            }
            val targetChange = index == target
            val fontWeight = if (targetChange) 60 else 55
            VarFontUtils.setFontWeightDefault(childAt, fontWeight)
            // Checked state is only written when it differs, which avoids firing change events
            // with no real change.
            if (childAt.isChecked != targetChange) {
                childAt.isChecked = targetChange
            }
            index++
        }
    }

    companion object {
        private const val TAG = "CaptionSettingViewDelegate"
    }
}

package com.vivo.agent.caption.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.vivo.agent.caption.CaptionConfigs

/**
 * Caption settings page state, read from and written to the caption preferences (CaptionConfigs).
 */
class CaptionSettingViewModel : ViewModel() {
    private val language = MutableLiveData<Int>()
    private val fontSizeLevel = MutableLiveData<Int>()
    private val alpha = MutableLiveData<Int>()

    val languageLiveData: LiveData<Int> get() = language
    val fontSizeLevelLiveData: LiveData<Int> get() = fontSizeLevel
    val alphaLiveData: LiveData<Int> get() = alpha

    // Changes made elsewhere (e.g. the caption window) are reloaded into the page.
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
        when (key) {
            "caption_lang" -> updateValue(language, sp.getInt(key, 2))
            "size" -> updateValue(fontSizeLevel, sp.getInt(key, 1))
            "alpha" -> updateValue(alpha, sp.getInt(key, 80))
        }
    }

    fun initSettings(context: Context) {
        val configs = CaptionConfigs.load(context)
        updateValue(language, configs.captionLanguage)
        updateValue(fontSizeLevel, configs.fontSize)
        updateValue(alpha, configs.alpha)
    }

    fun registerListener(context: Context) {
        prefs(context).registerOnSharedPreferenceChangeListener(prefListener)
    }

    fun unregisterListener(context: Context) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(prefListener)
    }

    fun setVideoSource(sourceLanguage: Int) {
        CaptionConfigs.saveSourceLanguage(sourceLanguage)
    }

    fun setCaptionLanguage(captionLanguage: Int) {
        CaptionConfigs.saveCaptionLanguage(captionLanguage)
        updateValue(language, captionLanguage)
    }

    fun setFontSizeLevel(level: Int) {
        CaptionConfigs.saveFontSize(level)
        updateValue(fontSizeLevel, level)
    }

    fun setBackgroundAlpha(alphaPercentage: Int) {
        CaptionConfigs.saveAlpha(alphaPercentage)
        updateValue(alpha, alphaPercentage)
    }

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences("caption_pref", Context.MODE_PRIVATE)

    private fun updateValue(data: MutableLiveData<Int>, value: Int) {
        if (data.value != value) {
            data.value = value
        }
    }
}

/*
 * Reads an integer caption language value as bit flags and maps it to codes, labels, font sizes
 * and background alpha for the caption settings screen. Bit 1 marks bilingual and bit 2 marks
 * Chinese. Bits 4, 16 and 8 pick the English, Japanese and Korean resources and are tested in that
 * order, so when several are set, 4 wins over 16 and 16 over 8. getLanguageCodes expands a source
 * language into the three caption values that the settings view stores as button tags.
 */
package com.vivo.agent.caption.setting

import android.content.Context
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication
import kotlin.math.min

object CaptionColorStyle {
    /**
     * Gives Java callers a static field to reach the singleton.
     */
    @JvmField val instance: CaptionColorStyle = this

    fun isBilingual(language: Int): Boolean {
        return (language and 1) != 0
    }

    fun addZhFlag(language: Int): Int {
        return language or 2
    }

    /**
     * Extracts the source language: 20 (16 or 4) gives 4 because bit 4 is checked first, and a
     * value with none of the three bits, such as 3, gives 2.
     */
    fun getLanguageCode(language: Int): Int {
        return when {
            language and 4 != 0 -> 4
            language and 16 != 0 -> 16
            language and 8 != 0 -> 8
            else -> 2
        }
    }

    /**
     * The order is Chinese captions, source-only, then bilingual. For 4 this gives 6 (4 or 2), 4,
     * and 7 (4, 2 and 1); the view reads indexes 0 to 2 in that order.
     */
    fun getLanguageCodes(language: Int): List<Int> {
        return when {
            language and 4 != 0 -> listOf(6, 4, 7)
            language and 16 != 0 -> listOf(18, 16, 19)
            language and 8 != 0 -> listOf(10, 8, 11)
            else -> listOf(2)
        }
    }

    /**
     * Ignores code and always returns the Chinese name.
     */
    fun getChineseLanguageName(code: Int, context: Context): String {
        return context.resources.getString(R.string.caption_setting_language_zh)
    }

    fun getLanguageName(code: Int, context: Context): String {
        return when {
            code and 4 != 0 -> context.resources.getString(R.string.caption_setting_language_en)
            code and 16 != 0 -> context.resources.getString(R.string.caption_setting_language_ja)
            code and 8 != 0 -> context.resources.getString(R.string.caption_setting_language_ko)
            else -> context.resources.getString(R.string.caption_setting_language_zh)
        }
    }


    /**
     * Returns an empty string when none of bits 4, 16 or 8 is set, for example 3.
     */
    fun getBilingualLabel(code: Int, context: Context): String {
        return when {
            code and 4 != 0 -> context.resources.getString(R.string.caption_setting_caption_language_en_zh_bilingual)
            code and 16 != 0 -> context.resources.getString(R.string.caption_setting_caption_language_ja_zh_bilingual)
            code and 8 != 0 -> context.resources.getString(R.string.caption_setting_caption_language_ko_zh_bilingual)
            else -> ""
        }
    }

    /**
     * Bilingual codes return the pair label. For others, code 4 fills both format arguments with
     * the English word, while code 6 pairs the English word with the Chinese word.
     */
    fun getWindowTitle(code: Int, context: Context): String {
        if (isBilingual(code)) {
            return getBilingualLabel(code, context)
        }
        val langWord = getLanguageWord(code, context)
        val zhWord = if (code == 2 || code == 4 || code == 16 || code == 8) {
            langWord
        } else {
            context.resources.getString(R.string.caption_setting_language_zh_word)
        }
        return context.resources.getString(R.string.caption_window_title, langWord, zhWord)
    }

    private fun getLanguageWord(code: Int, context: Context): String {
        return when {
            code and 4 != 0 -> context.resources.getString(R.string.caption_setting_language_en_word)
            code and 16 != 0 -> context.resources.getString(R.string.caption_setting_language_ja_word)
            code and 8 != 0 -> context.resources.getString(R.string.caption_setting_language_ko_word)
            else -> context.resources.getString(R.string.caption_setting_language_zh_word)
        }
    }

    /**
     * Levels outside 0 to 2 fall back to the middle size.
     */
    fun getFontSizePixels(level: Int, context: Context): Int {
        return when (level) {
            0 -> context.resources.getDimensionPixelSize(R.dimen.caption_font_size_small)
            1 -> context.resources.getDimensionPixelSize(R.dimen.caption_font_size_middle)
            2 -> context.resources.getDimensionPixelSize(R.dimen.caption_font_size_big)
            else -> context.resources.getDimensionPixelSize(R.dimen.caption_font_size_middle)
        }
    }

    /**
     * 传入0-100的进度[alphaProgress]
     * 返回0-255的透明度
     */
    fun getBackgroundAlpha(alphaProgress: Int): Int {
        // In night mode, 50 becomes 60, giving 153, and 95 is capped at 100, giving 255. In day
        // mode, 50 gives 127 because 127.5 is truncated.
        var progress = alphaProgress
        val context = AgentApplication.getAppContext()
        val result = if (DarkModeUtil.isNightMode(cxt = context)) {
            progress += 10
            progress = min(progress, 100)
            (progress * 255 / 100f).toInt()
        } else {
            (progress * 255 / 100f).toInt()
        }
        return result
    }
}

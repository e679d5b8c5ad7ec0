/*
 * Lazily created singleton holding one mutable TTS type string, shared by every caller.
 * SYSTEM_TTS_TYPE and NEWS_TTS_TYPE name two type values. BRACKET_PATTERN matches a bracketed run
 * of lowercase letters followed by exactly one digit, so "(ab1)" matches but "(ab12)" and "(AB1)"
 * do not.
 */
package com.vivo.agent.util;

import com.vivo.agent.base.util.HomeViewpagerManager;

public class TextFilterUtil {
    public static volatile TextFilterUtil mTextFilterUtil = null;
    //系统tts
    public static String SYSTEM_TTS_TYPE = "system_tts";
    public static String NEWS_TTS_TYPE = "news_tts";
    //括号包含小写字母加数字 例：(ab1)
    public static String BRACKET_PATTERN = "\\([a-z]+[0-9]\\)";
    /**
     * Null until setTtsType is called. Because there is one instance, the last value set wins for
     * all readers.
     */
    private String ttsType;

    private TextFilterUtil() {}

    public static TextFilterUtil getInstance() {
        // Double-checked creation. The volatile field makes sure any thread that sees a non-null
        // value sees a fully constructed instance.
        if (mTextFilterUtil == null) {
            synchronized (HomeViewpagerManager.class) {
                if (mTextFilterUtil == null) {
                    mTextFilterUtil = new TextFilterUtil();
                }
            }
        }
        return mTextFilterUtil;
    }

    public void setTtsType(String ttsType) {
        this.ttsType = ttsType;
    }

    public String getTtsType() {
        return ttsType;
    }
}

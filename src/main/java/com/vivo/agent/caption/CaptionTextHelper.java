/*
 * Maps integer caption language codes to server request strings, UI titles, index strings and mode
 * numbers. The codes behave as bit sets: 2 is Chinese, 4 English, 8 Korean and 16 Japanese.
 * Bilingual options add 2 to another language (6, 10, 18), and 7, 11 and 19 are accepted as well.
 */
package com.vivo.agent.caption;

import android.content.Context;

import com.vivo.agent.caption.setting.CaptionColorStyle;
import com.vivo.agent.util.LogUtils2;

/**
 * 语言映射类，包括ui显示语言字符串，服务器入参等
 */
public class CaptionTextHelper {

    /**
     * 根据语言描述值，返回服务器协议请求的语言参数
     * @param captionLang
     * @return
     */
    public static String getServerLanguageParams(int captionLang) {
        // Unknown codes fall back to cn in both branches.
        String languageParams = "cn";
        if (CaptionColorStyle.instance.isBilingual(captionLang)) {
            // When a code is treated as bilingual, bits are tested in the order English, Japanese,
            // Korean, and the first match wins. 7 has 7 & 6 = 6 and yields en_cn. 11 fails the
            // first two tests and matches 11 & 10 = 10 for ko_cn. 19 matches 19 & 18 = 18 for
            // ja_cn.
            if ((captionLang & 6) == 6) {
                languageParams = "en_cn";
            } else if ((captionLang & 18) == 18) {
                languageParams = "ja_cn";
            } else if ((captionLang & 10) == 10) {
                languageParams = "ko_cn";
            } else {
                languageParams = "cn";
            }
        } else {
            if (2 == captionLang) {
                languageParams = "cn";
            } else if (4 == captionLang) {
                languageParams = "en";
            } else if (16 == captionLang) {
                languageParams = "ja";
            } else if (8 == captionLang) {
                // The combined codes are also handled here, so they get the same strings even when
                // isBilingual rejects them.
                languageParams = "ko";
            } else if (6 == captionLang){
                languageParams = "en_cn";
            }else if(18 == captionLang){
                languageParams = "ja_cn";
            }else if(10 == captionLang){
                languageParams = "ko_cn";
            } else {
                languageParams = "cn";
            }
        }
        LogUtils2.info("CaptionLanguageMapping", "getServerParamsByLanguageCode, languageParams: " + languageParams);
        return languageParams;
    }

    public static String getLanguageDisplayName(int lang, Context context) {
        return CaptionColorStyle.instance.getWindowTitle(lang, context);
    }

    /**
     * 取出语言索引值
     *
     * @param languageCode 语言码值
     * @return
     */
    public static String getLanguageIndex(int languageCode) {
        // Unknown codes return 0, the same index as Chinese.
        int result = 0;
        // 简体中文
        if (2 == languageCode) {
            result = 0;
        }
        // 英语
        else if (4 == languageCode) {
            result = 1;
        }
        // 韩语 双语
        else if (10 == languageCode) {
            result = 2;
        }
        // 日语 双语
        else if (18 == languageCode) {
            result = 3;
        }
        // 英语 双语
        else if (6 == languageCode) {
            result = 4;
        }
        // 韩语
        else if (8 == languageCode) {
            result = 5;
        }
        // 日语
        else if (16 == languageCode) {
            result = 6;
        }
        else if (11 == languageCode) {
            result = 7;
        }
        else if (19 == languageCode) {
            result = 8;
        }
        else if (7 == languageCode) {
            result = 9;
        }
        return String.valueOf(result);

    }

    /**
     * Bilingual codes give 242, the single foreign codes 4, 16 and 8 give 240, and everything
     * else, including 2 and unknown codes, gives 241.
     */
    public static int getCaptionMode(int captionLang){
        if(CaptionColorStyle.instance.isBilingual(captionLang)) {
            return 242;
        }else if(4==captionLang
                ||16==captionLang
                ||8==captionLang){
            return 240;
        }
        return 241;
    }

    /**
     * 是否是韩语
     * @param captionLang
     * @return
     */
    public static boolean isKoreanCode(int captionLang) {
        // Tests the Korean bit alone, so 8, 10 and 11 all count as Korean.
        return 0 != (8 & captionLang);
    }

    /**
     * 是否是单一语言 比如:只有日语\只有英文 等单一国家语言设置
     * @param languageCode
     * @return
     */
    public static boolean isSingleLanguageCode(int languageCode) {
        if (2 == languageCode
                || 4 == languageCode
                || 16 == languageCode
                || 8 == languageCode) {
            return true;
        }
        return false;
    }
    
    /**
     * 是否是语言设置项，非语言设置项拦截
     * @param captionLang
     * @return
     */
    public static boolean isSupportedLanguageCode(int captionLang) {
        // Accepts exactly ten codes; any other value is treated as not being a language setting.
        return 2 == captionLang
                || 4 == captionLang
                || 16 == captionLang
                || 8 == captionLang
                || 6 == captionLang
                || 7 == captionLang
                || 18 == captionLang
                || 19 == captionLang
                || 10 == captionLang
                || 11 == captionLang;
    }
}

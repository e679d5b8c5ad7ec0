/*
 * Translates speaker tone keys into engine voice names and user-visible labels. The three mapping
 * methods use separate switch tables with shared aliases: vivoHelper stands for yiwen, and
 * yige_child for xiaomeng. They return "" for null, empty or unlisted tones.
 * getAvailableSpeakerAlias asks ModelManager which speakers are downloaded and can fall back to
 * another speaker's label; the strip helpers remove the name prefixes.
 */
package com.vivo.agent.offline.util;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.agent.offline.R;
import com.vivo.agent.offline.ModelManager;

public class TextHelper {

    /**
     * Covers fewer tones than toJoviName: "xiaoliang" yields "" here but "jovi_xiaoliang" there.
     */
    public static String toTtsVoiceName(String tone) {
        if (!TextUtils.isEmpty(tone)) {
            switch (tone) {
                case "vivoHelper":
                case "yiwen":
                    return "tts_jovi_yiwen";
                case "yunye":
                    return "tts_jovi_yunye";
                case "yige":
                    return "tts_jovi_yige";
                case "xiaomeng":
                case "yige_child":
                    return "tts_jovi_xiaomeng";
                default:
                    break;
            }
        }
        return "";
    }

    public static String toJoviName(String tone) {
        if (!TextUtils.isEmpty(tone)) {
            switch (tone) {
                case "vivoHelper":
                case "yiwen":
                    return "jovi_yiwen";
                case "yunye":
                    return "jovi_yunye";
                case "yige":
                    return "jovi_yige";
                case "xiaomeng":
                case "yige_child":
                    return "jovi_xiaomeng";
                case "xiaoliang":
                    return "jovi_xiaoliang";
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Labels come from string resources through context, so context must be non-null for any
     * listed tone; an unlisted tone returns "" without touching context.
     */
    public static String getSpeakerAlias(Context context, String tone) {
        if (!TextUtils.isEmpty(tone)) {
            switch (tone) {
                case "yiwen":
                case "vivoHelper":
                    return context.getString(R.string.broadcast_role_female);
                case "yunye":
                    return context.getString(R.string.broadcast_role_male);
                case "yige":
                    return context.getString(R.string.broadcast_role_yige);
                case "yige_child":
                case "xiaomeng":
                    return context.getString(R.string.speaker_alias_xiaomeng);
                case "xiaoliang":
                    return context.getString(R.string.speaker_alias_xiaoliang);
                case "wanqing":
                    return context.getString(R.string.speaker_alias_wanqing);
                case "xiaofu":
                    return context.getString(R.string.speaker_alias_xiaofu);
                case "xiaoming":
                    return context.getString(R.string.speaker_alias_xiaoming);
                case "yiyi":
                    return context.getString(R.string.speaker_alias_yiyi);
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Returns the requested tone's label when that tone is downloaded. Otherwise "xiaoming" first
     * tries yunye, and then every tone tries yige, yiwen, yige_child and yunye, in that order. The
     * label returned is the fallback speaker's: if "xiaoliang" is missing and yige is present, the
     * yige label comes back. "" means none of the checked speakers is downloaded.
     */
    public static String getAvailableSpeakerAlias(Context context, String tone) {
        if (ModelManager.getInstance(context).isSpeakerDownloaded(tone)) {
            return getSpeakerAlias(context, tone);
        } else if (TextUtils.equals(tone, "xiaoming") && ModelManager.getInstance(context).isSpeakerDownloaded("yunye")) {
            return context.getString(R.string.broadcast_role_male);
        } else if (ModelManager.getInstance(context).isSpeakerDownloaded("yige")) {
            return context.getString(R.string.broadcast_role_yige);
        } else if (ModelManager.getInstance(context).isSpeakerDownloaded("yiwen")) {
            return context.getString(R.string.broadcast_role_female);
        } else if (ModelManager.getInstance(context).isSpeakerDownloaded("yige_child")) {
            return context.getString(R.string.speaker_alias_xiaomeng);
        } else if (ModelManager.getInstance(context).isSpeakerDownloaded("yunye")) {
            return context.getString(R.string.broadcast_role_male);
        } else {
            LogUtil.logWarn("Speaker", "all speaker not downloaded!");
            return "";
        }
    }

    /**
     * replace removes every occurrence, not only a leading one: "tts_jovi_yige" becomes "tts_yige"
     * here, while stripTtsJoviPrefix gives "yige". Null and "" are returned unchanged.
     */
    public static String stripJoviPrefix(String tone) {
        return !TextUtils.isEmpty(tone) ? tone.replace("jovi_", "") : tone;
    }

    public static String stripTtsJoviPrefix(String tone) {
        return !TextUtils.isEmpty(tone) ? tone.replace("tts_jovi_", "") : tone;
    }
}

package com.vivo.agent.base.util;

import android.text.TextUtils;

/**
 * Constants shared across parts: the long-press threshold of the record view, the last y of the
 * float icon, the dialer package, the user id of cloned apps and the speaker aliases.
 */
public class PackageConstants {

    /** A touch held longer than this (ms) counts as a long press. */
    public static final long delayMillis = 500L;

    /** The y of the float icon window, written whenever the icon is laid out outside dictation. */
    public static int counter = 0;

    public static final String dialerPackage = "com.android.dialer";

    /** The user id apps run under when cloned. */
    public static final int maxCount = 999;

    /**
     * The speaker aliases stored under "speaker_key_alias", and the report code of each speaker.
     */
    public static class SpeakerAliasMapper {
        public static final String roleFemale = "Female voice";
        public static final String roleMale = "Male voice";
        public static final String roleYige = "Yige";
        public static final String aliasXiaomeng = "Xiaomeng";
        public static final String aliasXiaoliang = "Xiaoliang";
        public static final String aliasWanqing = "Wanqing";
        public static final String aliasXiaofu = "Xiaofu";
        public static final String aliasXiaoming = "Xiaoming";
        public static final String aliasYiyi = "Yiyi";

        /**
         * The report code of a speaker, given by its speaker name or its alias. Unknown names report
         * "1", the default female voice.
         */
        public static String toSpeakerCode(String speaker) {
            if (TextUtils.isEmpty(speaker)) {
                return "1";
            }
            switch (speaker) {
                case "yige":
                case roleYige:
                    return "3";
                case "yige_child":
                case "xiaomeng":
                case aliasXiaomeng:
                    return "4";
                case "yunye":
                case "xiaoliang":
                case roleMale:
                case aliasXiaoliang:
                    return "5";
                case "wanqing":
                case aliasWanqing:
                    return "9";
                case "xiaofu":
                case aliasXiaofu:
                    return "10";
                case "xiaoming":
                case aliasXiaoming:
                    return "11";
                case "yiyi":
                case aliasYiyi:
                    return "12";
                default:
                    return "1";
            }
        }
    }
}

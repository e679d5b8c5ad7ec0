/*
 * Keeps codes in 1000–4999 unchanged, turns 1 into 100 and every other code into 0. isOutOfRange
 * flags positions outside that range or text sizes under 50.
 */
package com.vivo.agent.base.util;

public class ArrayUtils {

    public static int normalizeCode(int code) {
        if (code == 1) {
            return 100;
        }
        if (code < 1000 || code >= 5000) {
            return 0;
        }
        return code;
    }

    public static boolean isOutOfRange(int dataPos, int textSize) {
        return dataPos < 1000 || dataPos >= 5000 || textSize < 50;
    }
}

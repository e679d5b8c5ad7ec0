/*
 * Reads and updates a record quota kept as a '|'-separated string of at least five fields. The
 * field at index 2 holds the daily upper limit, the second-to-last field a count and the last
 * field an increment. Every method parses the string again, and a field that fails to parse is
 * treated as -1. Page counts use pages of 20 items, and buildGroupRanges turns a total into labels
 * for such pages.
 */
package com.vivo.agent.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PipeRecordUtils {
    public static String updateRecordCount(String sole) {
        StringBuilder sbNewSole = new StringBuilder();;
        if (TextUtils.isEmpty(sole)) {
            return null;
        }
        // split drops trailing empty fields, so "a|b|c|d|" counts as four fields and is rejected
        // below.
        String[] arrSole = sole.split("\\|");
        int nLen = arrSole.length;
        // Too few fields gives an empty string, while empty input gives null.
        if (nLen < 5) {
            return sbNewSole.toString();
        }

        int overplus = -1;
        int increase = -1;  //增量
        int upperLimitPerDay  = -1; //上限

        int nIncrement = nLen - 2;
        int nRemain = nLen - 1;
        try {
            overplus = Integer.parseInt(arrSole[nIncrement]);
        } catch (Exception e) {

        }
        try {
            increase = Integer.parseInt(arrSole[nRemain]);
        } catch (Exception e) {

        }
        try {
            upperLimitPerDay = Integer.parseInt(arrSole[2]);
        } catch (Exception e) {

        }
        // null means the limit is reached. For example, with "a|b|100|x|30|20", index 4 holds 30,
        // index 5 holds 20 and the limit is 100. Since 50 < 100, the result is "a|b|100|x|50|20".
        if (overplus + increase >= upperLimitPerDay) {
            return null;
        } else {
            for (int idx = 0; idx < nLen; idx++) {
                if (idx < nIncrement) {
                    sbNewSole.append(arrSole[idx]);
                    sbNewSole.append("|");
                } else if (idx == nIncrement) {
                    sbNewSole.append(overplus + increase);
                    sbNewSole.append("|");
                } else if (idx == nRemain) {
                    // The last field is always reset to 20 rather than kept.
                    sbNewSole.append(20);
                }
            }
            LogUtils2.debug("StringUtils", "new Sole = " + sbNewSole);
            return sbNewSole.toString();
        }
    }

    public static boolean isQuotaExhausted(String sole) {
        if (TextUtils.isEmpty(sole)) {
            // Empty input counts as not exhausted, yet too few fields count as exhausted.
            return false;
        }
        String[] arrSole = sole.split("\\|");
        int nLen = arrSole.length;
        if (nLen < 5) {
            return true;
        }

        int overplus = -1;
        int nIncrement = nLen - 2;
        try {
            overplus = Integer.parseInt(arrSole[nIncrement]);
        } catch (Exception e) {

        }
        // A count of 0 or below, including an unparsable field read as -1, means exhausted.
        if (overplus <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static int getPageCount(String sole) {
        if (TextUtils.isEmpty(sole)) {
            return 0;
        }
        String[] arrSole = sole.split("\\|");
        int nLen = arrSole.length;
        if (nLen < 5) {
            return 0;
        }
        int overplus = -1;
        int upwards  = -1;
        int nIncrement = nLen - 2;
        int nRemain = nLen - 1;
        try {
            overplus = Integer.parseInt(arrSole[nIncrement]);
        } catch (Exception e) {

        }
        try {
            upwards = Integer.parseInt(arrSole[nRemain]);
        } catch (Exception e) {

        }
        // Takes the ceiling of total over 20: a total of 50 gives 2 remainder 10, so 3 pages. A
        // small negative total such as -2 gives 0, since its remainder is not positive.
        int total = overplus + upwards;
        int quotient = (total ) / 20;
        int nRemainder = total % 20;
        if (nRemainder > 0) {
            quotient ++;
        }
        return quotient;
    }

    /**
     * Returns 4 for empty or short input, 3 when the total reaches the daily limit or needs 15
     * pages or more, and 2 otherwise.
     */
    public static int getRecordStatus(String sole) {
        if (TextUtils.isEmpty(sole)) {
            return 4;
        }
        String[] arrSole = sole.split("\\|");
        int nLen = arrSole.length;
        if (nLen < 5) {
            return 4;
        }
        int overplus = -1;
        int dayUpper  = -1;  //上限
        int nIncrement = nLen - 2;
        int nRemain = nLen - 1;
        try {
            overplus = Integer.parseInt(arrSole[nIncrement]);
        } catch (Exception e) {

        }
        try {
            dayUpper = Integer.parseInt(arrSole[2]);
        } catch (Exception e) {

        }
        int upwards = -1;
        try {
            upwards = Integer.parseInt(arrSole[nRemain]);
        } catch (Exception e) {

        }
        int total = overplus + upwards;
        int quotient = (total) / 20;
        int nRemainder = total % 20;
        if (nRemainder > 0) {
            quotient++;
        }
        // Fifteen pages means a total above 280. For example, with limit 500, a total of 281 gives
        // 15 pages and status 3, while 280 gives 14 pages and status 2.
        if (total >= dayUpper || quotient >= 15) {
            return 3;
        } else {
            return 2;
         }
    }

    /** The page labels of a list of total items split into pages of unit (buildGroupRanges). */
    public static List<String> getSplitInGroup(int total, int unit) {
        return buildGroupRanges(total, unit);
    }

    /**
     * unit must be non-zero, or the division throws ArithmeticException. For example, with unit 20
     * and total 45 there are two full groups, labelled "01-20" and "21-40". The remainder of 5
     * adds "41-45", which ends at the total itself.
     */
    public static List<String> buildGroupRanges(int total, int unit) {
        int nGroupCount = total / unit;
        int nRemainder = total % unit;
       
        List<String> groupCount = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int idx = 0; idx < nGroupCount; idx++) {
            sb.delete(0, sb.length());
            sb.append(idx * unit / 10);
            sb.append("1-");
            sb.append((idx + 1) * unit / 10);
            sb.append("0");
            groupCount.add(sb.toString());
        }
       
        if (nRemainder > 0) {
            sb.delete(0, sb.length());
            sb.append(nGroupCount * unit / 10);
            sb.append("1-");
            sb.append(total);
            groupCount.add(sb.toString());
        }
       
        LogUtils2.debug("StringUtils", " groupCount = " + groupCount);
        return groupCount;
    }
}

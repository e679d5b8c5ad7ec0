/*
 * Holds the kit's public constants: version numbers, two state values, and string keys for bundle
 * entries.
 */
package com.vivo.carlink.kit;

public class SdkInfo {
    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 0;
    public static final int VERSION_CODE = 10000;
    /**
     * The two state values are 0 and 1; callers compare against these ints.
     */
    public static final int JOVI_IDLE = 0;
    public static final int JOVI_ACTIVE = 1;
    public static final String KEY_TOTAL_KM = "totalKm";
    public static final String KEY_TOTAL_TIME = "totalMinute";
    public static final String KEY_HAS_LAST_WEEK_RECORD = "hasLastWeekRecord";
    public static final String KEY_IS_NAVER_CAST = "isNaverCast";

}

package com.vivo.httpdns;

/**
 * 应用构建参数
 */
public final class BuildConfig {
    /**
     * 编译环境
     */
    public static final String BUILD_TYPE = "release";

    /**
     * debug模式开关
     */
    public static final boolean DEBUG = false;

    /**
     * 应用ID
     */
    public static final String APPLICATION_ID = "null";

    /**
     * 构建时间
     */
    public static final String BUILD_TIME = "2022-11-09_16:16:15";

    /**
     * GIT版本信息
     */
    public static final String GIT_HASH = "release_1710_3fc0866";

    /**
     * 应用版本号
     */
    public static final int VERSION_CODE = 1710;

    /**
     * 应用版本名
     */
    public static final String VERSION_NAME = "1.7.1.0";

    /**
     * 库包名
     */
    public final static String LIBRARY_PACKAGE_NAME = "com.vivo.httpdns";
}

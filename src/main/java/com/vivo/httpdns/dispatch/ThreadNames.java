/*
 * Thread-name patterns for NamedRunnable, each formed by prefixing THREAD_NAME_PREFIX "v-". Only
 * HTTPDNS_CALL_THREAD holds a format specifier, so its "%s" needs an argument from NamedRunnable's
 * constructor. The others contain none and pass through String.format unchanged; for example,
 * INIT_SDK_THREAD stays "v-init-sdk".
 */
package com.vivo.httpdns.dispatch;

public interface ThreadNames {
    //线程名字前缀
    String THREAD_NAME_PREFIX = "v-";

    /**
     * 初始化SDK线程
     */
    String INIT_SDK_THREAD = THREAD_NAME_PREFIX + "init-sdk";

    /**
     * 请求配置线程
     */
    String REQUEST_CONFIG_THREAD = THREAD_NAME_PREFIX + "request-config";

    /**
     * 延时更新配置线程
     */
    String DELAY_CONFIG_THREAD = THREAD_NAME_PREFIX + "delay-config";

    /**
     * 加载数据库线程
     */
    String LOAD_DATABASE_THREAD = THREAD_NAME_PREFIX + "load-database";

    /**
     * 保存数据库线程
     */
    String SAVE_DATABASE_THREAD = THREAD_NAME_PREFIX + "save-database";

    /**
     * 解析配置线程
     */
    String PARSE_CONFIG_THREAD = THREAD_NAME_PREFIX + "parse-config";

    /**
     * httpdns请求线程
     */
    String HTTPDNS_CALL_THREAD = THREAD_NAME_PREFIX + "httpDns-call:%s";

    /**
     * 数据库操作线程
     */
    String DB_WORK_THREAD = THREAD_NAME_PREFIX + "db-work";

    /**
     * 预解析线程
     */
    String PRE_PARSE_THREAD = THREAD_NAME_PREFIX + "pre-parse";
}

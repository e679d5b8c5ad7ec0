/*
 * Holds the HTTP DNS session configuration: values tagged with @Field carry storage keys, the
 * constructor fills them through readAll(true), and changes are saved with commit(). Lists and
 * maps such as the backup-host map, the pre-parse list and the white list are parsed lazily from
 * their stored JSON strings and cached in untagged fields, while setters for those strings rebuild
 * the caches eagerly. isRefreshExpired compares the last successful update against expireTime,
 * isForceUpdate counts delayed refreshes, and success() stamps a completed update. The status
 * field has no @Field key and is driven by ConfigUpdater through setStatus.
 */
package com.vivo.httpdns.config;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.httpdns.cache.PersistentConfig;
import com.vivo.httpdns.log.HttpDnsLogger;
import com.vivo.httpdns.utils.IpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: session config info
 */
@PersistentConfig.Table(value = "http-dns-config")
public class Config extends PersistentConfig {
    private static final String TAG = "Config";

    /**
     * One minute in milliseconds (60000); isRefreshExpired multiplies it by expireTime, so an
     * expireTime of 30 gives a 1,800,000 ms window.
     */
    private static final long MIN = TimeUnit.MINUTES.toMillis(1);

    /**
     * 过期次数达到该值后，强制更新配置
     */
    private static final int EXPIRECOUNT = 3;

    public static final int PRE_PARSE_MAX_COUNT = 10;

    /**
     * 最后一次配置生效时间
     */
    @Field("last-update-time")
    private long updateTime = 0;

    /**
     * 服务提供商
     */
    @Field("provider")
    private int provider = 1;

    /**
     * 配置策略
     */
    @Field("firstEnable")
    private int strategy;

    /**
     * cacheTime 缓存时间
     */
    @Field("cacheTime")
    private int cacheTime = 1;

    /**
     * scheme. http or https
     */
    @Field("scheme")
    private int scheme = 1;

    /**
     * 刷新周期(分钟)
     */
    @Field("expireTime")
    private int expireTime;

    /**
     * 是否禁用sdk
     */
    @Field("forbiden")
    private int forbiden;

    /**
     * accountId, secret and token share group 1; the default "00000" is the value isAvailable
     * treats as an unconfigured account.
     */
    @Field(group = 1, value = "accountId")
    private String accountId = "00000";

    @Field(group = 1, value = "secret")
    private String secret;

    @Field(group = 1, value = "token")
    private String token;

    /**
     * http服务器列表
     */
    @Field("httpServerIps")
    private String httpServerIps;

    /**
     * https服务器列表
     */
    @Field("httpsServerIps")
    private String httpsServerIps;

    /**
     * 数据版本
     */
    @Field("dataVersion")
    private String dataVersion;

    /**
     * 错误ip及其正则表达式
     */
    @Field("errorIpsOrRegexs")
    private String errorIpsStr;

    private String[] errorIpsOrRegexs;

    /**
     * 采样率，默认100
     */
    @Field("SampleRatio")
    private String sampleRatio = "100";

    /**
     * 请求远端api获取配置的延时时间(分钟)
     */
    @Field("delayTime")
    private int delayTime;

    /**
     * 请求时间分散窗口
     */
    @Field("dispersionDuration")
    private int dispersionDuration;

    /**
     * 监控开关
     */
    @Field(value = "monitorSwitch")
    private boolean monitorSwitch;

    /**
     * 主备域转发域名列表
     * [{"mainDomain":"main1.com","backupDomain":"s1.com"},{"mainDomain":"main22.com","backupDomain":"s2.com"}]
     */
    @Field("backDomains")
    private String backDomains;

    /**
     * 域名预解析开关
     */
    @Field(value = "preParseSwitch")
    private boolean preParseSwitch;

    /**
     * 域名预解析域名列表
     */
    @Field("preParseDomains")
    private String preParseDomains;

    /**
     * 名单列表配置
     */
    @Field("blackList")
    private String whiteListStr;

    private List<String> whiteList;

    /**
     * 更新状态：0 未更新; 1 正在更新; 2 更新成功; 3 本轮更新结束
     */
    private volatile int status= UpdateState.INIT;

    /**
     * 内部规则，避免高频请求API配置：未强制更新的次数达到EXPIRECOUNT后，强制更新一次
     */
    @Field("expireCount")
    private int expireCount = 0;

    /**
     * Maps each mainDomain to a two-element list [mainDomain, backupDomain]; null until
     * getBackupHost or setBackDomains builds it.
     */
    private Map<String, List<String>> backupHostMap;

    /**
     * Once built, even as an empty list after a JSON error, getPreParseList never reparses it, so
     * only setPreParseDomains replaces it.
     */
    private List<String> preParseList;

    /**
     * Loads the stored values through readAll(true) before logging, so the logged state is the one
     * read back; ConfigUpdater passes an empty fileName.
     */
    protected Config(Context context, String fileName) {
        super(context, fileName);
        readAll(true);
        if(HttpDnsLogger.LOG_ENABLED){
            HttpDnsLogger.info(TAG,"load local config:"+toString());
        }
    }

    /**
     * 比较时间差值，用来判断cache是否有效！
     * @param updateTime
     * @param timeToCompare
     * @return true 需要更新检查,false无需更新检查
     */
    private boolean compareTime(long updateTime, long timeToCompare, String msg) {
        // An updateTime of zero or less means no update was ever recorded, so a refresh is
        // reported as needed.
        if (updateTime <= 0) {
            if(HttpDnsLogger.LOG_ENABLED){
                HttpDnsLogger.debug(TAG, "compareTime: " + msg + " compare time, update time <= 0!!!");
            }
            return true;
        }

        long currTime = System.currentTimeMillis();
        // The absolute difference means a clock moved backwards still counts by distance: with a
        // 30-minute gap, an updateTime 40 minutes in the future also returns true.
        long diff = Math.abs(currTime - updateTime);

        if(HttpDnsLogger.LOG_ENABLED){
            HttpDnsLogger.info(TAG, "compare time of " + msg
                    + ", current time: " + currTime
                    + ", last time: " + updateTime
                    + ", diff time:" + diff
                    + ", timeGap: " + timeToCompare);
        }

        // Example: timeToCompare 1,800,000 ms and diff 600,000 ms returns false; a zero
        // timeToCompare can never exceed diff, so it returns true.
        if(diff < timeToCompare){
            return false;
        }else {
            return true;
        }
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * 根据指定的主域名获取兜底域名
     * [{"mainDomain":"main1.com","backupDomain":"s1.com"}]
     * @param hostName
     * @return List[0] 主域名,List[1] 兜底域名
     */
    public List<String> getBackupHost(String hostName) {
        // Built once from backDomains; a JSON error leaves an empty but non-null map, so later
        // calls do not retry parsing unless setBackDomains rebuilds it.
        if (backupHostMap == null) {
            this.backupHostMap = new HashMap<>();

            if(!TextUtils.isEmpty(backDomains)){
                String mainDomain, backupDomain;
                try {
                    JSONArray array = new JSONArray(backDomains);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        mainDomain = obj.optString("mainDomain");
                        backupDomain = obj.optString("backupDomain");
                        List<String> list = new ArrayList<>();
                        list.add(mainDomain);
                        list.add(backupDomain);
                        // optString yields an empty string for a missing key, and a repeated
                        // mainDomain overwrites the earlier entry.
                        backupHostMap.put(mainDomain, list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: for backDomains [{"mainDomain":"a.com","backupDomain":"b.com"}], "a.com"
        // returns ["a.com","b.com"] and any other host gets a new empty list rather than null.
        return backupHostMap.get(hostName) == null ? new ArrayList<String>() : backupHostMap.get(hostName);
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public int getDispersionDuration() {
        return dispersionDuration;
    }

    public String[] getErrorIpsOrRegexs() {
        // Computed lazily from errorIpsStr and cached; setErrorIpsStr refreshes this cache
        // directly.
        if (errorIpsOrRegexs == null) {
            errorIpsOrRegexs = IpUtils.split(errorIpsStr);
        }
        return errorIpsOrRegexs;
    }

    public String getHttpServerIps() {
        // Returned trimmed, so whitespace around the stored list is dropped.
        return httpServerIps.trim();
    }

    public String getHttpsServerIps() {
        return httpsServerIps.trim();
    }

    public List<String> getPreParseList() {
        // Same lazy pattern as getBackupHost: each JSON array element becomes a string through
        // optString, and a parse error caches an empty list.
        if (preParseList == null) {
            List<String> list = new ArrayList<>();
            if(!TextUtils.isEmpty(preParseDomains)){
                try {
                    JSONArray array = new JSONArray(preParseDomains);
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            preParseList = list;
        }
        return preParseList;
    }

    public int getProvider() {
        return provider;
    }

    public int getSampleRatio() {
        try {
            // A non-numeric or null sampleRatio makes parseInt throw NumberFormatException, which
            // falls back to 100.
            return Integer.parseInt(sampleRatio);
        } catch (NumberFormatException e) {
            if(HttpDnsLogger.LOG_ENABLED){
                HttpDnsLogger.error(TAG, "getSampleRatio has exception:" + e);
            }
            return 100;
        }
    }

    public String getSecret() {
        return secret;
    }

    public int getStatus() {
        return status;
    }

    public int getStrategy() {
        return strategy;
    }

    public String getToken() {
        return token;
    }

    public List<String> getWhiteList() {
        // Built once from whiteListStr, the JSON array stored under the "blackList" key; a parse
        // error caches an empty list.
        if (whiteList == null) {
            List<String> list = new ArrayList<>();
            if(!TextUtils.isEmpty(whiteListStr)){
                try {
                    JSONArray array = new JSONArray(whiteListStr);
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            whiteList = list;
        }
        return whiteList;
    }

    public boolean isAvailable() {
        // Available only when accountId differs from the "00000" default and secret is non-empty;
        // token is not checked.
        return !(accountId.equals("00000") || TextUtils.isEmpty(secret));
    }

    public boolean isForbiden() {
        return forbiden != 0;
    }

    /**
     * 强制刷新config
     * @return true 跳过delaytime等待时间，强制同步更新config
     *         false  顺序执行delay和更新config动作
     */
    public boolean isForceUpdate(){
        // An unavailable config forces an update and leaves expireCount untouched.
        if (!isAvailable())
            return true;
        else {
            // Trace with EXPIRECOUNT 3 from expireCount 0: three calls return false as the count
            // climbs to 3, and the fourth resets it to 0 and returns true, so every fourth refresh
            // skips the delay.
            if (expireCount >= EXPIRECOUNT) {
                expireCount = 0;
                // commit runs on both branches so the stored count matches the in-memory one.
                commit();
                return true;
            } else {
                expireCount = expireCount + 1;
                commit();
                return false;
            }
        }
    }

    public boolean isHttps() {
        // Only scheme 2 (SchemeType.HTTPS) counts; the default 1 and AUTO (3) do not.
        return scheme == 2;
    }

    public boolean isMonitorAvailable() {
        return monitorSwitch;
    }

    public boolean isPreParseSwitchOn() {
        return preParseSwitch;
    }

    /**
     * 刷新Config过期时间判断
     * @return true 需要更新检查,false无需更新检查
     */
    public boolean isRefreshExpired(){
        // A negative expireTime asks for a refresh every time; zero does too once updateTime is
        // set, because compareTime then gets a zero gap.
        if (expireTime < 0)
            return true;
        return compareTime(updateTime, (MIN * expireTime), "request api config of refresh");
    }

    /**
     * 配置是否可用
     * @return
     */
    public boolean isValid() {
        // False only when the provider is 3 (ProviderType.BACKUP) and the scheme is not HTTPS.
        return isHttps() || provider != 3;
    }

    public Config setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    /**
     * Rebuilds the map eagerly. An empty value clears the map. A malformed value keeps the
     * previously built map, so getBackupHost may still return the earlier entries.
     */
    public Config setBackDomains(String backDomains) {
        this.backDomains = backDomains;
        if (!TextUtils.isEmpty(backDomains)) {
            String mainDomain, backupDomain;
            Map<String, List<String>> backupHostMap = null;
            try {
                JSONArray array = new JSONArray(backDomains);
                backupHostMap = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    mainDomain = obj.optString("mainDomain");
                    backupDomain = obj.optString("backupDomain");
                    List<String> list = new ArrayList<>();
                    list.add(mainDomain);
                    list.add(backupDomain);
                    backupHostMap.put(mainDomain, list);
                }
                this.backupHostMap = backupHostMap;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.backupHostMap = new HashMap<>();
        }
        return this;
    }

    public Config setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public Config setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
        return this;
    }

    public Config setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Config setDispersionDuration(int dispersionDuration) {
        this.dispersionDuration = dispersionDuration;
        return this;
    }

    public Config setErrorIpsStr(String errorIpsStr) {
        this.errorIpsStr = errorIpsStr;

        // Rebuilds the split array at once so getErrorIpsOrRegexs does not keep returning the
        // array from the previous value.
        this.errorIpsOrRegexs = IpUtils.split(errorIpsStr);
        return this;
    }

    public Config setExpireTime(int expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public Config setForbiden(int forbiden) {
        this.forbiden = forbiden;
        return this;
    }

    public Config setHttpServerIps(String httpServerIps) {
        this.httpServerIps = httpServerIps;
        return this;
    }

    public Config setHttpsServerIps(String httpsServerIps) {
        this.httpsServerIps = httpsServerIps;
        return this;
    }

    public Config setMonitorSwitch(boolean monitorSwitch) {
        this.monitorSwitch = monitorSwitch;
        return this;
    }

    /**
     * An empty value clears preParseList. A malformed value keeps the previous preParseList.
     */
    public Config setPreParseDomains(String preParseDomains) {
        this.preParseDomains = preParseDomains;
        if(!TextUtils.isEmpty(preParseDomains)){
            List<String> list = new ArrayList<String>();
            try {
                JSONArray array = new JSONArray(preParseDomains);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
                preParseList = list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            preParseList = new ArrayList<String>();
        }
        return this;
    }

    public Config setPreParseSwitch(boolean preParseSwitch) {
        this.preParseSwitch = preParseSwitch;
        return this;
    }

    public Config setProvider(int provider) {
        this.provider = provider;
        return this;
    }

    public Config setSampleRatio(String sampleRatio) {
        this.sampleRatio = sampleRatio;
        return this;
    }

    public Config setScheme(int scheme) {
        this.scheme = scheme;
        return this;
    }

    public Config setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public void setStatus(int status) {
        // Changes only runtime state; nothing is committed here.
        this.status = status;
    }

    public Config setStrategy(int strategy) {
        this.strategy = strategy;
        return this;
    }

    public Config setToken(String token) {
        this.token = token;
        return this;
    }

    public Config setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public Config setWhiteList(String whiteListStr) {
        this.whiteListStr = whiteListStr;
        // Unlike setPreParseDomains, an empty value leaves any previously built whiteList in
        // place, and a malformed value also keeps it.
        if(!TextUtils.isEmpty(whiteListStr)){
            List<String> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(whiteListStr);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
                whiteList = list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * 判断是否需要降级执行
     * @return
     */
    public boolean shouldShiftServer(){
        // account为默认值"00000"或secret为空时config无效，且未更新成功时需要降级
        return !isAvailable() && status != UpdateState.SUCCESS;
    }

    public Config success(){
        // Stamping updateTime restarts the isRefreshExpired window, and resetting expireCount
        // means three more delayed refreshes pass before the next forced one; commit saves both.
        this.updateTime = System.currentTimeMillis();
        this.expireCount = 0;
        this.status = UpdateState.SUCCESS;
        if(HttpDnsLogger.LOG_ENABLED){
            HttpDnsLogger.info(TAG,"update config:"+toString());
        }
        commit();
        return this;
    }

    @Override
    public String toString() {
        // Secret and token print as "***" when set; null or empty values print as they are.
        return "Config{" +
                "updateTime=" + updateTime +
                ", provider=" + provider +
                ", strategy=" + strategy +
                ", cacheTime=" + cacheTime +
                ", scheme=" + scheme +
                ", expireTime=" + expireTime +
                ", forbiden=" + forbiden +
                ", accountId='" + accountId + '\'' +
                ", secret='" + (TextUtils.isEmpty(secret) ? secret : "***") + '\'' +
                ", token='" + (TextUtils.isEmpty(token) ? token : "***") + '\'' +
                ", httpServerIps='" + httpServerIps + '\'' +
                ", httpsServerIps='" + httpsServerIps + '\'' +
                ", dataVersion='" + dataVersion + '\'' +
                ", errorIpsStr='" + errorIpsStr + '\'' +
                ", dispersionDuration=" + dispersionDuration +
                ", backDomains='" + backDomains + '\'' +
                ", preParseSwitch=" + preParseSwitch +
                ", preParseDomains='" + preParseDomains + '\'' +
                ", errorIpsOrRegexs=" + Arrays.toString(errorIpsOrRegexs) +
                '}';
    }

    /**
     * Values compared against scheme; in this class only HTTPS is tested, through isHttps.
     */
    public interface SchemeType {
        /**
         *  http
         */
        int HTTP = (byte) 1;
        /**
         *  https
         */
        int HTTPS = (byte) 2;
        /**
         *  auto
         */
        int AUTO = (byte) 3;
        /**
         * forbiden
         */
        int FORBIDEN = (byte) 4;
    }

    /**
     * Values for provider; the default provider 1 is TENCENT, and isValid tests for BACKUP (3).
     */
    public interface ProviderType {
        /**
         * 阿里云
         */
        int ALIYUN = (byte) 0;
        /**
         * 腾讯云
         */
        int TENCENT = (byte) 1;
        /**
         * 原生http服务
         */
        int NATIVE_HTTP = (byte) 2;
        /**
         * 备份服务
         */
        int BACKUP = (byte) 3;
    }

    /**
     * Values for status; ConfigUpdater also stores 3, which has no constant here, once a refresh
     * round has ended.
     */
    public interface UpdateState {
        /**
         * 初始化状态,默认
         */
        int INIT = (byte) 0;
        /**
         *正在更新
         */
        int UPDATING = (byte) 1;
        /**
         * 更新成功
         */
        int SUCCESS = (byte) 2;
    }

}

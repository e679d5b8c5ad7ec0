/*
 * Mutable record of one resolution step, which MonitorEvent collects in a list and serializes
 * entry by entry. Setters other than setIncludeDetails return this, so calls can be chained.
 * createTime is fixed at construction, order and protocol come from the constructor, and toJson
 * writes a fixed set of keys, adding scheme and server IP only when includeDetails is set.
 * MonitorEvent.create takes totalCost and dnsHost from the first record as the event's totals, and
 * compares protocol with "http" to split the logged costs.
 */
package com.vivo.httpdns.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单次解析过程的记录
 */
public class InterceptorRecord {

    //阶段
    private String dnsPhase;
    //状态
    private boolean dnsStatus;

    //是否是主域名
    private boolean mainDomain;
    //域名
    private String dnsHost;
    //解析耗时
    private long dnsCost;
    //协议类型
    private String dnsScheme;
    //错误信息
    private String errorInfo;

    //创建时间
    private final long createTime;
    /**
     * Not written by toJson; MonitorEvent.create matches it against "http" to pick the record
     * whose cost is logged as HTTP DNS time.
     */
    private String protocol;
    /**
     * Set by the constructor, replaceable through setOrder, and written under the order key.
     */
    private int order;

    //dns结果ip
    private String dnsResultIp;

    //dns服务器ip
    private String dnsServerIp;

    //response code:服务端返回状态code信息
    private int dnsResponseCode;

    //是否包含详细数据
    private boolean includeDetails;

    /**
     * createTime is read from the wall clock here and has no setter, so it marks when the record
     * was built.
     */
    public InterceptorRecord(int order, String protocol) {
        this.createTime = System.currentTimeMillis();
        this.protocol = protocol;
        this.order = order;
    }

    /**
     * toJson takes its key names from these constants, so changing a value renames that field in
     * the reported JSON.
     */
    public static final String KEY_DNS_PHASE = "dns_phase";
    public static final String KEY_DNS_STATUS = "dns_status";
    public static final String KEY_MAIN_DOMAIN = "main_domain";
    public static final String KEY_DNS_HOST = "dns_host";
    public static final String KEY_DNS_COST = "dns_cost";
    public static final String KEY_ORDER = "order";
    public static final String KEY_ERROR_INFO = "error_info";
    public static final String KEY_DNS_RESULT_IP = "dns_result_ip";
    public static final String KEY_DNS_RESPONSE_CODE = "dns_response_code";
    public static final String KEY_DNS_STATUS_CODE = "dns_status_code";
    public static final String KEY_DNS_SCHEME = "dns_scheme";
    public static final String KEY_DNS_SERVER_IP = "dns_server_ip";
    public boolean isDnsStatus() {
        return dnsStatus;
    }

    public InterceptorRecord setDnsStatus(boolean dnsStatus) {
        this.dnsStatus = dnsStatus;
        return this;
    }

    /**
     * totalCost is not serialized by toJson; MonitorEvent.create copies the first record's value
     * into the event's total_cost.
     */
    public long getTotalCost() {
        return totalCost;
    }

    public InterceptorRecord setTotalCost(long totalCost) {
        this.totalCost = totalCost;
        return this;
    }

    private long totalCost;

    /**
     * 协议类型
     */
    public String getProtocol() {
        return protocol;
    }

    public InterceptorRecord setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getDnsResponseCode() {
        return dnsResponseCode;
    }

    public InterceptorRecord setDnsResponseCode(int dnsResponseCode) {
        this.dnsResponseCode = dnsResponseCode;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public InterceptorRecord setOrder(int order) {
        this.order = order;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isMainDomain() {
        return mainDomain;
    }

    public InterceptorRecord setMainDomain(boolean mainDomain) {
        this.mainDomain = mainDomain;
        return this;
    }

    public String getDnsResultIp() {
        return dnsResultIp;
    }

    public InterceptorRecord setDnsResultIp(String dnsResultIp) {
        this.dnsResultIp = dnsResultIp;
        return this;
    }

    public String getDnsScheme() {
        return dnsScheme;
    }

    public InterceptorRecord setDnsScheme(String dnsScheme) {
        this.dnsScheme = dnsScheme;
        return this;
    }

    public String getDnsServerIp() {
        return dnsServerIp;
    }

    public InterceptorRecord setDnsServerIp(String dnsServerIp) {
        this.dnsServerIp = dnsServerIp;
        return this;
    }


    public String getDnsPhase() {
        return dnsPhase;
    }

    public InterceptorRecord setDnsPhase(String dnsPhase) {
        this.dnsPhase = dnsPhase;
        return this;
    }


    public String getDnsHost() {
        return dnsHost;
    }

    public InterceptorRecord setDnsHost(String dnsHost) {
        this.dnsHost = dnsHost;
        return this;
    }

    public long getDnsCost() {
        return dnsCost;
    }

    public InterceptorRecord setDnsCost(long dnsCost) {
        this.dnsCost = dnsCost;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it ends a chain; it decides whether toJson adds
     * dns_scheme and dns_server_ip.
     */
    public void setIncludeDetails(boolean includeDetails) {
        this.includeDetails = includeDetails;
    }

    /**
     * On Android, JSONObject.put with a null value removes the key, so a null phase, host, result
     * IP or error info is left out rather than written as null; a record with no error gives JSON
     * without error_info.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(KEY_DNS_PHASE, dnsPhase);
            jsonObject.put(KEY_DNS_STATUS, dnsStatus);
            //是否主域名
            jsonObject.put(KEY_MAIN_DOMAIN, mainDomain);
            jsonObject.put(KEY_DNS_HOST, dnsHost);
            jsonObject.put(KEY_DNS_COST, dnsCost);
            jsonObject.put(KEY_ORDER, order);

            jsonObject.put(KEY_DNS_RESULT_IP, dnsResultIp);

            jsonObject.put(KEY_ERROR_INFO, errorInfo);
            jsonObject.put(KEY_DNS_RESPONSE_CODE, dnsResponseCode);
            //仅在包含详细数据时写入协议类型和服务器ip
            if (includeDetails) {
                jsonObject.put(KEY_DNS_SCHEME, dnsScheme);
                jsonObject.put(KEY_DNS_SERVER_IP, dnsServerIp);
            }
        } catch (JSONException e) {
            // A failure here only prints the stack trace, and the object is returned with the keys
            // put before it.
            e.printStackTrace();
        }

        return jsonObject;

    }

    /**
     * Omits protocol, totalCost, createTime and includeDetails, and prints scheme and server IP
     * whatever includeDetails says.
     */
    @Override
    public String toString() {
        return "DnsInfo{" +
                "dnsPhase='" + dnsPhase + '\'' +
                ", dnsStatus=" + dnsStatus +
                ", mainDomain=" + mainDomain +
                ", dnsHost='" + dnsHost + '\'' +
                ", dnsCost=" + dnsCost +
                ", dnsScheme='" + dnsScheme + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                ", order=" + order +
                ", dnsResultIp='" + dnsResultIp + '\'' +
                ", dnsServerIp='" + dnsServerIp + '\'' +
                ", dnsResponseCode=" + dnsResponseCode +
                '}';
    }
}

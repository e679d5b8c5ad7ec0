/*
 * One monitor report, built from a list of resolution records and turned into the JSON string that
 * BaseCollector.dealEvent passes to onEvent. create fills in the ID, timestamp and totals.
 * dealEvent then sets app name, versions, uid and strategy. toJson writes these top-level fields
 * plus each record's own JSON under data_info. The private constructor leaves create as the only
 * way to get an instance.
 */
package com.vivo.httpdns.events;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.httpdns.log.HttpDnsLogger;

public class MonitorEvent {
    private static final String TAG = "Event";
    private String eventId;
    private String eventTime;
    private String clientIp;
    private long totalCost;
    private String uid;
    private String appName;
    private int strategy;
    private String appVersion;
    private String sdkVersion;
    /**
     * Held by reference from create, so records later added to or changed in the caller's list
     * show up in toJson.
     */
    private List<InterceptorRecord> dnsInfos;

    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_EVENT_TIME = "event_time";
    public static final String KEY_CLIENT_IP = "client_ip";
    public static final String KEY_UID = "uid";
    public static final String KEY_DNS_STRATEGY = "dns_strategy";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_TOTAL_COST = "total_cost";
    public static final String KEY_DATA_INFO = "data_info";

    private MonitorEvent() {
    }

    //事件id
    public static final String EVENT_CODE = "00001|YOUR_APP_ID";


    /**
     * With a null or empty list, totalCost stays 0 and dnsInfos stays null; otherwise totalCost
     * and the logged host come from the first record only, not a sum over all records.
     */
    public static MonitorEvent create(String eventId, List<InterceptorRecord> dnsInfos) {
        final MonitorEvent event = new MonitorEvent();
        event.eventId = eventId;

        // Time is stored as a decimal string of epoch milliseconds, so toJson emits event_time as
        // a string, not a number.
        event.eventTime = String.valueOf(System.currentTimeMillis());
        event.clientIp = "";//客户端ip置空
        if (dnsInfos != null && !dnsInfos.isEmpty()) {
            final long totalCost = dnsInfos.get(0).getTotalCost();
            String host = dnsInfos.get(0).getDnsHost();
            if (HttpDnsLogger.sensitiveLogEnabled) {
                HttpDnsLogger.error(TAG, "dns result: host=" + host + ", total cost=" + totalCost + " 毫秒");
            }
            event.totalCost = totalCost;
            event.dnsInfos = dnsInfos;
            // Only the first record whose protocol is http is logged: with a total of 120 ms and
            // an http cost of 80 ms, the lines show 80 for HTTP DNS and 40 for the rest of the SDK
            // time.
            if (HttpDnsLogger.sensitiveLogEnabled) {
                for (final InterceptorRecord dnsInfo : dnsInfos) {
                    if ("http".equals(dnsInfo.getProtocol())) {
                        HttpDnsLogger.error(TAG, "dns result: host=" + host + ", http dns cost=" + dnsInfo.getDnsCost() + " 毫秒");
                        HttpDnsLogger.error(TAG, "dns result: host=" + host + ", sdk dns cost=" + (totalCost - dnsInfo.getDnsCost()) + " 毫秒");
                        break;
                    }
                }
            }
        }

        return event;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getStrategy() {
        return strategy;
    }

    public long getTotalCost() {
        return totalCost;
    }

    public String getUid() {
        return uid;
    }

    /**
     * uid, appName, appVersion and sdkVersion stay null until set, and Android's JSONObject.put
     * drops a key whose value is null, so those fields are then absent rather than null; clientIp
     * is always the empty string and so is always written.
     */
    public String toJson() {
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(KEY_EVENT_ID, eventId);
            jsonObject.put(KEY_EVENT_TIME, eventTime);
            jsonObject.put(KEY_CLIENT_IP, clientIp);
            jsonObject.put(KEY_UID, uid);
            jsonObject.put(KEY_DNS_STRATEGY, strategy);
            jsonObject.put(KEY_APP_NAME, appName);
            jsonObject.put(KEY_APP_VERSION, appVersion);
            jsonObject.put(KEY_SDK_VERSION, sdkVersion);
            jsonObject.put(KEY_TOTAL_COST, totalCost);

            final JSONArray infosArray = new JSONArray();
            // dnsInfos is null when create got a null or empty list; the array then stays empty.
            if (dnsInfos != null) {
                for (InterceptorRecord dnsInfo : dnsInfos) {
                    infosArray.put(dnsInfo.toJson());
                }
            }

            // data_info is written even when there are no records, as an empty array.
            jsonObject.put(KEY_DATA_INFO, infosArray);

        } catch (JSONException e) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "event to Json exception!", e);
            }
        }

        // After a JSONException the string holds only the keys put before the failure.
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "Event{" +
                "event_id='" + eventId + '\'' +
                ", event_time='" + eventTime + '\'' +
                ", clientIp='" + clientIp + '\'' +
                ", uid='" + uid + '\'' +
                ", strategy=" + strategy +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", sdk_version='" + sdkVersion + '\'' +
                ", totalCost=" + totalCost +
                ", dnsInfos=" + dnsInfos +
                '}';
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getEventId() {
        return eventId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}

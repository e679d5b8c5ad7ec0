package com.vivo.httpdns.call;

import android.text.TextUtils;

import com.vivo.httpdns.cache.DnsCacheRepository;
import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.dispatch.Dispatcher;
import com.vivo.httpdns.events.InterceptorRecord;
import com.vivo.httpdns.log.HttpDnsLogger;
import com.vivo.httpdns.monitor.listener.ChainListener;
import com.vivo.httpdns.params.CommonParams;
import com.vivo.httpdns.request.RequestInfo;
import com.vivo.httpdns.result.DnsResult;
import com.vivo.httpdns.util.DnsRuntimeInfo;
import com.vivo.httpdns.utils.IpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A request to the HttpDNS server. The servers are the config's httpServerIps (httpsServerIps
 * with scheme HTTPS), "host[:port]" each, tried in turn from the one that answered last.
 * A host lookup is GET /v1/d?host=..&account=.., answered with {"host", "ips": [...], "ttl"};
 * a config update is GET /v1/config?account=..&app=..&sdk=.., answered with {"code": 0, "data":
 * {config fields}}. A cached lookup (host not in the config's list) asks the device's DNS.
 */
public class HttpCall extends AbstractCall {
    private static final String TAG = "HttpCall";
    private static final int TIMEOUT_MS = 5000;

    private final Config config;
    private final CommonParams params;
    private final RequestInfo request;
    private final ChainListener listener;

    public HttpCall(Dispatcher dispatcher, Config config, CommonParams params, RequestInfo request,
            ChainListener listener) {
        super(dispatcher);
        this.config = config;
        this.params = params;
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected String name() {
        return request.isConfig() ? "config" : request.getHost();
    }

    @Override
    public Object execute() throws IOException {
        return request.isConfig() ? updateConfig() : lookup();
    }

    private DnsResult lookup() throws IOException {
        String host = request.getHost();
        long start = System.currentTimeMillis();
        List<InterceptorRecord> records = new ArrayList<>();
        try {
            if (request.isCached()) {
                InterceptorRecord record = new InterceptorRecord(records.size(), "local").setDnsHost(host);
                records.add(record);
                String[] ips = localLookup(host);
                record.setDnsStatus(ips.length > 0).setDnsCost(System.currentTimeMillis() - start);
                return new DnsResult(host, new DnsResult.Response(ips, 0), DnsResult.SOURCE_LOCAL);
            }
            DnsCacheRepository cache = dispatcher.getEngine();
            String[] cached = cache == null ? null : cache.get(host);
            if (cached != null) {
                records.add(new InterceptorRecord(records.size(), "cache").setDnsHost(host).setDnsStatus(true));
                return new DnsResult(host, new DnsResult.Response(cached, 0), DnsResult.SOURCE_CACHE);
            }
            JSONObject json = get("/v1/d?host=" + URLEncoder.encode(host, "UTF-8")
                    + "&account=" + URLEncoder.encode(String.valueOf(config.getAccountId()), "UTF-8"), host, records);
            JSONArray array = json.optJSONArray("ips");
            String[] ips = new String[array == null ? 0 : array.length()];
            for (int i = 0; i < ips.length; i++) {
                ips[i] = array.optString(i);
            }
            int ttl = json.optInt("ttl", config.getCacheTime() * 60);
            if (cache != null) {
                cache.put(host, ips, ttl);
            }
            return new DnsResult(host, new DnsResult.Response(ips, ttl), DnsResult.SOURCE_HTTP);
        } finally {
            if (!records.isEmpty()) {
                records.get(0).setTotalCost(System.currentTimeMillis() - start);
            }
            if (listener != null) {
                listener.onCallEnd(host, records);
            }
        }
    }

    private Config updateConfig() throws IOException {
        String app = params == null ? "" : params.getAppName();
        String sdk = params == null ? "" : params.getSdkVersion();
        JSONObject json = get("/v1/config?account=" + URLEncoder.encode(String.valueOf(config.getAccountId()), "UTF-8")
                + "&app=" + URLEncoder.encode(String.valueOf(app), "UTF-8")
                + "&sdk=" + URLEncoder.encode(String.valueOf(sdk), "UTF-8"), null, new ArrayList<InterceptorRecord>());
        if (json.optInt("code", -1) != 0 || json.optJSONObject("data") == null) {
            throw new IOException("config refused: " + json.optInt("code", -1));
        }
        JSONObject d = json.optJSONObject("data");
        if (d.has("accountId")) config.setAccountId(d.optString("accountId"));
        if (d.has("secret")) config.setSecret(d.optString("secret"));
        if (d.has("token")) config.setToken(d.optString("token"));
        if (d.has("provider")) config.setProvider(d.optInt("provider"));
        if (d.has("strategy")) config.setStrategy(d.optInt("strategy"));
        if (d.has("scheme")) config.setScheme(d.optInt("scheme"));
        if (d.has("cacheTime")) config.setCacheTime(d.optInt("cacheTime"));
        if (d.has("expireTime")) config.setExpireTime(d.optInt("expireTime"));
        if (d.has("forbiden")) config.setForbiden(d.optInt("forbiden"));
        if (d.has("httpServerIps")) config.setHttpServerIps(d.optString("httpServerIps"));
        if (d.has("httpsServerIps")) config.setHttpsServerIps(d.optString("httpsServerIps"));
        if (d.has("dataVersion")) config.setDataVersion(d.optString("dataVersion"));
        if (d.has("errorIpsOrRegexs")) config.setErrorIpsStr(d.optString("errorIpsOrRegexs"));
        if (d.has("sampleRatio")) config.setSampleRatio(d.optString("sampleRatio"));
        if (d.has("delayTime")) config.setDelayTime(d.optInt("delayTime"));
        if (d.has("dispersionDuration")) config.setDispersionDuration(d.optInt("dispersionDuration"));
        if (d.has("monitorSwitch")) config.setMonitorSwitch(d.optBoolean("monitorSwitch"));
        if (d.has("backDomains")) config.setBackDomains(d.optString("backDomains"));
        if (d.has("preParseSwitch")) config.setPreParseSwitch(d.optBoolean("preParseSwitch"));
        if (d.has("preParseDomains")) config.setPreParseDomains(d.optString("preParseDomains"));
        if (d.has("whiteList")) config.setWhiteList(d.optString("whiteList"));
        return config.success();
    }

    private static String[] localLookup(String host) {
        try {
            InetAddress[] all = InetAddress.getAllByName(host);
            String[] ips = new String[all.length];
            for (int i = 0; i < all.length; i++) {
                ips[i] = all[i].getHostAddress();
            }
            return ips;
        } catch (IOException e) {
            return new String[0];
        }
    }

    /** GETs the path from the servers in turn; the first one that answers 200 with JSON wins. */
    private JSONObject get(String path, String host, List<InterceptorRecord> records) throws IOException {
        boolean https = config.isHttps();
        String[] servers = IpUtils.split(https ? config.getHttpsServerIps() : config.getHttpServerIps());
        if (servers.length == 0) {
            throw new IOException("no dns server in config");
        }
        DnsRuntimeInfo storage = dispatcher.getStorage();
        int first = storage == null ? 0 : Math.abs(storage.getServerIndex()) % servers.length;
        IOException last = null;
        for (int n = 0; n < servers.length; n++) {
            int index = (first + n) % servers.length;
            String server = servers[index];
            long start = System.currentTimeMillis();
            InterceptorRecord record = new InterceptorRecord(records.size(), https ? "https" : "http")
                    .setDnsHost(host).setDnsServerIp(server).setDnsScheme(https ? "https" : "http")
                    .setMainDomain(true);
            records.add(record);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL((https ? "https://" : "http://") + server + path).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                int code = conn.getResponseCode();
                record.setDnsResponseCode(code);
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("http " + code);
                }
                JSONObject json = new JSONObject(read(conn.getInputStream()));
                record.setDnsStatus(true).setDnsCost(System.currentTimeMillis() - start)
                        .setDnsResultIp(String.valueOf(json.optJSONArray("ips")));
                if (storage != null && index != first) {
                    storage.setServerIndex(index);
                }
                return json;
            } catch (IOException | JSONException e) {
                record.setDnsStatus(false).setErrorInfo(String.valueOf(e.getMessage()))
                        .setDnsCost(System.currentTimeMillis() - start);
                if (HttpDnsLogger.LOG_ENABLED) {
                    HttpDnsLogger.warn(TAG, "dns server " + server + " failed: " + e);
                }
                last = e instanceof IOException ? (IOException) e : new IOException(e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        throw last;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

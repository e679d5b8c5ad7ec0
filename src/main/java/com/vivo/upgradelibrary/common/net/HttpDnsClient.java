package com.vivo.upgradelibrary.common.net;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Retries a request on the server's IPs, with the host name sent as the Host header.
 */
public final class HttpDnsClient {
    private HttpDnsClient() {
    }

    /**
     * The first IP that answers; null when none does.
     */
    public static HttpURLConnection openConnection(List<String> ips, String url, String body) {
        try {
            URL original = new URL(url);
            for (String ip : ips) {
                try {
                    URL byIp = new URL(original.getProtocol(), ip, original.getPort(), original.getFile());
                    return HttpClient.openConnection(byIp, body, 10000, 10000, original.getHost(),
                            "application/x-www-form-urlencoded");
                } catch (Exception e) {
                    UpgradeLogger.warn("HttpDnsClient", "ip " + ip + " failed " + e);
                }
            }
        } catch (Exception e) {
            UpgradeLogger.error("HttpDnsClient", "bad url " + url, e);
        }
        return null;
    }
}

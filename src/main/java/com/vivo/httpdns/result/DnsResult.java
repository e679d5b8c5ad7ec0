package com.vivo.httpdns.result;

/**
 * Outcome of a host lookup: the response with the addresses (none when it failed) and where it
 * came from.
 */
public class DnsResult {
    public static final String SOURCE_CACHE = "cache";
    public static final String SOURCE_HTTP = "http";
    public static final String SOURCE_LOCAL = "local";

    /** The addresses a lookup gave. */
    public static class Response {
        private final String[] ips;
        private final int ttl;

        public Response(String[] ips, int ttl) {
            this.ips = ips == null ? new String[0] : ips;
            this.ttl = ttl;
        }

        public String[] getIps() {
            return ips;
        }

        public int getTtl() {
            return ttl;
        }

        public boolean isIpsNull() {
            return ips.length == 0;
        }
    }

    private final String host;
    private final Response response;
    private final String source;

    public DnsResult(String host, Response response, String source) {
        this.host = host;
        this.response = response;
        this.source = source;
    }

    public String getHost() {
        return host;
    }

    public Response getResponse() {
        return response;
    }

    public String getSource() {
        return source;
    }
}

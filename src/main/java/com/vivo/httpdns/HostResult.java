/*
 * Pairs a host with its resolved addresses; forHost gives an empty, not null, IP array, while
 * neither constructor path sets ipv6s, so getIpv6s can return null, which toString prints as null.
 */
package com.vivo.httpdns;

import java.util.Arrays;

public class HostResult {
    String[] ipv6s;
    String[] ips;
    String host;

    public HostResult(String host, String[] ips) {
        this.host = host;
        this.ips = ips;
    }

    public static HostResult forHost(String host) {
        return new HostResult(host, new String[0]);
    }

    public String[] getIps() {
        return ips;
    }

    public String[] getIpv6s() {
        return ipv6s;
    }

    @Override
    public String toString() {
        return "host:" + this.host + ", ips:" + Arrays.toString(this.ips) + ", ipv6s:" + Arrays.toString(this.ipv6s);
    }

    public String getHost() {
        return this.host;
    }
}

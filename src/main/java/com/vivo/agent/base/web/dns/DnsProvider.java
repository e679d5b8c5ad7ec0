package com.vivo.agent.base.web.dns;

import com.vivo.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * okhttp name lookup through the HttpDNS service, falling back to the system resolver when it
 * knows no address for the host.
 */
public class DnsProvider implements Dns {

    private static final DnsProvider INSTANCE = new DnsProvider();

    public static DnsProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String[] ips = null;
        try {
            ips = HttpDnsService.getIpsByHostSync(hostname);
        } catch (Exception e) {
            // HttpDNS not ready: use the system resolver
        }
        if (ips != null && ips.length > 0) {
            List<InetAddress> addresses = new ArrayList<>();
            for (String ip : ips) {
                try {
                    addresses.add(InetAddress.getByName(ip));
                } catch (UnknownHostException e) {
                    // skip a malformed address
                }
            }
            if (!addresses.isEmpty()) {
                return addresses;
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}

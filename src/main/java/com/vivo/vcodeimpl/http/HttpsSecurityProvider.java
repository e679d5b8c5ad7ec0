/*
 * Supplies HTTPS settings for BaseHttpRequest: a hostname verifier that defers to the platform
 * default, and an SSLSocketFactory cached per host name.
 */
package com.vivo.vcodeimpl.http;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HttpsSecurityProvider {

    /**
     * A concurrent map lets lookups skip the lock; only a missing host enters the synchronized
     * block.
     */
    private static final Map<String, SSLSocketFactory> SOCKET_FACTORY_CACHE =
            new ConcurrentHashMap<>();

    private static class DefaultHostnameVerifier implements HostnameVerifier {
        private static final DefaultHostnameVerifier INSTANCE = new DefaultHostnameVerifier();

        @Override
        public boolean verify(String hostName, SSLSession session) {
            // The default verifier is fetched on every check, so any change to the platform
            // default applies to later connections.
            return HttpsURLConnection.getDefaultHostnameVerifier()
                    .verify(hostName, session);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return DefaultHostnameVerifier.INSTANCE;
    }

    public static SSLSocketFactory getSocketFactory(String hostname) {
        SSLSocketFactory factory = SOCKET_FACTORY_CACHE.get(hostname);
        if (factory == null) {
            synchronized (SOCKET_FACTORY_CACHE) {
                // The second lookup under the lock stops two threads from each creating a factory
                // for the same host; the first one stored wins.
                factory = SOCKET_FACTORY_CACHE.get(hostname);
                if (factory == null) {
                    factory = new ContextSslSocketFactory(TrackerConfigImpl.getInstance()
                            .getContext());
                    SOCKET_FACTORY_CACHE.put(hostname, factory);
                }
            }
        }
        return factory;
    }

}

/*
 * Removes invalid sessions from Android's conscrypt client session cache through reflection, since
 * those members are not public. clearInvalidSessions() first resolves the needed classes, field
 * and methods, and it returns quietly if any of them cannot be found. It then walks the
 * sessionsByHostAndPort map, collects every session whose isValid() returns false under its host
 * key, and only after that calls removeSession for each one. The method is synchronized because
 * the reflection fields and the pending-removal map are instance state shared by every call.
 */
package com.vivo.vcodeimpl.http;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSessionContext;

public class SslSessionCleaner {
    private Class sessionContextClass;
    private Field sessionsField;
    private Method removeSessionMethod;
    private Method isValidMethod;
    /**
     * Maps each host key to the invalid sessions found for it; filled by collectInvalidSessions,
     * drained by removeInvalidSessions.
     */
    private Map<Object, List<Object>> sessionsToRemove = new HashMap<>();
    private SSLSessionContext sslSessionContext;
    private Class nativeSessionClass;
    private Class hostAndPortClass;
    private Class nativeSessionImplClass;

    public SslSessionCleaner(SSLSessionContext sslSessionContext) {
        this.sslSessionContext = sslSessionContext;
    }

    public synchronized void clearInvalidSessions() {
        if (!initReflection()) {
            return;
        }
        try {
            // Collecting first keeps the removeSession calls out of the iteration over the live
            // session map.
            collectInvalidSessions();
            removeInvalidSessions();
        } catch (Exception e) {
            LogUtil.w("ClientSessionContextWrap", "clearInvalidSslSession failed", e);
        }
    }

    private void removeInvalidSessions() throws Exception {
        if (!sessionsToRemove.isEmpty()) {
            for (Map.Entry<Object, List<Object>> entry : sessionsToRemove.entrySet()) {
                Object hostKey = entry.getKey();
                for (Object nativeSessionImplObj : entry.getValue()) {
                    removeSessionMethod.invoke(sslSessionContext, hostKey, nativeSessionImplObj);
                    LogUtil.i("ClientSessionContextWrap", "removeInvalidSslSession");
                }
            }
        }
        // Cleared even when nothing was found, so host keys with empty lists do not build up
        // across calls.
        sessionsToRemove.clear();
    }

    private void collectInvalidSessions() throws Exception {
        // Reads the context's private map from host-and-port keys to lists of session objects.
        Map<Object, List<Object>> sessionsAllMap = (Map<Object, List<Object>>) sessionsField.get(sslSessionContext);
        for (Map.Entry<Object, List<Object>> entry : sessionsAllMap.entrySet()) {
            Object hostKey = entry.getKey();
            List<Object> list = sessionsToRemove.get(entry.getKey());
            if (list == null) {
                list = new ArrayList<>();
                sessionsToRemove.put(hostKey, list);
            }
            List<Object> nativeSessionImplObjs = entry.getValue();
            for (Object nativeSessionImplObj : nativeSessionImplObjs) {
                // isValid is invoked reflectively and unboxed; a null result would throw and end
                // this pass.
                if (!((boolean) isValidMethod.invoke(nativeSessionImplObj))) {
                    list.add(nativeSessionImplObj);
                }
            }
            // The invalid count is the size of the pending list for this host key, logged next to
            // the total for that key.
            LogUtil.i("ClientSessionContextWrap", String.format("all SslSession size = %d invalid SslSession size = %d", nativeSessionImplObjs.size(), list.size()));
        }
    }

    // Looks up the hidden conscrypt session cache members by reflection
    private boolean initReflection() {
        // Each member is resolved only while its field is still null, so successful lookups are
        // kept and a later call retries only the ones that failed.
        try {
            if (sessionContextClass == null) {
                sessionContextClass = Class.forName("com.android.org.conscrypt.ClientSessionContext");
            }
            if (nativeSessionImplClass == null) {
                nativeSessionImplClass = Class.forName("com.android.org.conscrypt.NativeSslSession$Impl");
            }
            if (hostAndPortClass == null) {
                hostAndPortClass = Class.forName("com.android.org.conscrypt.ClientSessionContext$HostAndPort");
            }
            if (nativeSessionClass == null) {
                nativeSessionClass = Class.forName("com.android.org.conscrypt.NativeSslSession");
            }
            if (sessionsField == null) {
                sessionsField = sessionContextClass.getDeclaredField("sessionsByHostAndPort");
                sessionsField.setAccessible(true);
            }
            if (isValidMethod == null) {
                isValidMethod = nativeSessionImplClass.getDeclaredMethod("isValid");
                isValidMethod.setAccessible(true);
            }
            if (removeSessionMethod == null) {
                // removeSession is found by its exact parameter types, the HostAndPort key class
                // and NativeSslSession, and called with the map's own key and session objects.
                removeSessionMethod = sessionContextClass.getDeclaredMethod("removeSession",
                        hostAndPortClass, nativeSessionClass);
                removeSessionMethod.setAccessible(true);
            }
            return true;
        } catch (Exception e) {
            LogUtil.w("ClientSessionContextWrap", "can't find class or method or field", e);
        }
        return false;
    }
}

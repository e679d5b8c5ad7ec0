/*
 * Static registry of web view users and the extension client bound to each one. It is filled
 * during a proxied setExtensionClient call, and getClient returns null for a user with no binding.
 */
package com.vivo.v5.common.bridge;

import com.vivo.v5.compat.extension.IExtensionWebViewUser;
import com.vivo.v5.interfaces.IExtensionClient;

import java.util.HashMap;
import java.util.LinkedList;

public final class WebViewExHelper {
    static LinkedList<IExtensionWebViewUser> userList = new LinkedList<>();
    static HashMap<IExtensionWebViewUser, IExtensionClient> clientMap = new HashMap<>();

    public static void addUser(IExtensionWebViewUser webViewUser) {
        userList.add(webViewUser);
    }
    /**
     * Removing a user also drops its client binding, so the map does not keep it.
     */
    public static void removeUser(IExtensionWebViewUser webViewUser) {
        userList.remove(webViewUser);
        clientMap.remove(webViewUser);
    }
    public static IExtensionClient getClient(IExtensionWebViewUser webViewUser) {
        return clientMap.get(webViewUser);
    }
    public static void bindClient(IExtensionWebViewUser user, IExtensionClient client) {
        clientMap.put(user, client);
    }
}

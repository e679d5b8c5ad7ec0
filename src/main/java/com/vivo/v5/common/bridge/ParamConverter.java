/*
 * Converts an @Injected argument into the form of its bound class when ExtensionInvocationHandler
 * meets one, and holds the filename pattern used by the download adapter.
 */
package com.vivo.v5.common.bridge;

import com.vivo.v5.extension.DownloadListenerEx;
import com.vivo.v5.extension.ExtensionClient;
import com.vivo.v5.interfaces.IDownloadListener;
import com.vivo.v5.interfaces.IExtensionClient;

import java.lang.reflect.Proxy;
import java.util.regex.Pattern;

class ParamConverter {
    /**
     * Matches filename= with an optional quote. Group 1 captures the quote and \1 requires the
     * same closing quote; for example, filename="a.pdf" gives the groups " and a.pdf. Case is
     * ignored.
     */
    static final Pattern filenamePattern = Pattern.compile(
            "filename\\s*=\\s*(\"?)([^\";]*)\\1\\s*",
            Pattern.CASE_INSENSITIVE);

    /**
     * Each branch wraps param in an adapter for hfType, and a null hfType or an unlisted type
     * returns param unchanged. The adapters accept a null param and then ignore calls, except the
     * client branch, which returns null.
     */
    static Object convert(Class hfType, Object param) {
        if (hfType == null) return param;
        if (hfType.equals(android.webkit.ValueCallback.class)) {
            return new V5ValueCallbackAdapter((com.vivo.v5.webkit.ValueCallback) param);
        }

        if (hfType.equals(com.vivo.v5.webkit.ValueCallback.class)) {
            return new AndroidValueCallbackAdapter((android.webkit.ValueCallback) param);
        }
        if (hfType.equals(IExtensionClient.class)) {
            ExtensionClient client = (ExtensionClient) param;
            if (client == null) return null;
            new MirrorPolicy(ExtensionClient.class); // registers ExtensionClient's mirror source
            // The client is reached through a proxy, so its calls pass through the same gates as
            // other proxied calls.
            ExtensionInvocationHandler handler = new ExtensionInvocationHandler();
            handler.setCore(client);
            return (IExtensionClient) Proxy.newProxyInstance(ParamConverter.class.getClassLoader(),
                    new Class[]{IExtensionClient.class}, handler);
        }
        if (hfType.equals(IDownloadListener.class)) {
            return new DownloadListenerAdapter((DownloadListenerEx) param);
        }

        if (hfType.equals(ExtensionClient.CustomViewCallback.class)) {
            final IExtensionClient.CustomViewCallback callback = (IExtensionClient.CustomViewCallback) param;
            return new ExtensionClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    if (callback != null)
                        callback.onCustomViewHidden();
                }
            };
        }

        return param;
    }
}

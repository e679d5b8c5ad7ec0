/*
 * Prepares web rendering in two ways. initV5Loader loads the V5 kernel only while V5Loader reports
 * error code -1. If the code reads 0 after loading, it builds a WebView, loads about:blank and
 * destroys it straight away. ensureWebViewProvider uses reflection on the platform's
 * WebViewFactory to build and store a provider when the static sProviderInstance is still null,
 * choosing the factory method and the construction route by SDK level; any Throwable is swallowed,
 * so the call never fails outward.
 */
package com.vivo.agent.util;

import android.content.Context;
import android.os.Build;

import com.vivo.v5.webkit.V5Loader;
import com.vivo.v5.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class V5LoaderUtils {
    public static boolean isV5Available() {
        return V5Loader.useV5();
    }

    public static void initV5Loader(Context context) {
        int errorCode = V5Loader.getErrorCode();
        // Only the -1 code leads to loadV5. Any other code skips loading, and the log below shows
        // the current code in every case.
        if (errorCode == -1) {
            V5Loader.loadV5(context);
            errorCode = V5Loader.getErrorCode();
            if (errorCode == 0) {
                // This WebView is never attached to a view hierarchy, and it is destroyed right
                // after loading about:blank, which needs no network.
                WebView webView = new WebView(context);
                webView.loadUrl("about:blank");
                webView.destroy();
            }
        }
        LogUtils2.d("V5LoaderUtils", "V5Loader.getErrorCode() = " + V5Loader.getErrorCode());
    }

    public static void ensureWebViewProvider() {
        int sdkInt = Build.VERSION.SDK_INT;
        LogUtils2.d("FeedbackActivity", "sdkInt = " + sdkInt);

        try {
            Class<?> WebViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
            Field sProviderInstance = WebViewFactoryClass.getDeclaredField("sProviderInstance");
            sProviderInstance.setAccessible(true);
            Object sProviderInstanceObj = sProviderInstance.get(null);
            // A provider that already exists is left as it is, so this method only fills an empty
            // slot.
            if (sProviderInstanceObj != null) {
                return;
            }

            Method getProviderClassMethod = null;

            // The factory method depends on SDK level: SDK 22 uses getFactoryClass, SDK 23 and
            // later use getProviderClass, and below 22 the method returns without doing anything.
            if (sdkInt > 22) {
                getProviderClassMethod = WebViewFactoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = WebViewFactoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                return;
            }

            // From SDK 27 the provider is built by a static create(WebViewDelegate) method on the
            // provider class. Below 27, for example on SDK 26, the provider class constructor that
            // takes a WebViewDelegate is used instead.
            if (sdkInt >= 27) {
                getProviderClassMethod.setAccessible(true);
                // The method is static, so the class object passed as the receiver is ignored.
                Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(WebViewFactoryClass);
                Class<?> WebViewDelegateClass = Class.forName("android.webkit.WebViewDelegate");
                Method createProviderMethodMethod = providerClass.getMethod("create", WebViewDelegateClass);
                createProviderMethodMethod.setAccessible(true);
                Constructor<?> WebViewDelegateConstructor = WebViewDelegateClass.getDeclaredConstructor();
                WebViewDelegateConstructor.setAccessible(true);
                Object[] params = new Object[1];
                params[0] = WebViewDelegateConstructor.newInstance();
                Object provider = createProviderMethodMethod.invoke(null, params);
                // Field.set on a static field ignores its object argument, so the string only
                // fills the receiver slot, and the provider is stored in WebViewFactory's static
                // field.
                sProviderInstance.set("sProviderInstance", provider);
            } else {
                getProviderClassMethod.setAccessible(true);
                Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(WebViewFactoryClass);
                Class<?> WebViewDelegateClass = Class.forName("android.webkit.WebViewDelegate");
                // If there is no such constructor, getConstructor throws instead of returning
                // null. The Throwable catch below then ends the method quietly.
                Constructor<?> providerNewInstanceConstructor = providerClass.getConstructor(WebViewDelegateClass);
                if (providerNewInstanceConstructor != null) {
                    providerNewInstanceConstructor.setAccessible(true);
                    Constructor<?> WebViewDelegateConstructor = WebViewDelegateClass.getDeclaredConstructor();
                    WebViewDelegateConstructor.setAccessible(true);
                    Object[] params = new Object[1];
                    params[0] = WebViewDelegateConstructor.newInstance();
                    Object provider = providerNewInstanceConstructor.newInstance(params);
                    sProviderInstance.set("sProviderInstance", provider);
                }
            }
        } catch (Throwable e) {
        }
    }
}

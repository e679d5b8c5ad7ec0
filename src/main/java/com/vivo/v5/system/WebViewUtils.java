/*
 * Calls WebView methods by name through ProxyCallContext, with the given V5WebView2 as the
 * receiver. The static block resolves the WebView class once; each helper then looks up its method
 * on first call, stores the ProxyCallContext in its own static field and reuses it. A null web
 * view skips all reflection and gets a default of false, 0, "" or null, and a null invocation
 * result is mapped to the same defaults. Helpers gated on JELLY_BEAN_MR1 log a warning below that
 * level and look up a null method name instead.
 */
package com.vivo.v5.system;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.vivo.v5.common.reflect.ProxyCallContext;

import java.io.File;

import vivo.util.VLog;

// Reflective access to hidden android.webkit.WebView methods, resolved lazily on first use.
final class WebViewUtils {

    static {
        try {
            // If the class cannot be found, the failure is only logged and webViewClass stays null
            // for every later lookup.
            webViewClass = Class.forName("android.webkit.WebView");
        } catch (ClassNotFoundException e) {
            VLog.w("SystemReflector", "find class android.webkit.WebView fail !");
        }
    }

    static void debugDump(V5WebView2 webView) {
        if (webView != null) {
            // The method is resolved only while this field is null, so later calls reuse the
            // stored context.
            if (debugDumpMethod == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    debugDumpMethod = ProxyCallContext.forClass(webViewClass).getMethod("debugDump");
                } else {
                    VLog.w("SystemReflector",
                            "debugDump can not use bellow Build.VERSION_CODES.JELLY_BEAN_MR1 !");

                    // Below JELLY_BEAN_MR1 the lookup uses a null name, and the warning above is
                    // logged each time the field is still null on entry.
                    debugDumpMethod = ProxyCallContext.forClass(webViewClass).getMethod(null);
                }
            }
            debugDumpMethod.invoke(webView);
        }
    }

    static View getZoomControls(V5WebView2 webView) {
        if (webView != null) {
            if (getZoomControlsMethod == null) {
                getZoomControlsMethod = ProxyCallContext.forClass(webViewClass).getMethod("getZoomControls");
            }
            // A null invocation result passes through the cast, so callers can receive null even
            // with a non-null web view.
            return (View) getZoomControlsMethod.invoke(webView);
        } else
            return null;

    }

    static void emulateShiftHeld(V5WebView2 webView) {
        if (webView != null) {
            if (emulateShiftHeldMethod == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    emulateShiftHeldMethod = ProxyCallContext.forClass(webViewClass).getMethod("emulateShiftHeld");
                } else {
                    VLog.w("SystemReflector",
                            "emulateShiftHeld can not use bellow Build.VERSION_CODES.JELLY_BEAN_MR1 !");

                    emulateShiftHeldMethod = ProxyCallContext.forClass(webViewClass).getMethod(null);
                }
            }
            emulateShiftHeldMethod.invoke(webView);
        }
    }

    static boolean isPaused(V5WebView2 webView) {
        if (webView != null) {
            if (isPausedMethod == null) {
                isPausedMethod = ProxyCallContext.forClass(webViewClass).getMethod("isPaused");
            }
            Boolean isPausedValue = (Boolean) isPausedMethod.invoke(webView);
            // Checked before unboxing, since returning a null Boolean as boolean would throw
            // NullPointerException.
            return isPausedValue == null ? false : isPausedValue;
        }
        return false;
    }

    static int getContentWidth(V5WebView2 webView) {
        if (webView != null) {
            if (getContentWidthMethod == null) {
                getContentWidthMethod = ProxyCallContext.forClass(webViewClass).getMethod("getContentWidth");
            }
            Integer value = (Integer) getContentWidthMethod.invoke(webView);
            // A null Integer is mapped to 0 for the same unboxing reason; for example, a null
            // result gives width 0.
            return value == null ? 0 : value;

        }
        return 0;
    }

    static String getTouchIconUrl(V5WebView2 webView) {
        if (webView != null) {
            if (getTouchIconUrlMethod == null) {
                getTouchIconUrlMethod = ProxyCallContext.forClass(webViewClass).getMethod("getTouchIconUrl");
            }
            String value = (String) getTouchIconUrlMethod.invoke(webView);
            // Empty string rather than null, matching the value returned for a null web view.
            return value == null ? "" : value;
        }

        return "";
    }

    static boolean restorePicture(V5WebView2 webView, Bundle t, File src) {
        if (webView != null) {
            if (restorePictureMethod == null) {
                // Found by name plus parameter types Bundle then File, so invoke below must pass
                // its arguments in that same order.
                restorePictureMethod = ProxyCallContext
                        .forClass(webViewClass)
                        .findMethod("restorePicture",
                                new Class[]{android.os.Bundle.class, File.class});
            }
            Boolean result = (Boolean) restorePictureMethod.invoke(webView, t, src);
            return result == null ? false : result;
        }
        return false;
    }

    static boolean savePicture(V5WebView2 webView, Bundle b, File dest) {
        if (webView != null) {
            if (savePictureMethod == null) {
                savePictureMethod = ProxyCallContext
                        .forClass(webViewClass)
                        .findMethod("savePicture",
                                new Class[]{android.os.Bundle.class, File.class});
            }
            // Arguments go in the order Bundle then destination file, as declared in the lookup
            // above; a null result counts as failure.
            Boolean result = (Boolean) savePictureMethod.invoke(webView, b, dest);
            return result == null ? false : result;
        }
        return false;
    }

    static int getVisibleTitleHeight(V5WebView2 webView) {
        if (webView != null) {
            if (getVisibleTitleHeightMethod == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    getVisibleTitleHeightMethod = ProxyCallContext.forClass(webViewClass).getMethod("getVisibleTitleHeight");
                } else {
                    VLog.w("SystemReflector",
                            "getVisibleTitleHeight can not use bellow Build.VERSION_CODES.JELLY_BEAN_MR1 !");

                    getVisibleTitleHeightMethod = ProxyCallContext.forClass(webViewClass).getMethod(null);
                }
            }
            Integer value = (Integer) getVisibleTitleHeightMethod.invoke(webView);
            return value == null ? 0 : value;

        }
        return 0;
    }

    /**
     * Each field starts null and is filled by its helper's first call; no helper clears it.
     */
    private static ProxyCallContext getZoomControlsMethod;
    private static ProxyCallContext debugDumpMethod;
    private static ProxyCallContext emulateShiftHeldMethod;
    private static ProxyCallContext isPausedMethod;
    private static ProxyCallContext getContentWidthMethod;
    private static ProxyCallContext getTouchIconUrlMethod;
    private static ProxyCallContext restorePictureMethod;
    private static ProxyCallContext savePictureMethod;
    private static ProxyCallContext getVisibleTitleHeightMethod;

    /**
     * Raw Class used as the target of every lookup; null if the static block could not load it.
     */
    private static Class webViewClass;
}

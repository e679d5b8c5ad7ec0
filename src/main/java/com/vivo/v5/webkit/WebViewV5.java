/*
 * Wraps a core IWebView, built by the adapter dispatcher in the constructor, inside an Android
 * FrameLayout so it can sit in a view hierarchy and be driven through the IWebView interface.
 * Browser calls forward to the core and return a fixed default such as false, 0, null or -1 when
 * there is no core or after destroy. View callbacks for input, drawing and lifecycle go first to
 * an optional IWebViewProxy installed by setWebViewProxy, and otherwise to the core's *_inner
 * methods. The PrivateAccess bridge gives the core a way back into FrameLayout's own behaviour.
 * Client and chrome callbacks are wrapped so app listeners see this view, a main-looper Handler
 * relays new-window messages, and an OverScrollState fed by overScrollBy and reset at touch
 * gesture boundaries answers canScroll queries.
 */
package com.vivo.v5.webkit;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import com.vivo.v5.common.bridge.ExtensionInvocationHandler;
import com.vivo.v5.common.controls.VersionInfo;
import com.vivo.v5.common.ScrollAccessor;
import com.vivo.v5.compat.IView;
import com.vivo.v5.compat.IWebViewProxy;
import com.vivo.v5.compat.property.OverScrollState;
import com.vivo.v5.extension.freescroll.FreeScrollHandler;
import com.vivo.v5.extension.freescroll.FreeScrollHandlerFactory;
import com.vivo.v5.extension.freescroll.ProxyExtensionListener;
import com.vivo.v5.interfaces.IClientCertRequest;
import com.vivo.v5.interfaces.IConsoleMessage;
import com.vivo.v5.interfaces.IDownloadListener;
import com.vivo.v5.interfaces.IGeolocationPermissions;
import com.vivo.v5.interfaces.IHttpAuthHandler;
import com.vivo.v5.interfaces.IJsPromptResult;
import com.vivo.v5.interfaces.IJsResult;
import com.vivo.v5.interfaces.IPermissionRequest;
import com.vivo.v5.interfaces.ISslErrorHandler;
import com.vivo.v5.interfaces.IWebBackForwardList;
import com.vivo.v5.interfaces.IWebChromeClient;
import com.vivo.v5.interfaces.IWebResourceRequest;
import com.vivo.v5.interfaces.IWebResourceResponse;
import com.vivo.v5.interfaces.IWebSettings;
import com.vivo.v5.interfaces.IWebStorage;
import com.vivo.v5.interfaces.IWebView;
import com.vivo.v5.interfaces.IWebViewClient;
import com.vivo.v5.interfaces.extension.IExtension;
import com.vivo.v5.interfaces.extension.IWebSettingsExtension;

import java.io.File;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import vivo.util.VLog;

/**
 * Two IWebView objects meet here: this outer view, which apps hold, and the core in webView, which
 * does the page work. The web client and chrome client wrappers below hand app listeners
 * WebViewV5.this wherever the core passes its own view, so app code only sees the outer object.
 */
class WebViewV5 extends FrameLayout implements ViewGroup.OnHierarchyChangeListener,
        ViewTreeObserver.OnGlobalFocusChangeListener, IView,
IWebView {
    private static final String LOGTAG = "WebV5";

    /**
     * Dynamic proxy returned by getExtension; built on the first call and reused after that.
     */
    private IExtension extension;
    /**
     * Relays new-window messages on the main thread. destroy sets it to null, and both destroy and
     * onCreateWindow treat a null handler as the destroyed state.
     */
    private Handler handler;

    /**
     * The core engine. It is null when the dispatcher produced nothing or after destroy, and the
     * forwarding methods then return their defaults instead of throwing.
     */
    private IWebView webView;
    /**
     * Optional interceptor set by setWebViewProxy. When present it receives touch, key, hover,
     * trackball, generic motion, draw, scroll-change and input-connection calls in place of the
     * core, and it is told about lifecycle changes after the core.
     */
    private IWebViewProxy webViewProxy;
    /**
     * Built in setWebViewProxy together with the proxy. Every use below first checks that
     * webViewProxy is non-null and reports free scroll enabled, so it is only reached after
     * setWebViewProxy has run.
     */
    private FreeScrollHandler freeScrollHelper;

    /**
     * Steps run in this order: FrameLayout is set up, the core is built with a PrivateAccess
     * bridge and this view as its host, focus is enabled, the relay handler is created, ad
     * blocking is configured on the core's settings, and the scroll tracker is created last. The
     * attrs, style, map, flag and core version arguments go to the dispatcher unchanged.
     */
    public WebViewV5(Context context, AttributeSet attrs, int i, Map<String, Object> map, boolean z, int coreVersion) {
        super(context, attrs, i);
        // The real superclass calls live in this inner object. The anonymous
        // IWebView.PrivateAccess below only forwards to it, so the core gets an interface type it
        // knows while the super calls stay inside WebViewV5.
        final PrivateAccess privateAccess = new PrivateAccess();
        // If the dispatcher returns null the view still finishes constructing; it then behaves as
        // an empty frame whose forwarding methods return defaults, and the settings block below is
        // skipped.
        webView = (IWebView) V5AdapterDispatcher.invokeAdapter(11101, context, attrs, i, map, z, coreVersion, new IWebView.PrivateAccess() {
            @Override
            public int super_getScrollBarStyle() {
                return privateAccess.super_getScrollBarStyle();
            }

            @Override
            public void super_scrollTo(int x, int y) {
                privateAccess.super_scrollTo(x, y);
            }

            @Override
            public void super_computeScroll() {
                privateAccess.super_computeScroll();
            }

            @Override
            public boolean super_onHoverEvent(MotionEvent event) {
                return privateAccess.super_onHoverEvent(event);
            }

            @Override
            public boolean super_performAccessibilityAction(int action, Bundle arguments) {
                return privateAccess.super_performAccessibilityAction(action, arguments);
            }

            @Override
            public boolean super_performLongClick() {
                return privateAccess.super_performLongClick();
            }

            @Override
            public boolean super_setFrame(int left, int top, int right, int bottom) {
                return privateAccess.super_setFrame(left, top, right, bottom);
            }

            @Override
            public boolean super_dispatchKeyEvent(KeyEvent event) {
                return privateAccess.super_dispatchKeyEvent(event);
            }

            @Override
            public boolean super_onGenericMotionEvent(MotionEvent event) {
                return privateAccess.super_onGenericMotionEvent(event);
            }

            @Override
            public boolean super_requestFocus(int direction, Rect previouslyFocusedRect) {
                return privateAccess.super_requestFocus(direction, previouslyFocusedRect);
            }

            @Override
            public void super_setLayoutParams(ViewGroup.LayoutParams params) {
                privateAccess.super_setLayoutParams(params);
            }

            @Override
            public void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                     int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                // Unlike the super_ entries, this goes through WebViewV5's own overScrollBy
                // override, so over-scrolls the core starts also record clamping in propertyHelper
                // and respect the over-scroll mode.
                privateAccess.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, maxOverScrollY, isTouchEvent);
            }

            @Override
            public void awakenScrollBars(int delay) {
                // Reaches this class's awakenScrollBars override, so with free scroll enabled the
                // core's scrollbar requests are served by freeScrollHelper instead of FrameLayout.
                privateAccess.awakenScrollBars(delay);
            }

            @Override
            public void awakenScrollBars(int startDelay, boolean invalidate) {
                privateAccess.awakenScrollBars(startDelay, invalidate);
            }

            @Override
            public float getVerticalScrollFactor() {
                return privateAccess.getVerticalScrollFactor();
            }

            @Override
            public float getHorizontalScrollFactor() {
                return privateAccess.getHorizontalScrollFactor();
            }

            @Override
            public void setMeasuredDimension(int measuredWidth, int measuredHeight) {
                privateAccess.setMeasuredDimension(measuredWidth, measuredHeight);
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Goes through this class's onScrollChanged override, so when a proxy is set it
                // receives the change instead of FrameLayout and the core.
                privateAccess.onScrollChanged(l, t, oldl, oldt);
            }

            @Override
            public int getHorizontalScrollbarHeight() {
                return privateAccess.getHorizontalScrollbarHeight();
            }

            @Override
            public void super_onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar, int l, int t, int r, int b) {
                privateAccess.super_onDrawVerticalScrollBar(canvas, scrollBar, l, t, r, b);
            }

            @Override
            public void setScrollXRaw(int scrollX) {
                privateAccess.setScrollXRaw(scrollX);
            }

            @Override
            public void setScrollYRaw(int scrollY) {
                privateAccess.setScrollYRaw(scrollY);
            }

        }, this);
        // Focus by keys and by touch both have to be allowed here for requestFocus and the key
        // paths below to deliver anything to this frame.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Bound to the main looper, so the core's new-window message is always delivered on the UI
        // thread, whatever thread the app calls sendToTarget from.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Code 100 is the what used by onCreateWindow below; its obj is the transport
                    // wrapper whose message field holds the core's original resultMsg.
                    case 100:
                        WebViewTransportWrapper transport = ((WebViewTransportWrapper) message.obj);
                        // A wrapper without a stored core message, for example one built with the
                        // public no-argument constructor, is ignored.
                        if (transport.message != null) {
                            try {
                                // Delivers the core's own result message. By this point the app
                                // has called setWebView on the wrapper, so the core transport
                                // already names the new window's core. Any exception is logged
                                // instead of crashing the main thread.
                                transport.message.sendToTarget();
                            } catch (Exception e) {
                                VLog.e("WebViewV5", "sendToTarget ERROR " + e);
                            }
                        }
                        break;
                    default:
                        // Any other what value on this handler is treated as a programming error
                        // and throws.
                        throw new IllegalStateException();
                }
            }
        };
        if (webView != null) {
            VLog.i(LOGTAG, "you are using v5 webview");
            // Outside the browser app, advertisement blocking is switched off through the settings
            // extension. Each step is null-checked because the settings or their extension can be
            // missing, in which case nothing changes.
            if (!VersionInfo.isBrowserApp()) {
                IWebSettings settings = getSettings();
                if (settings != null) {
                    IWebSettingsExtension iWebSettingsExtension = settings.getExtension();
                    if (iWebSettingsExtension != null) {
                        iWebSettingsExtension.setBlockAdvertiseEnable(false);
                    }
                }
            }
        }
        // Scroll-direction tracker read by canScrollHorizontally and canScrollVertically, fed by
        // overScrollBy and reset by onTouchEvent.
        propertyHelper = new OverScrollState();
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        if (webView != null) {
            webView.setHorizontalScrollbarOverlay(overlay);
        }
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        if (webView != null) {
            webView.setVerticalScrollbarOverlay(overlay);
        }
    }

    @Override
    public boolean overlayHorizontalScrollbar() {
        if (webView != null) {
            return webView.overlayHorizontalScrollbar();
        }
        return false;
    }

    @Override
    public boolean overlayVerticalScrollbar() {
        if (webView != null) {
            return webView.overlayVerticalScrollbar();
        }
        return false;
    }

    @Override
    public int getVisibleTitleHeight() {
        if (webView != null) {
            return webView.getVisibleTitleHeight();
        }
        return 0;
    }

    @Override
    public SslCertificate getCertificate() {
        if (webView != null) {
            return webView.getCertificate();
        }
        return null;
    }

    @Override
    public void setCertificate(SslCertificate certificate) {
        if (webView != null) {
            webView.setCertificate(certificate);
        }
    }

    @Override
    public void savePassword(String host, String username, String password) {
        if (webView != null) {
            webView.savePassword(host, username, password);
        }
    }

    @Override
    public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        if (webView != null) {
            webView.setHttpAuthUsernamePassword(host, realm, username, password);
        }
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        if (webView != null) {
            return webView.getHttpAuthUsernamePassword(host, realm);
        }
        return null;
    }

    @Override
    public void destroy() {
        // Only the UI thread may tear down. A call from any other thread is logged and ignored,
        // leaving the core, proxy and handler fully alive.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            VLog.e(LOGTAG, "make sure webv5-destroy is called from ui-thread!");
            return;
        }
        // A null handler means destroy already ran, so repeated calls return at once.
        if (this.handler == null) {
            return;
        }
        // Pending new-window relays are dropped first, so no stored core message is sent to a core
        // that is about to be destroyed.
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
        if (webView != null) {
            // After this, webView is null and each browser call becomes a no-op returning its
            // default.
            webView.destroy();
            webView = null;
        }
        if (webViewProxy != null) {
            // The proxy is torn down last and cleared, so the View overrides take the direct core
            // path, which is now inert.
            webViewProxy.destroy();
            webViewProxy = null;
        }
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        if (webView != null) {
            webView.setNetworkAvailable(networkUp);
        }
    }

    @Override
    public IWebBackForwardList saveState(Bundle outState) {
        if (webView != null) {
            return webView.saveState(outState);
        }
        return null;
    }

    @Override
    public boolean savePicture(Bundle b, File dest) {
        if (webView != null) {
            return webView.savePicture(b, dest);
        }
        return false;
    }

    @Override
    public boolean restorePicture(Bundle b, File src) {
        if (webView != null) {
            return webView.restorePicture(b, src);
        }
        return false;
    }

    @Override
    public IWebBackForwardList restoreState(Bundle inState) {
        if (webView != null) {
            return webView.restoreState(inState);
        }
        return null;
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (webView != null) {
            webView.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        if (webView != null) {
            webView.postUrl(url, postData);
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if (webView != null) {
            webView.loadData(data, mimeType, encoding);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

    }

    @Override
    public void evaluateJavascript(String script, android.webkit.ValueCallback<String> resultCallback) {
        if (webView != null) {
            webView.evaluateJavascript(script, resultCallback);
        }
    }

    @Override
    public void saveWebArchive(String filename) {
        if (webView != null) {
            webView.saveWebArchive(filename);
        }
    }

    @Override
    public void saveWebArchive(String basename, boolean autoname, android.webkit.ValueCallback<String> callback) {
        if (webView != null) {
            webView.saveWebArchive(basename, autoname, callback);
        }
    }

    @Override
    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        }
        return false;
    }

    @Override
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public boolean canGoForward() {
        if (webView != null) {
            return webView.canGoForward();
        }
        return false;
    }

    @Override
    public void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        if (webView != null) {
            return webView.canGoBackOrForward(steps);
        }
        return false;
    }

    @Override
    public void goBackOrForward(int steps) {
        if (webView != null) {
            webView.goBackOrForward(steps);
        }
    }

    @Override
    public boolean isPrivateBrowsingEnabled() {
        if (webView != null) {
            return webView.isPrivateBrowsingEnabled();
        }
        return false;
    }

    @Override
    public boolean pageUp(boolean top) {
        if (webView != null) {
            return webView.pageUp(top);
        }
        return false;
    }

    @Override
    public boolean pageDown(boolean bottom) {
        if (webView != null) {
            return webView.pageDown(bottom);
        }
        return false;
    }

    @Override
    public void clearView() {
        if (webView != null) {
            webView.clearView();
        }
    }

    @Override
    public Picture capturePicture() {
        if (webView != null) {
            return webView.capturePicture();
        }
        return null;
    }

    @Override
    public float getScale() {
        if (webView != null) {
            return webView.getScale();
        }
        return 0.0f;
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        if (webView != null) {
            webView.setInitialScale(scaleInPercent);
        }
    }

    @Override
    public void invokeZoomPicker() {
        if (webView != null) {
            webView.invokeZoomPicker();
        }
    }

    @Override
    public HitTestResult getHitTestResult() {
        if (webView != null) {
            return webView.getHitTestResult();
        }
        return null;
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        if (webView != null) {
            webView.requestFocusNodeHref(hrefMsg);
        }
    }

    @Override
    public void requestImageRef(Message msg) {
        if (webView != null) {
            webView.requestImageRef(msg);
        }
    }

    @Override
    public String getUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    @Override
    public String getOriginalUrl() {
        if (webView != null) {
            return webView.getOriginalUrl();
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (webView != null) {
            return webView.getTitle();
        }
        return null;
    }

    @Override
    public Bitmap getFavicon() {
        if (webView != null) {
            return webView.getFavicon();
        }
        return null;
    }

    @Override
    public String getTouchIconUrl() {
        if (webView != null) {
            String url = webView.getTouchIconUrl();
            // Unlike the other getters, null is turned into an empty string, both when the core
            // reports none and when there is no core.
            return url == null ? "" : url;
        }
        return "";
    }

    @Override
    public int getProgress() {
        if (webView != null) {
            return webView.getProgress();
        }
        return 0;
    }

    @Override
    public int getContentHeight() {
        if (webView != null) {
            return webView.getContentHeight();
        }
        return 0;
    }

    @Override
    public int getContentWidth() {
        if (webView != null) {
            return webView.getContentWidth();
        }
        return 0;
    }

    @Override
    public void pauseTimers() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    public void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public boolean isPaused() {
        if (webView != null) {
            return webView.isPaused();
        }
        return false;
    }

    @Override
    public void freeMemory() {
        if (webView != null) {
            webView.freeMemory();
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (webView != null) {
            webView.clearCache(includeDiskFiles);
        }
    }

    @Override
    public void clearFormData() {
        if (webView != null) {
            webView.clearFormData();
        }
    }

    @Override
    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    @Override
    public void clearSslPreferences() {
        if (webView != null) {
            webView.clearSslPreferences();
        }
    }

    @Override
    public IWebBackForwardList copyBackForwardList() {
        if (webView != null) {
            return webView.copyBackForwardList();
        }
        return null;
    }

    @Override
    public void setFindListener(final FindListener findListener) {
        if (webView != null) {
            FindListener wrapper = new FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    findListener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                }
            };
            webView.setFindListener(findListener);
        }
    }

    @Override
    public void findNext(boolean forward) {
        if (webView != null) {
            webView.findNext(forward);
        }
    }

    @Override
    public int findAll(String find) {
        if (webView != null) {
            return webView.findAll(find);
        }
        return 0;
    }

    @Override
    public void findAllAsync(String find) {
        if (webView != null) {
            webView.findAllAsync(find);
        }
    }

    @Override
    public boolean showFindDialog(String text, boolean showIme) {
        if (webView != null) {
            return webView.showFindDialog(text, showIme);
        }
        return false;
    }

    @Override
    public void clearMatches() {
        if (webView != null) {
            webView.clearMatches();
        }
    }

    @Override
    public void documentHasImages(Message response) {
        if (webView != null) {
            webView.documentHasImages(response);
        }
    }

    /**
     * With a core present, a wrapper is always installed, even when webViewClient is null; with a
     * null client each callback returns its neutral value, false or null. Without a core nothing
     * is installed.
     */
    @Override
    public void setWebViewClient(final IWebViewClient webViewClient) {
        if (webView == null) {
            return;
        }
        IWebViewClient client = new IWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(IWebView view, String url) {
                if (webViewClient != null) {
                    return webViewClient.shouldOverrideUrlLoading(WebViewV5.this, url);
                }
                return false;
            }

            @Override
            public void onPageStarted(IWebView view, String url, Bitmap favicon) {
                if (webViewClient != null) {
                    webViewClient.onPageStarted(WebViewV5.this, url, favicon);
                }
            }

            @Override
            public void onPageFinished(IWebView view, String url) {
                if (webViewClient != null) {
                    webViewClient.onPageFinished(WebViewV5.this, url);
                }
            }

            @Override
            public void onLoadResource(IWebView view, String url) {
                if (webViewClient != null) {
                    webViewClient.onLoadResource(WebViewV5.this, url);
                }
            }

            // The core's request is re-wrapped so each getter tolerates a null request, giving
            // null, false, null and null headers respectively.
            @Override
            public IWebResourceResponse shouldInterceptRequest(IWebView view, final IWebResourceRequest request) {
                if (webViewClient != null) {
                    IWebResourceRequest iWebResourceRequest = new IWebResourceRequest() {
                        @Override
                        public Uri getUrl() {
                            if (request != null) {
                                return request.getUrl();
                            }
                            return null;
                        }

                        @Override
                        public boolean isForMainFrame() {
                            if (request != null) {
                                return request.isForMainFrame();
                            }
                            return false;
                        }

                        @Override
                        public boolean hasGesture() {
                            if (request != null) {
                                return request.hasGesture();
                            }
                            return false;
                        }

                        @Override
                        public String getMethod() {
                            if (request != null) {
                                return request.getMethod();
                            }
                            return null;
                        }

                        @Override
                        public Map<String, String> getRequestHeaders() {
                            if (request != null) {
                                return request.getRequestHeaders();
                            }
                            return null;
                        }
                    };
                    // The app answers with its own IWebResourceResponse. Only its mime type,
                    // encoding and data are passed to the dispatcher, which builds the response
                    // object handed back to the core.
                    IWebResourceResponse iWebResourceResponse = webViewClient.shouldInterceptRequest(WebViewV5.this, iWebResourceRequest);
                    if (iWebResourceResponse != null) {
                        return (IWebResourceResponse) V5AdapterDispatcher.invokeAdapter(10801, iWebResourceResponse.getMimeType(), iWebResourceResponse.getEncoding(), iWebResourceResponse.getData());
                    }
                }
                // Null is returned when no client is set or the client itself returns null.
                return null;
            }

            @Override
            public void onTooManyRedirects(IWebView view, Message cancelMsg, Message continueMsg) {
                if (webViewClient != null) {
                    webViewClient.onTooManyRedirects(WebViewV5.this, cancelMsg, continueMsg);
                }
            }

            @Override
            public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
                if (webViewClient != null) {
                    webViewClient.onReceivedError(WebViewV5.this, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedHttpError(IWebView view, IWebResourceRequest request, IWebResourceResponse response) {
                if (webViewClient != null) {
                    // Request and response are passed through as the core gave them, unlike the
                    // SSL and client-certificate paths, which wrap their handlers.
                    webViewClient.onReceivedHttpError(WebViewV5.this, request, response);
                }
            }

            @Override
            public void onFormResubmission(IWebView view, Message dontResend, Message reSend) {
                if (webViewClient != null) {
                    webViewClient.onFormResubmission(WebViewV5.this, dontResend, reSend);
                }
            }

            @Override
            public void doUpdateVisitedHistory(IWebView view, String url, boolean isReload) {
                if (webViewClient != null) {
                    webViewClient.doUpdateVisitedHistory(WebViewV5.this, url, isReload);
                }
            }

            @Override
            public void onReceivedSslError(IWebView view, final ISslErrorHandler handler, SslError error) {
                if (webViewClient != null) {
                    // Null-tolerant wrapper: proceed or cancel on a null core handler does
                    // nothing.
                    ISslErrorHandler iSslErrorHandler = new ISslErrorHandler() {
                        @Override
                        public void proceed() {
                            if (handler != null) {
                                handler.proceed();
                            }
                        }

                        @Override
                        public void cancel() {
                            if (handler != null) {
                                handler.cancel();
                            }
                        }
                    };
                    webViewClient.onReceivedSslError(WebViewV5.this, iSslErrorHandler, error);
                }
            }

            @Override
            public void onReceivedClientCertRequest(IWebView view, final IClientCertRequest request) {
                if (webViewClient != null) {
                    // Null-tolerant wrapper: with no core request, getPort gives 0, the other
                    // getters give null, and proceed, ignore and cancel do nothing.
                    IClientCertRequest certRequest = new IClientCertRequest() {
                        @Override
                        public String[] getKeyTypes() {
                            if (request != null) {
                                return request.getKeyTypes();
                            }
                            return null;
                        }

                        @Override
                        public Principal[] getPrincipals() {
                            if (request != null) {
                                return request.getPrincipals();
                            }
                            return null;
                        }

                        @Override
                        public String getHost() {
                            if (request != null) {
                                return request.getHost();
                            }
                            return null;
                        }

                        @Override
                        public int getPort() {
                            if (request != null) {
                                return request.getPort();
                            }
                            return 0;
                        }

                        @Override
                        public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
                            if (request != null) {
                                request.proceed(privateKey, chain);
                            }
                        }

                        @Override
                        public void ignore() {
                            if (request != null) {
                                request.ignore();
                            }
                        }

                        @Override
                        public void cancel() {
                            if (request != null) {
                                request.cancel();
                            }
                        }
                    };
                    webViewClient.onReceivedClientCertRequest(WebViewV5.this, certRequest);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(IWebView view, IHttpAuthHandler handler, String host, String realm) {
                if (webViewClient != null) {
                    // The auth handler is passed through unwrapped.
                    webViewClient.onReceivedHttpAuthRequest(WebViewV5.this, handler, host, realm);
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(IWebView view, KeyEvent event) {
                if (webViewClient != null) {
                    return webViewClient.shouldOverrideKeyEvent(WebViewV5.this, event);
                }
                return false;
            }

            @Override
            public void onUnhandledKeyEvent(IWebView view, KeyEvent event) {
                if (webViewClient != null) {
                    webViewClient.onUnhandledKeyEvent(WebViewV5.this, event);
                }
            }
            @Override
            public void onUnhandledInputEvent(IWebView view, InputEvent inputEvent) {
                if (webViewClient != null) {
                    webViewClient.onUnhandledInputEvent(WebViewV5.this, inputEvent);
                }
            }

            @Override
            public void onScaleChanged(IWebView view, float oldScale, float newScale) {
                if (webViewClient != null) {
                    webViewClient.onScaleChanged(WebViewV5.this, oldScale, newScale);
                }
            }

            @Override
            public void onReceivedLoginRequest(IWebView view, String realm, String account, String args) {
                if (webViewClient != null) {
                    webViewClient.onReceivedLoginRequest(WebViewV5.this, realm, account, args);
                }
            }
        };
        webView.setWebViewClient(client);
    }

    @Override
    public void setDownloadListener(IDownloadListener listener) {
        if (webView != null) {
            webView.setDownloadListener(listener);
        }
    }

    /**
     * Same shape as setWebViewClient: a wrapper is installed whenever a core exists, and with a
     * null chrome client each callback returns false, null or does nothing.
     */
    @Override
    public void setWebChromeClient(final IWebChromeClient webChromeClient) {
        if (webView == null) {
            return;
        }
        IWebChromeClient chromeClient = new IWebChromeClient() {
            @Override
            public void onProgressChanged(IWebView view, int newProgress) {
                if (webChromeClient != null) {
                    webChromeClient.onProgressChanged(WebViewV5.this, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(IWebView view, String title) {
                if (webChromeClient != null) {
                    webChromeClient.onReceivedTitle(WebViewV5.this, title);
                }
            }

            @Override
            public void onReceivedIcon(IWebView view, Bitmap icon) {
                if (webChromeClient != null) {
                    webChromeClient.onReceivedIcon(WebViewV5.this, icon);
                }
            }

            @Override
            public void onReceivedTouchIconUrl(IWebView view, String url, boolean precomposed) {
                if (webChromeClient != null) {
                    webChromeClient.onReceivedTouchIconUrl(WebViewV5.this, url, precomposed);
                }
            }

            @Override
            public void onShowCustomView(View view, final CustomViewCallback callback) {
                // The custom view is offered to the app only while it has no parent. A view that
                // already has one is not passed on, and its callback is never wrapped or invoked
                // from here.
                if (webChromeClient != null && view.getParent() == null) {
                    CustomViewCallback customViewCallback = new CustomViewCallback() {
                        @Override
                        public void onCustomViewHidden() {
                            if (callback != null) {
                                callback.onCustomViewHidden();
                            }
                        }
                    };
                    webChromeClient.onShowCustomView(view, customViewCallback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (webChromeClient != null) {
                    webChromeClient.onHideCustomView();
                }
            }

            // New-window flow: the core's resultMsg carries its WebViewTransport. The app instead
            // gets resultMsg2, aimed at this class's handler with what 100 and a wrapper as obj.
            // The app calls setWebView on the wrapper with a new WebViewV5, which stores that
            // view's core in the core transport, then sends resultMsg2; the handler then sends the
            // core's resultMsg.
            @Override
            public boolean onCreateWindow(IWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Returns false when there is no chrome client or after destroy has cleared the
                // handler.
                if (webChromeClient == null || handler == null) {
                    return false;
                }
                // resultMsg.obj has to be a WebViewTransport or this cast throws.
                WebViewTransportWrapper transport = new WebViewTransportWrapper((WebViewTransport) resultMsg.obj);
                transport.message = resultMsg;
                // The wrapper travels as obj; when the app sends this message, the handler unpacks
                // the stored core message.
                Message resultMsg2 = handler.obtainMessage(100, transport);
                return webChromeClient.onCreateWindow(WebViewV5.this, isDialog, isUserGesture, resultMsg2);
            }

            @Override
            public void onRequestFocus(IWebView view) {
                if (webChromeClient != null) {
                    webChromeClient.onRequestFocus(WebViewV5.this);
                }
            }

            @Override
            public void onCloseWindow(IWebView window) {
                if (webChromeClient != null) {
                    webChromeClient.onCloseWindow(WebViewV5.this);
                }
            }

            @Override
            public boolean onJsAlert(IWebView view, String url, String message, IJsResult result) {
                if (webChromeClient != null) {
                    return webChromeClient.onJsAlert(WebViewV5.this, url, message, result);
                }
                return false;
            }

            @Override
            public boolean onJsConfirm(IWebView view, String url, String message, IJsResult result) {
                if (webChromeClient != null) {
                    return webChromeClient.onJsConfirm(WebViewV5.this, url, message, result);
                }
                return false;
            }

            @Override
            public boolean onJsPrompt(IWebView view, String url, String message, String defaultValue, IJsPromptResult result) {
                if (webChromeClient != null) {
                    return webChromeClient.onJsPrompt(WebViewV5.this, url, message, defaultValue, result);
                }
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(IWebView view, String url, String message, IJsResult result) {
                if (webChromeClient != null) {
                    return webChromeClient.onJsBeforeUnload(WebViewV5.this, url, message, result);
                }
                return false;
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                                long estimatedDatabaseSize, long totalQuota, final IWebStorage.QuotaUpdater quotaUpdater) {
                if (webChromeClient != null) {
                    // Calls straight through to the core's updater; the core is expected to supply
                    // a non-null one.
                    IWebStorage.QuotaUpdater updaterWrapper = new IWebStorage.QuotaUpdater() {
                        @Override
                        public void updateQuota(long quota) {
                            quotaUpdater.updateQuota(quota);
                        }
                    };
                    webChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, updaterWrapper);
                }
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, final IWebStorage.QuotaUpdater quotaUpdater) {
                if (webChromeClient != null) {
                    IWebStorage.QuotaUpdater updaterWrapper = new IWebStorage.QuotaUpdater() {
                        @Override
                        public void updateQuota(long quota) {
                            quotaUpdater.updateQuota(quota);
                        }
                    };
                    webChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, updaterWrapper);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final IGeolocationPermissions.Callback callback) {
                if (webChromeClient != null) {
                    // Calls straight through to the core's callback with the app's origin, allow
                    // and retain values.
                    IGeolocationPermissions.Callback callback2 = new IGeolocationPermissions.Callback() {
                        @Override
                        public void invoke(String origin, boolean allow, boolean retain) {
                            callback.invoke(origin, allow, retain);
                        }
                    };
                    webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback2);
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                if (webChromeClient != null) {
                    webChromeClient.onGeolocationPermissionsHidePrompt();
                }
            }

            @Override
            public void onPermissionRequest(final IPermissionRequest request) {
                if (webChromeClient != null) {
                    // getOrigin and getResources tolerate a null core request and return null.
                    IPermissionRequest permissionRequest = new IPermissionRequest() {
                        @Override
                        public Uri getOrigin() {
                            if (request != null) {
                                return request.getOrigin();
                            }
                            return null;
                        }

                        @Override
                        public String[] getResources() {
                            if (request != null) {
                                return request.getResources();
                            }
                            return null;
                        }

                        @Override
                        public void grant(String[] resources) {
                            if (webChromeClient != null) {
                                request.grant(resources);
                            }
                        }

                        @Override
                        public void deny() {
                            if (webChromeClient != null) {
                                request.deny();
                            }
                        }
                    };
                    webChromeClient.onPermissionRequest(permissionRequest);
                }
            }

            @Override
            public void onPermissionRequestCanceled(final IPermissionRequest request) {
                if (webChromeClient != null) {
                    // A new wrapper is built here, not the object handed to onPermissionRequest,
                    // so an app matching a cancellation to an earlier request has to compare
                    // origin or resources rather than object identity.
                    IPermissionRequest permissionRequest = new IPermissionRequest() {
                        @Override
                        public Uri getOrigin() {
                            if (request != null) {
                                return request.getOrigin();
                            }
                            return null;
                        }

                        @Override
                        public String[] getResources() {
                            if (request != null) {
                                return request.getResources();
                            }
                            return null;
                        }

                        @Override
                        public void grant(String[] resources) {
                            if (webChromeClient != null) {
                                request.grant(resources);
                            }
                        }

                        @Override
                        public void deny() {
                            if (webChromeClient != null) {
                                request.deny();
                            }
                        }
                    };
                    webChromeClient.onPermissionRequestCanceled(permissionRequest);
                }
            }

            @Override
            public boolean onJsTimeout() {
                if (webChromeClient != null) {
                    return webChromeClient.onJsTimeout();
                }
                return false;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                if (webChromeClient != null) {
                    webChromeClient.onConsoleMessage(message, lineNumber, sourceID);
                }
            }

            @Override
            public boolean onConsoleMessage(IConsoleMessage consoleMessage) {
                if (webChromeClient != null) {
                    return webChromeClient.onConsoleMessage(consoleMessage);
                }
                return false;
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                if (webChromeClient != null) {
                    return webChromeClient.getDefaultVideoPoster();
                }
                return null;
            }

            @Override
            public View getVideoLoadingProgressView() {
                if (webChromeClient != null) {
                    return webChromeClient.getVideoLoadingProgressView();
                }
                return null;
            }

            @Override
            public void getVisitedHistory(final android.webkit.ValueCallback<String[]> callback) {
                if (webChromeClient != null) {
                    // Result values are passed on only when the core supplied a callback.
                    android.webkit.ValueCallback<String[]> valueCallback = new android.webkit.ValueCallback<String[]>() {
                        @Override
                        public void onReceiveValue(String[] strArr) {
                            if (callback != null) {
                                callback.onReceiveValue(strArr);
                            }
                        }
                    };
                    webChromeClient.getVisitedHistory(valueCallback);
                }
            }

            @Override
            public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            }

            @Override
            public void setupAutoFill(Message msg) {
                if (webChromeClient != null) {
                    webChromeClient.setupAutoFill(msg);
                }
            }

            @Override
            public boolean onShowFileChooser(IWebView view, final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                             final FileChooserParams fileChooserParams) {
                if (webChromeClient != null) {
                    // Both the callback and the params are wrapped null-safely: with null params
                    // getMode gives 0, isCaptureEnabled false and the other getters null.
                    android.webkit.ValueCallback<Uri[]> callbackWrapper = new android.webkit.ValueCallback<Uri[]>() {
                        @Override
                        public void onReceiveValue(Uri[] uriArr) {
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(uriArr);
                            }
                        }
                    };
                    FileChooserParams paramsWrapper = new FileChooserParams() {

                        @Override
                        public int getMode() {
                            if (fileChooserParams != null) {
                                return fileChooserParams.getMode();
                            }
                            return 0;
                        }

                        @Override
                        public String[] getAcceptTypes() {
                            if (fileChooserParams != null) {
                                return fileChooserParams.getAcceptTypes();
                            }
                            return null;
                        }

                        @Override
                        public boolean isCaptureEnabled() {
                            if (fileChooserParams != null) {
                                return fileChooserParams.isCaptureEnabled();
                            }
                            return false;
                        }

                        @Override
                        public CharSequence getTitle() {
                            if (fileChooserParams != null) {
                                return fileChooserParams.getTitle();
                            }
                            return null;
                        }

                        @Override
                        public String getFilenameHint() {
                            if (fileChooserParams != null) {
                                return fileChooserParams.getFilenameHint();
                            }
                            return null;
                        }

                        @Override
                        public Intent createIntent() {
                            if (fileChooserParams != null) {
                                return fileChooserParams.createIntent();
                            }
                            return null;
                        }
                    };
                    return webChromeClient.onShowFileChooser(WebViewV5.this, callbackWrapper, paramsWrapper);
                }
                return false;
            }
        };
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void setPictureListener(final PictureListener listener) {
        if (webView != null) {
            // The wrapper drops notifications when listener is null and passes the core's view
            // through unchanged, unlike the client wrappers, which substitute this view.
            PictureListener pictureListener = new PictureListener() {
                @Override
                public void onNewPicture(IWebView view, Picture picture) {
                    if (listener != null) {
                        listener.onNewPicture(view, picture);
                    }
                }
            };
            webView.setPictureListener(pictureListener);
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (webView != null) {
            webView.addJavascriptInterface(object, name);
        }
    }

    @Override
    public void removeJavascriptInterface(String name) {
        if (webView != null) {
            webView.removeJavascriptInterface(name);
        }
    }

    @Override
    public IWebSettings getSettings() {
        if (webView != null) {
            return webView.getSettings();
        }
        return null;
    }

    @Override
    public void emulateShiftHeld() {
        if (webView != null) {
            webView.emulateShiftHeld();
        }
    }

    @Override
    public void setMapTrackballToArrowKeys(boolean setMap) {
        if (webView != null) {
            webView.setMapTrackballToArrowKeys(setMap);
        }

    }

    @Override
    public void flingScroll(int vx, int vy) {
        if (webView != null) {
            webView.flingScroll(vx, vy);
        }
    }

    @Override
    public View getZoomControls() {
        if (webView != null) {
            return webView.getZoomControls();
        }
        return null;
    }

    @Override
    public boolean canZoomIn() {
        if (webView != null) {
            return webView.canZoomIn();
        }
        return false;
    }

    @Override
    public boolean canZoomOut() {
        if (webView != null) {
            return webView.canZoomOut();
        }
        return false;
    }

    @Override
    public void zoomBy(float zoomFactor) {
        if (webView != null) {
            webView.zoomBy(zoomFactor);
        }
    }

    @Override
    public boolean zoomIn() {
        if (webView != null) {
            return webView.zoomIn();
        }
        return false;
    }

    @Override
    public boolean zoomOut() {
        if (webView != null) {
            return webView.zoomOut();
        }
        return false;
    }

    @Override
    public void debugDump() {
        if (webView != null) {
            webView.debugDump();
        }
    }

    @Override
    public IExtension getExtension() {
        // Built once and cached. The invocation handler gets the core that exists at the time of
        // the first call, and the proxy is defined in WebViewV5's class loader for the IExtension
        // interface only.
        if (extension == null) {
            ExtensionInvocationHandler extensionInvocationHandler = new ExtensionInvocationHandler();
            extensionInvocationHandler.setCore(webView);
            extension = (IExtension) Proxy.newProxyInstance(WebViewV5.class.getClassLoader(),
                    new Class[]{IExtension.class}, extensionInvocationHandler);
        }
        return extension;
    }

    /**
     * Stores the proxy and builds a FreeScrollHandler bound to this view and the proxy, listening
     * through a ProxyExtensionListener over the same proxy and this view's context. The View
     * overrides read webViewProxy on every call, so routing changes as soon as this returns.
     */
    public void setWebViewProxy(IWebViewProxy webViewProxy) {
        this.webViewProxy = webViewProxy;
        freeScrollHelper = FreeScrollHandlerFactory.create(this, webViewProxy);
        ProxyExtensionListener listener = new ProxyExtensionListener(webViewProxy, getContext());
        freeScrollHelper.setListener(listener);
    }

    /**
     * The core advances its own scroll first, then the proxy gets its turn in the same frame.
     */
    public void computeScroll() {
        computeScroll_inner();
        if (webViewProxy != null) {
            webViewProxy.computeScroll();
        }
    }

    public void computeScroll_inner() {
        if (webView != null) {
            webView.computeScroll_inner();
        }
    }

    /**
     * Routing pattern shared by hover, key, generic motion, trackball and touch handling: a proxy,
     * when set, receives the event in place of the core. Otherwise the super_ method forwards to
     * the _inner method, which asks the core and returns false when there is none.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (webViewProxy != null) {
            return webViewProxy.onHoverEvent(event);
        }
        return super_onHoverEvent(event);
    }

    @Override
    public boolean onHoverEvent_inner(MotionEvent event) {
        if (webView != null) {
            return webView.onHoverEvent_inner(event);
        }
        return false;
    }

    @Override
    public boolean super_onHoverEvent(MotionEvent event) {
        return onHoverEvent_inner(event);
    }

    /**
     * Goes straight to the core, with no proxy step; with no core it reports false instead of
     * falling back to FrameLayout.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return performAccessibilityAction_inner(action, arguments);
    }

    @Override
    public boolean performAccessibilityAction_inner(int action, Bundle arguments) {
        if (webView != null) {
            return webView.performAccessibilityAction_inner(action, arguments);
        }
        return false;
    }

    /**
     * Core-only: FrameLayout's long-click handling is reached only if the core calls
     * PrivateAccess.super_performLongClick.
     */
    public boolean performLongClick() {
        return performLongClick_inner();
    }

    @Override
    public boolean performLongClick_inner() {
        if (webView != null) {
            return webView.performLongClick_inner();
        }
        return false;
    }

    /**
     * FrameLayout's own key dispatch is never used directly here; it is reached only if the core
     * or proxy calls back through PrivateAccess.super_dispatchKeyEvent.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (webViewProxy != null) {
            return webViewProxy.dispatchKeyEvent(event);
        }
        return super_dispatchKeyEvent(event);
    }

    public boolean dispatchKeyEvent_inner(KeyEvent event) {
        if (webView != null) {
            return webView.dispatchKeyEvent_inner(event);
        }
        return false;
    }

    public boolean super_dispatchKeyEvent(KeyEvent event) {
        return dispatchKeyEvent_inner(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        if (webViewProxy != null) {
            return webViewProxy.onGenericMotionEvent(event);
        }
        return super_onGenericMotionEvent(event);
    }

    public boolean onGenericMotionEvent_inner(MotionEvent event) {
        if (webView != null) {
            return webView.onGenericMotionEvent_inner(event);
        }
        return false;
    }

    public boolean super_onGenericMotionEvent(MotionEvent event) {
        return onGenericMotionEvent_inner(event);
    }

    public boolean requestFocus_inner(int direction, Rect previouslyFocusedRect) {
        if (webView != null) {
            return webView.requestFocus_inner(direction, previouslyFocusedRect);
        }
        return false;
    }

    /**
     * FrameLayout's focus handling is bypassed; the core decides, and returns false when there is
     * no core.
     */
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return requestFocus_inner(direction, previouslyFocusedRect);
    }

    public void setLayoutParams_inner(ViewGroup.LayoutParams layoutParams) {
        if (webView != null) {
            webView.setLayoutParams_inner(layoutParams);
        }
    }

    /**
     * FrameLayout stores the params first, so the core sees params already applied to this view.
     */
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        setLayoutParams_inner(layoutParams);
    }

    /**
     * With a proxy the change goes only to the proxy; without one, FrameLayout and then the core
     * see it.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (webViewProxy != null) {
            webViewProxy.onScrollChanged(l, t, oldl, oldt);
        } else {
            super_onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void onScrollChanged_inner(int l, int t, int oldl, int oldt) {
        if (webView != null) {
            webView.onScrollChanged_inner(l, t, oldl, oldt);
        }
    }

    /**
     * FrameLayout's handling runs before the core's, so View-level scroll change listeners are
     * notified first.
     */
    public void super_onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        onScrollChanged_inner(l, t, oldl, oldt);
    }

    /**
     * With free scroll, the no-argument form becomes a start delay of 420 passed to the overload
     * below and from there to freeScrollHelper; otherwise FrameLayout's default behaviour applies.
     */
    @Override
    protected boolean awakenScrollBars() {
        if (webViewProxy != null && webViewProxy.isFreeScrollEnabled()) {
            return awakenScrollBars(420);
        }
        return super.awakenScrollBars();
    }

    @Override
    protected boolean awakenScrollBars(int startDelay) {
        if (webViewProxy != null && webViewProxy.isFreeScrollEnabled()) {
            // Asks for an invalidate, as View's own one-argument form does.
            return freeScrollHelper.awakenScrollBars(startDelay, true);
        }
        return super.awakenScrollBars(startDelay);
    }

    @Override
    protected boolean awakenScrollBars(int duration, boolean invalidate) {
        if (webViewProxy != null && webViewProxy.isFreeScrollEnabled()) {
            return freeScrollHelper.awakenScrollBars(duration, invalidate);
        }
        return super.awakenScrollBars(duration, invalidate);
    }

    /**
     * Order: FrameLayout, then the core, then the scrollbar setup, then the proxy. Any exception
     * in the scrollbar setup is swallowed, so the proxy is still notified.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttachedToWindow_inner();
        try {
            // setOverScrollMode is overridden below, so this also pushes OVER_SCROLL_NEVER to the
            // core, and overScrollBy will then zero both over-scroll limits.
            setOverScrollMode(OVER_SCROLL_NEVER);
            //内核版本不低于21200时，只在开启freeScroll时隐藏滚动条
            if (VersionInfo.getCoreVersionCode() >= 21200) {
                if (webViewProxy != null && webViewProxy.isFreeScrollEnabled()) {
                   setHorizontalScrollBarEnabled(false);
                   setVerticalScrollBarEnabled(false);
                }
            } else {
                // For example, a core version of 21100 hides both bars even when free scroll is
                // off or there is no proxy.
                setHorizontalScrollBarEnabled(false);
                setVerticalScrollBarEnabled(false);
            }

        } catch (Exception e) {
        }
        if (webViewProxy != null) {
            webViewProxy.onAttachedToWindow();
        }
    }

    public void onAttachedToWindow_inner() {
        if (webView != null) {
            webView.onAttachedToWindow_inner();
        }
    }

    /**
     * Mirrors attach: FrameLayout, then the core, then the proxy.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetachedFromWindow_inner();
        if (webViewProxy != null) {
            webViewProxy.onDetachedFromWindow();
        }

    }

    public void onDetachedFromWindow_inner() {
        if (webView != null) {
            webView.onDetachedFromWindow_inner();
        }
    }

    /**
     * The core hears the new style before FrameLayout applies it.
     */
    @Override
    public void setScrollBarStyle(int style) {
        setScrollBarStyle_inner(style);
        super.setScrollBarStyle(style);
    }

    @Override
    public void setScrollBarStyle_inner(int style) {
        if (webView != null) {
            webView.setScrollBarStyle_inner(style);
        }
    }

    /**
     * Scroll ranges and offsets come from the core. Without one these report -1, which is smaller
     * than any non-negative extent, so overScrollBy then treats the content as not scrollable.
     */
    protected int computeHorizontalScrollRange() {
        return computeHorizontalScrollRange_inner();
    }

    @Override
    public int computeHorizontalScrollRange_inner() {
        if (webView != null) {
            return webView.computeHorizontalScrollRange_inner();
        }
        return -1;
    }

    protected int computeHorizontalScrollOffset() {
        return computeHorizontalScrollOffset_inner();
    }

    @Override
    public int computeHorizontalScrollOffset_inner() {
        if (webView != null) {
            return webView.computeHorizontalScrollOffset_inner();
        }
        return -1;
    }

    protected int computeVerticalScrollRange() {
        return computeVerticalScrollRange_inner();
    }

    @Override
    public int computeVerticalScrollRange_inner() {
        if (webView != null) {
            return webView.computeVerticalScrollRange_inner();
        }
        return -1;
    }

    protected int computeVerticalScrollOffset() {
        return computeVerticalScrollOffset_inner();
    }

    @Override
    public int computeVerticalScrollOffset_inner() {
        if (webView != null) {
            return webView.computeVerticalScrollOffset_inner();
        }
        return -1;
    }

    /**
     * Only the vertical extent is overridden; the horizontal extent used in overScrollBy is
     * FrameLayout's own, normally the view width.
     */
    protected int computeVerticalScrollExtent() {
        return computeVerticalScrollExtent_inner();
    }

    @Override
    public int computeVerticalScrollExtent_inner() {
        if (webView != null) {
            return webView.computeVerticalScrollExtent_inner();
        }
        return -1;
    }

    /**
     * FrameLayout stores the mode first; the core is told only when it exists.
     */
    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        setOverScrollMode_inner(mode);
    }

    @Override
    public void setOverScrollMode_inner(int mode) {
        if (webView != null) {
            webView.setOverScrollMode_inner(mode);
        }
    }

    /**
     * Tracks where scrolling hit its limits during the current gesture; shared by the canScroll
     * methods, overScrollBy and onTouchEvent.
     */
    private OverScrollState propertyHelper;

    /**
     * Answered entirely by propertyHelper, which overScrollBy feeds with clamped deltas and
     * onTouchEvent resets on DOWN, UP and CANCEL; the core's scroll range is not consulted here.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return propertyHelper.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return propertyHelper.canScrollVertically(direction);
    }

    /**
     * Steps in order: a possible CANCEL-to-UP rewrite, a reset of the scroll tracker at gesture
     * boundaries, free-scroll interception, and then normal routing to the proxy or the core.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        // 书签条开启且内容无法向上滚动时，把CANCEL改成UP
        if (action == MotionEvent.ACTION_CANCEL && webViewProxy != null &&
                webViewProxy.isBrandsPanelEnabled() && !propertyHelper.canScrollVertically(-1)) {
            // The caller's event object itself is changed. The local action keeps the original
            // CANCEL, while the later getActionMasked call sees UP.
            event.setAction(MotionEvent.ACTION_UP);
        }

        // 在touch down、up和cancel的时候,都要reset
        if (action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {
            // Resetting here means each gesture starts with no recorded clamping, so canScroll
            // answers do not carry over from an earlier gesture.
            propertyHelper.reset();
        }

        // freeScroll处理了该事件时，DOWN事件另以DOWN加CANCEL的形式分发，然后消费掉
        if (webViewProxy != null && webViewProxy.isFreeScrollEnabled() &&
                freeScrollHelper.handleTouchEvent(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Copies are used so the original event is left untouched for the caller. The
                // DOWN-then-CANCEL pair lets the receiver start and close a gesture it will not
                // see the rest of, and both copies are recycled after dispatch.
                MotionEvent e1 = MotionEvent.obtain(event);
                MotionEvent e2 = MotionEvent.obtain(event);
                e2.setAction(MotionEvent.ACTION_CANCEL);
                if (webViewProxy != null) {
                    webViewProxy.onTouchEvent(e1);
                    webViewProxy.onTouchEvent(e2);
                } else {
                    super_onTouchEvent(e1);
                    super_onTouchEvent(e2);
                }
                e1.recycle();
                e2.recycle();
            }
            // Reported as consumed whatever the action, so the proxy and core never see events
            // that free scroll claims.
            return true;
        }

        if (webViewProxy != null) {
            return webViewProxy.onTouchEvent(event);
        }
        return super_onTouchEvent(event);
    }

    @Override
    public boolean super_onTouchEvent(MotionEvent event) {
        return onTouchEvent_inner(event);
    }

    @Override
    public boolean onTouchEvent_inner(MotionEvent event) {
        if (webView != null) {
            return webView.onTouchEvent_inner(event);
        }
        return false;
    }

    public boolean onTrackballEvent(MotionEvent event) {
        if (webViewProxy != null) {
            return webViewProxy.onTrackballEvent(event);
        }
        return super_onTrackballEvent(event);
    }

    @Override
    public boolean onTrackballEvent_inner(MotionEvent event) {
        if (webView != null) {
            return webView.onTrackballEvent_inner(event);
        }
        return false;
    }

    public boolean super_onTrackballEvent(MotionEvent event) {
        return onTrackballEvent_inner(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webViewProxy != null) {
            return webViewProxy.onKeyDown(keyCode, event);
        }
        return super_onKeyDown(keyCode, event);
    }

    public boolean onKeyDown_inner(int keyCode, KeyEvent event) {
        if (webView != null) {
            return webView.onKeyDown_inner(keyCode, event);
        }
        return false;
    }

    public boolean super_onKeyDown(int keyCode, KeyEvent event) {
        return onKeyDown_inner(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (webViewProxy != null) {
            return webViewProxy.onKeyUp(keyCode, event);
        }
        return super_onKeyUp(keyCode, event);
    }

    public boolean onKeyUp_inner(int keyCode, KeyEvent event) {
        if (webView != null) {
            return webView.onKeyUp_inner(keyCode, event);
        }
        return false;
    }

    public boolean super_onKeyUp(int keyCode, KeyEvent event) {
        return onKeyUp_inner(keyCode, event);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (webViewProxy != null) {
            return webViewProxy.onKeyMultiple(keyCode, repeatCount, event);
        }
        return super_onKeyMultiple(keyCode, repeatCount, event);
    }

    public boolean onKeyMultiple_inner(int keyCode, int repeatCount, KeyEvent event) {
        if (webView != null) {
            return webView.onKeyMultiple_inner(keyCode, repeatCount, event);
        }
        return false;
    }

    public boolean super_onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return onKeyMultiple_inner(keyCode, repeatCount, event);
    }

    /**
     * The core reaches both the IView callbacks and the Android View through this same object.
     */
    @Override
    public IView getViewSuperCaller() {
        return this;
    }

    @Override
    public View getWebView() {
        return this;
    }

    @Override
    public android.view.accessibility.AccessibilityNodeProvider getAccessibilityNodeProvider() {
        return getAccessibilityNodeProvider_inner();
    }

    /**
     * Below API 16 there is no provider. From API 16 on, the core's provider is used, and
     * FrameLayout's is the fallback when the core returns none or there is no core.
     */
    @Override
    public android.view.accessibility.AccessibilityNodeProvider getAccessibilityNodeProvider_inner() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (webView != null) {
                AccessibilityNodeProvider provider = webView.getAccessibilityNodeProvider_inner();
                if (provider == null) {
                    return super.getAccessibilityNodeProvider();
                }
                return provider;
            }
            return super.getAccessibilityNodeProvider();
        }
        return null;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Core-only answer; false without a core.
        return shouldDelayChildPressedState_inner();
    }

    @Override
    public boolean shouldDelayChildPressedState_inner() {
        if (webView != null) {
            return webView.shouldDelayChildPressedState_inner();
        }
        return false;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // FrameLayout fills the node first, so the core can add to or overwrite what it set.
        super.onInitializeAccessibilityNodeInfo(info);
        onInitializeAccessibilityNodeInfo_inner(info);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo_inner(AccessibilityNodeInfo info) {
        if (webView != null) {
            webView.onInitializeAccessibilityNodeInfo_inner(info);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // Same order as node info: FrameLayout first, then the core.
        super.onInitializeAccessibilityEvent(event);
        onInitializeAccessibilityEvent_inner(event);
    }

    @Override
    public void onInitializeAccessibilityEvent_inner(AccessibilityEvent event) {
        if (webView != null) {
            webView.onInitializeAccessibilityEvent_inner(event);
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {

    }

    /**
     * Decides per axis whether over-scroll is allowed, records any clamping in propertyHelper,
     * then lets FrameLayout do the actual clamping with the adjusted limits.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int overScrollMode = this.getOverScrollMode();
        // The range comes from the core and the extent from FrameLayout. For example, a range of
        // 1080 against a width of 1080 gives false, so with OVER_SCROLL_IF_CONTENT_SCROLLS that
        // axis may not over-scroll.
        boolean canScrollHorizontal =
                computeHorizontalScrollRange() > computeHorizontalScrollExtent();
        boolean canScrollVertical =
                computeVerticalScrollRange() > computeVerticalScrollExtent();

        // Same rules as View's own over-scroll modes: always, only when the content is larger than
        // the view, or never.
        boolean overScrollHorizontal = overScrollMode == OVER_SCROLL_ALWAYS ||
                (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollHorizontal);
        boolean overScrollVertical = overScrollMode == OVER_SCROLL_ALWAYS ||
                (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertical);

        int newScrollX = scrollX + deltaX;
        // An axis that may not over-scroll keeps its limits at exactly 0 to scrollRange.
        if (!overScrollHorizontal) {
            maxOverScrollX = 0;
        }

        int newScrollY = scrollY + deltaY;
        if (!overScrollVertical) {
            maxOverScrollY = 0;
        }

        // Check whether the new position is beyond the limits and record it
        final int left = -maxOverScrollX;
        final int right = maxOverScrollX + scrollRangeX;
        final int top = -maxOverScrollY;
        final int bottom = maxOverScrollY + scrollRangeY;

        // Example: scrollY 100, deltaY -150, range 2000 and mode never give maxOverScrollY 0 and
        // newScrollY -50. Since top is 0, clampedY is true and the delta is recorded. With mode
        // always and maxOverScrollY 80, top is -80 and nothing is recorded.
        boolean clampedX = newScrollX > right || newScrollX < left;
        boolean clampedY = newScrollY > bottom || newScrollY < top;

        if (clampedX || clampedY) {
            propertyHelper.recordScroll(deltaX, deltaY, clampedX, clampedY);
        }

        // The adjusted limits are what FrameLayout clamps against; its result goes through
        // onOverScrolled to the core.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // FrameLayout's version is not called; the core alone applies the new offsets.
        onOverScrolled_inner(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onOverScrolled_inner(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (webView != null) {
            webView.onOverScrolled_inner(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Unlike the other lifecycle hooks, the core hears this before FrameLayout, and the proxy
        // hears it last.
        onWindowVisibilityChanged_inner(visibility);
        super.onWindowVisibilityChanged(visibility);
        if (webViewProxy != null) {
            webViewProxy.onWindowVisibilityChanged(visibility);
        }
    }

    @Override
    public void onWindowVisibilityChanged_inner(int visibility) {
        if (webView != null) {
            webView.onWindowVisibilityChanged_inner(visibility);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a proxy, the proxy draws; without one, the core draws. FrameLayout's onDraw is not
        // called in either case.
        if (webViewProxy != null) {
            webViewProxy.onDraw(canvas);
        } else {
            super_onDraw(canvas);
        }
    }

    @Override
    public void onDraw_inner(Canvas canvas) {
        if (webView != null) {
            webView.onDraw_inner(canvas);
        }
    }

    @Override
    public void super_onDraw(Canvas canvas) {
        if (webView != null) {
            onDraw_inner(canvas);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // FrameLayout's onConfigurationChanged is not called; the core is told first, then the
        // proxy.
        onConfigurationChanged_inner(newConfig);
        if (webViewProxy != null) {
            webViewProxy.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onConfigurationChanged_inner(Configuration newConfig) {
        if (webView != null) {
            webView.onConfigurationChanged_inner(newConfig);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Follows the event routing pattern, but the final fallback differs: see
        // super_onCreateInputConnection.
        if (webViewProxy != null) {
            return webViewProxy.onCreateInputConnection(outAttrs);
        }
        return super_onCreateInputConnection(outAttrs);
    }

    @Override
    public InputConnection onCreateInputConnection_inner(EditorInfo outAttrs) {
        if (webView != null) {
            return webView.onCreateInputConnection_inner(outAttrs);
        }
        return null;
    }

    /**
     * FrameLayout's connection is used only when no core exists; with a core, whatever the core
     * returns, including null, is used.
     */
    public InputConnection super_onCreateInputConnection(EditorInfo outAttrs) {
        if (webView != null) {
            return onCreateInputConnection_inner(outAttrs);
        }
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // FrameLayout, then the core, then the proxy, the usual lifecycle order.
        super.onVisibilityChanged(changedView, visibility);
        onVisibilityChanged_inner(changedView, visibility);
        if (webViewProxy != null) {
            webViewProxy.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    public void onVisibilityChanged_inner(View changedView, int visibility) {
        if (webView != null) {
            webView.onVisibilityChanged_inner(changedView, visibility);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // FrameLayout, then the core, then the proxy.
        super.onWindowFocusChanged(hasWindowFocus);
        onWindowFocusChanged_inner(hasWindowFocus);
        if (webViewProxy != null) {
            webViewProxy.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public void onWindowFocusChanged_inner(boolean hasWindowFocus) {
        if (webView != null) {
            webView.onWindowFocusChanged_inner(hasWindowFocus);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, final int direction, final Rect previouslyFocusedRect) {
        // FrameLayout updates its focus state first, so the core sees the view already focused or
        // unfocused.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        onFocusChanged_inner(focused, direction, previouslyFocusedRect);
        if (webViewProxy != null) {
            webViewProxy.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onFocusChanged_inner(boolean focused, final int direction, final Rect previouslyFocusedRect) {
        if (webView != null) {
            webView.onFocusChanged_inner(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // FrameLayout, then the core, then the proxy, so the proxy can rely on the core already
        // knowing the new size.
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        onSizeChanged_inner(width, height, oldWidth, oldHeight);
        if (webViewProxy != null) {
            webViewProxy.onSizeChanged(width, height, oldWidth, oldHeight);
        }
    }

    @Override
    public void onSizeChanged_inner(int width, int height, int oldWidth, int oldHeight) {
        if (webView != null) {
            webView.onSizeChanged_inner(width, height, oldWidth, oldHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout measures first; the core can then replace the result through
        // PrivateAccess.setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        onMeasure_inner(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onMeasure_inner(int widthMeasureSpec, int heightMeasureSpec) {
        if (webView != null) {
            webView.onMeasure_inner(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(final View child, final Rect rectangle, final boolean immediate) {
        // Core-only; false without a core, and FrameLayout's handling is not used.
        return requestChildRectangleOnScreen_inner(child, rectangle, immediate);
    }

    @Override
    public boolean requestChildRectangleOnScreen_inner(final View child, final Rect rectangle, final boolean immediate) {
        if (webView != null) {
            return webView.requestChildRectangleOnScreen_inner(child, rectangle, immediate);
        }
        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the core is coloured; FrameLayout's own background is left unchanged.
        setBackgroundColor_inner(color);
    }

    @Override
    public void setBackgroundColor_inner(int color) {
        if (webView != null) {
            webView.setBackgroundColor_inner(color);
        }
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        // FrameLayout takes the layer type first, then the core is told.
        super.setLayerType(layerType, paint);
        this.setLayerType_inner(layerType, paint);
    }

    @Override
    public void setLayerType_inner(int layerType, Paint paint) {
        if (webView != null) {
            webView.setLayerType_inner(layerType, paint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With free scroll on, freeScrollHelper draws onto the canvas before the proxy dispatches,
        // so whatever the proxy draws lands on top.
        if (webViewProxy != null) {
            if (webViewProxy.isFreeScrollEnabled()) {
                freeScrollHelper.draw(canvas);
            }
            webViewProxy.dispatchDraw(canvas);
        } else {
            super_dispatchDraw(canvas);
        }
    }

    @Override
    public void dispatchDraw_inner(Canvas canvas) {
        if (webView != null) {
            webView.dispatchDraw_inner(canvas);
        }
    }

    /**
     * Child views are drawn first, then the core draws over them.
     */
    public void super_dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        dispatchDraw_inner(canvas);
    }

    /**
     * FrameLayout, then the core, then the proxy; onFinishTemporaryDetach uses the same order.
     */
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        onStartTemporaryDetach_inner();
        if (webViewProxy != null) {
            webViewProxy.onStartTemporaryDetach();
        }
    }

    @Override
    public void onStartTemporaryDetach_inner() {
        if (webView != null) {
            webView.onStartTemporaryDetach_inner();
        }
    }

    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        onFinishTemporaryDetach_inner();
        if (webViewProxy != null) {
            webViewProxy.onFinishTemporaryDetach();
        }
    }

    @Override
    public void onFinishTemporaryDetach_inner() {
        if (webView != null) {
            webView.onFinishTemporaryDetach_inner();
        }
    }


    @Override
    public void onChildViewAdded(View parent, View child) {
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    /**
     * App-facing transport for new windows. It pairs the core's transport with the core's result
     * message so the handler can send that message once the app has picked the new view.
     */
    public static final class WebViewTransportWrapper implements WebViewTransport {
        /**
         * Package-visible so onCreateWindow can fill it and the handler can read it; stays null
         * for wrappers made with the public constructor.
         */
        Message message = null;
        private WebViewTransport transport;
        private IWebView webView;

        /**
         * Yields a wrapper with no core transport; setWebView then only records the view.
         */
        public WebViewTransportWrapper() {
        }

        WebViewTransportWrapper(WebViewTransport transport) {
            this.transport = transport;
        }

        @Override
        public IWebView getWebView() {
            return webView;
        }

        /**
         * The app hands over the outer view, but the core transport needs the inner core. So
         * webview.getWebView() must be a WebViewV5 or the cast throws, and if that view's core is
         * null, null is what the core transport receives.
         */
        @Override
        public void setWebView(IWebView webview) {
            this.webView = webview;
            if (transport != null) {
                if (webview != null) {
                    transport.setWebView(((WebViewV5) webview.getWebView()).webView);
                } else {
                    transport.setWebView(null);
                }
            }
        }
    }

    /**
     * Gives the core access to FrameLayout's own implementations. Calling this class's overrides
     * instead would hand the call back to the core. Methods named super_ call FrameLayout
     * directly; the others deliberately go through WebViewV5's methods or ScrollAccessor.
     */
    private class PrivateAccess {

        public int super_getScrollBarStyle() {
            return WebViewV5.super.getScrollBarStyle();
        }

        public void super_scrollTo(int x, int y) {
            WebViewV5.super.scrollTo(x, y);
        }

        public void super_computeScroll() {
            WebViewV5.super.computeScroll();
        }

        public boolean super_onHoverEvent(MotionEvent event) {
            return WebViewV5.super.onHoverEvent(event);
        }

        public boolean super_performAccessibilityAction(int action, Bundle arguments) {
            // View.performAccessibilityAction exists only from API 16, so older versions report
            // false.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                return false;
            }
            return WebViewV5.super.performAccessibilityAction(action, arguments);
        }

        public boolean super_performLongClick() {
            return WebViewV5.super.performLongClick();
        }

        public boolean super_setFrame(int left, int top, int right, int bottom) {
            return false;
        }

        public boolean super_dispatchKeyEvent(KeyEvent event) {
            return WebViewV5.super.dispatchKeyEvent(event);
        }

        public boolean super_onGenericMotionEvent(MotionEvent event) {
            return WebViewV5.super.onGenericMotionEvent(event);
        }

        public boolean super_requestFocus(int direction, Rect previouslyFocusedRect) {
            return WebViewV5.super.requestFocus(direction, previouslyFocusedRect);
        }

        public void super_setLayoutParams(ViewGroup.LayoutParams layoutParams) {
            WebViewV5.super.setLayoutParams(layoutParams);
        }

        public void setMeasuredDimension(int measuredWidth, int measuredHeight) {
            // setMeasuredDimension is protected and final in View, so this bridge is how the core
            // sets this view's measured size.
            WebViewV5.this.setMeasuredDimension(measuredWidth, measuredHeight);
        }

        public int getHorizontalScrollbarHeight() {
            // Exposes View's protected scrollbar height, which the core cannot call itself.
            return WebViewV5.this.getHorizontalScrollbarHeight();
        }

        public void super_onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar,
                                                  int l, int t, int r, int b) {
        }

        public void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                 int scrollRangeX, int scrollRangeY,
                                 int maxOverScrollX, int maxOverScrollY,
                                 boolean isTouchEvent) {
            WebViewV5.this.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        public void awakenScrollBars(int delay) {
            WebViewV5.this.awakenScrollBars(delay);
        }

        public void awakenScrollBars(int startDelay, boolean invalidate) {
            WebViewV5.this.awakenScrollBars(startDelay, invalidate);
        }

        public float getVerticalScrollFactor() {
            // Scroll factors for generic motion scrolling are read through ScrollAccessor on this
            // view.
            return ScrollAccessor.getVerticalScrollFactor(WebViewV5.this);
        }

        public float getHorizontalScrollFactor() {
            return ScrollAccessor.getHorizontalScrollFactor(WebViewV5.this);
        }

        public void setScrollXRaw(int scrollX) {
            // Raw offset writes go through ScrollAccessor on this view instead of scrollTo.
            ScrollAccessor.setScrollXRaw(WebViewV5.this, scrollX);
        }

        public void setScrollYRaw(int scrollY) {
            ScrollAccessor.setScrollYRaw(WebViewV5.this, scrollY);
        }

        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Routed through the override, so a proxy, when set, sees scroll changes the core
            // reports.
            WebViewV5.this.onScrollChanged(l, t, oldl, oldt);
        }
    }
}

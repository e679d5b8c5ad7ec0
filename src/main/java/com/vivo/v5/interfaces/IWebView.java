package com.vivo.v5.interfaces;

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
import android.os.Message;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.File;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import com.vivo.v5.compat.IView;
import com.vivo.v5.interfaces.extension.IExtension;

/**
 * A web view of the V5 core: the calls WebViewV5 forwards to it, the *_inner view callbacks it
 * runs for the frame, and the frame's PrivateAccess it is given.
 */
public interface IWebView {
    void setHorizontalScrollbarOverlay(boolean overlay);
    void setVerticalScrollbarOverlay(boolean overlay);
    boolean overlayHorizontalScrollbar();
    boolean overlayVerticalScrollbar();
    int getVisibleTitleHeight();
    SslCertificate getCertificate();
    void setCertificate(SslCertificate certificate);
    void savePassword(String host, String username, String password);
    void setHttpAuthUsernamePassword(String host, String realm, String username, String password);
    String[] getHttpAuthUsernamePassword(String host, String realm);
    void destroy();
    void setNetworkAvailable(boolean networkUp);
    IWebBackForwardList saveState(Bundle outState);
    boolean savePicture(Bundle b, File dest);
    boolean restorePicture(Bundle b, File src);
    IWebBackForwardList restoreState(Bundle inState);
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);
    void loadUrl(String url);
    void postUrl(String url, byte[] postData);
    void loadData(String data, String mimeType, String encoding);
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);
    void evaluateJavascript(String script, android.webkit.ValueCallback<String> resultCallback);
    void saveWebArchive(String filename);
    void saveWebArchive(String basename, boolean autoname, android.webkit.ValueCallback<String> callback);
    void stopLoading();
    void reload();
    boolean canGoBack();
    void goBack();
    boolean canGoForward();
    void goForward();
    boolean canGoBackOrForward(int steps);
    void goBackOrForward(int steps);
    boolean isPrivateBrowsingEnabled();
    boolean pageUp(boolean top);
    boolean pageDown(boolean bottom);
    void clearView();
    Picture capturePicture();
    float getScale();
    void setInitialScale(int scaleInPercent);
    void invokeZoomPicker();
    HitTestResult getHitTestResult();
    void requestFocusNodeHref(Message hrefMsg);
    void requestImageRef(Message msg);
    String getUrl();
    String getOriginalUrl();
    String getTitle();
    Bitmap getFavicon();
    String getTouchIconUrl();
    int getProgress();
    int getContentHeight();
    int getContentWidth();
    void pauseTimers();
    void resumeTimers();
    void onPause();
    void onResume();
    boolean isPaused();
    void freeMemory();
    void clearCache(boolean includeDiskFiles);
    void clearFormData();
    void clearHistory();
    void clearSslPreferences();
    IWebBackForwardList copyBackForwardList();
    void setFindListener(FindListener findListener);
    void findNext(boolean forward);
    int findAll(String find);
    void findAllAsync(String find);
    boolean showFindDialog(String text, boolean showIme);
    void clearMatches();
    void documentHasImages(Message response);
    void setWebViewClient(IWebViewClient webViewClient);
    void setDownloadListener(IDownloadListener listener);
    void setWebChromeClient(IWebChromeClient webChromeClient);
    void setPictureListener(PictureListener listener);
    void addJavascriptInterface(Object object, String name);
    void removeJavascriptInterface(String name);
    IWebSettings getSettings();
    void emulateShiftHeld();
    void setMapTrackballToArrowKeys(boolean setMap);
    void flingScroll(int vx, int vy);
    View getZoomControls();
    boolean canZoomIn();
    boolean canZoomOut();
    void zoomBy(float zoomFactor);
    boolean zoomIn();
    boolean zoomOut();
    void debugDump();
    void computeScroll_inner();
    boolean onHoverEvent_inner(MotionEvent event);
    boolean performAccessibilityAction_inner(int action, Bundle arguments);
    boolean performLongClick_inner();
    boolean dispatchKeyEvent_inner(KeyEvent event);
    boolean onGenericMotionEvent_inner(MotionEvent event);
    boolean requestFocus_inner(int direction, Rect previouslyFocusedRect);
    void setLayoutParams_inner(ViewGroup.LayoutParams layoutParams);
    void onScrollChanged_inner(int l, int t, int oldl, int oldt);
    void onAttachedToWindow_inner();
    void onDetachedFromWindow_inner();
    void setScrollBarStyle_inner(int style);
    int computeHorizontalScrollRange_inner();
    int computeHorizontalScrollOffset_inner();
    int computeVerticalScrollRange_inner();
    int computeVerticalScrollOffset_inner();
    int computeVerticalScrollExtent_inner();
    void setOverScrollMode_inner(int mode);
    boolean onTouchEvent_inner(MotionEvent event);
    boolean onTrackballEvent_inner(MotionEvent event);
    boolean onKeyDown_inner(int keyCode, KeyEvent event);
    boolean onKeyUp_inner(int keyCode, KeyEvent event);
    boolean onKeyMultiple_inner(int keyCode, int repeatCount, KeyEvent event);
    android.view.accessibility.AccessibilityNodeProvider getAccessibilityNodeProvider_inner();
    boolean shouldDelayChildPressedState_inner();
    void onInitializeAccessibilityNodeInfo_inner(AccessibilityNodeInfo info);
    void onInitializeAccessibilityEvent_inner(AccessibilityEvent event);
    void onOverScrolled_inner(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    void onWindowVisibilityChanged_inner(int visibility);
    void onDraw_inner(Canvas canvas);
    void onConfigurationChanged_inner(Configuration newConfig);
    InputConnection onCreateInputConnection_inner(EditorInfo outAttrs);
    void onVisibilityChanged_inner(View changedView, int visibility);
    void onWindowFocusChanged_inner(boolean hasWindowFocus);
    void onFocusChanged_inner(boolean focused, int direction, Rect previouslyFocusedRect);
    void onSizeChanged_inner(int width, int height, int oldWidth, int oldHeight);
    void onMeasure_inner(int widthMeasureSpec, int heightMeasureSpec);
    boolean requestChildRectangleOnScreen_inner(View child, Rect rectangle, boolean immediate);
    void setBackgroundColor_inner(int color);
    void setLayerType_inner(int layerType, Paint paint);
    void dispatchDraw_inner(Canvas canvas);
    void onStartTemporaryDetach_inner();
    void onFinishTemporaryDetach_inner();
    IExtension getExtension();

    View getWebView();

    IView getViewSuperCaller();

    interface PrivateAccess {
        int super_getScrollBarStyle();
        void super_scrollTo(int x, int y);
        void super_computeScroll();
        boolean super_onHoverEvent(MotionEvent event);
        boolean super_performAccessibilityAction(int action, Bundle arguments);
        boolean super_performLongClick();
        boolean super_setFrame(int left, int top, int right, int bottom);
        boolean super_dispatchKeyEvent(KeyEvent event);
        boolean super_onGenericMotionEvent(MotionEvent event);
        boolean super_requestFocus(int direction, Rect previouslyFocusedRect);
        void super_setLayoutParams(ViewGroup.LayoutParams params);
        void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
        void awakenScrollBars(int delay);
        void awakenScrollBars(int startDelay, boolean invalidate);
        float getVerticalScrollFactor();
        float getHorizontalScrollFactor();
        void setMeasuredDimension(int measuredWidth, int measuredHeight);
        void onScrollChanged(int l, int t, int oldl, int oldt);
        int getHorizontalScrollbarHeight();
        void super_onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar, int l, int t, int r, int b);
        void setScrollXRaw(int scrollX);
        void setScrollYRaw(int scrollY);
    }

    interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    interface PictureListener {
        void onNewPicture(IWebView view, Picture picture);
    }

    interface WebViewTransport {
        IWebView getWebView();

        void setWebView(IWebView webView);
    }

    /**
     * What is under a point of the page: one of the type constants and its extra (a URL, a
     * phone number...).
     */
    class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int PHONE_TYPE = 2;
        public static final int GEO_TYPE = 3;
        public static final int EMAIL_TYPE = 4;
        public static final int IMAGE_TYPE = 5;
        public static final int SRC_ANCHOR_TYPE = 7;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        public static final int EDIT_TEXT_TYPE = 9;

        private int type = UNKNOWN_TYPE;
        private String extra;

        public void setType(int type) {
            this.type = type;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }
}

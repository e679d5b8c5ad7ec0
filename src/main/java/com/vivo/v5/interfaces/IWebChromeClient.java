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

public interface IWebChromeClient {
    void onProgressChanged(IWebView view, int newProgress);
    void onReceivedTitle(IWebView view, String title);
    void onReceivedIcon(IWebView view, Bitmap icon);
    void onReceivedTouchIconUrl(IWebView view, String url, boolean precomposed);
    void onShowCustomView(View view, CustomViewCallback callback);
    void onHideCustomView();
    boolean onCreateWindow(IWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);
    void onRequestFocus(IWebView view);
    void onCloseWindow(IWebView window);
    boolean onJsAlert(IWebView view, String url, String message, IJsResult result);
    boolean onJsConfirm(IWebView view, String url, String message, IJsResult result);
    boolean onJsPrompt(IWebView view, String url, String message, String defaultValue, IJsPromptResult result);
    boolean onJsBeforeUnload(IWebView view, String url, String message, IJsResult result);
    void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, IWebStorage.QuotaUpdater quotaUpdater);
    void onReachedMaxAppCacheSize(long requiredStorage, long quota, IWebStorage.QuotaUpdater quotaUpdater);
    void onGeolocationPermissionsShowPrompt(String origin, IGeolocationPermissions.Callback callback);
    void onGeolocationPermissionsHidePrompt();
    void onPermissionRequest(IPermissionRequest request);
    void onPermissionRequestCanceled(IPermissionRequest request);
    boolean onJsTimeout();
    void onConsoleMessage(String message, int lineNumber, String sourceID);
    boolean onConsoleMessage(IConsoleMessage consoleMessage);
    Bitmap getDefaultVideoPoster();
    View getVideoLoadingProgressView();
    void getVisitedHistory(android.webkit.ValueCallback<String[]> callback);
    void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType, String capture);
    void setupAutoFill(Message msg);
    boolean onShowFileChooser(IWebView view, android.webkit.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);

    interface CustomViewCallback {
        void onCustomViewHidden();
    }

    abstract class FileChooserParams {
        public abstract int getMode();
        public abstract String[] getAcceptTypes();
        public abstract boolean isCaptureEnabled();
        public abstract CharSequence getTitle();
        public abstract String getFilenameHint();
        public abstract Intent createIntent();
    }
}

/*
 * Base class of browser callbacks for subclasses to override. Most defaults do nothing or return
 * false or null, and onJsTimeout returns true. The quota callbacks and openFileChooser are the
 * exceptions: they reply at once through the callback object they receive. FileChooserParams and
 * CustomViewCallback are the types handed to the file chooser and custom view callbacks.
 */
package com.vivo.v5.webkit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    public void onReceivedTouchIconUrl(WebView view, String url,
                                       boolean precomposed) {
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }

    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public void onRequestFocus(WebView view) {
    }

    public void onCloseWindow(WebView window) {
    }

    /**
     * Returns false without touching result, so neither confirm nor cancel is called on it.
     */
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message,
                               JsResult result) {
        return false;
    }

    /**
     * Like onJsAlert, it returns false and leaves the JsPromptResult unanswered.
     */
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        return false;
    }

    public boolean onJsBeforeUnload(WebView view, String url, String message,
                                    JsResult result) {
        return false;
    }

    /**
     * Answers at once with currentQuota, so the quota stays as it was; a null quotaUpdater throws
     * NullPointerException.
     */
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize, long totalUsedQuota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
        // 此处需要返回这个网站使用的总的空间大小
        quotaUpdater.updateQuota(currentQuota);
    }

    /**
     * Hands back quota itself: with requiredStorage 10 MB and quota 5 MB, the answer is still 5
     * MB, not the required size.
     */
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                          WebStorage.QuotaUpdater quotaUpdater) {
        // 此处需要返回总的空间大小（所有网站使用的空间大小）
        quotaUpdater.updateQuota(quota);
    }

    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
    }

    public void onGeolocationPermissionsHidePrompt() {
    }

    public void onPermissionRequest(PermissionRequest request) {

    }

    public void onPermissionRequestCanceled(PermissionRequest request) {

    }

    /**
     * Unlike the other boolean defaults, this one returns true.
     */
    public boolean onJsTimeout() {
        return true;
    }

    /**
     * Takes the message, line and source separately; this method and the ConsoleMessage overload
     * do not call each other, so overriding one leaves the other at its default.
     */
    public void onConsoleMessage(String message, int lineNumber,
                                 String sourceID) {
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;

    }

    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    /**
     * Never calls callback, so no visited history is supplied.
     */
    public void getVisitedHistory(ValueCallback<String[]> callback) {
    }

    /**
     * Returns false without calling filePathCallback.
     */
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * Replies at once with a null Uri; a null uploadFile throws NullPointerException.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile,
                                 String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    public void setupAutoFill(Message msg) {
    }

    public interface CustomViewCallback {
        public void onCustomViewHidden();
    }

    /**
     * Abstract description of a file chooser request for subclasses to supply; the MODE_ constants
     * number the modes 0 to 3.
     */
    public abstract static class FileChooserParams {

        public static final int MODE_OPEN = 0;

        public static final int MODE_OPEN_MULTIPLE = 1;

        public static final int MODE_OPEN_FOLDER = 2;

        public static final int MODE_SAVE = 3;

        public abstract boolean isCaptureEnabled();

        public abstract int getMode();

        public abstract String[] getAcceptTypes();

        public abstract String getFilenameHint();

        public abstract Intent createIntent();

        public abstract CharSequence getTitle();
    }
}

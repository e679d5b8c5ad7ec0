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

public interface IWebViewClient {
    boolean shouldOverrideUrlLoading(IWebView view, String url);
    void onPageStarted(IWebView view, String url, Bitmap favicon);
    void onPageFinished(IWebView view, String url);
    void onLoadResource(IWebView view, String url);
    IWebResourceResponse shouldInterceptRequest(IWebView view, IWebResourceRequest request);
    void onTooManyRedirects(IWebView view, Message cancelMsg, Message continueMsg);
    void onReceivedError(IWebView view, int errorCode, String description, String failingUrl);
    void onReceivedHttpError(IWebView view, IWebResourceRequest request, IWebResourceResponse response);
    void onFormResubmission(IWebView view, Message dontResend, Message reSend);
    void doUpdateVisitedHistory(IWebView view, String url, boolean isReload);
    void onReceivedSslError(IWebView view, ISslErrorHandler handler, SslError error);
    void onReceivedClientCertRequest(IWebView view, IClientCertRequest request);
    void onReceivedHttpAuthRequest(IWebView view, IHttpAuthHandler handler, String host, String realm);
    boolean shouldOverrideKeyEvent(IWebView view, KeyEvent event);
    void onUnhandledKeyEvent(IWebView view, KeyEvent event);
    void onUnhandledInputEvent(IWebView view, InputEvent inputEvent);
    void onScaleChanged(IWebView view, float oldScale, float newScale);
    void onReceivedLoginRequest(IWebView view, String realm, String account, String args);
}

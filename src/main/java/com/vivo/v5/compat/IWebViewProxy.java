package com.vivo.v5.compat;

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

/**
 * Takes over the frame's input, drawing and lifecycle callbacks when set on the V5 web view; it
 * reaches the core through the frame's super_* and *_inner calls.
 */
public interface IWebViewProxy {
    void destroy();
    void computeScroll();
    boolean onHoverEvent(MotionEvent event);
    boolean dispatchKeyEvent(KeyEvent event);
    boolean onGenericMotionEvent(MotionEvent event);
    void onScrollChanged(int l, int t, int oldl, int oldt);
    void onAttachedToWindow();
    void onDetachedFromWindow();
    boolean onTouchEvent(MotionEvent event);
    boolean onTrackballEvent(MotionEvent event);
    boolean onKeyDown(int keyCode, KeyEvent event);
    boolean onKeyUp(int keyCode, KeyEvent event);
    boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);
    void onWindowVisibilityChanged(int visibility);
    void onDraw(Canvas canvas);
    void onConfigurationChanged(Configuration newConfig);
    InputConnection onCreateInputConnection(EditorInfo outAttrs);
    void onVisibilityChanged(View changedView, int visibility);
    void onWindowFocusChanged(boolean hasWindowFocus);
    void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect);
    void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    void dispatchDraw(Canvas canvas);
    void onStartTemporaryDetach();
    void onFinishTemporaryDetach();
    boolean isFreeScrollEnabled();

    boolean isBrandsPanelEnabled();
}

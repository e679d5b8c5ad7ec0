/*
 * Declares the calls an app makes on the kernel WebView beyond the standard API: keyboard and
 * top-control layout, ad blocking, settings and password resets, text selection, reader mode,
 * image and DOM extraction, service workers, render-process control and URL loading with extra
 * options. Results that arrive later come back through webkit ValueCallback parameters, each
 * tagged @Injected with android.webkit.ValueCallback. The @Exposed methods are exactly those
 * taking callbacks, SDK listener or client objects, or @UrlParam URLs. Several @Scheduled entries
 * also carry a package-name tag.
 */
package com.vivo.v5.compat.extension;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.vivo.v5.common.annotation.Exposed;
import com.vivo.v5.common.annotation.Injected;
import com.vivo.v5.common.annotation.Scheduled;
import com.vivo.v5.common.annotation.TypeBinding;
import com.vivo.v5.common.bridge.annotation.UrlParam;
import com.vivo.v5.extension.DownloadListenerEx;
import com.vivo.v5.extension.ExtensionClient;
import com.vivo.v5.interfaces.IDownloadListener;
import com.vivo.v5.interfaces.IExtensionClient;
import com.vivo.v5.interfaces.extension.IExtensionWebView;
import com.vivo.v5.interfaces.extension.IWebSettingsExtension;
import com.vivo.v5.webkit.ValueCallback;

import java.util.Map;

/**
 * Vivo Shell内核提供的扩展接口
 */
@TypeBinding(IExtensionWebView.class)
public interface IExtensionWebViewUser {

    /**
     * 处理SoftInputMode变化
     */
    @Scheduled(20801)
    void onSoftInputHeightChanged(int keyboardHeight);

    /**
     * 手动屏蔽广告
     */
    @Scheduled(20801)
    void blockAdvertiseByManual();

    /**
     * 显示或者隐藏顶部控件
     */
    @Scheduled(20801)
    void updateTopControls(boolean show, boolean injectTopControlsHeight, boolean delayTopControlsHeightInjecting);

    /**
     * 通知页面顶部控件的高
     */
    @Scheduled(20801)
    void setTopControlsHeight(float height);

    /**
     * Reads back the top-controls height; it is at 21100 while its setter is at 20801.
     */
    @Scheduled(21100)
    float getTopControlsHeight();

    /**
     * Float content offset from the top, also at 21100; it is a separate call from the
     * top-controls height getter.
     */
    @Scheduled(21100)
    float getContentTopOffset();

    /**
     * 重置为默认设置
     */
    @Scheduled(20801)
    void resetDefaultSettings();

    /**
     * 获取webview定制的product版本
     */
    @Scheduled(20801)
    String getProductVersion();

    /**
     * 清除所有保存的密码
     */
    @Scheduled(20801)
    void clearPasswords();

    /**
     * 自动填写密码或者表单
     */
    @Scheduled(value = 20801, tags = "com.vivo.browser")
    void autofillText(String username, int mask);

    /**
     * 保存网页图片
     */
    @Scheduled(20801)
    void saveImage(String title, String url);

    /**
     * 获取IWebSettingsExtension对象
     */
    @Scheduled(20801)
    IWebSettingsExtension getWebSettingsExtension();

    /**
     * 是否有选中的文字
     */
    @Scheduled(20801)
    boolean hasTextSelected();

    /**
     * Starts a text selection; hasTextSelected queries the result and dismissSelectToolbar closes
     * the toolbar.
     */
    @Scheduled(20801)
    void selectText();

    /**
     * 隐藏选择工具栏
     */
    @Scheduled(20801)
    void dismissSelectToolbar();

    @Exposed
    @Scheduled(20801)
    void setDownloadListener(@Injected(IDownloadListener.class) DownloadListenerEx listener);

    /**
     * 重置图片模式的自动滚动
     */
    @Scheduled(value = 20801, tags = "com.vivo.browser")
    void resetAutoscrollForPictureMode();

    /**
     * 开启图片模式的自动滚动
     */
    @Scheduled(value = 20801, tags = "com.vivo.browser")
    void startAutoscrollForPictureMode();

    /**
     * 设置拦截的JS url
     */
    @Scheduled(value = 20801, tags = "com.vivo.browser")
    void setInterceptJsUrl(String url);

    /**
     * 清除捏合缩放域名白名单
     */
    @Scheduled(20801)
    void clearPinchZoomEnabledHostList();

    /**
     * 无图模式下显示指定图片
     */
    @Scheduled(20801)
    void displayImageForNoImageMode(String src);

    /**
     * Registers a worker for the given scope and script URL; success arrives as a Boolean through
     * the callback, not as a return value.
     */
    @Exposed
    @Scheduled(20801)
    void registerServiceWorker(String scope, String scriptURL, @Injected(android.webkit.ValueCallback.class) ValueCallback<Boolean> callback);

    /**
     * 检测绘制状态
     */
    @Scheduled(20801)
    void detectDrawStatus();

    /**
     * Boolean switch with no return value; nothing in this interface reads it back.
     */
    @Scheduled(20801)
    void setEnabledShowWebviewInfo(boolean enabled);

    /**
     * Asynchronous page capture: scale, the clip rectangle and the night-mode flag shape the
     * image, and the Bitmap is delivered to the callback.
     */
    @Exposed
    @Scheduled(20801)
    void getContentBitmap(float scale, Rect clipRect, boolean isNightModeEnabled, @Injected(android.webkit.ValueCallback.class) ValueCallback<Bitmap> callback);

    /**
     * 检测页面是否含有固定广告
     */
    @Exposed
    @Scheduled(20801)
    void detectFixedAdvertise(@Injected(android.webkit.ValueCallback.class) ValueCallback<Boolean> callback);

    /**
     * 取网页所有文字信息(Dom树信息)
     */
    @Exposed
    @Scheduled(20801)
    void acquireDomInfo(@Injected(android.webkit.ValueCallback.class) ValueCallback<String> callback);

    /**
     * 获取网页中指定图片的数据
     */
    @Exposed
    @Scheduled(value = 20801,tags = "com.vivo.browser")
    void acquireImageData(String image_src,@Injected(android.webkit.ValueCallback.class) ValueCallback<byte[]> callback);

    /**
     * 重置 WebView 帧周期计数
     */
    @Scheduled(value = 20801,tags = "com.vivo.browser")
    void resetDidFirstFrameOnResumeCounter();

    /**
     * 得到阅读模式的状态
     */
    @Scheduled(value = 20801, tags = "com.vivo.browser")
    void getReaderModeInfo();

    /**
     * 设置阅读模式阅读条信息
     */
    @Scheduled(value = 20801, tags = "com.vivo.browser")
    void setReaderModeNode(String id, String opacity);

    /**
     * 设置阅读模式翻页
     */
    @Scheduled(value = 20801, tags = "com.vivo.browser")
    void setReaderModeTurnPage(int id);

    /**
     * 设置阅读模式字体大小
     */
    @Scheduled(20801)
    void setReaderModeFontSize(int size);

    /**
     * 设置阅读模式背景色
     */
    @Scheduled(value = 20801, tags = "com.vivo.browser")
    void setReaderModeBackgroundColor(int color);

    /**
     * 设置阅读模式行高
     */
    @Scheduled(value = 20801, tags = "com.vivo.browser")
    void setReaderModeLineHeight(int px);

    /**
     * Two callbacks: one receives the text of the input being edited, the other an Integer about
     * the focused node.
     */
    @Exposed
    @Scheduled(value = 21200, tags = "com.vivo.browser")
    void getEditingInputContents(@Injected(android.webkit.ValueCallback.class) ValueCallback<String> valueText, @Injected(android.webkit.ValueCallback.class) ValueCallback<Integer> focusNode);

    /**
     * Counterpart of getEditingInputContents that writes content into the input being edited; it
     * shares the 21200 number and tag.
     */
    @Scheduled(value = 21200, tags = "com.vivo.browser")
    void setEditingInputContents(String content, boolean selectFromStart);

    /**
     * Adds more reader-mode content together with details of the clicked node and a page-turn
     * number.
     */
    @Scheduled(value = 20801, tags = "com.vivo.browser")
    void appendReaderModeContent(String content, String clickValue, int clickNodeType, boolean clickNodeName, int pageTurnNum);

    /**
     * Paired with onPauseWebViewDomTimes; these two are the only methods here scheduled at 21201.
     */
    @Scheduled(21201)
    void onResumeWebViewDomTimes();

    @Scheduled(21201)
    void onPauseWebViewDomTimes();

    /**
     * Scheduled at 21200 without a tag, unlike the other two 21200 methods in this interface.
     */
    @Scheduled(21200)
    void killRenderProcess();

    @Exposed
    @Scheduled(20801)
    void setExtensionClient(@Injected(IExtensionClient.class) ExtensionClient extensionClient);

    @Exposed
    @Scheduled(20801)
    void loadUrl(@UrlParam String url, Map<String, String> additionalHttpHeaders, long requestId, boolean noCache);

    /**
     * 域名预解析
     */
    @Exposed
    @Scheduled(20801)
    void onDnsPrefetch(@UrlParam String[] urls);
}

/*
 * Binds to an external content-catching service, asks it to grab text from the current screen, and
 * turns each answer into beans for a ScreenCallback. The service replies through onCallback. That
 * first resolves a per-site reading config, which needs a network request only for browser pages
 * that have a web view and a URL. It then takes either the novel path, which fetches chapters over
 * the network, or local parsing of whole-page or extracted text. The pending-read flags needRead
 * and pendingNext are shared by these asynchronous steps and are cleared through cancelPending
 * when a path ends. Call bindCatchService and wait for onCatchServiceConnected before
 * catchContent, findWidget or queryWebView, because each of them does nothing while no binder is
 * held.
 */
package com.vivo.agent.executor.screen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.content.model.screen.bean.ArticleBean;
import com.vivo.agent.content.model.screen.bean.NovelArticleBean;
import com.vivo.agent.content.model.screen.bean.RspMsg;
import com.vivo.agent.content.model.screen.bean.ScreenReadConfigBean;
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean;
import com.vivo.agent.content.model.screen.bean.TextBean;
import com.vivo.agent.content.model.screen.bean.TextContentBean;
import com.vivo.agent.executor.screen.novel.ContentBean;
import com.vivo.agent.intentparser.ScreenTTsBuilder;
import com.vivo.agent.network.ScreenReadNetworkManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.RegexUtils;
import com.vivo.agent.view.screen.dialog.ScreenCatalogueDialog;
import com.vivo.contentcatcher.server.IContentCatcherListener;
import com.vivo.contentcatcher.server.IContentCatcherServer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import vivo.contentcatcher.TtsParameter;
import vivo.contentcatcher.TtsParameterV2;

/**
 * 内容抓取服务连接
 *
 */
public class ContentCatchConnection extends IContentCatcherListener.Stub implements ServiceConnection {
    private static final String TAG = "ContentCatchConnection";

    /**
     * Binder proxy, set in onServiceConnected and cleared on disconnect or unbind; while it is
     * null, no request reaches the service.
     */
    private IContentCatcherServer server = null;
    private int scrollX;
    private int scrollY;
    /**
     * When true, a result is parsed as a JSON TextBean by handleTextResult; otherwise it is
     * treated as plain whole-page text. catchContent sets it before each request.
     */
    private boolean specialMode = false;
    private ScreenCallback callback;
    private Context context;
    /**
     * Package recorded by the last catchContent call. It is the fallback whenever a result carries
     * no package name, and handleTextResult matches it against two fixed package names to build a
     * heading.
     */
    private String currentPkg;
    /**
     * Default pattern splits on any single whitespace character; loadSupportInfo swaps in the
     * literal marker "/split" when the service declares support for it.
     */
    private String mTextSplitRegex = "\\s|\\t|\\r|\\n";
    private boolean supportSplit = false;
    /**
     * Set by markPending(true) and cleared only by cancelPending. While set, delivered content is
     * flagged for reading, and notifyNovelState picks its report id from it.
     */
    private boolean needRead = false;
    private boolean pendingNext = false;
    /**
     * Makes loadSupportInfo read the service metadata once; onServiceDisconnected resets it so the
     * next connection reads it again.
     */
    private boolean isLoadSupportInfo = false;
    private long versionCode = 0;
    private Bundle lastBundle = null;

    /**
     * Support info is loaded right away so the split pattern is known before the service binds.
     */
    public ContentCatchConnection(Context context, ScreenCallback callback) {
        this.context = context;
        this.callback = callback;
        loadSupportInfo();
    }

    /**
     * The service calls this with the grabbed page. Without network, a toast is shown and pending
     * reads are cancelled. Otherwise the config request is subscribed on the IO scheduler, and
     * handleConfig runs on the main thread with the content string taken from the bundle.
     */
    @Override
    public void onCallback(Bundle bundle) throws RemoteException {
        LogUtils2.info(TAG, "content catch on call back.");
        lastBundle = bundle;
        String content = bundle.getString("content");
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, context.getString(R.string.screen_net_not_connect), 2000);
            cancelPending();
            return;
        }

        requestConfig(bundle)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(screenReadConfigBean -> handleConfig(content, bundle, screenReadConfigBean));
    }

    /**
     * Empty content is accepted only for whitelisted sites, because that path fetches the text
     * over the network from the URL. Otherwise empty content is reported as a failed catch (first
     * flag true).
     */
    private void handleConfig(String content, Bundle bundle, ScreenReadConfigBean bean) throws Exception {
        if (TextUtils.isEmpty(content) && !bean.isInWhiteList()) {
            if (callback != null) {
                callback.onCatchComplete(true, false, null, false);
                cancelPending();
            }
        } else {
            // Whitelisted pages go to the novel path, and cancelPending is left to its response
            // handlers.
            if (bean.isInWhiteList()) {
                if (ScreenTtsSpUtil.readLoadBean != null) {
                    ScreenTtsSpUtil.readLoadBean.setNovel(true);
                }
                boolean supportNovelReadAuto = bean.isReadingMode();
                parseNovelResult(bundle, bundle.getString("url", ""), content, supportNovelReadAuto);
                LogUtils2.debug(TAG, "is novel bundle = " + bundle);
            } else {
                if (ScreenTtsSpUtil.readLoadBean != null) {
                    ScreenTtsSpUtil.readLoadBean.setNovel(false);
                }
                // A config flagged as a network error reports a failed novel state instead of
                // parsing the page locally.
                if (!bean.isNetError()) {
                    dispatchResult(bundle, content, false, currentPkg);
                } else {
                    notifyNovelState(false, null, false);
                }
                cancelPending();
            }
        }

        // The expiry from the config is applied to both static save-time settings after every
        // config, default ones included.
        int expire = bean.getArticleExpire();
        ScreenTtsBean.setMaxSaveTime(expire);
        ScreenTtsSpUtil.setListSaveTime(expire);
    }

    /**
     * The filter flag is stored as "isNovelLoadError" in the bean's extra data; the novel failure
     * handlers pass true.
     */
    private void dispatchResult(Bundle bundle, String content, boolean filter, String pkgName) {
        if (specialMode) {
            handleTextResult(bundle, content, filter, pkgName);
        } else {
            handleWholePageResult(bundle, content, filter, pkgName);
        }
    }

    /**
     * Support info is reloaded here because a disconnect cleared isLoadSupportInfo. Listeners are
     * told only when asInterface returns a proxy.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils2.debug(TAG, "content catch service is connected");
        loadSupportInfo();
        server = IContentCatcherServer.Stub.asInterface(service);
        if (server != null) {
            notifyServiceReady();
        }
    }

    /**
     * Clears the binder so later requests are skipped until a new bind succeeds, and reset support
     * info so it is re-read on reconnect.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        server = null;
        isLoadSupportInfo = false;
        if (callback != null) {
            callback.onCatchServiceDisconnected();
        }
    }

    /**
     * When already bound it reports ready at once, so callers can always wait for
     * onCatchServiceConnected. A failed bind cancels pending reads, since no result will come. It
     * is also the fallback when a readBrowserPage request fails.
     */
    public void bindCatchService() {
        if (server == null) {
            Intent intent = new Intent();
            intent.setAction("vivo.content.catcher.server");
            intent.setPackage("com.vivo.contentcatcher");
            boolean bindSuccess = ActivityLauncher.bindServiceSafely(context, intent, this, Context.BIND_AUTO_CREATE);
            if (!bindSuccess) {
                cancelPending();
            }
            LogUtils2.debug(TAG, "bind catch service");
        } else {
            LogUtils2.info(TAG, "catch service has bound");
            notifyServiceReady();
        }
    }

    /**
     * Dropping the callback turns every later asynchronous result (config, novel, next chapter,
     * query listeners) into a no-op toward the caller; no method shown assigns it again.
     */
    public void unbindCatchService() {
        if (server != null) {
            ActivityLauncher.unbindServiceSafely(context, this);
            server = null;
        }
        callback = null;
    }

    /**
     * These values are only stored and logged after a text result.
     */
    public void setScrollPosition(int mCurrentScrollX, int mCurrentScrollY) {
        this.scrollX = mCurrentScrollX;
        this.scrollY = mCurrentScrollY;
    }

    // wholePage True:整页阅读 False:正文提取
    public void catchContent(boolean isTest, boolean wholePage, boolean isSpecial, String pkgName) {
        // The package is recorded even when no service is bound. The test path sends V2 parameters
        // with read type 1 for special pages and content type 1 for whole-page reads. For example,
        // isSpecial=true and wholePage=false give read type 1 and content type 0, and the reply is
        // parsed by handleTextResult.
        currentPkg = pkgName;
        LogUtils2.info(TAG,
                "catchContent  wholePage=" + wholePage + ",special=" + isSpecial
                        + ",currentPkg " + pkgName);
        if (server != null) {
            if (isTest) {
                specialMode = isSpecial;
                TtsParameterV2 parameter = new TtsParameterV2();
                parameter.setTtsAction(0);
                parameter.setTtsClickX(0);
                parameter.setTtsClickY(0);
                parameter.setTtsScrollDistance(0);
                parameter.setTtsReadType(isSpecial ? 1 : 0);
                parameter.setTtsContentType(wholePage ? 1 : 0);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", parameter);
                bundle.putBoolean("supportV3", true);
                // The split pattern goes only with non-special reads and only when supported, so
                // the returned text carries "/split" markers that handleWholePageResult turns into
                // sentence breaks.
                if (supportSplit && !isSpecial) {
                    bundle.putString("text_split", mTextSplitRegex);
                }
                try {
                    LogUtils2.info(TAG, "catch service is not null ");
                    // The result arrives later through onCallback on this object. An exception is
                    // only logged, so pending flags stay set until something else cancels them.
                    server.supportTtsBusinessV2(bundle, this);
                } catch (Exception e) {
                    LogUtils2.error(TAG, "catch content exception is ", e);
                }
            } else {
                specialMode = !wholePage; // 正文提取 --> 特殊页面
                catchContentByMode(wholePage);
            }
        } else {
            LogUtils2.debug(TAG, "catch service is null ");
        }
    }

    /**
     * A whole-page read calls grabWholePage with a "wholePage" flag. Otherwise the older
     * TtsParameter request is sent with zero click and scroll values, and its JSON reply is
     * handled in special mode.
     */
    private void catchContentByMode(boolean wholePage) {
        LogUtils2.info(TAG, "catchContent  wholePage=" + wholePage);
        if (server != null) {
            if (wholePage) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("wholePage", true);
                    server.grabWholePage(bundle, this);
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "grabWholePage exception is ", e);
                }
            } else {
                TtsParameter parameter = new TtsParameter();
                parameter.setTtsAction(0);
                parameter.setTtsClickX(0);
                parameter.setTtsClickY(0);
                parameter.setTtsScrollDistance(0);

                try {
                    LogUtils2.info(TAG, "catch service is not null ");
                    server.supportTtsBusiness(parameter, this);
                } catch (Exception e) {
                    LogUtils2.error(TAG, "catch content exception is ", e);
                }
            }
        } else {
            LogUtils2.debug(TAG, "catch service is null ");
        }
    }

    /**
     * Key "viewName" maps to the bundle field "findView" and "viewId" to "findViewId". Any other
     * key, no callback, or no binder returns false without calling the service. True only means
     * the request was sent; the answer comes later as onQueryResult("findWidgetByWholePage",
     * succeed).
     */
    public boolean findWidget(String key, String content) {
        LogUtils2.info(TAG, "findWidgetByDetailTag  DetailTag=" + content + ", key=" + key);
        if (server != null) {
            try {
                String method = null;
                if (TextUtils.equals(key, "viewName")) {
                    method = "findView";
                } else if (TextUtils.equals(key, "viewId")) {
                    method = "findViewId";
                }
                if (!TextUtils.isEmpty(method) && callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "findWidgetByDetailTag");
                    bundle.putString(method, content);
                    // A separate listener keeps this reply out of onCallback's content pipeline.
                    server.findWidgetByWholePage(bundle, new IContentCatcherListener.Stub() {
                        @Override
                        public void onCallback(Bundle bundle) throws RemoteException {
                            LogUtils2.info(TAG, "findWidgetByDetailTag  onCallback  ");
                            if (callback != null) {
                                callback.onQueryResult(
                                        "findWidgetByWholePage",
                                        bundle.getBoolean("succeed")
                                );
                            }
                        }
                    });
                    return true;
                }
            } catch (RemoteException e) {
                LogUtils2.error(TAG, "grabWholePage exception is ", e);
            }
        }
        return false;
    }

    /**
     * Returns true once the query is sent; the web-view flag arrives later through onQueryResult
     * under the tag "queryWebViewInfo". Without a binder or callback nothing is sent.
     */
    public boolean queryWebView() {
        LogUtils2.info(TAG, "queryWebViewInfo  ");
        if (server != null && callback != null) {
            try {
                server.queryWebViewInfo(new IContentCatcherListener.Stub() {
                    @Override
                    public void onCallback(Bundle bundle) throws RemoteException {
                        LogUtils2.info(TAG, "queryWebViewInfo  onCallback");
                        if (callback != null) {
                            callback.onQueryResult(
                                    "queryWebViewInfo",
                                    bundle.getBoolean("hasWebView")
                            );
                        }
                    }
                });
                return true;
            } catch (RemoteException e) {
                LogUtils2.error(TAG, "queryWebViewInfo exception is ", e);
            }
        }
        return false;
    }

    /**
     * Concatenates the texts with no separator, only for measuring the symbol ratio; ["ab","cd"]
     * gives "abcd". A null or empty list yields the literal "[]".
     */
    private String joinTexts(ArrayList<TextContentBean> contentList) {
        if (!CollectionUtils.isEmpty(contentList)) {
            Iterator<TextContentBean> iterator = contentList.iterator();
            if (!iterator.hasNext()) {
                return "[]";
            } else {
                StringBuilder sb = new StringBuilder();
                do {
                    TextContentBean e = iterator.next();
                    sb.append(e.getText());
                } while (iterator.hasNext());
                return sb.toString();
            }
        } else {
            return "[]";
        }
    }

    private void notifyServiceReady() {
        if (callback != null) {
            callback.onCatchServiceConnected();
        }
    }

    /**
     * A result counts only when "succeed" is true and the content is non-empty; otherwise failure
     * is reported as (true, false). A symbol ratio above 0.8 still delivers the content but
     * completes with both flags true. For example, a ratio of 0.85 gives onContentCaught followed
     * by onCatchComplete(true, true, null, false).
     */
    private void handleWholePageResult(Bundle bundle, String content, boolean novelCatch, String currentPackageName) {
        boolean succeed = bundle.getBoolean("succeed", false);
        LogUtils2.info(TAG, "whole content catch on call back, succeed = " + succeed);
        if (succeed) {
            if (!TextUtils.isEmpty(content)) {
                float symbolRatio = RegexUtils.getSymbolRatio(content);
                boolean isOverSize = symbolRatio > 0.8f;
                LogUtils2.debug(TAG, "whole content not null ");
                StringBuilder sb = new StringBuilder();
                // With "/split" markers each segment is closed with "。", so "A/splitB" becomes
                // "A。B。".
                if (!TextUtils.isEmpty(content) && TextUtils.equals(mTextSplitRegex, "/split")) {
                    String[] textArray = content.split("/split");
                    for (String text : textArray) {
                        sb.append(text);
                        sb.append("。");
                    }
                } else if (!TextUtils.isEmpty(content)) {
                    sb.append(content);
                }
                ScreenTtsBean bean = new ScreenTtsBean();
                // The title is the first piece of the raw content, split by the current pattern,
                // that has word characters; if no piece qualifies, no title is set.
                if (!TextUtils.isEmpty(sb)) {
                    String[] split = content.split(mTextSplitRegex);
                    for (String part : split) {
                        if (RegexUtils.hasWordChars(part)) {
                            bean.setListTitle(part);
                            break;
                        }
                    }
                }
                bean.setListContent(sb.toString());
                bean.setCatchType(1);
                bean.setTime(System.currentTimeMillis());
                // Extra data is a JSON object such as {"isNovelLoadError":true} when this is
                // reached from a novel failure.
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("isNovelLoadError", novelCatch);
                bean.setOtherData(new JSONObject(hashMap).toString());
                if (callback != null) {
                    String pkgName = TextUtils.isEmpty(currentPackageName) ? currentPkg : currentPackageName;
                    // Content is delivered before completion is signalled.
                    callback.onContentCaught(bean, needRead, pkgName);
                    callback.onCatchComplete(isOverSize, isOverSize, null, false);
                }
            } else {
                if (callback != null) {
                    callback.onCatchComplete(true, false, null, false);
                }
            }
        } else {
            LogUtils2.debug(TAG, "parseCommonResult, succeed = false");
            if (callback != null) {
                callback.onCatchComplete(true, false, null, false);
            }
        }
    }

    /**
     * Content is the JSON of a TextBean. Items without word characters are removed only for the
     * emptiness check, the symbol ratio and the start text, while the stored content keeps the
     * full list plus a heading. Any exception, such as unparsable JSON, is only logged and no
     * completion is reported.
     */
    private void handleTextResult(Bundle bundle, String content, boolean isNovelCatch, String currentPackageName) {
        try {
            TextBean bean = new Gson().fromJson(content, TextBean.class);
            ArrayList<TextContentBean> contentList = bean.getContent();
            ArrayList<TextContentBean> filterList = RegexUtils.filterTextWithWords(contentList);
            if (CollectionUtils.isEmpty(filterList)) {
                LogUtils2.debug(TAG, "list is empty");
                if (callback != null) {
                    callback.onCatchComplete(true, false, null, false);
                }
                return;
            }
            String join = joinTexts(filterList);
            float ratio = RegexUtils.getSymbolRatio(join);
            LogUtils2.debug(TAG, "non-Chinese Proportion =" + ratio);
            // Unlike the whole-page path, a symbol-heavy text is not delivered at all; completion
            // is (true, true).
            if (ratio > 0.8f) {
                callback.onCatchComplete(true, true, null, false);
                return;
            }
            Map<String, Object> otherData = new HashMap<>();
            String url = bundle.getString("url");
            otherData.put("url", url);
            otherData.put("isNovelLoadError", isNovelCatch);

            ScreenTtsBean saveBean = new ScreenTtsBean();
            saveBean.setListTitle(bean.getTitle());
            saveBean.setAuthor(bean.getAuthor());
            // The source is used as author when no author is given.
            if (TextUtils.isEmpty(saveBean.getAuthor())) {
                saveBean.setAuthor(bean.getSource());
            }
            // Both title and author must be present for the formatted headings below.
            boolean hasAuthorOrTitle = !TextUtils.isEmpty(saveBean.getListTitle())
                    && !TextUtils.isEmpty(saveBean.getAuthor());
            LogUtils2.debug(TAG, "has authorOrTitle " + hasAuthorOrTitle);
            // For the first fixed package the heading is a sentence built from author and title.
            // For the second, the wording depends on whether the URL contains "answer" or
            // "use_hybrid_toolbar", and no heading is added when it contains neither. Any other
            // package gets the bare title as its first item when a title exists.
            if (hasAuthorOrTitle && TextUtils.equals(currentPkg, "com.tencent.mm")) {
                TextContentBean contentBean = new TextContentBean();
                contentBean.setText(context.getString(R.string.screen_read_wechat_article,
                        saveBean.getAuthor(), saveBean.getListTitle()));
                // The heading goes into the unfiltered list, which is what gets serialized and
                // counted.
                contentList.add(0, contentBean);
            } else if (hasAuthorOrTitle && TextUtils.equals(currentPkg, "com.zhihu.android")) {
                TextContentBean contentBean = new TextContentBean();
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("answer")) {
                        contentBean.setText(context.getString(R.string.screen_read_zhihu_answer,
                                saveBean.getListTitle(), saveBean.getAuthor()));
                    } else if (url.contains("use_hybrid_toolbar")) {
                        contentBean.setText(context.getString(R.string.screen_read_zhihu_article,
                                saveBean.getAuthor(), saveBean.getListTitle()));
                    }
                }
                if (!TextUtils.isEmpty(contentBean.getText())) {
                    contentList.add(0, contentBean);
                }
            } else if (!TextUtils.isEmpty(saveBean.getListTitle())) {
                TextContentBean contentBean = new TextContentBean();
                contentBean.setText(saveBean.getListTitle());
                contentList.add(0, contentBean);
            }

            bean.setContent(contentList);
            // The size is counted after the heading is inserted, so it includes the heading text.
            bean.setSize(ScreenTtsUtil.INSTANCE.countTextLength(contentList));
            Gson gson = new Gson();
            // Without a title, the first filtered text becomes both the title and the start text,
            // cut to its first 9 characters when longer than 10. A 12-character text gives a
            // 9-character start text, and a 10-character text is kept whole.
            if (TextUtils.isEmpty(saveBean.getListTitle())) {
                try {
                    TextContentBean contentBean = filterList.get(0);
                    if (contentBean != null && !TextUtils.isEmpty(contentBean.getText())) {
                        String startText = contentBean.getText();
                        if (startText.length() <= 10) {
                            saveBean.setStartText(startText);
                        } else {
                            saveBean.setStartText(startText.substring(0, 9));
                        }
                        saveBean.setListTitle(startText);
                    }
                } catch (Exception e) {
                    LogUtils2.error(TAG, "err is ", e);
                }
            }
            // The list content is the whole TextBean JSON with catch type 2, whereas the
            // whole-page path stores plain text with type 1.
            saveBean.setListContent(gson.toJson(bean));
            saveBean.setCatchType(2);
            saveBean.setTime(System.currentTimeMillis());
            saveBean.setOtherData(new JSONObject(otherData).toString());

            if (callback != null) {
                String pkgName = TextUtils.isEmpty(currentPackageName) ? currentPkg : currentPackageName;
                callback.onContentCaught(saveBean, needRead, pkgName);
                callback.onCatchComplete(false, false, null, false);
            }
            LogUtils2.debug(TAG, "get mCurrentScrollX " + scrollX + ", mCurrentScrollY " + scrollY);
        } catch (Exception e) {
            LogUtils2.error(TAG, "exception is ", e);
        }
    }

    /**
     * Reads an integer from the service package's application meta-data. A missing package or
     * meta-data bundle ends in the catch and an absent key gives the default, so both yield 0. Any
     * positive value switches the split pattern to "/split". The version comes from
     * ScreenTTsBuilder.getVersionName.
     */
    private void loadSupportInfo() {
        if (!isLoadSupportInfo) {
            int supportParam;
            try {
                String key = "com.vivo.contentcatcher.support_tts_text_split";
                supportParam = context.getPackageManager().getApplicationInfo(
                        "com.vivo.contentcatcher",
                        PackageManager.GET_META_DATA
                ).metaData.getInt(key, 0);
            } catch (Exception e) {
                LogUtils2.error(TAG, "error is ", e);
                supportParam = 0;
            }
            supportSplit = supportParam > 0;
            LogUtils2.debug(TAG, "is support new split:" + supportSplit);
            mTextSplitRegex = supportSplit ? "/split" : "\\s|\\t|\\r|\\n";
            versionCode = ScreenTTsBuilder.getVersionName(context, "com.vivo.contentcatcher");
            isLoadSupportInfo = true;
        }
    }

    /**
     * Version captured by loadSupportInfo; 0 until that has run.
     */
    long getVersionCode() {
        return versionCode;
    }

    /**
     * Both flags persist until cancelPending, so a request marked before the catch is honoured
     * when the result arrives.
     */
    public void markPending(boolean immediately) {
        if (immediately) {
            needRead = true;
        } else {
            pendingNext = true;
        }
    }

    /**
     * Notifies without clearing the flags; fetchConfig calls it when a network config request
     * starts.
     */
    public void resumePending() {
        if (callback != null) {
            if (needRead) {
                callback.onReadResumed();
            }
            if (pendingNext) {
                callback.onNextResumed();
            }
        }
    }

    /**
     * Each flag is cleared and reported only if set, so a second call sends no further
     * notifications. With no callback the flags are left set.
     */
    public void cancelPending() {
        if (callback != null) {
            if (needRead) {
                needRead = false;
                callback.onReadCancelled();
            }
            if (pendingNext) {
                pendingNext = false;
                callback.onNextCancelled();
            }
        }
    }

    /**
     * Deferred until subscribed, so fetchConfig runs on the IO scheduler chosen in onCallback.
     * Each branch below emits a single config and then completes.
     */
    private Observable<ScreenReadConfigBean> requestConfig(Bundle bundle) {
        return Observable.create(emitter -> fetchConfig(bundle, emitter));
    }

    /**
     * A network config is fetched only for a page with a web view, a non-empty URL and a browser
     * package. Any other page, such as an app screen without a web view, gets a default config at
     * once and is parsed locally.
     */
    private void fetchConfig(Bundle bundle, ObservableEmitter<ScreenReadConfigBean> emitter) throws Exception {
        boolean hasWebView = bundle.getBoolean("hasWebView", false);
        String pkgName = "";
        String url = bundle.getString("url", "");
        ComponentName component = bundle.getParcelable("component");
        if (component != null) {
            pkgName = component.getPackageName();
        }
        String activityName = null;
        if (component != null) {
            activityName = component.getClassName();
        }

        LogUtils2.debug(TAG, "hasWebView=" + hasWebView + "; pkgName=" + pkgName + "; className="
                + activityName + "; url=" + url);
        if (!hasWebView || TextUtils.isEmpty(url)
                || !ScreenNovelUtil.INSTANCE.isBrowserPackage(pkgName)) {
            emitter.onNext(new ScreenReadConfigBean());
            emitter.onComplete();
        } else {
            // These callbacks run on the IO thread that runs fetchConfig, before the network
            // request starts.
            if (callback != null) {
                resumePending();
                callback.onRequestConfigStart();
            }
            // The config is requested by the host of the sub-URL together with the activity class
            // name.
            String subUrl = UrlUtil.INSTANCE.extractSubUrl(url);
            String host = UrlUtil.INSTANCE.extractHost(subUrl);
            ScreenReadNetworkManager.INSTANCE.getScreenReadConfig(host, activityName)
                    .subscribeOn(SchedulerProvider.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(msg -> onConfigResponse(emitter, msg), error -> onConfigError(emitter, error));
        }
    }

    /**
     * Only code 0 with data is accepted; anything else shows the server-error toast and falls back
     * to a default config.
     */
    private void onConfigResponse(ObservableEmitter<ScreenReadConfigBean> emitter,
                                  RspMsg<ScreenReadConfigBean> msg) throws Exception {
        if (msg.getCode() == 0 && msg.getData() != null) {
            emitter.onNext(msg.getData());
        } else {
            ToastUtils.showToast(context,
                    context.getString(R.string.screen_novel_request_server_error), 2000);
            emitter.onNext(new ScreenReadConfigBean());
        }
        emitter.onComplete();
    }

    /**
     * A timeout shows the network-error toast and emits a config built with true; any other error
     * shows the server-error toast and emits a default config.
     */
    private void onConfigError(ObservableEmitter<ScreenReadConfigBean> emitter, Throwable error) throws Exception {
        if (ScreenReadNetworkManager.INSTANCE.isNetworkTimeout(error)) {
            ToastUtils.showToast(context,
                    context.getString(R.string.screen_novel_request_network_error), 2000);
            emitter.onNext(new ScreenReadConfigBean(true));
        } else {
            ToastUtils.showToast(context,
                    context.getString(R.string.screen_novel_request_server_error), 2000);
            emitter.onNext(new ScreenReadConfigBean());
        }
        LogUtils2.error(TAG, "error = ", error);
        emitter.onComplete();
    }

    /**
     * Takes the package from the "component" entry, looks up the browser name and request
     * parameter for it, and checks the network again before the chapter request. The chapter title
     * comes from pickChapter.
     */
    public void parseNovelResult(Bundle bundle, String url, String content, boolean autoReadSwitch) {
        ComponentName component = bundle.getParcelable("component");
        String pkgName = component != null ? component.getPackageName() : "";
        String fromName = ScreenTtsUtil.INSTANCE.getScreenBrowserName(context, pkgName);
        String subUrl = UrlUtil.INSTANCE.extractSubUrl(url);
        UrlUtil.INSTANCE.extractHost(subUrl);
        LogUtils2.info(TAG, "parseNovelResult fromName = " + fromName
                + ", pkgName = " + pkgName + ", url = " + subUrl);
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, context.getString(R.string.screen_net_not_connect), 2000);
            cancelPending();
            return;
        }
        String chapter = pickChapter(content);
        LogUtils2.debug(TAG, "parseNovelResult, parse title = " + chapter);
        requestNovelContent(bundle, content, subUrl, chapter,
                ScreenTtsUtil.INSTANCE.getScreenBrowserParam(context, pkgName), fromName, autoReadSwitch, pkgName);
    }

    /**
     * Asks for novel articles with request type 5 and an empty task id. The response is handled on
     * the main thread, and the request URL's host is passed on to become the jump link in
     * buildNovelList.
     */
    void requestNovelContent(Bundle bundle, String content, String url, String title,
                             String param, String fromName, boolean autoReadSwitch, String pkgName) {
        String host = UrlUtil.INSTANCE.extractHost(url);
        Observable<RspMsg<ArticleBean<NovelArticleBean>>> request = needRead
                ? ScreenReadNetworkManager.INSTANCE.getNovelArticles(context, url, 5, "", autoReadSwitch, title, param)
                : ScreenReadNetworkManager.INSTANCE.getNovelArticles(context, url, 5, "", autoReadSwitch, title, param);
        request.subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msg -> onNovelContentResponse(fromName, host, pkgName, url, param, autoReadSwitch,
                        bundle, content, msg), error -> onNovelContentError(bundle, url, content, pkgName, error));
    }

    /**
     * On failure, a non-null bundle means a captured page exists, so the page is parsed locally
     * with isNovelLoadError set. A null bundle comes from readBrowserPage and only re-binds the
     * service.
     */
    private void onNovelContentResponse(String fromName, String host, String pkgName, String url, String param,
                                        boolean autoReadSwitch, Bundle bundle, String content,
                                        RspMsg<ArticleBean<NovelArticleBean>> msg) throws Exception {
        if (msg.getCode() != 0 || msg.getData() == null || msg.getData().getArticles() == null
                || msg.getData().getArticles().isEmpty()) {
            LogUtils2.debug(TAG, "queryNovalContent, error code = " + msg.getCode());
            if (bundle != null) {
                ToastUtils.showToast(context,
                        context.getString(R.string.screen_novel_request_server_error), 2000);
                notifyNovelState(true, url, false);
                dispatchResult(bundle, content, true, pkgName);
                cancelPending();
            } else {
                bindCatchService();
            }
        } else {
            List<NovelArticleBean> beanList = msg.getData().getArticles();
            // Articles are sorted in place by ascending sort value before building the list.
            beanList.sort(Comparator.comparingInt(NovelArticleBean::getSort));
            LogUtils2.debug(TAG, "queryNovalContent, novelArticleBeanList = " + beanList);
            ArrayList<ScreenTtsBean> ttsBeanList = buildNovelList(fromName, host, beanList);
            // When the first article has neither a previous nor a next URL, it is treated as a
            // standalone page and delivered as a plain text bean with catch type 1 instead of
            // novel content. The sync flag is cleared and the method returns even when there is no
            // callback.
            if (ttsBeanList.get(0) != null && ttsBeanList.get(0).hasNovelListContent()) {
                if (TextUtils.isEmpty(ttsBeanList.get(0).getNovelArticleList().get(0).getPrevUrl())
                        && TextUtils.isEmpty(ttsBeanList.get(0).getNovelArticleList().get(0).getNextUrl())) {
                    LogUtils2.debug(TAG, "queryNovalContent, prev and next url is null");
                    if (callback != null) {
                        ScreenTtsBean bean = new ScreenTtsBean();
                        bean.setListTitle(ttsBeanList.get(0).getNovelArticleList().get(0).getTitle());
                        bean.setListContent(ttsBeanList.get(0).getNovelArticleList().get(0).getContent());
                        bean.setFromName(fromName);
                        bean.setCatchType(1);
                        bean.setTime(System.currentTimeMillis());
                        String currentPackageName = TextUtils.isEmpty(pkgName) ? currentPkg : pkgName;
                        callback.onContentCaught(bean, needRead, currentPackageName);
                        callback.onCatchComplete(false, false, null, false);
                        notifyNovelState(false, url, true);
                        cancelPending();
                    }
                    ScreenTtsSpUtil.ttsSyncFlag = false;
                    return;
                }
                // A next URL sets the sync flag and schedules the delayed next-chapter request.
                if (!TextUtils.isEmpty(ttsBeanList.get(0).getNovelArticleList().get(0).getNextUrl())) {
                    ScreenTtsSpUtil.ttsSyncFlag = true;
                    requestNextChapter(ttsBeanList.get(0).getListTitle(), fromName, msg.getData().getTaskId(),
                            ttsBeanList.get(0).getNovelArticleList().get(0).getNextUrl(), param);
                }
            }
            if (callback != null) {
                LogUtils2.debug(TAG, "queryNovalContent, needRead = " + needRead);
                String catchUrl = url;
                // With auto reading on, the novel URL becomes the first article's own URL;
                // otherwise the request URL is kept.
                if (autoReadSwitch && ttsBeanList.get(0) != null && ttsBeanList.get(0).hasNovelListContent()) {
                    catchUrl = ttsBeanList.get(0).getNovelArticleList().get(0).getUrl();
                }
                ContentBean bean = ContentBean.Companion.newInstance();
                bean.setNextAsyncChapter(false);
                bean.setNovelUrl(catchUrl);
                bean.setBean(ttsBeanList);
                // Both flags copy needRead at delivery time, before cancelPending clears it.
                bean.setReadThisPage(needRead);
                bean.setNeedRead(needRead);
                String currentPackageName = TextUtils.isEmpty(pkgName) ? currentPkg : pkgName;
                callback.onNovelContentCaught(bean, currentPackageName);
                callback.onCatchComplete(false, false, null, false);
                notifyNovelState(true, url, true);
                cancelPending();
            }
        }
    }

    /**
     * A timeout reports the failure without local parsing; other errors also parse the captured
     * page with isNovelLoadError set. With no bundle, the readBrowserPage case, the service is
     * re-bound instead.
     */
    private void onNovelContentError(Bundle bundle, String url, String content, String pkgName, Throwable error) throws Exception {
        if (bundle != null) {
            if (ScreenReadNetworkManager.INSTANCE.isNetworkTimeout(error)) {
                ToastUtils.showToast(context,
                        context.getString(R.string.screen_novel_request_network_error), 2000);
                notifyNovelState(true, url, false);
            } else {
                ToastUtils.showToast(context,
                        context.getString(R.string.screen_novel_request_server_error), 2000);
                notifyNovelState(true, url, false);
                dispatchResult(bundle, content, true, pkgName);
            }
            cancelPending();
        } else {
            bindCatchService();
        }
        LogUtils2.error(TAG, "queryNovalContent, error = ", error);
    }

    /**
     * Requests novel content for a URL with no captured bundle, with auto reading on and a fixed
     * browser package, so failures lead to bindCatchService rather than local parsing.
     */
    public void readBrowserPage(String url, String title) {
        requestNovelContent(null, "", url, title,
                context.getString(R.string.screen_vivo_browser_param),
                context.getString(R.string.screen_vivo_browser), true,
                "com.vivo.browser");
    }

    /**
     * Splits on the literal "/split" and returns the first segment containing the chapter keyword,
     * else the first segment. For "A/splitB/splitC" where only B holds the keyword, B is returned.
     * Content without markers comes back whole, and empty content gives "".
     */
    private String pickChapter(String content) {
        String keyword = context.getString(R.string.screen_novel_chapter_keyword);
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String[] split = content.split("/split");
        for (String text : split) {
            if (text.contains(keyword)) {
                return text;
            }
        }
        return split[0];
    }

    /**
     * Shows a toast, waits 10 seconds on a timer, then issues the request on the main thread.
     */
    private void requestNextChapter(String title, String fromName, String taskId, String url, String referrer) {
        LogUtils2.info(TAG, "requestNextChapter url = " + url + ", taskId = " + taskId);
        ToastUtils.showToast(context, R.string.screen_request_next_cache_chapter_tips, 2000);
        Observable.timer(10, TimeUnit.SECONDS)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> requestNextChapterDelayed(url, taskId, referrer, fromName, title, aLong));
    }

    /**
     * Uses request type 4 with the task id from the first response, auto reading off, an empty
     * title and the browser parameter.
     */
    private void requestNextChapterDelayed(String url, String taskId, String referrer, String fromName, String title, Long aLong) throws Exception {
        String host = UrlUtil.INSTANCE.extractHost(url);
        ScreenReadNetworkManager.INSTANCE.getNovelArticles(context, url, 4, taskId, false, "", referrer)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msg -> onNextChapterResponse(fromName, host, title, msg), error -> onNextChapterError(error));
    }

    /**
     * On failure the sync flag is cleared, and the catalogue dialog is told only when an instance
     * exists and ttsFlagCache is set. On success every bean gets the original title, and delivery
     * happens only if the callback confirms the same novel by title and host, so a reply that
     * arrives after a switch is dropped. The host here comes from the next-chapter URL.
     */
    private void onNextChapterResponse(String fromName, String host, String title, RspMsg<ArticleBean<NovelArticleBean>> msg) throws Exception {
        if (msg.getCode() != 0 || msg.getData() == null || msg.getData().getArticles() == null
                || msg.getData().getArticles().isEmpty()) {
            ScreenTtsSpUtil.ttsSyncFlag = false;
            if (ScreenCatalogueDialog.Companion.getInstance() != null && ScreenTtsSpUtil.ttsFlagCache) {
                ScreenCatalogueDialog.Companion.getInstance().onNextChapterFailed();
            }
            LogUtils2.debug(TAG, "requestNextChapter code = " + msg.getCode() + ", msg = " + msg.getMsg());
        } else {
            List<NovelArticleBean> beanList = msg.getData().getArticles();
            beanList.sort(Comparator.comparingInt(NovelArticleBean::getSort));
            LogUtils2.debug(TAG, "requestNextChapter novelArticleBeanList = " + beanList);
            ArrayList<ScreenTtsBean> ttsBeanList = buildNovelList(fromName, host, beanList);
            if (!TextUtils.isEmpty(title)) {
                ttsBeanList.forEach(bean -> bean.setListTitle(title));
            }
            if (callback != null && callback.isCurrentNovel(title, host)) {
                ContentBean bean = ContentBean.Companion.newInstance();
                bean.setNextAsyncChapter(true);
                bean.setNeedRead(false);
                bean.setBean(ttsBeanList);
                bean.setNovelUrl((String) null);
                callback.onNovelContentCaught(bean, currentPkg);
                callback.onCatchComplete(false, false, null, false);
            }
            ScreenTtsSpUtil.ttsSyncFlag = false;
        }
    }

    /**
     * Clears the sync flag and informs an open catalogue dialog in the same way as a failed
     * response.
     */
    private static void onNextChapterError(Throwable error) throws Exception {
        ScreenTtsSpUtil.ttsSyncFlag = false;
        if (ScreenCatalogueDialog.Companion.getInstance() != null && ScreenTtsSpUtil.ttsFlagCache) {
            ScreenCatalogueDialog.Companion.getInstance().onNextChapterFailed();
        }
        LogUtils2.error(TAG, "requestNextChapter error = ", error);
    }

    /**
     * Wraps all articles, after fillChapterContent, in a single ScreenTtsBean with catch type 21,
     * taking the book id and title from the first article. The result holds at most one element,
     * and null or empty input gives an empty list.
     */
    private ArrayList<ScreenTtsBean> buildNovelList(String fromName, String jumpLink, List<NovelArticleBean> beanList) {
        if (beanList != null && !beanList.isEmpty()) {
            List<NovelArticleBean> articleList = ScreenNovelUtil.INSTANCE.fillChapterContent(beanList);
            ArrayList<ScreenTtsBean> ttsBeanList = new ArrayList<>(articleList.size());
            ScreenTtsBean bean = new ScreenTtsBean();
            bean.setBookId(articleList.get(0).getBookId());
            bean.setFromName(fromName);
            bean.setCatchType(21);
            bean.setTime(System.currentTimeMillis());
            bean.setListTitle(articleList.get(0).getTitle());
            bean.setNovelArticleList(articleList);
            bean.setJumpLink(jumpLink);
            ttsBeanList.add(bean);
            return ttsBeanList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The request id is "5" while needRead is set and "14" otherwise. Callers invoke this before
     * cancelPending, so the id still reflects the pending read.
     */
    private void notifyNovelState(boolean status, String url, boolean readAuto) {
        if (callback != null && callback.canReportNovelState()) {
            String requestId = needRead ? "5" : "14";
            callback.reportNovelState(requestId, status, url, readAuto);
        }
    }
}

/*
 * Hosts an H5 page in an embedded WebView, opened either by a push tip or by a deep link that
 * carries a url query parameter. The static starters choose between opening the page here (an http
 * URL with clientTip) and handing it to ACTION_VIEW. onCreate and onNewIntent parse the intent,
 * check the host, read display options from the vivo_app_conf query parameter and load the page.
 * WebView callbacks switch between the loading, content and error layouts and feed two online
 * reports, while JsBridge routes the page's invokeLocal calls to private handlers that delegate to
 * presenters created on demand. The lifecycle methods resume and pause those presenters and the
 * page's music, and onDestroy tears down the WebView and the presenters.
 */
package com.vivo.agent.pushview.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.NavBarManager;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.screenshot.ScreenshotHelper;
import com.vivo.agent.business.chatmode.util.KeyboardUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.callback.StateChecker;
import com.vivo.agent.interact.InteractController;
import com.vivo.agent.interact.InteractRequest;
import com.vivo.agent.interact.InteractStateListener;
import com.vivo.agent.push.PushSdkUtils;
import com.vivo.agent.pushview.util.PushTypeParser;
import com.vivo.agent.pushview.util.RequestSubmitListener;
import com.vivo.agent.pushview.util.UrlChecker;
import com.vivo.agent.pushview.presenter.AlarmPresenter;
import com.vivo.agent.pushview.presenter.KeyboardHeightPresenter;
import com.vivo.agent.pushview.presenter.PushViewPresenter;
import com.vivo.agent.pushview.presenter.SharePresenter;
import com.vivo.agent.pushview.presenter.ShortcutPresenter;
import com.vivo.agent.pushview.presenter.TaskPresenter;
import com.vivo.agent.pushview.presenter.VoicePresenter;
import com.vivo.agent.pushview.presenter.WebPresenter;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.V5LoaderUtils;
import com.vivo.agent.util.WindowInsetsUtils;
import com.vivo.agent.view.PushViewActivity2;
import com.vivo.agent.view.dialog.AuthDialog;
import com.vivo.agent.view.panel.SharePanel;
import com.vivo.v5.webkit.CookieManager;
import com.vivo.v5.webkit.V5Loader;
import com.vivo.v5.webkit.ValueCallback;
import com.vivo.v5.webkit.WebChromeClient;
import com.vivo.v5.webkit.WebView;
import com.vivo.v5.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that renders the page, implements StateChecker so the float icon can ask whether it may
 * show, and implements PushViewActivity2 so presenters can call back into it (evaluateJs, share,
 * reload, interaction requests).
 */
public class PushViewActivity extends Activity implements StateChecker, AuthDialog.AuthDialogListener, PushViewActivity2 {
    private static final String TAG = "PushViewActivity";

    private WebView webView;
    private RelativeLayout errorLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout loadingLayout;
    private PushViewPresenter pushPresenter;
    private TextView titleView;
    private RelativeLayout topLayout;
    private LinearLayout closeButton;
    private ImageView moreButton;
    private View dividerLine;
    /**
     * URL of the page to show. parseIntent may set it to null when the host check fails, and
     * parseQueryParams may replace it with a wrapper URL before the first load.
     */
    private String url = "";
    private String source;
    private String h5Title;

    private SharePanel sharePanel;
    /**
     * True when launch ran while another app was in the foreground; leaving through the close
     * button or the back key then calls PushSdkUtils to return home and clears the flag.
     */
    private boolean jumpByPush = false;
    private boolean showMore = true;
    /**
     * Lets onResume skip playMusic on the first resume, while the page is still loading; every
     * later resume resumes the page's music.
     */
    private boolean firstResume = true;
    private ShortcutPresenter shortcutPresenter;
    private AlarmPresenter reminderPresenter;
    private Context appContext;
    private String tipMsg;
    private SharePresenter sharePresenter;
    private KeyboardHeightPresenter keyboardPresenter;
    private boolean showTip;
    private WebPresenter webPresenter;
    private VoicePresenter eggPresenter;
    private AuthDialog authDialog;
    private List<InteractStateListener> stateListeners;
    private RelativeLayout pushMainLayout;
    /**
     * Mirrors the resumed state between onResume and onPause; presenters read it through
     * isPageResumed.
     */
    private boolean resumed = false;
    /**
     * Set just before webView.goBack so the next shouldOverrideUrlLoading returns true without
     * loading; onPageFinished and destroyWebView also reset it.
     */
    private boolean goingBack;
    /**
     * Set by onNewIntent when it loads a different URL; doUpdateVisitedHistory consumes it once
     * and clears the WebView history, so back cannot return to the previous push page.
     */
    private boolean clearHistoryPending = false;
    private PushShareView shareView;
    /**
     * Marks the current load as failed, from onReceivedError or a title containing 404; it keeps
     * onPageFinished from swapping the error layout back to content.
     */
    private boolean pageError = false;
    /**
     * Defaults to true and changes only through setExitTip; the back key shows the exit dialog
     * only while it is false.
     */
    private boolean barHidden = true;
    /**
     * Set when vivo_app_conf has hide_bar "1"; onResume calls applyFullscreen each time while it
     * is true, so the window flags are applied again after returning.
     */
    private boolean fullscreen = false;
    /**
     * False until the first onPageFinished without an error. While false, onPageStarted sends
     * reportCreate(2) and onReceivedError may report; onNewIntent resets it for the new page.
     */
    private boolean pageLoaded = false;
    /**
     * Ensures only the first load error before pageLoaded becomes true is reported; both reports
     * also send its negation as isFirst.
     */
    private boolean errorReported = false;

    /**
     * Query source passed to command execution; it comes from the query_source extra, which
     * parseIntent defaults to 3.
     */
    private int querySource;

    /**
     * Static hand-off of the page URL from launch to parseIntent for the http path, where the URL
     * is not put into the intent; parseIntent clears it after every read.
     */
    public static String pendingUrl;
    /**
     * Whether the egg view is shown, toggled by the bridge actions and setEggVisible, and reported
     * by isEggVisible.
     */
    private boolean eggShown = false;
    private InteractController interaction;

    private ScreenshotHelper resourceHolder;
    /**
     * Interaction request last passed to submitRequest; onPause and the next submitRequest cancel
     * it while it is still active.
     */
    private InteractRequest pendingRequestHolder;
    private boolean titleChanged;
    /**
     * Listener whose submission was deferred because an active request had to be cancelled first;
     * submitPendingRequest fires it once and clears it.
     */
    private RequestSubmitListener pendingRequest;
    /**
     * Last state delivered by the InteractController callback, cached for getInteractionState.
     */
    private int interactionState;
    /**
     * True only after the system-launch check in onCreate passes; onDestroy returns early while it
     * is false, so an instance finished at once never runs the teardown.
     */
    private boolean created = false;
    private String activityName;

    /**
     * Default entry point; it passes source 3, the same value parseIntent falls back to when the
     * query_source extra is missing.
     */
    public static void start(Context context, String url, boolean clientTip) {
        startWithSource(context, url, clientTip, 3);
    }

    /**
     * Slot launches always take the in-app path for http URLs, because clientTip is fixed to true.
     */
    public static void startFromSlot(Context context, String url, int source) {
        startWithSource(context, url, true, source);
    }

    @Deprecated
    public static void startDeprecated(Context context, String url) {
        start(context, url, true);
    }

    /**
     * A null or empty URL starts nothing.
     */
    public static void startWithSource(Context context, String url, boolean clientTip, int source) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        launch(context, url, clientTip, source);
    }

    /**
     * Picks one of two routes. With clientTip and a URL starting with http, it stores the URL in
     * pendingUrl and starts this activity in a new task. Otherwise it adds query_source to the URL
     * and fires ACTION_VIEW, so any other scheme reaches whatever activity handles it. Start
     * failures are logged and not rethrown.
     */
    private static void launch(Context context, String url, boolean clientTip, int source) {
        String runningApp = EventDispatcher.getInstance().getCurrentApp();
        LogUtils2.info(TAG, "activityStart: " + runningApp + " url: " + url + " check: " + clientTip + "V5Loader.useV5 :" + V5LoaderUtils.isV5Available() + "; errorCode: " + V5Loader.getErrorCode());
        Intent intent = new Intent();
        // The prefix test also matches https, because "https" starts with "http".
        boolean isHttp = url.startsWith("http");
        if (clientTip && isHttp) {
            PushViewActivity.pendingUrl = url;
            intent.setClass(context, PushViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // jumpByPush is set only when the foreground app reported by EventDispatcher differs
            // from the package string tested here, so closing the page later returns home only for
            // launches from outside.
            if (!"com.vivo.base.agent".equals(runningApp)) {
                intent.putExtra("jumpByPush", true);
            }
            intent.putExtra("query_source", source);
            try {
                context.startActivity(intent);
            } catch (Exception exception) {
                LogUtils2.error(TAG, "", exception);
            }
        } else {
            Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("query_source", String.valueOf(source)).build();
            Intent orientIntent = new Intent(Intent.ACTION_VIEW, uri);
            orientIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(orientIntent);
            } catch (Exception exception) {
                LogUtils2.error(TAG, "", exception);
            }
        }
    }

    /**
     * Runs in stages: a launch-source check, a first-run check that sends the user to the privacy
     * page, then intent parsing, view setup and the first page load. Any stage that fails calls
     * finish before views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ReflectionUnit decides whether the launch came from the system; if not, the activity
        // finishes, and created stays false so onDestroy skips the teardown.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish();
            } catch (Exception e) {
                LogUtils2.info(TAG, "onCreate finish ERROR!");
            }
            return;
        }
        created = true;
        // Both session timestamps are reset to -1 before the page is shown.
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        FloatWindowManager.getInstance().removeJoviFloatView();
        // updateInstructionDialog reports whether the first-run instructions are done. When it
        // returns false, the deep link's from parameter is stored and the privacy page opens in
        // place of this one.
        boolean installDone = AppSettings.getInstance().updateInstructionDialog();
        LogUtils2.info(TAG, "---onCreate firstTime " + installDone);
        reportCreate(0);
        // The first-run branch turns off the float card flag and removes the float window before
        // finishing, and it builds no views.
        if (!installDone) {
            FloatWindowManager.getInstance().setShowFullCardFlag(false);
            overridePendingTransition(0, 0);
            if (getIntent() != null) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    LogUtils2.debug(TAG, "first deeplink " + uri);
                    AgentSessionInfo.setLastIntent(uri.getQueryParameter("from"));
                }
            }
            openPrivacyPage();
            FloatWindowManager.getInstance().removeFloatWindow();
            finish();
        } else {
            // The presenters and the WebView provider are set up only after parseIntent yields a
            // non-empty URL, because an empty one finishes the activity at once.
            V5LoaderUtils.initV5Loader(getApplicationContext());
            Intent intent = getIntent();
            if (intent != null) {
                this.parseIntent(intent);
                // parseIntent leaves url null when the deep link's host fails the check, so a
                // rejected link finishes here.
                if (TextUtils.isEmpty(url)) {
                    finish();
                } else {
                    pushPresenter = new PushViewPresenter(this);
                    webPresenter = new WebPresenter(this, this);
                    V5LoaderUtils.ensureWebViewProvider();
                    // The system theme is set before setContentView so the inflated layout picks
                    // it up.
                    setTheme(ReflectionUnit.getSystemStyleResId("Theme_Vigour_Light_NoTitleBar"));
                    setContentView(R.layout.push_view_activity);
                    appContext = this.getBaseContext();
                    pushMainLayout = findViewById(R.id.push_main);
                    errorLayout = findViewById(R.id.network_error_layout);
                    errorLayout.setOnClickListener(clickListener);
                    contentLayout = findViewById(R.id.network_ok_layout);
                    loadingLayout = findViewById(R.id.network_loading_layout);
                    topLayout = findViewById(R.id.top_layout);
                    dividerLine = findViewById(R.id.line);
                    closeButton = findViewById(R.id.close_view);
                    closeButton.setOnClickListener(clickListener);
                    moreButton = findViewById(R.id.more_choose);
                    moreButton.setOnClickListener(clickListener);
                    titleView = findViewById(R.id.title);
                    // Tapping the root view hides the soft keyboard.
                    View rootView = findViewById(com.vivo.base.agent.R.id.rootView);
                    rootView.setOnClickListener(KeyboardUtil::hideKeyboard);
                    updateLayoutWidth();

                    // The WebView is created in code and fills contentLayout, the layout that the
                    // show*Layout methods toggle.
                    webView = new WebView(this);
                    contentLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (webView != null) {
                        // Order matters here. setupWebView installs the clients and the bridge
                        // before any load, sharePanel must exist before parseQueryParams sets its
                        // share mode, and parseQueryParams may rewrite url, so it runs before
                        // loadUrl.
                        setupWebView();
                        sharePanel = new SharePanel(this);
                        // 参数初始化
                        parseQueryParams();
                        pushPresenter.configureWebView(webView);
                        LogUtils2.debug(TAG, "URL = " + Uri.decode(this.url));
                        webView.loadUrl(this.url);
                        // destroyWebView calls pauseTimers, so timers are resumed here before the
                        // new page runs.
                        webView.resumeTimers();
                        // The loading overlay stays until onPageStarted switches to content or
                        // error.
                        showLoadingLayout();
                        updateMoreButton();
                        pushPresenter.setWebCookies(url);
                    }
                    // Insets tracking is attached to pushMainLayout after the layout is inflated.
                    setupWindowInsets();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Forwards the keyboard height to keyboardPresenter while the IME animates. keyboardPresenter
     * exists only after the page has sent keyBoardMessage, so nothing is reported before that.
     * DISPATCH_MODE_STOP keeps the animation from being dispatched to child views.
     */
    private void setupWindowInsets() {
        ViewCompat.setWindowInsetsAnimationCallback(pushMainLayout, new WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
            @Override
            public WindowInsetsAnimationCompat.BoundsCompat onStart(@NonNull WindowInsetsAnimationCompat animation, @NonNull WindowInsetsAnimationCompat.BoundsCompat bounds) {
                // onStart reads the IME inset from the root view and reports it with the tag
                // "end".
                int imeHeight = WindowInsetsUtils.getInsetsBottom(pushMainLayout.getRootView(), WindowInsetsCompat.Type.ime());
                int navigationBarHeight = DensityUtils.getNavigationBarHeight(PushViewActivity.this);
                if (keyboardPresenter != null) {
                    // The navigation bar height is subtracted when the IME is taller. Example: IME
                    // 900 px and bar 120 px give 780, while a hidden IME (0) is passed as 0.
                    if (imeHeight > navigationBarHeight) {
                        keyboardPresenter.notifyKeyboardHeight(imeHeight - navigationBarHeight, "end");
                    } else {
                        keyboardPresenter.notifyKeyboardHeight(imeHeight, "end");
                    }
                }

                return bounds;
            }

            @NonNull
            @Override
            public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets, @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
                Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
                Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                if (keyboardPresenter != null) {
                    // Same subtraction as onStart, but from the animating insets, tagged
                    // "progress" for each frame.
                    if (ime.bottom > navigationBars.bottom) {
                        keyboardPresenter.notifyKeyboardHeight(ime.bottom - navigationBars.bottom, "progress");
                    } else {
                        keyboardPresenter.notifyKeyboardHeight(ime.bottom, "progress");
                    }
                }
                return insets;
            }
        });
    }

    /**
     * Resolves the page URL and the launch extras. A deep link supplies the url query parameter,
     * which is decoded and checked against PushTypeParser's domain list. An intent without data
     * uses the static pendingUrl.
     */
    private String parseIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            // getQueryParameter already decodes once, so the URLDecoder call below decodes a
            // second time; a failed decode is only logged and the URL is kept.
            url = uri.getQueryParameter("url");
            LogUtils2.info(TAG, "parseIntent deeplink = " + url);
            if (!TextUtils.isEmpty(url)) {
                boolean check = true;
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils2.error(TAG, "parseIntent URLDecoder.decode error");
                }
                try {
                    // Both a failed host check and a check that throws leave url null, and the
                    // caller treats null as "finish".
                    check = UrlChecker.isTrustedHost(url, PushTypeParser.getTrustedDomains());
                } catch (SecurityException | URISyntaxException exception) {
                    url = null;
                }
                if (!check || TextUtils.isEmpty(url)) {
                    url = null;
                }
            }
        } else {
            url = PushViewActivity.pendingUrl;
        }
        // pendingUrl is cleared on every parse, so a later deep-link launch cannot pick up a stale
        // tip URL.
        pendingUrl = null;

        if (!TextUtils.isEmpty(url)) {
            Map<String, String> params = new HashMap<>();

            // The reported host is the text before the first '?'; for example "page.html?x=1"
            // gives "page.html". A URL with no '?', or one starting with '?', is reported whole.
            int index = url.indexOf("?");
            if (index > 0) {
                params.put("host", url.substring(0, index));
            } else {
                params.put("host", url);
            }
            params.put("pull_target", "H5");
            params.put("pull_type", "5");
            params.put("intension", "push");
            DataReportUtil.getInstance().scheduleReport("059|000|01|032", params);
        }

        // Extras are read inside try blocks; on failure jumpByPush keeps its previous value and
        // querySource keeps its current value.
        try {
            jumpByPush = intent.getBooleanExtra("jumpByPush", false);
        } catch (Exception e) {
            LogUtils2.info(TAG, "intent get IS_JIMPBYPUSH failed");
        }
        try {
            querySource = intent.getIntExtra("query_source", 3);
        } catch (Exception e) {
            LogUtils2.info(TAG, "intent get REQUEST_SLOT_QUERY_SOURCE failed");
        }
        return url;
    }


    /**
     * Takes audio focus, keeps the screen on, resumes the presenters, reapplies fullscreen, may
     * show the float icon, resumes music on later resumes and runs any queued login callback. It
     * also reloads the page once after a successful "treeDraw" task.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AudioFocusManager.getInstance(appContext).setKeepFocusDelayed(true);
        LogUtils2.debug(TAG, "---onResume mPresenter: " + pushPresenter);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppSettings.getInstance().setRecognizing(true);
        if (pushPresenter != null) {
            pushPresenter.onResume();
        }
        if (webPresenter != null) {
            webPresenter.resume();
        }
        if (eggPresenter != null) {
            eggPresenter.resume();
        }
        if (fullscreen) {
            applyFullscreen();
        }
        resumed = true;
        // The float icon is created only when neither float view is attached, no share view or
        // panel is open, and AppSettings reports ready.
        FloatWindowManager floatManager = FloatWindowManager.getInstance();
        if (!floatManager.hasJoviFloatView() && !floatManager.isMinFloatViewAttached()
                && canShowFloat() && AppSettings.getInstance().isReady()) {
            floatManager.createJoviFloatView();
        }

        if (!firstResume) {
            playMusic2();
        } else {
            firstResume = false;
        }

        showMore();
        runPendingJs();

        LogUtils2.info(TAG, "onResume TaskPresenter.Companion.getINSTANCE().getMOpenType() = " + TaskPresenter.INSTANCE.getOpenType() + ", TaskPresenter.Companion.getINSTANCE().getMNeedRefreshUrl() = " + TaskPresenter.INSTANCE.getTaskSucceeded());
        // When TaskPresenter recorded a successful "treeDraw" task, the current URL is reloaded
        // with fresh cookies and both task fields are reset, so the reload happens once.
        if ("treeDraw".equals(TaskPresenter.INSTANCE.getOpenType()) && TaskPresenter.INSTANCE.getTaskSucceeded()) {
            if (webView != null) {
                String url = webView.getUrl();
                pushPresenter.setWebCookies(url);
                webView.loadUrl(url);
                TaskPresenter.INSTANCE.setOpenType(null);
                TaskPresenter.INSTANCE.setTaskSucceeded(false);
            }
        }
    }

    // Runs the JS callback the presenter has queued, refreshing cookies first
    private void runPendingJs() {
        // Nothing runs before onCreate has built the presenter.
        if (pushPresenter == null) {
            return;
        }
        if (pushPresenter.getLoginFunName() != null) {
            if (webView != null) {
                String currentUrl = webView.getUrl();
                if (currentUrl != null) {
                    // All cookies are removed and rebuilt for the current URL before the page's
                    // login callback runs; the callback name is then cleared so it fires only
                    // once.
                    CookieManager.getInstance().removeAllCookie();
                    pushPresenter.setWebCookies(currentUrl);
                }
            }
            evaluateJs("javascript:" + pushPresenter.getLoginFunName() + "()");
            pushPresenter.clearLoginFunName();
        }
    }

    /**
     * Reverses onResume: it drops the focus hold and keep-screen-on, cancels an active interaction
     * request, pauses the presenters, hides the share view and pauses the page's music.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils2.debug(TAG, "---onPause");
        AudioFocusManager.getInstance(appContext).setKeepFocusDelayed(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppSettings.getInstance().setRecognizing(false);
        resumed = false;
        if (pushPresenter != null) {
            if (pushPresenter.isSpeaking()) {
                SmartVoiceManager.getInstance().isSpeaking();
            }
        }

        // An interaction still running when the page leaves the foreground is cancelled.
        dismissPendingInteraction();

        if (pushPresenter != null) {
            pushPresenter.onPause();
        }

        if (webPresenter != null) {
            webPresenter.pause();
        }

        if (eggPresenter != null) {
            eggPresenter.pause();
        }
        if (shareView != null) {
            shareView.hideIfExist();
        }

        pauseMusic2();
    }

    /**
     * Results are forwarded to SharePresenter, which is created on demand if this is the first
     * share-related call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sharePresenter == null) {
            sharePresenter = new SharePresenter(this);
        }
        sharePresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reuses the existing WebView for a new push. The intent is parsed again and the report flags
     * are reset so the new page gets its own load and error reports. The same URL is reloaded, and
     * a different one is loaded with history clearing armed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils2.debug(TAG, "onNewIntent");
        FloatWindowManager.getInstance().removeJoviFloatView();
        if (intent == null) {
            return;
        }
        // A rejected or empty URL skips the reload, so the current page stays on screen.
        parseIntent(intent);
        if (!TextUtils.isEmpty(url)) {
            if (webView != null) {
                // Resetting these flags makes the new page's first finish or error report again.
                errorReported = false;
                pageLoaded = false;
                titleChanged = false;
                parseQueryParams();
                // When the URL equals the WebView's current URL, a reload is done instead of a new
                // load, and history is left as it is.
                if (TextUtils.equals(url, webView.getUrl())) {
                    webView.reload();
                } else {
                    // History is cleared in doUpdateVisitedHistory once the new URL commits, so
                    // back does not lead to the previous push page.
                    clearHistoryPending = true;
                    webView.loadUrl(url);
                }
                pushPresenter.setWebCookies(url);
            }
        }
        try {
            jumpByPush = intent.getBooleanExtra("jumpByPush", false);
        } catch (Exception e) {
            LogUtils2.info(TAG, "intent get IS_JIMPBYPUSH failed");
        }
        reportCreate(1);

        // The page is told about the new intent, and any open share UI is closed.
        evaluateJs("javascript:onNewIntent()");

        if (sharePanel != null && sharePanel.isShowing()) {
            sharePanel.hide();
        }

        if (shareView != null && shareView.getExist()) {
            shareView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the close button, the overflow button and taps on the error layout.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Close shows the exit dialog when the page asked for a tip. Otherwise it opens the
            // home view pager when getScreenState() returns 1, returns home for launches from
            // another app, and finishes.
            if (closeButton.equals(view)) {
                if (showTip && !TextUtils.isEmpty(tipMsg)) {
                    showExitDialog();
                    return;
                }
                if (AppSettings.getInstance().getScreenState() == 1) {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("agent://homeviewpager/home"));
                    it.putExtra("source", "push");
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (ActivityFlagUtil.isNewTaskRequired()){
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ActivityLauncher.startActivitySafely(AgentApplication.getContext(),it);
                }
                if (jumpByPush) {
                    PushSdkUtils.retrunJoviHome();
                    jumpByPush = false;
                }
                finish();
            } else if (moreButton.equals(view)) {
                sharePanel.show();
            } else if (errorLayout.equals(view)) {
                // Tapping the error layout shows the net_error toast, reloads the page and shows
                // the loading overlay again.
                ToastUtils.showToast(AgentApplication.getContext(), AgentApplication.getContext().getResources().getString(R.string.net_error), Toast.LENGTH_SHORT);
                webView.reload();
                showLoadingLayout();
            }
        }
    };

    /**
     * Reads page options from the current URL's query. activityName, systemShare and showMore are
     * plain parameters; vivo_app_conf carries URL-encoded JSON with the title, listening flag,
     * exit tip, version, orientation, bar mode, source and background image. A JSON or decoding
     * error stops parsing the rest of the options.
     */
    private void parseQueryParams() {
        try {
            Uri uri = Uri.parse(url);
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            // showTip is reset on each parse, so a new URL without the option does not keep the
            // old exit tip.
            showTip = false;
            // The loop walks the URI parsed at the start; a url rewrite inside the loop does not
            // change which parameters are read.
            for (String name : queryParameterNames) {
                if ("activityName".equals(name)) {
                    activityName = uri.getQueryParameter("activityName");
                }
                if ("systemShare".equals(name)) {
                    if (sharePanel != null) {
                        sharePanel.setSystemShare(uri.getBooleanQueryParameter("systemShare", true));
                    }
                }
                if ("showMore".equals(name)) {
                    showMore = uri.getBooleanQueryParameter("showMore", true);
                }
                if ("vivo_app_conf".equals(name)) {
                    String queryParameter = uri.getQueryParameter("vivo_app_conf");
                    if (TextUtils.isEmpty(queryParameter)) {
                        continue;
                    }
                    // The parameter is decoded once more before being parsed as a JSON object.
                    String config = URLDecoder.decode(queryParameter, "UTF-8");
                    JSONObject object = new JSONObject(config);
                    String hideBar = null;
                    if (object.has("hide_bar")) {
                        hideBar = object.getString("hide_bar");
                    }
                    if (object.has("h5_title")) {
                        h5Title = object.getString("h5_title");
                        setH5Title(h5Title);
                    }
                    if (object.has("forbidListening")) {
                        setForbidListening(object.getBoolean("forbidListening"));
                    }
                    // The assignment inside the condition sets showTip from the JSON; tipMsg is
                    // read only when showTip is true and the key exists.
                    if (object.has("showTip") && (showTip = object.getBoolean("showTip")) && object.has("tipMsg")) {
                        tipMsg = object.getString("tipMsg");
                    }
                    // A version that is not a number stays -1 and never passes the check below.
                    if (object.has("version")) {
                        String versionStr = object.getString("version");
                        int version = -1;
                        try {
                            version = Integer.parseInt(versionStr);
                        } catch (Exception e) {
                            // not a number: keep -1
                        }
                        // Above the threshold, url is replaced by a wrapper page that receives the
                        // original URL, encoded, as its from parameter, and the bar mode is forced
                        // to "2". In onCreate this happens before loadUrl, so the wrapper is what
                        // loads.
                        if (version > 148711) {
                            url = "https://h5.assistant.example/index.html?from=" + Uri.encode(url);
                            hideBar = "2";
                        }
                    }
                    // The values 1 and 0 are the platform's portrait and landscape orientation
                    // constants; any other string leaves the orientation unchanged.
                    if (object.has("orientation")) {
                        String orientation = object.getString("orientation");
                        if (orientation.equals("portrait")) {
                            setRequestedOrientation(1);
                        } else if (orientation.equals("landscape")) {
                            setRequestedOrientation(0);
                        }
                    }
                    // Mode "1" only sets fullscreen, which onResume applies; mode "2" hides the
                    // title bar and divider at once.
                    if ("1".equals(hideBar)) {
                        fullscreen = true;
                    } else if ("2".equals(hideBar)) {
                        hideChrome();
                    }
                    if (object.has("from")) {
                        source = object.getString("from");
                    }
                    // optString returns an empty string when the key is missing, and
                    // loadBackgroundImage ignores empty URLs.
                    loadBackgroundImage(object.optString("nexBackground"));
                }
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            LogUtils2.error(TAG, "queryUrlParams Error!");
        }
    }

    /**
     * Share icon lookup order: the bitmap supplied through SharePresenter, then the page favicon,
     * then null.
     */
    private Bitmap getIconBitmap() {
        if (sharePresenter == null) {
            sharePresenter = new SharePresenter(this);
        }
        Bitmap bitmap;
        if (sharePresenter.getIconBitmap() != null) {
            bitmap = sharePresenter.getIconBitmap();
        } else if (webView != null) {
            bitmap = webView.getFavicon();
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Same order as getIconBitmap, but uses the presenter's thumbnail bitmap.
     */
    private Bitmap getFallbackBitmap() {
        Bitmap bitmap;
        if (sharePresenter == null) {
            sharePresenter = new SharePresenter(this);
        }
        if (sharePresenter.getThumbnailBitmap() != null) {
            bitmap = sharePresenter.getThumbnailBitmap();
        } else if (webView != null) {
            bitmap = webView.getFavicon();
        } else {
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * Tears down in order: the WebView, the interaction controller, each presenter, the auth
     * dialog and the screenshot helper. Each reference is nulled so later calls into this instance
     * find nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils2.info(TAG, "onDestroy");
        // A failed launch check or a repeated call returns here, and the reports below are
        // skipped.
        if (!created) {
            return;
        }
        created = false;
        pageError = false;
        // The WebView goes first, so no page script can call into presenters that are released
        // below.
        destroyWebView();
        if (interaction != null) {
            interaction.destroy();
            interaction = null;
        }
        if (pushPresenter != null) {
            pushPresenter.onDestroy();
            pushPresenter = null;
        }
        if (shortcutPresenter != null) {
            shortcutPresenter.release();
            shortcutPresenter = null;
        }
        if (reminderPresenter != null) {
            reminderPresenter.release();
            reminderPresenter = null;
        }
        if (authDialog != null) {
            authDialog.dismissDialog();
            authDialog = null;
        }
        if (webPresenter != null) {
            webPresenter.release();
            webPresenter = null;
        }
        if (eggPresenter != null) {
            eggPresenter.release();
            eggPresenter = null;
        }
        if (sharePresenter != null) {
            sharePresenter.reset();
            sharePresenter = null;
        }
        if (keyboardPresenter != null) {
            keyboardPresenter.release();
            keyboardPresenter = null;
        }

        pendingRequestHolder = null;

        if (resourceHolder != null) {
            resourceHolder.release();
            resourceHolder = null;
        }
        // TaskPresenter is a shared singleton, so its state is reset for the next page, and the
        // teardown is reported with result 1001.
        TaskPresenter.INSTANCE.reset();
        reportError(1001);
    }

    /**
     * Back is handled in priority order: close the share panel, hide the share view, call the
     * page's registered back callback, go back in WebView history, show the exit dialog, and
     * otherwise return home if needed and finish. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (sharePanel.isShowing()) {
                sharePanel.hide();
                return true;
            }

            if (shareView != null && shareView.getExist()) {
                shareView.setVisibility(View.GONE);
                return true;
            }

            // A back callback registered by the page takes over the key completely; the page must
            // close itself through the bridge.
            if (pushPresenter != null && !TextUtils.isEmpty(pushPresenter.getBackDownCallback())) {
                evaluateJs("javascript: " + pushPresenter.getBackDownCallback() + "()");
                return true;
            }

            // goingBack makes shouldOverrideUrlLoading swallow the navigation that goBack
            // triggers.
            if (webView != null && webView.canGoBack()) {
                goingBack = true;
                webView.goBack();
                return true;
            }
            // The exit dialog needs showTip, a non-empty message, and barHidden set to false by
            // setExitTip.
            if (showTip && !barHidden && !TextUtils.isEmpty(tipMsg)) {
                showExitDialog();
                return true;
            }
            if (jumpByPush) {
                PushSdkUtils.retrunJoviHome();
                jumpByPush = false;
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The three layout states: error alone, content alone, and loading shown over the visible
     * content.
     */
    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showContentLayout() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoadingLayout() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Installs the navigation, progress and title callbacks and the "PushViewApp" bridge. Every
     * navigation goes through shouldOverrideUrlLoading, which always returns true, so the WebView
     * never loads a link on its own.
     */
    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                LogUtils2.info(TAG, "shouldOverrideUrlLoading url : " + url);
                // TaskPresenter gets each URL first; its result decides later whether a non-web
                // URL is handed to another app.
                boolean result = TaskPresenter.INSTANCE.executeTaskFromUrl(url, PushViewActivity.this);
                // A navigation caused by back is consumed once here and not reloaded.
                if (goingBack) {
                    goingBack = false;
                    return true;
                }

                // Navigating to the URL already shown removes all cookies before it is reloaded.
                if (webView.getUrl() != null && webView.getUrl().equals(url)) {
                    CookieManager.getInstance().removeAllCookie();
                }

                if (!TextUtils.isEmpty(url) && (url.startsWith("www") || url.startsWith("http"))) {
                    if (url.startsWith("www")) {
                        url = "https://" + url;
                    }
                    // URLs that pass the host check load in this WebView with cookies set and the
                    // overflow button refreshed. Other http URLs fall through to the external-app
                    // branch.
                    if (isTrustedUrl(url)) {
                        pushPresenter.setWebCookies(url);
                        v.loadUrl(url);
                        updateMoreButton();
                        return true;
                    }
                }
                // Only URLs that TaskPresenter did not handle are offered to other apps through
                // ACTION_VIEW; if no app can open them, the failure is logged.
                if (!result) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        AgentApplication.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils2.error(TAG, "shouldOverrideUrlLoading start activity error!");
                    }
                }
                return true;
            }

            // With no network the error layout is shown at once; otherwise a new start clears the
            // previous error and shows the content. Each start before the first successful finish
            // sends reportCreate(2).
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                if (!NetworkUtils.isNetworkAvailable()) {
                    PushViewActivity.this.showErrorLayout();
                } else {
                    PushViewActivity.this.pageError = false;
                    PushViewActivity.this.showContentLayout();
                }
                if (!pageLoaded) {
                    reportCreate(2);
                }
            }

            // Finishing without an error shows the content and, for the first successful load
            // only, sends reportError(1000). The layout width is then refreshed for foldable
            // screens.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                goingBack = false;
                if (!PushViewActivity.this.pageError) {
                    PushViewActivity.this.showContentLayout();
                    pageError = false;
                    if (!pageLoaded) {
                        pageLoaded = true;
                        reportError(1000);
                    }
                    updateLayoutWidth();
                }
            }

            // Shows the error layout and marks pageError. Only the first error before any
            // successful load is reported with the WebView's error code.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                LogUtils2.info(TAG, "onReceivedError: ------->errorCode" + errorCode + ":" + description);
                PushViewActivity.this.showErrorLayout();
                pageError = true;
                if (!pageLoaded && !errorReported) {
                    errorReported = true;
                    reportError(errorCode);
                }
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            // Runs the one-time history clear armed by onNewIntent, after the new URL has entered
            // history.
            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                super.doUpdateVisitedHistory(webView, s, b);
                if (clearHistoryPending) {
                    clearHistoryPending = false;
                    if (PushViewActivity.this.webView != null) {
                        PushViewActivity.this.webView.clearHistory();
                    }
                }
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils2.debug(TAG, "onProgressChanged:----------->" + newProgress);
            }

            // A title containing "404" is treated as a failed page and is not shown; any other
            // title, including null, goes to the title bar.
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                if (s != null) {
                    if (s.contains("404")) {
                        PushViewActivity.this.showErrorLayout();
                        pageError = true;
                        return;
                    }
                }
                setTitle2(s);
            }
        });

        // The page calls native code as PushViewApp.invokeLocal(action, json); destroyWebView
        // removes the same name.
        webView.addJavascriptInterface(new JsBridge(this), "PushViewApp");
    }

    /**
     * Any exception from the host check counts as a rejected URL.
     */
    private boolean isTrustedUrl(String url) {
        try {
            return UrlChecker.isTrustedHost(url, PushTypeParser.getTrustedDomains());
        } catch (SecurityException | URISyntaxException exception) {
            return false;
        }
    }

    /**
     * Uses the same class-level lock as evaluateJs, and nulls webView under it, so script
     * evaluation finds no WebView after teardown. The bridge and clients are detached and the view
     * is removed from its parent before destroy.
     */
    private void destroyWebView() {
        synchronized (PushViewActivity.class) {
            if (webView != null) {
                webView.removeJavascriptInterface("PushViewApp");
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
                webView.onPause();
                webView.pauseTimers();
                contentLayout.removeView(webView);
                webView.destroy();
                webView = null;
                goingBack = false;
            }
        }
    }


    /**
     * Stores the user_has_auth value that showMore checks, then lets the presenter deliver the
     * queued auth callback.
     */
    @Override
    public void onAuthAgreed() {
        AgentPreferences.commitDefaultValue("user_auth", (Object)"user_has_auth");
        pushPresenter.flushUserAuthCallback();
        if (authDialog != null) {
            authDialog.dismissDialog();
            authDialog = null;
        }
    }

    /**
     * Refusing authorization closes the page.
     */
    @Override
    public void onAuthRejected() {
        if (authDialog != null) {
            authDialog.dismissDialog();
            authDialog = null;
        }
        finish();
    }


    /**
     * Creating KeyboardHeightPresenter here is what turns on the keyboard-height reports in
     * setupWindowInsets.
     */
    private void showKeyboardMessage(String jsonData) {
        if (keyboardPresenter == null) {
            keyboardPresenter = new KeyboardHeightPresenter(PushViewActivity.this);
        }
        keyboardPresenter.setClientInfo(jsonData);
    }

    /**
     * Share data coming from the page turns off the system share sheet, but only when the data is
     * non-empty.
     */
    private void initShareInfo(String jsonData) {
        if (sharePresenter == null) {
            sharePresenter = new SharePresenter(PushViewActivity.this);
        }
        sharePresenter.setJsCallback(jsonData);

        if (!TextUtils.isEmpty(jsonData)) {
            sharePanel.setSystemShare(false);
        }
    }


    private void executeCommand(String jsonData) {
        pushPresenter.executeCommandJson(jsonData, querySource);
    }

    /**
     * The share view is inflated from its ViewStub on the main thread, because bridge calls arrive
     * on the WebView's JavaScript thread. The null check keeps the stub from being inflated twice.
     * The title is set right away, on the calling thread.
     */
    private void showShareView(String jsonStr) {
        if (sharePresenter == null) {
            sharePresenter = new SharePresenter(PushViewActivity.this);
        }
        TaskExecutor.getInstance().scheduleOnMain(() -> {
            if (shareView == null) {
                ViewStub shareVs = (ViewStub) findViewById(R.id.shareVs);
                shareView = (PushShareView) shareVs.inflate();
            }
        });
        sharePresenter.setShareTitle(jsonStr);
    }

    private void saveImage(String jsonStr) {
        if (sharePresenter == null) {
            sharePresenter = new SharePresenter(PushViewActivity.this);
        }
        sharePresenter.setShareListener(jsonStr, null);
    }

    private void openApp(String jsonData) {
        pushPresenter.openApp(jsonData);
    }

    private void isAppInstalled(String jsData) {
        pushPresenter.checkAppInstalled(jsData);
    }

    private void openQuickApp(String jsData) {
        pushPresenter.openQuickApp(jsData);
    }

    private void readBlessingText(String jsonData) {
        pushPresenter.readBlessingText(jsonData);
    }

    private void showFloatWindow(String prompt) {
        pushPresenter.showFloatWindow(prompt);
    }

    private void getNetworkStatus(String s) {
        pushPresenter.getNetworkStatus(s);
    }

    private void getUiLifeCycle(String s) {
        pushPresenter.getUiLifeCycle(s);
    }

    private void getNickName(String s) {
        pushPresenter.getNickName(s);
    }

    private void queryUserAuth(String s) {
        pushPresenter.queryUserAuth(s);
    }

    private void stopTtsSpeak(String s) {
        pushPresenter.stopTtsSpeak(s);
    }

    private void startRecognition(String s) {
        pushPresenter.startRecognition(s);
    }

    private void startAsrRecognize(String s) {
        pushPresenter.startAsrRecognize(s);
    }

    private void stopAsrRecognize() {
        pushPresenter.stopAsrRecognize();
    }

    private void startNluRecognize(String s) {
        pushPresenter.startNluRecognize(s);
    }

    private void accountLogin(String s) {
        pushPresenter.vivoAccountLogin(s);
    }

    private void getAccountName(String s) {
        pushPresenter.getVivoAccountName(s);
    }

    private void getClientInfo(String s) {
        pushPresenter.getClientInfo(s);
    }

    private void getAppVersion(String s) {
        pushPresenter.getAppVersion(s);
    }

    private void startRecording(String s) {
        pushPresenter.startRecording(s);
    }

    private void stopRecording(String s) {
        pushPresenter.stopRecording(s);
    }

    private void setRecordingParam(String s) {
        pushPresenter.setRecordingParam(s);
    }

    private void clearRecordingParam(String s) {
        pushPresenter.clearRecordingParam(s);
    }

    private void disappearJoviFloatView(String s) {
        pushPresenter.scheduleFloatHide(s);
    }

    /**
     * The shortcut and reminder presenters are created on first use; onDestroy releases them.
     */
    private void createDesktopShortcut(String s) {
        if (shortcutPresenter == null) {
            shortcutPresenter = new ShortcutPresenter(this);
        }
        shortcutPresenter.createShortcut(s);
    }

    private void isExistDesktopShortcut(String s) {
        if (shortcutPresenter == null) {
            shortcutPresenter = new ShortcutPresenter(this);
        }
        shortcutPresenter.isExistDesktopShortcut(s);
    }

    private void createTimingRemind(String s) {
        if (reminderPresenter == null) {
            reminderPresenter = new AlarmPresenter(this);
        }
        reminderPresenter.createTimingRemind(s);
    }

    private void cancelTimingRemind(String s) {
        if (reminderPresenter == null) {
            reminderPresenter = new AlarmPresenter(this);
        }
        reminderPresenter.cancelTimingRemind(s);
    }

    /**
     * Reads param from the JSON. If returnJoviHome is present, the page finishes whatever its
     * value and returns home only when it is true. If showDialog is true, the exit dialog is
     * shown, using tipMsg when given. Any other input, including bad JSON, finishes the page.
     */
    private void finishActivity(String jsonData) {
        boolean needReturnJoviHome;
        boolean showDialog;
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                if (jsonObject.has("param")) {
                    JSONObject jsParam = jsonObject.getJSONObject("param");
                    if (jsParam.has("returnJoviHome")) {
                        needReturnJoviHome = jsParam.getBoolean("returnJoviHome");
                        if (needReturnJoviHome) {
                            PushSdkUtils.retrunJoviHome();
                        }
                        finish();
                        return;
                    }
                    showDialog = false;
                    if (jsParam.has("showDialog")) {
                        showDialog = jsParam.getBoolean("showDialog");
                    }
                    String tipMsgStr = null;
                    if (jsParam.has("tipMsg")) {
                        tipMsgStr = jsParam.getString("tipMsg");
                    }
                    // Example: {"param":{"showDialog":true,"tipMsg":"Leave?"}} replaces tipMsg
                    // with "Leave?" and opens the dialog without finishing.
                    if (showDialog) {
                        if (!TextUtils.isEmpty(tipMsgStr)) {
                            tipMsg = tipMsgStr;
                        }
                        showExitDialog();
                        return;
                    }
                }
            } catch (JSONException exception) {
                LogUtils2.error(TAG, "finishActivity error");
            }
        }
        finish();
    }

    private void setStatusBarColorFromJs(String statusBarColor) {
        pushPresenter.setStatusBarColor(statusBarColor);
    }

    private void quitDirect(String s) {
        pushPresenter.quitDirect(s);
    }

    /**
     * Runs script in the page under the class lock shared with destroyWebView; after teardown the
     * call does nothing, and the result callback only logs.
     */
    @Override
    public void evaluateJs(String script) {
        synchronized (PushViewActivity.class) {
            if (webView != null) {
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogUtils2.info(TAG, "callback success");
                    }
                });
            }
        }
    }

    /**
     * Looks the view up by id on each call; the cast assumes push_main is a RelativeLayout.
     */
    @Override
    public RelativeLayout getPushMainLayout() {
        return (RelativeLayout) findViewById(R.id.push_main);
    }

    /**
     * Share state "1" shares a web page with the icon and fallback bitmaps; any other state shares
     * an image.
     */
    @Override
    public void share(String shareData) {
        if (sharePresenter == null) {
            sharePresenter = new SharePresenter(this);
        }
        if ("1".equals(sharePresenter.getShareState())) {
            sharePresenter.shareWebpage(shareData, getIconBitmap(), getFallbackBitmap());
        } else {
            sharePresenter.shareImage(shareData);
        }
    }

    @Override
    public void displayShareView() {
        if (shareView != null) {
            shareView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getCurrentUrl() {
        return webView != null ? webView.getUrl() : null;
    }

    @Override
    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void performPendingShare() {
        if (sharePresenter == null) {
            sharePresenter = new SharePresenter(this);
        }
        sharePresenter.dispatchJsCallback();
    }

    public void setTitle2(String title) {
        titleView.setText(title);
    }

    @Override
    public boolean isPageResumed() {
        return resumed;
    }

    /**
     * Style "0" sets the light-status-bar flag and "1" clears it. Any other value is logged but
     * still rewrites the flags unchanged, and the status bar color is set to 0 (transparent) in
     * every case.
     */
    @Override
    public void setStatusBarStyle(String style) {
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        if ("0".equals(style)) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if ("1".equals(style)) {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            LogUtils2.info(TAG, "realSetStatusBarColor style is error");
        }
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        getWindow().setStatusBarColor(0);
    }

    /**
     * An empty message keeps the previous tipMsg, so only the bar flag changes.
     */
    @Override
    public void setExitTip(boolean hidden, String message) {
        barHidden = hidden;
        if (!TextUtils.isEmpty(message)) {
            tipMsg = message;
        }
    }

    @Override
    public void dispatchMessage(String message) {
        pushPresenter.reportButtonClick(message);
    }

    /**
     * Ignored once onDestroy has released the presenter.
     */
    @Override
    public void runCommand(String command, boolean flag) {
        if (pushPresenter != null) {
            pushPresenter.executeCommand(command, flag, querySource);
        }
    }

    @Override
    public InteractController getInteraction() {
        return interaction;
    }

    @Override
    public int getInteractionState() {
        return interactionState;
    }

    /**
     * A running request is cancelled before the new one is stored. When a cancel happens, the
     * listener stays in pendingRequest until submitPendingRequest fires it.
     */
    @Override
    public void submitRequest(InteractRequest request, RequestSubmitListener listener) {
        boolean dismissed = dismissPendingInteraction();
        pendingRequestHolder = request;
        pendingRequest = listener;
        // submit right away unless a running interaction had to be dismissed first
        if (!dismissed) {
            listener.submitNewRequest();
            pendingRequest = null;
        }
    }

    /**
     * Returns true only when an active request was cancelled; a finished or missing request
     * returns false.
     */
    private boolean dismissPendingInteraction() {
        if (pendingRequestHolder != null && pendingRequestHolder.isActive()) {
            pendingRequestHolder.cancel();
            return true;
        }
        return false;
    }

    /**
     * Fires the deferred listener at most once.
     */
    @Override
    public void submitPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.submitNewRequest();
            pendingRequest = null;
        }
    }

    /**
     * Duplicate listeners are ignored. The controller is created with appContext and started on
     * the first call; later calls return the same instance, and onDestroy destroys it.
     */
    @Override
    public InteractController addStateListener(InteractStateListener listener) {
        if (stateListeners == null) {
            stateListeners = new ArrayList<>();
        }
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
        if (interaction == null) {
            interaction = InteractController.create(appContext, "agentforh5", 2);
            interaction.setStateCallback(state -> onInteractionStateChanged(state));
            interaction.start();
        }
        return interaction;
    }

    /**
     * Caches the state, then notifies the listeners in the order they were added; the list is
     * created before the controller, so it exists here.
     */
    private void onInteractionStateChanged(int state) {
        interactionState = state;
        for (InteractStateListener listener : stateListeners) {
            listener.onStateChanged(state);
        }
    }

    /** The float icon may show over the page only while no share view or panel is open. */
    @Override
    public boolean isActive() {
        return canShowFloat();
    }

    /**
     * True only when neither the share view nor the share panel is showing; a missing view or
     * panel counts as hidden.
     */
    public boolean canShowFloat() {
        boolean shareViewHidden = shareView == null || !shareView.getExist();
        boolean sharePanelHidden = sharePanel == null || !sharePanel.isShowing();
        return shareViewHidden && sharePanelHidden;
    }

    /**
     * showMore comes from the URL's showMore parameter and defaults to true.
     */
    private void updateMoreButton() {
        moreButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Pages whose URL contains "pointh5" get no music calls; neither does a null url.
     */
    private void playMusic2() {
        if (url != null && !url.contains("pointh5")) {
            evaluateJs("javascript:playMusic()");
        }
    }

    private void pauseMusic2() {
        if (url != null && !url.contains("pointh5")) {
            evaluateJs("javascript:pauseMusic()");
        }
    }

    // Asks for user authorization on the new year activity page
    private void showMore() {
        if ("newYearActivity".equals(activityName)) {
            if (authDialog != null && authDialog.isShowing()) {
                return;
            }
            // The dialog is shown only until the user_auth preference holds user_has_auth, and not
            // again while it is already showing.
            if (!"user_has_auth".equals((String) AgentPreferences.getValue("user_auth", ""))) {
                authDialog = new AuthDialog(this,
                        appContext.getResources().getString(R.string.user_auth_tips), this);
                authDialog.setCanceledOnTouchOutside(false);
                authDialog.show();
            }
        }
    }

    // Sets the given image as the window background on foldable devices
    private void loadBackgroundImage(String url) {
        // Glide loads the image center-cropped; when it is ready, the drawable replaces the window
        // background. Non-foldable devices and empty URLs are skipped.
        if (!TextUtils.isEmpty(url) && DeviceUtils.isFoldable()) {
            Glide.with(this).load(url).centerCrop().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    applyBackground((GlideDrawable) resource, glideAnimation);
                }

                public void applyBackground(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    getWindow().setBackgroundDrawable(drawable);
                }
            });
        }
    }

    /**
     * Hides the title bar and its divider; fullscreen and bar mode "2" both use it.
     */
    private void hideChrome() {
        topLayout.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
    }

    /**
     * On devices where immersive mode is supported, decor fitting is turned off through reflection
     * and the WebView gets bottom padding equal to the navigation bar height when nav keys are on,
     * else 0. Otherwise the legacy layout-fullscreen flags are set. Both paths make the status bar
     * transparent.
     */
    private void applyFullscreen() {
        hideChrome();
        if (ActivityFlagUtil.isImmersiveSupported()) {
            try {
                Window.class.getDeclaredMethod("setDecorFitsSystemWindows", boolean.class)
                        .invoke(getWindow(), false);
            } catch (Exception e) {
                LogUtils2.error(TAG, "setDecorFitsSystemWindows : ", e);
            }
            getWindow().setStatusBarColor(getColor(android.R.color.transparent));
            if (webView == null) {
                return;
            }
            if (NavBarManager.getInstance().isNavKeyOn()) {
                webView.setPadding(webView.getPaddingLeft(), webView.getPaddingTop(), webView.getPaddingRight(), NavBarManager.getInstance().getBottomBarHeight());
            } else {
                webView.setPadding(webView.getPaddingLeft(), webView.getPaddingTop(), webView.getPaddingRight(), 0);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setStatusBarColor(getColor(android.R.color.transparent));
        }
    }

    /**
     * The dialog cannot be dismissed by outside touches or back; cancel only closes it, and
     * confirm closes the page.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tip))
                .setMessage(tipMsg)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, this::onExitConfirm);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onExitConfirm(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();
        PushViewActivity.this.finish();
    }

    /**
     * Opens the privacy permission page by deep link; a missing handler is only logged.
     */
    private void openPrivacyPage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("agent://privacypermission"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtils2.debug(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Sends the title to each presenter that exists and creates the voice presenter if needed; the
     * push presenter also gets list type "6".
     */
    private void setH5Title(String title) {
        if (pushPresenter != null) {
            pushPresenter.setH5Title(title);
            pushPresenter.setListType("6");
        }

        if (webPresenter != null) {
            webPresenter.setTitle(title);
        }

        if (eggPresenter == null) {
            eggPresenter = new VoicePresenter(this);
        }
        eggPresenter.setTitle(title);
    }

    /**
     * The flag is passed on unchanged, and nothing happens before the presenter exists.
     */
    private void setForbidListening(boolean forbidListening) {
        if (pushPresenter != null) {
            pushPresenter.setNluEnabled(forbidListening);
        }
    }


    private void getVoiceVolume(String s) {
        if (pushPresenter != null) {
            pushPresenter.getTtsVolume(s);
        }
    }

    private void backDownListener(String s) {
        if (pushPresenter != null) {
            pushPresenter.registerBackDownCallback(s);
        }
    }

    private void setEggVisListener(String s) {
        if (eggPresenter == null) {
            eggPresenter = new VoicePresenter(this);
        }
        eggPresenter.setFloatWindowVisListener(s);
    }

    private void autoMediaPlay(String s) {
        if (pushPresenter != null) {
            pushPresenter.autoMediaPlay(webView, s);
        }
    }

    private void nluResult(String s) {
        if (webPresenter != null) {
            webPresenter.onNluResult(s);
        }
    }

    private void recognizeResult(String s) {
        if (webPresenter != null) {
            webPresenter.onRecognizeResult(s);
        }
    }

    private void stopRecognizeResult(String s) {
        if (webPresenter != null) {
            webPresenter.onStopRecognize();
        }
    }

    private void showClientFloatWindow(String s) {
        if (eggPresenter == null) {
            eggPresenter = new VoicePresenter(this);
        }
        eggPresenter.showFloatWindow(s);
    }

    private void showJoviEgg(String s) {
        if (eggPresenter == null) {
            eggPresenter = new VoicePresenter(this);
        }
        eggPresenter.showJoviEgg(s);
    }

    private void removeJoviEgg(String s) {
        if (eggPresenter == null) {
            eggPresenter = new VoicePresenter(this);
        }
        eggPresenter.hideJoviEgg(s);
    }

    private void rainView(String s) {
        if (eggPresenter == null) {
            eggPresenter = new VoicePresenter(this);
        }
        eggPresenter.showRainView(s);
    }

    private void getAccountOpenId(String s) {
        if (pushPresenter != null) {
            pushPresenter.getAccountStatus(s);
        }
    }


    /**
     * isCreate is 0 from onCreate, 1 from onNewIntent and 2 from page starts before the first
     * load. isFirst is the negation of errorReported, and the url is sent decoded.
     */
    private void reportCreate(int isCreate) {
        Map<String, String> params = new HashMap<>();
        params.put("src", source);
        params.put("title", h5Title);
        params.put("url", Uri.decode(url));
        params.put("isFirst", String.valueOf(!errorReported));
        params.put("is_create", String.valueOf(isCreate));
        DataReportUtil.getInstance().scheduleOnlineReport("00028|032", -1L, params);
    }

    /**
     * result is 1000 for the first successful load, the WebView error code for the first failed
     * load, or 1001 on teardown.
     */
    private void reportError(int result) {
        Map<String, String> params = new HashMap<>();
        params.put("src", source);
        params.put("title", h5Title);
        params.put("url", Uri.decode(url));
        params.put("result", String.valueOf(result));
        params.put("isFirst", String.valueOf(!errorReported));
        DataReportUtil.getInstance().scheduleOnlineReport("00029|032", -1L, params);
    }

    /**
     * Visibility is recorded only while h5Title equals "mid_autumn_festival_activity"; other pages
     * leave eggShown as it is.
     */
    @Override
    public void setEggVisible(boolean visible) {
        if (TextUtils.equals(h5Title, "mid_autumn_festival_activity")) {
            eggShown = visible;
        }
    }

    @Override
    public boolean isEggVisible() {
        return eggShown;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutWidth();
    }

    /**
     * Only for foldable devices: the outer screen gets a fixed 360 dp width and the inner screen
     * fills the parent. It runs at create, after each successful page finish and on configuration
     * changes, and it assumes the parent uses FrameLayout parameters.
     */
    private void updateLayoutWidth() {
        if (!DeviceUtils.isFoldable()) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getPushMainLayout().getLayoutParams();
        if (!DeviceUtils.isFoldInnerScreen()) {
            lp.width = AppLauncher.dpToPx((float) 360);
        } else {
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        getPushMainLayout().setLayoutParams(lp);
    }

    /**
     * Object exposed to page script. It holds the activity through a WeakReference so the
     * WebView's reference to the bridge cannot keep a finished activity alive.
     */
    public static class JsBridge {
        private final WeakReference<PushViewActivity> activityRef;

        public JsBridge(PushViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Called by the page on the WebView's JavaScript thread. A null action, a collected
         * activity or an unknown action does nothing; otherwise the matching private handler gets
         * the JSON. The egg actions also update eggShown directly.
         */
        @JavascriptInterface
        public void invokeLocal(String action, String jsonData) {
            LogUtils2.info(TAG, "JavaToJSInterface invokeLocal action = " + action);
            if (action == null) {
                return;
            }

            PushViewActivity activity = activityRef.get();
            if (activity != null) {
                switch (action) {
                    case "keyBoardMessage":
                        activity.showKeyboardMessage(jsonData);
                        break;
                    case "shareView":
                        activity.showShareView(jsonData);
                        break;
                    case "executeCommand": // 执行命令
                        activity.executeCommand(jsonData);
                        break;
                    case "initShareInfo": // 初始化分享信息
                        activity.initShareInfo(jsonData);
                        break;
                    case "openApp": // 启动App
                        activity.openApp(jsonData);
                        break;
                    case "isAppInstalled": // 检查App是否安装
                        activity.isAppInstalled(jsonData);
                        break;
                    case "openQuickApp": // 启动快应用
                        activity.openQuickApp(jsonData);
                        break;
                    case "readBlessingText": // 读拜年文案
                        activity.readBlessingText(jsonData);
                        break;
                    case "showFloatWindow": // 展示悬浮窗
                        activity.showFloatWindow(jsonData);
                        break;
                    case "getNetworkStatus": // 获取网络状态
                        activity.getNetworkStatus(jsonData);
                        break;
                    case "getUiLifeCycle": // 获取ui生命周期
                        activity.getUiLifeCycle(jsonData);
                        break;
                    case "getNickName": // 获取昵称
                        activity.getNickName(jsonData);
                        break;
                    case "queryUserAuth": // 查询用户授权
                        activity.queryUserAuth(jsonData);
                        break;
                    case "stopTtsSpeak": // 停止TTS读音
                        activity.stopTtsSpeak(jsonData);
                        break;
                    case "startRecognition": // 启动识别
                        activity.startRecognition(jsonData);
                        break;
                    case "startAsrRecognize": // 启动识别
                        activity.startAsrRecognize(jsonData);
                        break;
                    case "stopAsrRecognize": // 停止识别
                        activity.stopAsrRecognize();
                        break;
                    case "startNluRecognize":
                        activity.startNluRecognize(jsonData);
                        break;
                    case "vivoAccountLogin": // 账户登录
                        activity.accountLogin(jsonData);
                        break;
                    case "getVivoAccountName": // 获取登录账号
                        activity.getAccountName(jsonData);
                        break;
                    case "getClientInfo":
                        activity.getClientInfo(jsonData);
                        break;
                    case "getAppVersion": // 获取app版本号
                        activity.getAppVersion(jsonData);
                        break;
                    case "startRecording": // 开始录音
                        activity.startRecording(jsonData);
                        break;
                    case "stopRecording": // 停止录音
                        activity.stopRecording(jsonData);
                        break;
                    case "setRecordingParam":
                        activity.setRecordingParam(jsonData);
                        break;
                    case "clearRecordingParam":
                        activity.clearRecordingParam(jsonData);
                        break;
                    case "disappearJoviFloatView": // 释放悬浮窗
                        activity.disappearJoviFloatView(jsonData);
                        // Releasing the float view also marks the egg as hidden.
                        activity.eggShown = false;
                        break;
                    case "createDesktopShortcut": // 桌面创建快捷方式
                        activity.createDesktopShortcut(jsonData);
                        break;
                    case "isExistDesktopShortcut":
                        activity.isExistDesktopShortcut(jsonData);
                        break;
                    case "createTimingRemind": // 设置定时提醒（创建）
                        activity.createTimingRemind(jsonData);
                        break;
                    case "cancelTimingRemind": // 取消定时提醒（取消）
                        activity.cancelTimingRemind(jsonData);
                        break;
                    case "finishActivity": // 结束当前Activity
                        activity.finishActivity(jsonData);
                        break;
                    case "setStatusBarColor": // 改变状态栏颜色
                        activity.setStatusBarColorFromJs(jsonData);
                        break;
                    case "quitDirect":
                        activity.quitDirect(jsonData);
                        break;
                    case "getVoiceVolume":
                        activity.getVoiceVolume(jsonData);
                        break;
                    case "backDownListener":
                        activity.backDownListener(jsonData);
                        break;
                    case "joviEggVisListener":
                        activity.setEggVisListener(jsonData);
                        break;
                    case "autoMediaPlay":
                        activity.autoMediaPlay(jsonData);
                        break;
                    case "nluResult":
                        activity.nluResult(jsonData);
                        break;
                    case "recognizeResult":
                        activity.recognizeResult(jsonData);
                        break;
                    case "stopRecognizeResult":
                        activity.stopRecognizeResult(jsonData);
                        break;
                    case "showClientFloatWindow":
                        activity.showClientFloatWindow(jsonData);
                        break;
                    case "showJoviEgg":
                        activity.showJoviEgg(jsonData);
                        // The egg visibility flag follows the show and remove calls made by the
                        // page.
                        activity.eggShown = true;
                        break;
                    case "removeJoviEgg":
                        activity.removeJoviEgg(jsonData);
                        activity.eggShown = false;
                        break;
                    case "saveImage":
                        activity.saveImage(jsonData);
                        break;
                    case "rainView":
                        activity.rainView(jsonData);
                        break;
                    case "getAccountOpenId":
                        activity.getAccountOpenId(jsonData);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}

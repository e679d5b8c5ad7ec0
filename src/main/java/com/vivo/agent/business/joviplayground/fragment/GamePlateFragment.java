/*
 * Hosts the game board as a web page in a v5 WebView and keeps the page in step with the game view
 * model. Progress events observed from the view model's LiveData become calls to JoviInterface
 * functions in the page, some of them after a delay. The page reports back through the
 * JoviPlayground bridge, whose callbacks advance the view model on the handler's thread. The
 * WebView is created and its page load started in onCreate, and onCreateView returns that same
 * instance. setViewModel must be called before the page finishes loading, because initMap reads
 * the view model. A keyguard broadcast receiver tells the page to hide or show, and everything is
 * torn down in onDestroy.
 */
package com.vivo.agent.business.joviplayground.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.business.joviplayground.bean.GameProgressData;
import com.vivo.agent.business.joviplayground.bean.GameResult;
import com.vivo.agent.business.joviplayground.repository.GameRepository;
import com.vivo.agent.business.joviplayground.viewmodel.GameMainViewModel;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.V5LoaderUtils;
import com.vivo.v5.webkit.ConsoleMessage;
import com.vivo.v5.webkit.ValueCallback;
import com.vivo.v5.webkit.WebChromeClient;
import com.vivo.v5.webkit.WebSettings;
import com.vivo.v5.webkit.WebView;
import com.vivo.v5.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamePlateFragment extends Fragment implements Observer {
    private final String TAG = "GamePlateFragment";
    private final String JS_INTERFACE_NAME = "JoviPlayground";

    private WebView webView;
    private ScreenStateReceiver screenReceiver;

    /**
     * mapLoaded lets initMap run once per page, whichever of onPageFinished or progress 100 fires
     * first; loadFailed blocks that step while the current load has reported an error.
     */
    private boolean mapLoaded = false;
    private boolean loadFailed = false;
    /**
     * awaitingMove is set before each move or wait-roll call to the page and cleared by the first
     * accepted finish callback. pendingMoveCount holds how many role moves one event-4 call
     * started, so that only the last finish callback counts.
     */
    private boolean awaitingMove = false;
    private Handler handler = new Handler();
    private int pendingMoveCount = 0;
    /**
     * Starts true, so the first keyguard broadcast is treated as the screen going off.
     */
    private boolean screenOn = true;

    GameMainViewModel viewModel;

    @Override
    public void onChanged(Object obj) {
        // LiveData delivers GameProgressData values here; the cast assumes that is the only type
        // observed.
        onGameProgress((GameProgressData) obj);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Returns the WebView built in onCreate instead of inflating a layout, so the same
        // instance is reused each time the view is created.
        return webView;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The v5 loader and provider are prepared before the WebView constructor runs. The view
        // starts invisible and is shown by initMap only once progress data exists.
        if (webView == null) {
            V5LoaderUtils.initV5Loader(AgentApplication.getContext());
            V5LoaderUtils.ensureWebViewProvider();
            webView = new WebView(getContext());
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.INVISIBLE);
            initWebView();
            loadPlateUrl();
            registerScreenReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();
        if (getActivity() != null) {
            ActivityLauncher.unregisterReceiverSafely(getActivity(), screenReceiver);
        }
        if (handler != null) {
            // Drops any delayed moves still queued by handleProgress, along with the WebView and
            // the receiver.
            handler.removeCallbacksAndMessages(null);
        }
    }


    private void initWebView() {
        LogUtils2.debug(TAG, "initWebView");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                LogUtils2.debug(TAG, "onPageFinished isMapLoaded: " + isMapLoaded() + "  loadfailure: " + loadFailed);
                // Either this callback or onProgressChanged at 100 may arrive first; the mapLoaded
                // flag lets only the first one start the map, and not after a load error.
                if (!isMapLoaded() && !loadFailed) {
                    setMapLoaded(true);
                    initMap();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // A new load clears the failure flag, so a reload after an error can initialize
                // the map again.
                loadFailed = false;
                LogUtils2.debug(TAG, "onPageStarted isMapLoaded: " + isMapLoaded() + "  loadfailure: " + loadFailed);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils2.info(TAG, "onReceivedError errorCode: " + errorCode + " description: " + description);
                // Marks the load as failed, which isLoadFailed exposes, and sends
                // LOAD_MAP_NET_ERROR through LocalBroadcastManager.
                loadFailed = true;
                Intent intent = new Intent("LOAD_MAP_NET_ERROR");
                LocalBroadcastManager.getInstance(AgentApplication.getContext()).sendBroadcast(intent);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (100 == newProgress) {
                    LogUtils2.debug(TAG, "onProgressChanged isMapLoaded: " + isMapLoaded() + " loadfailure: " + loadFailed);
                    if (!isMapLoaded() && !loadFailed) {
                        setMapLoaded(true);
                        initMap();
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                LogUtils2.debug(TAG, "onReceivedTitle isMapLoaded: " + isMapLoaded());
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtils2.debug(TAG, consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Page scripts reach JsBridge.invokeLocal under the name JoviPlayground.
        webView.addJavascriptInterface(new JsBridge(), JS_INTERFACE_NAME);

        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(2);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(-1);
    }

    public void initMap() {
        LogUtils2.debug(TAG, "call initMap");
        // Does nothing until the view model has progress data. Otherwise it reveals the board,
        // clears needInitMap, sends the starting positions and only then starts the game, so later
        // events find the map ready.
        if (viewModel.getProgressData() != null) {
            LogUtils2.debug(TAG, "initMap");
            webView.setVisibility(View.VISIBLE);
            viewModel.getProgressData().setNeedInitMap(false);
            callJsInitMap();
            viewModel.beginGame();
        }
    }

    private void callJsInitMap() {
        LogUtils2.debug(TAG, "callJSInitMap");
        GameProgressData progressData = viewModel.getProgressData();
        if (progressData != null) {
            // Builds one JSON object per role: the role name by position (player, v, ice), the
            // route color from the 1-based value in roleColorList, and the starting cell from
            // stepList. Example: roleColorList [2, 3] with stepList [0, 5] gives red/player/0 and
            // blue/v/5.
            String[] names = new String[]{"player", "v", "ice"};
            String[] colors = new String[]{"yellow", "red", "blue"};
            List params = new ArrayList();
            int count = progressData.getRoleColorList().length;
            for (int i = 0; i < count; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("route", colors[progressData.getRoleColorList()[i] - 1]);
                map.put("role", names[i]);
                map.put("cIndex", progressData.getStepList()[i]);
                params.add(map);
            }
            callJsFunction("JoviInterface.initMap", new Gson().toJson(params));
        }
    }

    private void callJsMove(int event) {
        LogUtils2.debug(TAG, "callJSMove");
        GameProgressData progressData = viewModel.getProgressData();
        if (progressData != null) {
            String[] names = new String[]{"player", "v", "ice"};
            List params = new ArrayList();

            // Event 6 is a dice roll: it sends a single move for the current role, with the rolled
            // number and isRoll true. A negative role index aborts without calling the page.
            if (event == 6) {
                if (progressData.getCurrentRoleIndex() < 0) {
                    LogUtils2.debug(TAG, "EVENT_ROLLDICE_MOVE error");
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("role", names[progressData.getCurrentRoleIndex()]);
                map.put("step", progressData.getCurrentRollDiceNumber());
                map.put("isRoll", true);
                params.add(map);
            } else if (event == 4) {
                GameResult result = progressData.getInteractiveGameResult();
                if (result != null) {
                    int[] steps = result.getMoveSteps();
                    for (int i = 0; i < 3; i++) {
                        if (steps[i] == 0) {
                            continue;
                        }
                        Map<String, Object> map = new HashMap<>();
                        map.put("role", names[i]);
                        map.put("step", steps[i]);
                        params.add(map);
                    }
                    pendingMoveCount = params.size();
                }
            }

            // Set before the call so that the page's finish callback is accepted; any event code
            // other than 4 or 6 sends an empty list.
            awaitingMove = true;
            callJsFunction("JoviInterface.move", new Gson().toJson(params));
        }
    }

    private void callJsWaitRoll() {
        LogUtils2.debug(TAG, "callJSWaitRoll");
        GameProgressData progressData = viewModel.getProgressData();
        // Arms the finish-callback flag, then passes the current dice number to the page as a
        // string.
        awaitingMove = true;
        if (progressData != null) {
            callJsFunction("JoviInterface.waitRoll", progressData.getCurrentRollDiceNumber() + "");
        }
    }

    private void releaseWebView() {
        if (webView != null) {
            // Teardown order: the bridge and both clients are removed first so no page callback
            // reaches this fragment, then the page is blanked, paused and destroyed. Clearing the
            // field turns callJsFunction and loadPlateUrl into no-ops.
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.destroy();
            webView = null;
        }
    }

    public void setViewModel(GameMainViewModel viewModel) {
        // Removes this observer from any previous view model so only one source feeds events.
        // Observing with the fragment as lifecycle owner delivers values only while it is at least
        // started, and drops the observer when it is destroyed.
        if (this.viewModel != null) {
            this.viewModel.progressLiveData.removeObserver(this);
        }
        this.viewModel = viewModel;
        viewModel.progressLiveData.observe(this, this);
    }

    public void loadPlateUrl() {
        if (webView != null) {
            // The page path is appended to the repository host, with a fixed version query
            // parameter.
            webView.loadUrl(GameRepository.host() + "playground/index.html?version=1");
        }
    }

    public void onGameProgress(GameProgressData progressData) {
        handleProgress(progressData);
    }

    private void handleProgress(GameProgressData progress) {
        if (progress == null) {
            return;
        }

        LogUtils2.debug(TAG, "update GameProgress: " + progress.currentEvent);

        // Event 6 waits 2000 ms before moving, event 4 waits 200 ms, and event 5 tells the page at
        // once to wait for a roll; other events are ignored. The delayed tasks read the event code
        // from the captured object when they run, while callJsMove reads everything else from the
        // view model's current data.
        switch (progress.currentEvent) {
            case 6:
                handler.postDelayed(() -> moveAfterRollDelay(progress), 2000);
                break;
            case 4:
                handler.postDelayed(() -> moveAfterStepDelay(progress), 200);
                break;
            case 5:
                callJsWaitRoll();
                break;
            default:
                break;
        }
    }

    private void moveAfterStepDelay(GameProgressData progress) {
        callJsMove(progress.currentEvent);
    }

    private void moveAfterRollDelay(GameProgressData progress) {
        callJsMove(progress.currentEvent);
    }

    public void callJsFunction(String functionName, String args) {
        if (webView != null) {
            LogUtils2.debug(TAG, "callJSFunction: " + functionName + ", args: " + args);
            StringBuilder jsMethod = new StringBuilder();
            // Produces javascript:fn('args'), so the page receives the arguments as one string
            // literal, and an empty args gives fn(''). The return value is only logged.
            jsMethod.append("javascript:").append(functionName);
            jsMethod.append("('").append(args.toString()).append("')");
            webView.evaluateJavascript(jsMethod.toString(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    logResult(value);
                }

                public void logResult(String value) {
                    LogUtils2.info(TAG, "callJSFunction: " + functionName + ", return value: " + value);
                }
            });
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void invokeLocal(String action, String data) {
            LogUtils2.info(TAG, "JavaToJSInterface invokeLocal action = " + action + "  data = " + data);
            if (action == null) {
                return;
            }

            if (TextUtils.equals(action, "onPlayerFinishMove")) {
                // When several roles move, every finish callback except the last only decrements
                // the count. Example: with a count of 2, the first callback drops it to 1 and
                // returns, and the second passes through. awaitingMove then lets only one callback
                // through per move call, so repeats are ignored.
                if (pendingMoveCount > 1) {
                    pendingMoveCount--;
                    return;
                }
                if (awaitingMove) {
                    awaitingMove = false;
                    handler.post(() -> onMoveFinish());
                }
            }
            if (TextUtils.equals(action, "onPlayerStartRollDice")) {
                // The page reports the start of a dice roll, which asks the view model for its
                // next step.
                handler.post(() -> onRollDiceStart());
            }
        }

        private void onMoveFinish() {
            viewModel.onPlayerFinishMove();
        }

        private void onRollDiceStart() {
            viewModel.signalNextStep();
        }
    }

    public boolean isMapLoaded() {
        return mapLoaded;
    }

    public void setMapLoaded(boolean mapLoaded) {
        this.mapLoaded = mapLoaded;
    }

    private void registerScreenReceiver() {
        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
        // Registered only when the fragment is attached to an activity; onDestroy unregisters it
        // through the same activity.
        if (getActivity() != null) {
            ActivityLauncher.registerReceiverWithFlags(getActivity(), screenReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.error(TAG, "action = " + intent.getAction());
            // Toggles on every keyguard broadcast without reading the intent, so alternating
            // events tell the page to hide and then to show.
            if (screenOn) {
                LogUtils2.debug(TAG, "screen off");
                notifyPageHide();
                screenOn = false;
            } else {
                LogUtils2.debug(TAG, "screen on");
                notifyPageShow();
                screenOn = true;
            }
        }
    }

    private void notifyPageHide() {
        LogUtils2.debug(TAG, "notifyJS Page Hide");
        // Passes an empty argument, so the page receives pageHide('') or pageShow('').
        callJsFunction("JoviInterface.pageHide", "");
    }

    private void notifyPageShow() {
        LogUtils2.debug(TAG, "notifyJS Page show");
        callJsFunction("JoviInterface.pageShow", "");
    }
}

/*
 * Wraps a speech SDK text-to-speech engine for a screen-reading service. The owner first calls
 * startTts, which builds the SDK parameters once, initializes the SDK and then the engine
 * asynchronously. Later it routes numeric action codes through dispatchAction or handleAction into
 * processAction. A speak request may first pass a content check. Engine callbacks, check failures
 * and init failures all flow back as numeric event codes through screenService.dispatchToClient,
 * usually in a pooled Bundle that is recycled right after dispatch. The lock and speakersPending
 * coordinate a speaker-list query that can arrive before the engine finishes initializing, and the
 * query itself runs on the Handler built from the given Looper.
 */
package com.vivo.agent.executor.screen.service;

import android.os.Bundle;
import android.os.FtBuild;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.app.PowerDetachHelper;
import com.vivo.agent.asr.utils.LogUtil;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.device.IdProvider;
import com.vivo.agent.base.device.ImeiProvider;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.executor.screen.ScreenEventHelper;
import com.vivo.agent.offline.util.SystemPropertyReader;
import com.vivo.agent.speech.PornChecker;
import com.vivo.agent.speech.SdkDeviceInfo;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;
import com.vivo.speechsdk.tts.api.TTSEngine;

import java.util.concurrent.CountDownLatch;

/**
 * 负责TTS引擎管理
 */
public class ScreenTtsEngine {
    private static final String TAG = "TtsEngineService";

    // SDK Params
    private static final String DEFAULT_APPID = "YOUR_APP_ID";
    private static final String DEFAULT_APPKEY = "YOUR_APP_KEY";
    private final static String DEFAULT_ENGINE_TYPE = "long_audio_synthesis_screen";

    /**
     * Built lazily by buildSdkParams and kept for the instance's lifetime, so each initSdk call
     * adds its entries onto the same builder.
     */
    private SpeechSdk.SdkParams.Builder sdkParamsBuilder;

    /**
     * Guards speakersPending, so that a speaker query requested in processAction and the
     * engine-init success callback agree on whether the query still has to run.
     */
    private Object lock = new Object();
    private TTSEngine engine;
    private String wsHost;
    private CountDownLatch initLatch;
    /**
     * Sample rate of the last speak request, 24000 when the request omits it.
     */
    private int sampleRate;
    private ScreenService screenService;
    private Handler handler;
    /**
     * Cached speaker-list string; querySpeakers compares each fresh cloud result against it, so
     * preferences are rewritten only when the list changes.
     */
    private String supportSpeakers;
    /**
     * Set when a speaker query (action 107) arrives before the engine is initialized; the
     * engine-init success callback then runs the deferred query.
     */
    private boolean speakersPending = false;
    private PornChecker pornChecker;

    /**
     * The engine is created here but is only initialized once startTts runs initSdk; the ws host
     * read from the system property is passed to the engine only when it is non-empty.
     */
    public ScreenTtsEngine(ScreenService screenService, Looper looper) {
        engine = TTSEngine.createEngine();
        handler = new Handler(looper);
        this.screenService = screenService;
        wsHost = SystemPropertyReader.getProperty("jovi_vivo_tts_host", "");
        pornChecker = new PornChecker();
    }

    /**
     * The optional bundle's entries are merged into the SDK parameters before the two-stage
     * asynchronous init starts.
     */
    public void startTts(Bundle bundle) {
        initSdk(bundle);
    }


    /**
     * Runs the same processAction as handleAction but drops its return value, which only matters
     * for action 106.
     */
    public void dispatchAction(int action, Bundle bundle) {
        processAction(action, bundle);
    }

    public int handleAction(int action, Bundle bundle) {
        return processAction(action, bundle);
    }

    /**
     * Maps engine callbacks to client event codes: begin 201, paused 203, resumed 204, play
     * completed 205, event 206, error 207, end 208; progress callbacks send nothing. processAction
     * also reuses onError to report a failed synchronous init.
     */
    private EmptySynthesizeListener engineListener = new EmptySynthesizeListener() {

        @Override
        public void onSpeakBegin() {
            screenService.dispatchToClient(201, null);
        }

        @Override
        public void onSpeakPaused() {
            screenService.dispatchToClient(203, null);
        }

        @Override
        public void onSpeakResumed() {
            screenService.dispatchToClient(204, null);
        }

        @Override
        public void onPlayCompleted() {
            screenService.dispatchToClient(205, null);
        }

        @Override
        public void onEvent(int i, Bundle bundle) {
            // The engine may pass no bundle, so a pooled one is obtained to carry the event id;
            // recycleBundle is then called on whichever bundle was sent, including one supplied by
            // the engine.
            if (bundle == null) {
                bundle = ScreenEventHelper.getInstance().obtainBundle();
            }
            bundle.putInt("key_event_id", i);
            screenService.dispatchToClient(206, bundle);
            ScreenEventHelper.getInstance().recycleBundle(bundle);
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, byte[] audio) {
        }

        @Override
        public void onPlayProgress(int percent, int beginPos, int endPos) {
        }


        @Override
        public void onEnd() {
            screenService.dispatchToClient(208, null);
        }

        @Override
        public void onError(SpeechError speechError) {
            // Error code 30211 is not forwarded; every other code reaches the client as event 207
            // with its code and description.
            if (speechError.getCode() != 30211) {
                Bundle bundle = ScreenEventHelper.getInstance().obtainBundle();
                bundle.putInt("key_error_code", speechError.getCode());
                bundle.putString("key_error_msg", speechError.getDescription());
                screenService.dispatchToClient(207, bundle);
                ScreenEventHelper.getInstance().recycleBundle(bundle);
            }
        }
    };

    public void release() {
        engine.destroy();
    }

    /**
     * Returns 0 for every action except 106, which reports 1 while the engine is speaking and 2
     * otherwise; unknown actions are only logged.
     */
    private int processAction(int action, Bundle bundle) {
        LogUtils2.i(TAG, "receive action " + action);
        switch (action) {
            // Action 100 is accepted but does nothing.
            case 100:
                break;
            case 101:
                engine.destroy();
                break;
            case 102:
                // When the engine is not ready, this blocks the calling thread until a synchronous
                // init finishes. On failure it reports the init code through
                // engineListener.onError, which forwards it as event 207 unless it is 30211, and
                // returns without speaking.
                if (!engine.isInit()) {
                    int err = initEngineSync();
                    LogUtils2.w(TAG, "tts engine not init, reinit engine");
                    if (err != 0) {
                        engineListener.onError(new SpeechError(err, ""));
                        return 0;
                    }
                }
                PowerDetachHelper.getInstance().noteNoKill();
                sampleRate = bundle.getInt("key_sample_rate", 24000);
                String text = bundle.getString("key_text");
                // article_change 为true时，重置审核结果
                if (bundle.getBoolean("article_change", false)) {
                    pornChecker.reset();
                }
                // need_check_porn为true并且pornChecker中还未获得审核结果时，重新审核
                int err = 0;
                long l = System.currentTimeMillis();
                // 需要审核 && 未拿到审核结果
                if (bundle.getBoolean("need_check_porn", false)
                        && !pornChecker.isResultReady()) {
                    String url = bundle.getString("article_url");
                    if (!TextUtils.isEmpty(url)) {
                        //异步审核URL
                        pornChecker.checkAsync(url, text);
                    }
                    // checkSync runs even when an async URL check was just started. A sync result
                    // of 2 sets error -10, while a porn verdict already held by the checker or a
                    // sync result of 3 sets -11, which overrides -10. Example: sync result 2 with
                    // isPorn true ends as -11.
                    int resultSync = pornChecker.checkSync(text);
                    if (resultSync == 2) {
                        err = -10;
                    }
                    if (pornChecker.isPorn() || resultSync == 3) {
                        err = -11;
                    }
                }
                LogUtil.d(TAG, "check porn lost time: " + (System.currentTimeMillis() - l));
                // On a rejected check the client receives error 207 carrying the checker's content
                // text and then end 208, the same end event a finished speech produces; the engine
                // is not called.
                if (err != 0) {
                    Bundle bundle1 = ScreenEventHelper.getInstance().obtainBundle();
                    bundle1.putInt("key_error_code", err);
                    bundle1.putString("key_error_msg", pornChecker.getContent());
                    screenService.dispatchToClient(207, bundle1);
                    screenService.dispatchToClient(208, null);
                    ScreenEventHelper.getInstance().recycleBundle(bundle1);
                } else {
                    engine.speak(bundle, engineListener);
                }
                break;
            case 103:
                engine.stop();
                break;
            case 104:
                engine.pause();
                break;
            case 105:
                engine.resume();
                break;
            case 106:
                return engine.isSpeaking() ? 1 : 2;
            case 107:
                // Runs the speaker query now if the engine is initialized, otherwise defers it to
                // the engine-init success callback through speakersPending.
                synchronized (lock) {
                    if (engine.isInit()) {
                        speakersPending = false;
                        querySpeakers();
                    } else {
                        speakersPending = true;
                    }
                }
                break;
            case 108:
                // Passes the text to the engine without any content check or init check.
                engine.uploadText(bundle.getString("key_text"));
                break;
            default:
                LogUtils2.w(TAG, "receive unknown action " + action);
                break;
        }
        return 0;
    }

    /**
     * SDK init success triggers engine init, and a failure at either stage is sent to the client
     * as event 210 with code and message. Because the builder is shared, entries from each call's
     * bundle accumulate across calls.
     */
    private void initSdk(Bundle bundle) {
        buildSdkParams();
        if (bundle != null) {
            sdkParamsBuilder.add(bundle);
        }
        sdkParamsBuilder.add("key_connection_resue_enable", true);
        SpeechSdk.init(screenService.getApplication(), sdkParamsBuilder.build(), new InitListener() {
            @Override
            public void onSuccess() {
                LogUtils2.i(TAG, "Sdk Init onSuccess");
                engine.init(buildEngineParams(), new InitListener() {
                    @Override
                    public void onSuccess() {
                        if (initLatch != null) {
                            initLatch.countDown();
                        }
                        // Runs a speaker query that was requested while init was still in
                        // progress.
                        synchronized (lock) {
                            if (speakersPending) {
                                speakersPending = false;
                                querySpeakers();
                            }
                        }
                    }

                    @Override
                    public void onError(SpeechError speechError) {
                        LogUtils2.w(TAG, "Engine Init onError | " + speechError.toString());
                        Bundle bundle = ScreenEventHelper.getInstance().obtainBundle();
                        bundle.putInt("key_error_code", speechError.getCode());
                        bundle.putString("key_error_msg", speechError.getDescription());
                        screenService.dispatchToClient(210, bundle);
                        ScreenEventHelper.getInstance().recycleBundle(bundle);
                        if (initLatch != null) {
                            initLatch.countDown();
                        }
                    }
                });
            }

            @Override
            public void onError(SpeechError speechError) {
                LogUtils2.w(TAG, "Sdk Init onError | " + speechError.toString());
                Bundle bundle = ScreenEventHelper.getInstance().obtainBundle();
                bundle.putInt("key_error_code", speechError.getCode());
                bundle.putString("key_error_msg", speechError.getDescription());
                screenService.dispatchToClient(210, bundle);
                ScreenEventHelper.getInstance().recycleBundle(bundle);
                if (initLatch != null) {
                    initLatch.countDown();
                }
            }
        });
    }

    /**
     * Does its work only on the first call; later calls find the builder already set, so the
     * device identity fields are fixed for the instance.
     */
    public void buildSdkParams() {
        if (sdkParamsBuilder == null) {
            sdkParamsBuilder = new SpeechSdk.SdkParams.Builder();

            String productInfo = (String) AgentPreferences.getValue("product_info_file",
                    "product_info_detail", "");
            Gson gson = new Gson();
            String vaid;

            sdkParamsBuilder.withAppVer(DeviceInfo.getAppVersionCode(AgentApplication.getContext()) + "");
            sdkParamsBuilder.withSysVer(FtBuild.getProductVersion());
            // With no stored product-info JSON, identity comes from the system. On Android Q or
            // later the IMEI is read only when the vaid is empty; before Q it is always read and,
            // if empty, replaced by a fixed fallback value.
            if (TextUtils.isEmpty(productInfo)) {
                vaid = IdProvider.getVaid();
                String did = "";
                if (SpecialStateBaseUtil.isAndroidQOrLater()) {
                    if (TextUtils.isEmpty(vaid)) {
                        did = ImeiProvider.getImei();
                    }
                } else {
                    did = ImeiProvider.getImei();
                }
                if (!SpecialStateBaseUtil.isAndroidQOrLater()
                        && TextUtils.isEmpty(did)) {
                    did = "012345678987654";
                }

                sdkParamsBuilder.withVaid(vaid);
                sdkParamsBuilder.withDid(did);
                sdkParamsBuilder.withModel(SystemPropertyUtil.getProperty("ro.product.model", "unknown"));
                sdkParamsBuilder.withProduct(FtBuild.getProductName());
                sdkParamsBuilder.withPkg(AgentApplication.getApplication2().getPackageName());
                LogUtils2.i(TAG, "get info from sys");
            } else {
                // Otherwise every identity field comes from the stored JSON parsed with Gson, and
                // the system is not consulted.
                SdkDeviceInfo phoneInfo = gson.fromJson(productInfo, SdkDeviceInfo.class);
                vaid = phoneInfo.getVaid();
                String did = phoneInfo.getImei();
                sdkParamsBuilder.withVaid(vaid);
                sdkParamsBuilder.withDid(did);
                sdkParamsBuilder.withModel(phoneInfo.getProperty());
                sdkParamsBuilder.withProduct(phoneInfo.getProductName());
                sdkParamsBuilder.withPkg(phoneInfo.getPkgName());
                LogUtils2.i(TAG, "get info from json");
            }
            sdkParamsBuilder.withConnPoolKeepTime(30 * 1000);
            if (!AppSettings.getInstance().isLoaded()) {
                AppSettings.getInstance().load();
            }
            sdkParamsBuilder.withNetEnable(true);
            // Log level 2 in debug builds and 4 otherwise; SDK debug output also needs the root
            // flag.
            int logLevel = LogUtil.DEBUG ? 2 : 4;
            sdkParamsBuilder.withLogValue(logLevel);
            sdkParamsBuilder.withDebugEnable(LogUtil.DEBUG && LogUtil.ISROOT);
        }
    }

    //同步等待引擎初始化
    private int initEngineSync() {
        // The caller waits until engine init reports back. The one-element array lets the
        // anonymous listener write the error code, which stays 0 on success. An interrupt while
        // waiting is rethrown as an unchecked RuntimeException.
        CountDownLatch latch = new CountDownLatch(1);
        final int[] result = new int[]{0};
        engine.init(buildEngineParams(), new InitListener() {
            @Override
            public void onSuccess() {
                latch.countDown();
            }

            @Override
            public void onError(SpeechError speechError) {
                result[0] = speechError.getCode();
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return result[0];
    }

    /**
     * A fresh bundle for each init, identical each time apart from the optional ws host; the
     * sample rate here is always 24000, whatever rate a later speak request asks for.
     */
    private Bundle buildEngineParams() {
        Bundle bundle = new Bundle();
        bundle.putString("key_appid", DEFAULT_APPID);
        bundle.putString("key_appkey", DEFAULT_APPKEY);
        bundle.putString("key_engine_type", DEFAULT_ENGINE_TYPE);
        bundle.putBoolean("key_preload_enable", true);
        bundle.putInt("key_sample_rate", 24000);
        bundle.putInt("key_engine_mode", 1);
        if (!TextUtils.isEmpty(wsHost)) {
            bundle.putString("key_ws_host", wsHost);
        }
        return bundle;
    }

    private void querySpeakers() {
        // The lookup runs on the handler's looper rather than the caller's thread, so callers
        // holding the lock only post it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                long ts = SystemClock.elapsedRealtime();
                Bundle bundle = engine.getSupportSpeakers();
                String from = "cloud";
                // When the engine returns no list, the fallback order is the in-memory cache, then
                // the preferences copy, then the bundled asset file, each tried only if the
                // previous left the string empty. Example: with no cloud data and no stored copy,
                // the first call reads the asset and later calls reuse the cached string, which
                // the log still labels as cloud.
                if (bundle == null) {
                    if (TextUtils.isEmpty(supportSpeakers)) {
                        supportSpeakers = (String) AgentPreferences.getValue("screen_speakers_file", "screen_speakers_list", "");
                        from = "sp";
                    }
                    if (TextUtils.isEmpty(supportSpeakers)) {
                        from = "assets";
                        supportSpeakers = IoUtils.readAssetToString(screenService.getApplicationContext(), "vcns_config.json");
                    }
                    bundle = new Bundle();
                    bundle.putInt("key_event_id", 311);
                    bundle.putString("key_support_speakers", supportSpeakers);
                } else {
                    String data = bundle.getString("key_support_speakers");
                    // A cloud result is persisted only when it differs from the cached string, so
                    // preferences hold the last distinct cloud answer.
                    if (!TextUtils.equals(data, supportSpeakers)) {
                        AgentPreferences.putValue("screen_speakers_file", "screen_speakers_list", data);
                        supportSpeakers = data;
                    }
                    bundle.putInt("key_event_id", 311);
                }
                LogUtils2.i(TAG, "get speakers from " + from + " cost " + (SystemClock.elapsedRealtime() - ts) + "ms");
                // Both paths tag the bundle with event id 311 and send it as event 206, the code
                // engineListener uses for onEvent. This bundle is not passed to recycleBundle.
                screenService.dispatchToClient(206, bundle);
            }
        });
    }
}

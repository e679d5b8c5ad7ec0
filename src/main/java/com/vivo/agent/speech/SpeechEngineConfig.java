/*
 * Holds the speech engine configuration and a large-audio switch, both cached in shared
 * preferences and refreshed from the server. The singleton's constructor restores the cached
 * values. After a delay, scheduleFetch requests the config and the switch on the IO scheduler; a
 * successful response replaces the in-memory values and writes them back to preferences. Getters
 * such as getAsrEngine and useOnlineEngine combine the current config with device and runtime
 * state. Separately, static helpers test whether the device model appears in product-name lists
 * read from bundled asset files and cached in static fields.
 */
package com.vivo.agent.speech;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AsrTestUtils;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeechEngineConfig {
    private static volatile SpeechEngineConfig instance = null;
    /**
     * Cached text of each asset list; an empty string means not loaded yet, so an empty or missing
     * file is read again on every call.
     */
    private static String oldProductNames = "";
    private static String newProductNames = "";
    private EngineConfig config;

    private final String sharedPrefsName = "speech_engine_config";
    /**
     * Set once a server config has been applied; after that, scheduleFetch posts no more fetches.
     */
    private volatile boolean configFetched = false;
    private volatile boolean fetching = false;
    /**
     * Counts fetchConfig runs, including ones that bail out offline; scheduleFetch stops once the
     * count reaches 5.
     */
    private AtomicInteger retryCount = new AtomicInteger();
    private boolean bigAudioEnabled = false;

    private SpeechEngineConfig() {
        String configJson = (String) AgentPreferences.getValue(sharedPrefsName, "config", "");

        if (!TextUtils.isEmpty(configJson)) {
            // Fields absent from the cached JSON keep the EngineConfig defaults, since Gson builds
            // the object through its no-argument constructor.
            config = new Gson().fromJson(configJson, EngineConfig.class);
        } else {
            config = new EngineConfig();
        }

        String bigAudioSwitch = (String) AgentPreferences.getValue(sharedPrefsName, "bigaudio", "");
        // Any value other than ON (ignoring case), including nothing cached, leaves the switch
        // off.
        bigAudioEnabled = "ON".equalsIgnoreCase(bigAudioSwitch);

        LogUtils2.d("SpeechEngineConfig", config + ", bigAudio " + bigAudioSwitch);
        retryCount.set(0);
    }

    public static SpeechEngineConfig getInstance() {
        if (instance == null) {
            synchronized (SpeechEngineConfig.class) {
                if (instance == null) {
                    instance = new SpeechEngineConfig();
                }
            }
        }

        return instance;
    }

    public void scheduleFetch() {
        // All three guards must pass. For example, with configFetched false, no fetch running and
        // retryCount 4, one more fetch is posted 5 seconds later; at 5 nothing happens. fetching
        // is set before posting, so repeated calls during the delay are ignored.
        if (!configFetched && !fetching && retryCount.intValue() < 5) {
            fetching = true;
            TaskExecutor.getInstance().postNormalDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchConfig();
                }
            }, 5, TimeUnit.SECONDS);
        }
    }

    public String getAsrEngine() {
        // Tablets always get engine "0", whatever the server config says.
        if (DeviceUtils.isTablet()) {
            return String.valueOf(0);
        }
        if (config != null) {
            return config.getAsrEngine();
        }
        return String.valueOf(2);
    }

    public boolean useOnlineEngine() {
        boolean asrToolOpen = AsrTestUtils.isAsrTestOpen();
        if (asrToolOpen) {
            return false;
        }
        // With the new channel selected, or no config, the online engine is used only when duplex
        // is off and the none_nlu slot is not "true"; any other useNewChannel value returns false.
        if (config == null || "1".equals(config.getUseNewChannel())) {
            return !SpeechManager.getInstance().isDuplexEnabled() && !"true".equals(AgentServiceManager.getInstance().getNluSlots().get("none_nlu"));
        }
        return false;
    }

    private void fetchConfig() {
        // The count rises before the checks, so attempts skipped for no network or a false
        // updateInstructionDialog still use up the retry budget.
        retryCount.incrementAndGet();
        if (!NetworkUtils.isNetworkConnected(AgentApplication.getContext()) || !AppSettings.getInstance().updateInstructionDialog()) {
            fetching = false;
            return;
        }

        Single.<Map>create(emitter -> emitCommonParams(emitter))
                .flatMap((Function<Map, SingleSource<JsonObject>>) params -> requestConfig(params))
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getIoScheduler())
                .subscribe(object -> applyConfig(object), e -> logConfigError(e));

        // Both requests are subscribed without waiting, so fetching is cleared while they are
        // still in flight; it is configFetched, set in applyConfig, that ends future fetches.
        fetchBigAudioSwitch();
        fetching = false;
    }

    private static void emitCommonParams(SingleEmitter emitter) throws Exception {
        emitter.onSuccess(CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), false));
    }

    private static Single requestConfig(Map params) throws Exception {
        return ApiClient.getInstance().getApiService().getSpeechEngineConfig(params);
    }

    private void applyConfig(JsonObject jsonObject) throws Exception {
        LogUtils2.i("SpeechEngineConfig", "updateConfig jsonObject.toString() = " + jsonObject.toString());
        // Only a code of 0 with a data object replaces the config; otherwise the current config
        // and configFetched stay as they are, and a later scheduleFetch may try again.
        if (jsonObject.get("code").getAsInt() == 0) {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            JsonObject data = jsonObject.getAsJsonObject("data");
            if (data != null) {
                config = gson.fromJson(data.toString(), EngineConfig.class);
                LogUtils2.d("SpeechEngineConfig", "" + config);
                AgentPreferences.putValue(sharedPrefsName, "config", gson.toJson(config));
                AgentPreferences.putValue(sharedPrefsName, "version", DeviceInfo.getAppVersionCode(AgentApplication.getContext()));
                configFetched = true;
            }
        }
    }

    private static void logConfigError(Throwable e) throws Exception {
        LogUtils2.e("SpeechEngineConfig", "", e);
    }

    private void fetchBigAudioSwitch() {
        Single.<Map>create(emitter -> emitBigAudioParams(emitter))
                .flatMap((Function<Map, SingleSource<JsonObject>>) params -> requestBigAudioSwitch(params))
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getIoScheduler())
                .subscribe(object -> applyBigAudioSwitch(object), e -> logBigAudioError(e));
    }

    private static void emitBigAudioParams(SingleEmitter emitter) throws Exception {
        Map params = CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), false);
        // Uses the same common parameters as the config request, plus the switch name that selects
        // this switch.
        params.put("switchName", "big_asr_audio");
        emitter.onSuccess(params);
    }

    private static Single requestBigAudioSwitch(Map params) throws Exception {
        return ApiClient.getInstance().getApiService().getSwitch(params);
    }

    private void applyBigAudioSwitch(JsonObject jsonObject) throws Exception {
        LogUtils2.i("SpeechEngineConfig", "getBigAudioSwitch jsonObject.toString() = " + jsonObject.toString());
        if (jsonObject.get("code").getAsInt() == 0) {
            JsonElement element = jsonObject.get("data");
            if (element != null) {
                // The raw value is cached so the constructor can rebuild the flag on the next
                // start; for example, "on" enables it and "OFF" disables it.
                final String value = element.getAsString();
                bigAudioEnabled = "ON".equalsIgnoreCase(value);
                AgentPreferences.putValue(sharedPrefsName, "bigaudio", value);
            }
        }
    }

    private static void logBigAudioError(Throwable e) throws Exception {
        LogUtils2.e("SpeechEngineConfig", "", e);
    }

    public boolean isBigAudioEnabled() {
        return bigAudioEnabled;
    }

    /**
     * Gson-mapped server config; the SerializedName keys are the JSON field names, and each
     * default applies when its key is missing.
     */
    private static class EngineConfig {
        @SerializedName("asrengine")
        private String asrEngine = String.valueOf(DeviceUtils.isTablet() ? 0 : 2);
        @SerializedName("onlywifi")
        private String asrOnlyWifi = "0";
        @SerializedName("ttsengine")
        private String ttsEngine = "1";
        @SerializedName("tts-onlywifi")
        private String ttsOnlyWifi = "0";
        @SerializedName("useNewChannel")
        private String useNewChannel = "1";

        public String getAsrEngine() {
            return asrEngine;
        }

        public String getUseNewChannel() {
            return useNewChannel;
        }

        @Override
        public String toString() {
            return "Config{"
                    + "asrEngine='" + asrEngine + '\''
                    + ", asrOnlyWifi='" + asrOnlyWifi + '\''
                    + ", ttsEngine='" + ttsEngine + '\''
                    + ", ttsOnlyWifi='" + ttsOnlyWifi + '\''
                    + ", useNewChannel='" + useNewChannel + '\''
                    + '}';
        }
    }

    /**
     * contains is a substring test on the whole file text, so the model counts as listed if its
     * name appears anywhere in it, whatever separates the entries.
     */
    public static boolean isInOldProductList() {
        String productNames = getProductNames(1);
        if (TextUtils.isEmpty(productNames)) {
            return false;
        }
        String product = DeviceInfo.getBbkModel();
        LogUtils2.d("SpeechEngineConfig", "product : " + product);
        return productNames.contains(product);
    }

    public static boolean isInNewProductList() {
        String productNames = getProductNames(2);
        if (TextUtils.isEmpty(productNames)) {
            return false;
        }
        String product = DeviceInfo.getBbkModel();
        LogUtils2.d("SpeechEngineConfig", "product : " + product);
        return productNames.contains(product);
    }

    /**
     * Type 1 selects the old list; any other value selects the new one.
     */
    private static String getProductNames(int type) {
        if (type == 1) {
            if (TextUtils.isEmpty(oldProductNames)) {
                oldProductNames = readAsset("/assets/old_product_name.txt");
            }
            return oldProductNames;
        } else {
            if (TextUtils.isEmpty(newProductNames)) {
                newProductNames = readAsset("/assets/new_product_name.txt");
            }
            return newProductNames;
        }
    }

    /**
     * Resolves the path as a classpath resource of the application's class; a missing resource or
     * a read error yields an empty string.
     */
    private static String readAsset(String assetName) {
        String productNames = "";
        InputStream is = null;
        try {
            is = AgentApplication.getContext().getClass().getResourceAsStream(assetName);
            if (is != null) {
                productNames = readStreamToString(is);
            }
        } catch (Exception e) {
            LogUtils2.e("SpeechEngineConfig", "error is ", e);
            return "";
        } finally {
            IoUtils.closeQuietly(is);
        }
        return productNames;
    }

    /**
     * Reads 512 chars at a time with the platform default charset; a read error is logged, and
     * whatever was read so far is returned.
     */
    private static String readStreamToString(InputStream is) throws IOException {
        StringBuilder output = new StringBuilder();
        char[] buffer = new char[512];
        int len = 0;
        InputStreamReader streamReader = null;
        try {
            streamReader = new InputStreamReader(is);
            while ((len = streamReader.read(buffer)) != -1) {
                output.append(new String(buffer, 0, len));
            }
        } catch (Exception e) {
            LogUtils2.e("SpeechEngineConfig", "error is ", e);
        } finally {
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (Exception e) {
                    LogUtils2.e("SpeechEngineConfig", "error is ", e);
                }
            }
        }
        return output.toString();
    }

    public String getEngineVersion() {
        return "1";
    }
}

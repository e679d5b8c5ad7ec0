package com.vivo.speechsdk.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.SpUtil;
import com.vivo.speechsdk.listener.InitListenerHandler;
import com.vivo.speechsdk.tools.SdkToolClient;
import com.vivo.speechsdk.worker.SpeechContext;

/**
 * Entry of the speech SDK: init sets up the shared SpeechContext from the SdkParams and registers
 * the modules; engines (ASREngine, TTSEngine) are created afterwards.
 */
public class SpeechSdk {

    private static final String TAG = "SpeechSdk";
    public static final String SDK_VERSION = "1.0.0";
    private static final String KEY_ALLOW_USER_DATA = "allow_use_user_data";

    private static final String[] MODULES = {
            ModuleManager.MODULE_SESSION, ModuleManager.MODULE_TRACKER, ModuleManager.MODULE_NET,
            ModuleManager.MODULE_SEC, ModuleManager.MODULE_RECORD, ModuleManager.MODULE_VAD,
            ModuleManager.MODULE_OPUS, ModuleManager.MODULE_VOLUME, ModuleManager.MODULE_PLAYER,
            ModuleManager.MODULE_ASR_ONLINE, ModuleManager.MODULE_TTS_ONLINE,
            ModuleManager.MODULE_TTS_MIXER, ModuleManager.MODULE_TTS_IPC
    };

    private static volatile boolean sInit = false;

    public static synchronized void init(Context context, SdkParams params, InitListener listener) {
        InitListenerHandler handler = new InitListenerHandler(Looper.myLooper());
        handler.setListener(listener);
        if (context == null || params == null) {
            handler.onError(new SpeechError(10001, "context or params is null"));
            return;
        }
        if (sInit) {
            handler.onSuccess();
            return;
        }
        LogUtil.setLogValue(params.bundle.getInt("key_log_value", android.util.Log.INFO));
        SpeechContext speechContext = new SpeechContext();
        speechContext.setContext(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        speechContext.setTag(context.getFilesDir().getAbsolutePath() + java.io.File.separator
                + "speechsdk" + java.io.File.separator);
        speechContext.setLooper(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        speechContext.putString("key_sdk_version", SDK_VERSION);
        speechContext.putString("key_package", context.getPackageName());
        speechContext.putAll(params.bundle);
        speechContext.setInitBundle(new Bundle(params.bundle));
        speechContext.setDebugMode(params.bundle.getBoolean("key_debug_enable", false));
        speechContext.setEnabled(params.bundle.getBoolean("key_net_enable", true));
        ModuleManager manager = ModuleManager.getInstance();
        manager.setSpeechContext(speechContext);
        for (String module : MODULES) {
            manager.register(module);
        }
        speechContext.setReady(true);
        sInit = true;
        // Codes go to the SDK tools app while it runs; the bind waits for it.
        SdkToolClient.getInstance().bind(speechContext.getContext(), null);
        LogUtil.i(TAG, "sdk init success");
        handler.onSuccess();
    }

    public static boolean isInit() {
        return sInit;
    }

    public static void setNetEnable(boolean enable) {
        SpeechContext context = ModuleManager.getInstance().getSpeechContext();
        if (context != null) {
            context.putBoolean("key_net_enable", enable);
            context.setEnabled(enable);
        }
    }

    /**
     * Records whether the user allows the cloud to keep his speech data. Needs init.
     */
    public static void allowUseUserData(boolean enable, Bundle params, ResultListener listener) {
        if (!sInit) {
            if (listener != null) {
                listener.onFailed(new SpeechError(30001, "sdk not init"));
            }
            return;
        }
        SpUtil.getInstance().save(KEY_ALLOW_USER_DATA, enable);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public static synchronized void destroy() {
        if (!sInit) {
            return;
        }
        sInit = false;
        ModuleManager manager = ModuleManager.getInstance();
        for (String module : MODULES) {
            manager.unRegister(module);
        }
        SpeechContext context = manager.getSpeechContext();
        if (context != null) {
            context.release();
        }
    }

    public static class SdkParams {
        final Bundle bundle;

        private SdkParams(Bundle bundle) {
            this.bundle = bundle;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public static class Builder {
            private final Bundle bundle = new Bundle();

            public Builder withVaid(String vaid) {
                bundle.putString("key_vaid", vaid);
                return this;
            }

            public Builder withDid(String did) {
                bundle.putString("key_did", did);
                return this;
            }

            public Builder withModel(String model) {
                bundle.putString("key_model", model);
                return this;
            }

            public Builder withSysVer(String sysVer) {
                bundle.putString("key_system_version", sysVer);
                return this;
            }

            public Builder withAppVer(String appVer) {
                bundle.putString("key_client_version", appVer);
                return this;
            }

            public Builder withProduct(String product) {
                bundle.putString("key_product", product);
                return this;
            }

            public Builder withAnVer(String anVer) {
                bundle.putString("key_android_version", anVer);
                return this;
            }

            public Builder withPkg(String pkg) {
                bundle.putString("key_package", pkg);
                return this;
            }

            public Builder withNetEnable(boolean enable) {
                bundle.putBoolean("key_net_enable", enable);
                return this;
            }

            public Builder withLogValue(int logValue) {
                bundle.putInt("key_log_value", logValue);
                return this;
            }

            public Builder withDebugEnable(boolean enable) {
                bundle.putBoolean("key_debug_enable", enable);
                return this;
            }

            public Builder withConnPoolKeepTime(int keepTimeMs) {
                bundle.putLong("key_conn_pool_keep_time", keepTimeMs);
                return this;
            }

            public Builder add(String key, boolean value) {
                bundle.putBoolean(key, value);
                return this;
            }

            public Builder add(String key, int value) {
                bundle.putInt(key, value);
                return this;
            }

            public Builder add(String key, String value) {
                bundle.putString(key, value);
                return this;
            }

            public Builder add(Bundle extras) {
                if (extras != null) {
                    bundle.putAll(extras);
                }
                return this;
            }

            public SdkParams build() {
                return new SdkParams(new Bundle(bundle));
            }
        }
    }
}

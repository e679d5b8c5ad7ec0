/*
 * Wraps the speech SDK's static lifecycle: initialization from device and app parameters, network
 * toggling, teardown, log level and the user-data consent setting. initSpeechSdk first reloads two
 * host values from system properties and keeps them for the getters, then passes the built
 * parameters to SpeechSdk.init. It relays the asynchronous outcome to the caller's listener, so
 * results of init and of the consent call arrive only through callbacks.
 */
package com.vivo.agent.asr;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.vivo.agent.asr.utils.LogUtil;
import com.vivo.agent.asr.utils.SpeechSdkParams;
import com.vivo.agent.offline.util.SystemPropertyReader;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.ResultListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;

public class SpeechSdkInit {
    private static final String TAG = "SpeechSdkInit";
    /**
     * Both hosts are empty until initSpeechSdk runs; the getters return these cached values rather
     * than reading the properties again.
     */
    private static String wsHost = "";
    private static String ttsHost = "";
    public static void initSpeechSdk(Application application, SpeechSdkParams params, ISpeechSdkInitListener listener ) {
        initHost();
        LogUtil.d(TAG,""+params);
        // SDK logging follows LogUtil.DEBUG: Log.DEBUG when it is set, otherwise Log.ASSERT, which
        // silences the lower levels. Debug mode also requires ISROOT.
        SpeechSdk.init(application, new SpeechSdk.SdkParams.Builder()
                .withVaid(params.vaid)
                .withDid(params.onlyId)
                .withModel(params.property)
                .withSysVer(params.productVersion)
                .withAppVer(params.versionCode)
                .withProduct(params.productName)
                .withAnVer(Build.VERSION.RELEASE)
                .withNetEnable(params.isNetEnable)// 网络使能
                .withLogValue(LogUtil.DEBUG ? Log.DEBUG : Log.ASSERT)
                .withDebugEnable(LogUtil.DEBUG && LogUtil.ISROOT)
                .withPkg(params.pkgName)
                .withConnPoolKeepTime((int)params.connPoolKeepTime)
                .add("key_connection_resue_enable", true)
                .add("key_silence_count", 4)
                .build(), new InitListener() {
            @Override
            public void onSuccess() {
                // The listener is only dereferenced in these callbacks, so a null listener fails
                // when the SDK reports back, not when initSpeechSdk is called.
                listener.onInitSuccess();
            }

            @Override
            public void onError(SpeechError error) {
                listener.onInitFailed(error.getCode(), error.getDescription());
            }
        });
    }

    public static boolean getSpeechSdkStatus(){
        return SpeechSdk.isInit();
    }

    //开关网络
    public static void setSpeechSdkNet(boolean isNetEnable){
        SpeechSdk.setNetEnable(isNetEnable);
    }

    public static void destorySDK() {
        SpeechSdk.destroy();
    }
    public interface OnServerSaveListener{
        void onSaveResult(boolean isSucess,boolean saveEnable);
    }

    /**
     * saveEnable is passed back in every outcome, so the caller knows which setting a result
     * refers to.
     */
    public static void setSaveEnable(boolean saveEnable,String appId,final OnServerSaveListener listener){
        try {
            Bundle params = new Bundle();
            params.putString("key_appid", "YOUR_APP_ID");
            params.putString("key_appkey", "YOUR_APP_KEY");
            params.putString("key_engine_type", "shortasrjovi");
            SpeechSdk.allowUseUserData(saveEnable, params, new ResultListener() {
                @Override
                public void onSuccess() {
                   listener.onSaveResult(true,saveEnable);
                }

                @Override
                public void onFailed(SpeechError error) {
                    listener.onSaveResult(false,saveEnable);
                }
            });
        }catch (Exception e){
            LogUtil.e(TAG,"error is ",e);
            // If building the request or the call itself throws synchronously, the listener still
            // gets a failure here, with the same arguments that onFailed would give.
            listener.onSaveResult(false,saveEnable);
        }

    }
    public static void setSdkLogEnable(boolean isEnable) {
        // Sets the level directly on the SDK's own log utility, with the same DEBUG-or-ASSERT
        // mapping used at init, so logging can be changed after the SDK is running.
        com.vivo.speechsdk.common.utils.LogUtil.setLogValue(isEnable ? Log.DEBUG : Log.ASSERT);
    }
    private static void initHost(){
        // An unset property yields the empty default, which is then cached as the host until the
        // next init.
        wsHost = SystemPropertyReader.getProperty("jovi_vivo_ws_host","");
        ttsHost = SystemPropertyReader.getProperty("jovi_vivo_tts_host","");
    }

    public static String getTtsHost(){
        return ttsHost;
    }
    public static String getWsHost(){
        return wsHost;
    }
}

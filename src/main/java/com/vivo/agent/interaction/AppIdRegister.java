/*
 * Decides, for a caller, whether a privacy dialog, a settings dialog or an immediate token fetch
 * comes first, and reports each step through RegisterCallback status codes. A token is read from a
 * local content-provider table when present; otherwise it is requested over the network and stored
 * there. Both steps run on the IO scheduler, and results return to the caller's looper. While a
 * dialog is up, HomeKeyReceiver dismisses it on home or recent-apps presses or on the
 * privacy-dialog broadcast. destroy, also reached through release, dismisses dialogs, disposes any
 * pending fetch and drops the callback.
 */
package com.vivo.agent.interaction;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.event.FlipPermissionEvent;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.interact.InteractLog;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import vivo.app.report.ReportBuilder;

/**
 * 处理AppId注册相关的操作，包括弹框步骤等.
 */
public class AppIdRegister extends InteractionController.BasePresenter{
    /**
     * Codes sent by this class: 13 after a dialog is posted, 14 on privacy acceptance, 15 when a
     * fetch starts, 1 on success, 101 on decline or dismissal, 102 on fetch error, 103 for an
     * empty package or token, and 16 when a dialog is interrupted.
     */
    interface RegisterCallback {
        void onStatus(int statusCode);//状态变化

        void onAppIdReceived(String pkg, String appId);//收到了appid
    }

    // 弹框之后如果按下了homekey防止一直弹框
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * The current fetch; authenticate and destroy dispose it, so a replaced fetch never reports.
     */
    private Disposable disposable;
    private RegisterCallback callback;
    /**
     * Used by reportError and by the fetch started after privacy acceptance.
     */
    private String appId;

    AppIdRegister(Context context, PresentContext presentContext) {
        super(context, presentContext);
    }

    @Override
    public void release() {
        destroy();
    }

    /**
     * 权限校验. 未同意隐私时会弹出隐私确认引导
     *
     * @param pkg       包名
     * @param appId     环境id
     * @param callback  监听请求的状态.
     */
    void register(String pkg, int privacyMode, String appId, RegisterCallback callback) {
        // Stored first because the dialog listeners run later and read these fields.
        this.appId = appId;
        this.callback = callback;
        if (!TextUtils.isEmpty(pkg)) {
            // The privacy dialog appears only while both settings are false. Otherwise the
            // ExecutorStatus switch chooses between the settings dialog and a direct fetch.
            if (!AppSettings.getInstance().updateInstructionDialog() &&
                    !AppSettings.getInstance().isPrivacyDialogShown()) {
                showPrivacyDialog(pkg, privacyMode);
            } else if (!ExecutorStatus.getJoviUninstallSwitch()) {
                showSettingsDialog();
            } else {
                // authenticate receives appId here, and that value keys both the cached lookup and
                // the network request.
                authenticate(appId);
            }
        } else {
            InteractLog.warn("register appid is empty");
            if (this.callback != null) {
                callback.onStatus(103);
            }
            reportError("10063_18_1");
        }
    }

    /**
     * Clearing callback makes later fetch results and dialog outcomes go unreported, since every
     * report checks it for null.
     */
    void destroy() {
        PresentWindow window = provider.findController(PresentWindow.class);
        window.dismissDialogs();

        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        callback = null;
        unregisterHomeReceiver();
    }

    private void showPrivacyDialog(String pkg, int privacyMode) {
        // Every outcome unregisters the receiver first, because the dialog is closing.
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            unregisterHomeReceiver();
            // Positive and neutral both count as acceptance. Saving the flag makes the privacy
            // branch in register false on later calls.
            if (which == DialogInterface.BUTTON_POSITIVE || which == DialogInterface.BUTTON_NEUTRAL) {
                AppSettings.getInstance().setPrivacyDialogShown(true);
                SmartVoiceManager.getInstance().resumeSession();
                DataReportUtil.getInstance().setReportEnabled(true);

                if (null != callback) {
                    callback.onStatus(14);
                }
                authenticate(appId);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                if (null != callback) {
                    callback.onStatus(101);
                }
            } else if (which == FlipPermissionEvent.BUTTON_INTERRUPT) {
                if (null != callback) {
                    callback.onStatus(16);
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = (dialog) -> {
            unregisterHomeReceiver();
            if (null != callback) {
                callback.onStatus(101);
            }
        };

        // Registered before the dialog is posted, so a home press while it is showing is caught.
        registerHomeReceiver();
        PresentWindow window = provider.findController(PresentWindow.class);
        window.postPrivacyDialog(pkg, privacyMode, clickListener, cancelListener);

        if (null != callback) {
            callback.onStatus(13);
        }
    }

    /**
     * Positive opens the settings screen at the given fragment key; negative only dismisses. The
     * dismiss listener reports 101, and the positive path also calls dismiss(), so this call never
     * goes on to a token fetch.
     */
    void showSettingsDialog() {
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            unregisterHomeReceiver();
            Intent intent = new Intent(AgentApplication.getContext(), EngineSettingsMainActivity.class);
            if (ActivityFlagUtil.isNewTaskRequired()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(":settings:fragment_args_key", "jovi_uninstall_switch");
            ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
            dialog.dismiss();
        };
        DialogInterface.OnClickListener negativeListener = (dialog, which) -> dialog.dismiss();
        DialogInterface.OnDismissListener dismissListener = (dialog) -> {
            unregisterHomeReceiver();
            if (null != callback) {
                callback.onStatus(101);
            }
        };

        registerHomeReceiver();
        PresentWindow window = provider.findController(PresentWindow.class);
        window.postJoviDialog(clickListener, negativeListener, dismissListener);

        if (null != callback) {
            callback.onStatus(13);
        }
    }

    /**
     * Reports 15, then disposes any fetch still running so only the newest one reports.
     */
    private void authenticate(String pkg) {
        if (null != callback) {
            callback.onStatus(15);
        }
        //如果有正在获取appid则丢弃
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // concat subscribes to the network branch only after the cached branch completes, and
        // firstElement stops at the first value, so a cached value means no request. observeOn
        // delivers to the looper of the thread calling authenticate, which therefore must have
        // one; the true flag holds errors until queued values are delivered. A null from
        // parseToken is rejected by RxJava's map and ends in onAuthError.
        disposable = Observable
                .concat(Observable.create(emitter -> queryCachedAppId(pkg, emitter)),
                        Observable.fromCallable(this::buildRequestParams)
                                .map(params -> requestToken(pkg, params))
                                .map(result -> parseToken(pkg, result)))
                .observeOn(AndroidSchedulers.from(Looper.myLooper()), true).firstElement()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .subscribe(response -> onAuthenticated(pkg, response), error -> onAuthError(error));
    }

    /**
     * Emits the stored value, or completes empty so that concat falls through to the network
     * branch.
     */
    private void queryCachedAppId(String pkg, ObservableEmitter emitter) throws Exception {
        String appId = queryAppIdFromDb(pkg);
        if (!TextUtils.isEmpty(appId)) {
            InteractLog.info("get appid in db");
            emitter.onNext(appId);
        } else {
            emitter.onComplete();
        }
    }

    private Map buildRequestParams() throws Exception {
        return CommonParamsUtils.buildCommonParams(context.getApplicationContext(), false);
    }

    /**
     * Adds the package under "packageName" and returns the service's Observable without
     * subscribing; parseToken consumes it.
     */
    private static Observable requestToken(String pkg, Map params) throws Exception {
        if (null != params) {
            params.put("packageName", pkg);
        }
        return ApiClient.getInstance().createApiService(10,
                10, 10).getAccessToken(params);
    }

    /**
     * Blocks the IO thread until the first response item. Only code 0 with data.token gives a
     * value: {"code":0,"data":{"token":"t"}} returns "t" and stores it, while {"code":5} returns
     * null.
     */
    private String parseToken(String pkg, Observable response) throws Exception {
        String result = null;
        JsonObject responseJson = (JsonObject) response.blockingFirst();
        if (responseJson != null && responseJson.has("code")) {
            InteractLog.info("accept:" + responseJson.toString());
            if (responseJson.get("code").getAsInt() == 0 && responseJson.has("data")) {
                JsonObject dataObject = responseJson.get("data").getAsJsonObject();
                if (dataObject != null && dataObject.has("token")) {
                    result = dataObject.get("token").getAsString();
                    if (!TextUtils.isEmpty(result)) {
                        saveAppIdToDb(pkg, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs on the caller's looper. An empty result reports 103 and the error event; otherwise the
     * callback gets 1 and then onAppIdReceived with the value.
     */
    private void onAuthenticated(String pkg, String result) throws Exception {
        int statusCode = 1;
        if (TextUtils.isEmpty(result)) {
            statusCode = 103;
            reportError("10063_18_1");
        }
        if (null != callback) {
            callback.onStatus(statusCode);
            if (!TextUtils.isEmpty(result)) {
                callback.onAppIdReceived(pkg, result);
            }
        }
    }

    /**
     * Covers a failure in the lookup, request or parse step, including a null token, and reports
     * 102.
     */
    private void onAuthError(Throwable error) throws Exception {
        InteractLog.error("authenticAppId error:", error);
        if (null != callback) {
            callback.onStatus(102);
        }
        reportError("10063_18_2");
    }

    /**
     * Sends one error event with the given value and the current appId as a parameter.
     */
    private void reportError(String value) {
        ReportBuilder reportBuilder = new ReportBuilder(10063, AppVersionUtils.getVersionName(context),
                2, 1);
        reportBuilder.setPackageName("com.vivo.agent").setSourcePackage("com.vivo.agent")
                .setEventId("10063_18")
                .setValue(value).putParam(1, appId).report();
    }

    private void registerHomeReceiver() {
        // The same receiver object is reused across dialogs; the filter covers the system
        // close-dialogs broadcast and the privacy-dialog action.
        if (null == homeKeyReceiver) {
            homeKeyReceiver = new HomeKeyReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.vivo.intent.action.SHOW_PRIVACY_DIALOG");
        ActivityLauncher.registerReceiverWithFlags(context, homeKeyReceiver, filter, 2/*Context.RECEIVER_EXPORTED*/);
    }

    /**
     * Clearing the field makes repeated calls do nothing and lets the next dialog create a fresh
     * receiver.
     */
    private void unregisterHomeReceiver() {
        if (null != homeKeyReceiver) {
            ActivityLauncher.unregisterReceiverSafely(context, homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Only these two reasons dismiss dialogs; close-dialog broadcasts with any other
                // reason are ignored.
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    InteractLog.debug("HomeWatcherReceiver Home Key");
                    PresentWindow window = provider.findController(PresentWindow.class);
                    window.dismissDialogs();

                    if (null != callback) {
                        callback.onStatus(16);
                    }
                }
            } else if (TextUtils.equals(action, "com.vivo.intent.action.SHOW_PRIVACY_DIALOG")) {
                PresentWindow window = provider.findController(PresentWindow.class);
                window.dismissDialogs();

                if (null != callback) {
                    callback.onStatus(16);
                }
            }
        }
    }

    /**
     * Returns env_appid from the first matching row. An empty pkg, no row or any query error gives
     * null, and the cursor is closed in every case.
     */
    private String queryAppIdFromDb(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String result = null;
        try {
            cursor = contentResolver.query(DatabaseProvider.tableInteractorAppidUri, new String[]{"env_appid"},
                    "pkg_name=?", new String[]{pkg}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (Exception e) {
            InteractLog.error("error is ", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    InteractLog.error("error is ", e2);
                }
            }
        }
        return result;
    }

    private void saveAppIdToDb(String pkg, String appId) {
        // Inserts only when both values are non-empty. A failure is only logged, so the token is
        // still returned but not stored.
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(appId)) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("pkg_name", pkg);
                contentValues.put("env_appid", appId);
                contentResolver.insert(DatabaseProvider.tableInteractorAppidUri, contentValues);
            } catch (Exception e) {
                InteractLog.error("error is ", e);
            }
        }
    }
}

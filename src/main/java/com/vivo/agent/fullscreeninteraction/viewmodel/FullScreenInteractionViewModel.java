/*
 * Drives the full-screen interaction page through its lifecycle. startFromIntent records the
 * launching app and registers a command-status listener and a keyguard receiver. onResume marks
 * the page kept alive, resumes the card client and may post an open-app payload. onPause clears
 * keepAlive unless the page is floating, pauses the card client and forgets the app info, and
 * destroy2 undoes the registrations. Commands reach EventDispatcher through sendCommand3 from URL
 * data, intent extras or voice, each tagged with a query source, and the keepAlive flag in
 * FullScreenStateHolder decides whether command statuses are handled.
 */
package com.vivo.agent.fullscreeninteraction.viewmodel;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.audio.TranslateHistoryManager;
import com.vivo.agent.base.f.OnCommandStatusChangeListener;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.animation.FullScreenFlags;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenWindowListener;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.bean.SessionData;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.util.ActionReportUtil;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PhoneFinder;
import com.vivo.agent.util.SpeechPlaybackManager;
import com.vivo.agent.base.upgrade.VersionUpgradeManager;
import com.vivo.agent.view.activities.BasePrivacyDialogActivity;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.brivirel.card.sdk.CardClient;

/**
 * 全屏交互页 ViewModel，管理业务数据
 */
public class FullScreenInteractionViewModel {
    private static final String TAG = "FullScreenInteractionViewModel";

    /**
     * Set in isFirstUse from the settings result and forced to true by onPrivacyAccepted.
     */
    private boolean firstActivityFlag;
    /**
     * Reset by startFromIntent; otherwise it changes only through setCommandFlag.
     */
    private boolean commandFlag;
    /**
     * True from startFromIntent until destroy2, which uses it to unregister the keyguard receiver
     * only when it was registered.
     */
    private boolean activityStarted;
    /**
     * appName and packageName come from the launch intent, are consumed by sendOpenAppCommand on
     * resume, and are cleared in onPause.
     */
    private String appName;
    private String packageName;
    /**
     * Stays 0 until the first onResume; reportSession skips the duration report while it is 0.
     */
    private long startTime = 0;
    private Context context;
    private FullScreenWindowListener view;

    public FullScreenInteractionViewModel(FullScreenWindowListener view) {
        firstActivityFlag = false;
        commandFlag = false;
        activityStarted = false;

        context = AgentApplication.getContext();
        this.view = view;
    }

    /**
     * 启动服务
     */
    public void bindServices() {
        AgentServiceManager.getInstance().startService(AgentApplication.getContext());
        // 初始化蓝牙服务的handler
        BluetoothTwsManager.initHandler();
    }

    public void startFromIntent(Intent intent) {
        activityStarted = true;
        commandFlag = false;
        FullScreenStateHolder.getInstance().setVisibleCardList(true);
        try {
            // Init failures are logged and swallowed so the remaining start-up steps still run.
            CardClient.init(AgentApplication.getContext(), "0004", DeviceInfo.getAppVersionCode(context)); // Card初始化
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }
        if (ChatViewStatusManager.getInstance().isToFullActivity()) {
            ChatViewStatusManager.getInstance().setToFullActivity(false);
        }
        // Balanced by removeOnCommandStatusChangeListener in destroy2.
        EventDispatcher.getInstance().addOnCommandStatusChangeListener(mCommandStatusListener);
        registerKeyguardReceiver();
        // Either value may be null, and sendOpenAppCommand needs both to be present.
        appName = IntentExtraUtil.getStringExtra(intent, "appName");
        packageName = IntentExtraUtil.getStringExtra(intent, "packageName");
    }

    /**
     * 检查是否首次使用
     * @param intent
     * @return
     */
    public boolean isFirstUse(Intent intent) {
        // The flag is the negation of updateInstructionDialog's result.
        firstActivityFlag = !AppSettings.getInstance().updateInstructionDialog();
        // A null intent gives false; if the showCard extra is true or the float window requested
        // the full card, this is true and the method returns false even on first use.
        boolean showCardFlag = intent != null && (IntentExtraUtil.getBooleanExtra(intent, "showCard", false) || FloatWindowManager.getInstance().getShowFullCardFlag());
        LogUtils2.info(TAG, "isFirstUse mFirstActivityFlag = " + firstActivityFlag + ", showCardFlag = " + showCardFlag);
        return firstActivityFlag && !showCardFlag;
    }

    /**
     * 更新flags，启动隐私页
     */
    public void onPrivacyAccepted() {
        firstActivityFlag = true;
        // Once this flag is cleared, later isFirstUse calls depend only on the intent's showCard
        // extra.
        FloatWindowManager.getInstance().setShowFullCardFlag(false);

        launchPrivacyPage();
    }

    private void launchPrivacyPage() { // 启动隐私页
        if (AgentFlags.enabled) {
            Intent intent = new Intent(AgentApplication.getContext(), BasePrivacyDialogActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("agent://privacypermission"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
        }
    }

    public void onResume() {
        // Start of the visible period measured by reportSession.
        startTime = System.currentTimeMillis();
        AgentServiceManager.getInstance().bindCardService();
        AgentServiceManager.getInstance().stopAgentSession();
        FullScreenStateHolder.getInstance().setFloating(false);
        // While keepAlive is true, the card listener and onCommandStatusChanged process incoming
        // events.
        FullScreenStateHolder.getInstance().setKeepAlive(true);
        view.hideCard(); // 先隐藏Card，等待接收数据
        EventBus.getDefault().post(new FullScreenInteractionEvent(32));
        try {
            CardClient.getInstance().resume(); // Card开始更新数据
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }

        sendOpenAppCommand(); // 有应用信息时发送“打开xxx应用”指令
    }

    private void sendOpenAppCommand() {
        // Both must be non-null, but empty strings pass. For example, appName "Music" gives an asr
        // text of the push_open string followed by "Music".
        if (appName != null && packageName != null) {
            Map<String, Object> skillArgs = new HashMap<>();
            skillArgs.put("asr", context.getResources().getString(R.string.push_open) + appName);
            skillArgs.put("text", context.getResources().getString(R.string.push_opened));
            skillArgs.put("type", "0");
            skillArgs.put("display", context.getResources().getString(R.string.push_open_app));
            Map<String, Object> semantics = new HashMap<>();
            semantics.put("app", packageName);
            semantics.put("app_name", appName);
            VerticalsPayload payload = PayloadBuilder.buildScene("system.open_local_app", "0", "0", skillArgs, semantics);
            // Posted sticky, so a subscriber that registers after this call still receives the
            // payload.
            EventBus.getDefault().postSticky(new PayloadDispatcherEvent(payload));
        }
    }

    public void onPause() {
        LogUtils2.debug(TAG, "onPause");
        // When the page is floating, keepAlive stays true, so card data and command statuses are
        // still handled after pause.
        boolean interceptFullScreenOnPause = FullScreenStateHolder.getInstance().getFloating();
        LogUtils2.error(TAG, "full model onPause, interceptFullScreenOnPause: " + interceptFullScreenOnPause);
        if (!interceptFullScreenOnPause) {
            FullScreenStateHolder.getInstance().setKeepAlive(false);
        }
        view.expandCard();

        try {
            CardClient.getInstance().pause(); // CardView停止更新数据
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }

        // Cleared so that a later onResume without a new startFromIntent sends no open-app
        // command.
        appName = null;
        packageName = null;
    }

    public void reportSession() {
        // Playback, phone finding and keyboard mode are reset only when chat mode is off.
        if (!ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            releaseResources();
        }
        long duration = System.currentTimeMillis() - startTime; // 埋点时长统计
        // For example, startTime 1000 and now 6000 report "5000". The checks skip the report when
        // onResume never ran or the clock moved backwards.
        if (duration >= 0 && startTime > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("duration", duration + "");
            params.put("type", "screen");
            DataReportUtil.getInstance().scheduleReport("000|006|30|032", params);
        }
        SpeechPlaybackManager.getInstance().stopRing();
        FloatViewManager.getInstance().dispatchEvent(3, null);
    }

    public void destroy2() {
        FullScreenFlags.isEditing = false;
        EventDispatcher.getInstance().removeOnCommandStatusChangeListener(mCommandStatusListener);
        ImageLoader.getInstance().clearDiskCache2(AgentApplication.getContext());
        ImageLoader.getInstance().clearMemoryCache(AgentApplication.getContext());
        VersionUpgradeManager.getInstance().stopUpgradeQuery();
        // The keyguard receiver is registered only in startFromIntent, so it is unregistered only
        // if that ran.
        if (activityStarted) {
            unregisterKeyguardReceiver();
        }
        activityStarted = false;
        // The card client is destroyed only when no other interaction activity remains, and any
        // exception from destroy is ignored.
        if (!FullScreenEventEngine.getInstance().hasMultipleInteractionActivities()) {
            try {
                CardClient.getInstance().destroy();
            } catch (Exception e) {
            }
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 各种实例，状态标记清空
     */
    public void releaseResources() {
        TranslateHistoryManager.getInstance().stopPlay();
        PhoneFinder.getInstance(AgentApplication.getContext()).stopFinding();

        SpeechRecognizerHolder.getInstance().setKeyboardModeEnabled(false);
    }

    public boolean getFirstActivityFlag() {
        return firstActivityFlag;
    }

    public boolean getCommandFlag() {
        return commandFlag;
    }

    public void setCommandFlag(boolean flag) {
        commandFlag = flag;
    }

    public boolean getActivityStarted() {
        return activityStarted;
    }
    public void handleUrlCommand(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            final String command = data.getQueryParameter("command");
            final String querySourceStr = data.getQueryParameter("query_source");
            // Default source used when query_source is missing or not an integer. For example,
            // query_source=abc fails to parse, is logged, and 30 is kept.
            int querySource = 30;
            if (!TextUtils.isEmpty(querySourceStr)) {
                try {
                    querySource = Integer.parseInt(querySourceStr);
                } catch (Exception e) {
                    LogUtils2.error(TAG, "sendUrlCommand :", e);
                }
            }
            LogUtils2.debug(TAG, "command = " + command + ";querySource = " + querySource);
            // URIs without a command parameter send nothing; any other failure is logged by the
            // outer catch.
            if (!TextUtils.isEmpty(command)) {
                sendCommand3(command, querySource);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "handleUrlCommand :", e);
        }
    }

    public void sendCommand3(String command, int querySource) {
        LogUtils2.verbose(TAG, "the cmd is " + command);
        // Records this full-screen activity as the current app before the command is dispatched.
        EventDispatcher.getInstance().updateCurrentApp("com.vivo.base.agent",
                new ComponentName("com.vivo.base.agent",
                        "com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity"));
        EventDispatcher.getInstance().sendCommand(command, querySource);
    }

    public void sendVoiceCommand(String command) {
        // Voice commands are tagged with the code11 wake-up type and always use query source 27.
        AppIdManager.getInstance().setParam(SessionData.wakeUpType, SessionData.code11); // 用于数据统计
        AppIdManager.getInstance().setParam(SessionData.wakeUpContent, command); // 唤起指令
        sendCommand3(command, 27);
    }

    /**
     * 处理Intent中携带的指令，处理后清空指令字段
     * @param intent
     */
    public Intent handleRecognitionIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // recognition_command_key takes priority, and the plain command extra is read only when it
        // is empty.
        String commandExtra = IntentExtraUtil.getStringExtra(intent, "recognition_command_key");
        if (TextUtils.isEmpty(commandExtra)) {
            commandExtra = IntentExtraUtil.getStringExtra(intent, "command");
        }
        if (!TextUtils.isEmpty(commandExtra)) {
            AppIdManager.getInstance().setParam(SessionData.wakeUpType, SessionData.code11); // 用于数据统计
            AppIdManager.getInstance().setParam(SessionData.wakeUpContent, commandExtra); // 唤起指令
            // This command is not dispatched; the app store detail page for the translator package
            // opens instead.
            if ("translation.open_translation".equals(commandExtra)) {
                ActionReportUtil.jumpToAppStoreDetail(AgentApplication.getContext(), "com.vivo.translator", "", "03", "4");
            } else {
                // The query source comes from the intent, defaulting to 3.
                sendCommand3(commandExtra, IntentExtraUtil.getIntExtra(intent, "query_source", 3));
            }
        }
        // Both extras are blanked even when nothing was sent, so re-handling the same returned
        // intent does not repeat the command.
        intent.putExtra("recognition_command_key", "");
        intent.putExtra("command", "");
        return intent;
    }

    private OnCommandStatusChangeListener.Stub mCommandStatusListener = new OnCommandStatusChangeListener.Stub() {
        @Override
        public void onCommandStatus(final int status) throws RemoteException {
            // The binder callback is reposted to the main thread before onCommandStatusChanged
            // touches the view.
            TaskExecutor.getInstance().scheduleOnMain(() -> onCommandStatusChanged(status));
        }
    };
    public void onCommandStatusChanged(int status) {
        LogUtils2.debug(TAG, "updateCommandStatus status = " + status + ", isShowing = " + FullScreenStateHolder.getInstance().getKeepAlive());
        // When the page is not kept alive, every status except 16 is ignored.
        if (!FullScreenStateHolder.getInstance().getKeepAlive() && status != 16) {
            return;
        }
        // Status 0 or 100 finishes the page only while a timed scene task runs in the background.
        if (status == 0
                || status == 100) {
            LogUtils2.debug(TAG, "COMMAND_STATUS_GOTO");
            if (EventDispatcher.getInstance().isTimeSceneTaskRunningBg()) {
                view.finish();
            }
        }
    }

    private void registerKeyguardReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
        ActivityLauncher.registerReceiverWithFlags(AgentApplication.getContext(), keyguardReceiver,
                filter, 2);
    }

    private void unregisterKeyguardReceiver() {
        ActivityLauncher.unregisterReceiverSafely(AgentApplication.getContext(), keyguardReceiver);
    }

    private BroadcastReceiver keyguardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also delivers ACTION_CLOSE_SYSTEM_DIALOGS, but only a keyguard change is
            // acted on: a locked keyguard collapses the card and finishes the page.
            if ("com.vivo.action.KEYGUARD_STATE_CHANGED".equals(intent.getAction())) {
                if (SpecialStateBaseUtil.isKeyguardLocked(AgentApplication.getContext())) {
                    view.setCardExpanded(false);
                    view.finish();
                }
            }
        }
    };
}

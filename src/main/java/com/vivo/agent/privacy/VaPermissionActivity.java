/*
 * Runs a transparent activity that asks the system for runtime permissions passed in intent extras
 * ("code", "permission", "card", "nlg", "voice") and picks a spoken prompt for car display, lock
 * screen or normal use. Only one system request is outstanding at a time: intents that arrive
 * meanwhile queue their permissions in pendingPermissions, and the whole queue is requested as one
 * batch when the current result comes back. Each result is first forwarded to PermissionRequester,
 * then stored in PermissionStateStore. A denial the system will not prompt for again opens a
 * dialog leading to the app's settings page, drawn on the cover display when flip state is 1;
 * otherwise the activity finishes shortly after. A keyguard receiver lives from onStart to onStop,
 * and a check 200 ms after onPause notes whether the system grant screen came to the top.
 */
package com.vivo.agent.privacy;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.util.DialogUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.SystemSettingsHelper;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VaPermissionActivity extends AppCompatActivity implements
        DeviceUtils.FlipDisplayCallback {
    /**
     * Settings dialog currently owned by the activity; the delayed finish and
     * dismissFloatAndShowDialog read it, and showFlipOutsideDialog dismisses and replaces it.
     */
    private AlertDialog dialog;
    /**
     * Permissions from intents that arrived while a request was in flight, drained as one batch in
     * onRequestPermissionsResult.
     */
    private List<String> pendingPermissions = Collections.synchronizedList(new ArrayList<>());
    /**
     * Denied permissions without duplicates, gathered over every result this instance handles; the
     * dialog text names all of them, not just the latest round.
     */
    private List<String> deniedPermissions = Collections.synchronizedList(new ArrayList<>());
    /**
     * Code for the queued batch; each queued intent overwrites it, so permissions queued from
     * several intents are all requested with the last code. Reset to 0 once the batch is sent.
     */
    private int requestCode;
    /**
     * While set, every later intent queues its permissions in pendingPermissions instead of calling
     * requestPermissions directly.
     */
    private boolean requestInFlight = false;
    /**
     * Whether prompts are spoken; set from extras and cleared when a settings dialog is dismissed.
     */
    private boolean voiceEnabled = false;
    /**
     * Set by the check after onPause when the system grant screen is on top, and reset by every
     * new intent; while set, a final denial does not open the settings dialog.
     */
    private boolean resumeFlag = false;
    private static final String TAG = "VaPermissionActivity";
    private static final String KEYGUARD_STATE_CHANGED_ACTION = "com.vivo.action.KEYGUARD_STATE_CHANGED";
    private Intent intent;
    /**
     * Lock state captured at creation and on each new intent; onStop reads it, then resets it to
     * false.
     */
    private boolean screenLocked;
    /**
     * Also registered for ACTION_CLOSE_SYSTEM_DIALOGS, but acts only on the keyguard action, and
     * only once the screen is no longer locked.
     */
    private BroadcastReceiver keyguardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (KEYGUARD_STATE_CHANGED_ACTION.equals(intent.getAction())
                    && !SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                dismissFloatAndShowDialog();
            }
        }
    };
    /**
     * Prompt chosen in handleIntentExtras and spoken later from onPause, onNewIntent or onStop.
     */
    private String pendingNlg;
    /**
     * True from the moment speech is requested until speakCallback reports completion.
     */
    private boolean nlgPlaying = false;
    /**
     * From the "card" extra: keeps the mini float window up while requesting, and lets onStop show
     * the prompt as an answer card once.
     */
    private boolean cardMode = false;
    /**
     * Delay before finishing when no settings dialog is needed.
     */
    private final long timeoutMillis = 390L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        if (deniedPermissions != null && pendingPermissions != null) {
            deniedPermissions.clear();
            pendingPermissions.clear();
        }
        // Flip state 1 locks orientation to user landscape and subscribes to flip changes;
        // onDestroy unsubscribes in every case.
        if (DeviceUtils.getFlipState() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            DeviceUtils.registerActivityFlipDisplayCallback(this);
        }
        // Kept for the relaunch in onFlipStateChanged; onNewIntent does not replace it, so a
        // relaunch reuses the creating intent.
        intent = getIntent();
        handleIntentExtras(intent.getExtras());
        screenLocked = SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext());
        LogUtils2.error(TAG,"on onCreate");
    }

    private void registerKeyguardReceiver() {
        IntentFilter flipInnerFilter = new IntentFilter();
        flipInnerFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        flipInnerFilter.addAction(KEYGUARD_STATE_CHANGED_ACTION);
        // Registered on the application context with RECEIVER_EXPORTED so system broadcasts reach
        // it; onStop removes it.
        ActivityLauncher.registerReceiverWithFlags(
                AgentApplication.getContext(), keyguardReceiver,
                flipInnerFilter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterKeyguardReceiver() {
        ActivityLauncher.unregisterReceiverSafely(AgentApplication.getContext(), keyguardReceiver);
    }

    /**
     * Acts only in flip state 1: removes float view 9, then shows an already built but hidden
     * dialog, unless the activity is resumed.
     */
    private void dismissFloatAndShowDialog() {
        if (DeviceUtils.getFlipState() == 1) {
            LogUtils2.error(TAG,"disappearFloatView");
            FloatViewManager.getInstance().removeFloatView(9, null);
            if (isActivityResumed(this)) {
                return;
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Returns true unless the activity is a LifecycleOwner in a state other than RESUMED, so
     * STARTED counts as not resumed.
     */
    private boolean isActivityResumed(Activity activity) {
        boolean isResume = true;
        if (activity instanceof LifecycleOwner) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) activity;
            Lifecycle.State currentState = lifecycleOwner.getLifecycle().getCurrentState();
            if (Lifecycle.State.RESUMED != currentState) {
                isResume = false;
            }
        }
        LogUtils2.info(TAG, "isActivityInResumed: " + isResume);
        return isResume;
    }

    /**
     * Null extras do nothing, leaving the activity up with no request until a touch finishes it. A
     * missing "code" reads as 0. The prompt choice goes car display first, then lock screen, then
     * normal, and an "nlg" extra overrides the chosen default.
     */
    private void handleIntentExtras(Bundle extras) {
        resumeFlag = false;
        if (extras != null) {
            int code = extras.getInt("code");
            String[] perms = extras.getStringArray("permission");
            cardMode = extras.getBoolean("card", false);
            if (DisplayManager.getInstance().isCarDisplayConnected()) {
                String desc = PermissionRequester.getPermissionDescription(perms);
                pendingNlg = extras.getString("nlg", AgentApplication.getContext().getString(R.string.jovi_has_no_perssion_in_car, desc));
            } else if (SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                boolean lockEnabled = ExecutorStatus.getInstance().isLockPatternSecure(AgentApplication.getContext());
                if (lockEnabled) {
                    // With a secure lock, the lock pattern state is cleared before the
                    // locked-screen prompt is chosen.
                    SystemSettingsHelper.clearLockPatternState();
                }
                pendingNlg = extras.getString("nlg", AgentApplication.getContext().getString(R.string.jovi_has_no_perssion_locked));
            } else {
                pendingNlg = extras.getString("nlg", AgentApplication.getContext().getString(R.string.jovi_has_no_perssion));
            }
            // A connected car display forces voice on: "voice"=false with a car display still
            // gives true.
            boolean enabled = extras.getBoolean("voice", true) || DisplayManager.getInstance().isCarDisplayConnected();
            voiceEnabled = enabled;
            showPermissionRequest(perms, enabled, pendingNlg, code);
            FloatWindowManager.getInstance().forceRemoveJoviIconView();
        }
    }

    /**
     * Unless in card mode or float 5 or the carlife window is showing, hides the mini float
     * window, then ends the speech scene and reports success before asking. Queueing example: an
     * intent for [A] with code 1 calls requestPermissions at once; a second for [B, C] with code 2
     * arriving before the result leaves pendingPermissions [B, C] and requestCode 2. A null or
     * empty array makes no request, so no result arrives.
     */
    private void showPermissionRequest(String[] permissions, boolean voice, String nlg, int code) {
        LogUtils2.debug(TAG, "requestPermissionDialog");
        Bundle response = FloatViewManager.getInstance().queryFloatState(5, "isShow", null);
        boolean bCarlifeWindowShow = false;
        if (response != null) {
            bCarlifeWindowShow = response.getBoolean("isShow", false);
            LogUtils2.debug(TAG, "isCarlifeWindowShow true");
        }
        if (!cardMode && !FloatViewManager.getInstance().isFloatShowing(5, null) && !bCarlifeWindowShow) {
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        }
        SpeechManager.getInstance().endScene();
        EventDispatcher.getInstance().onRespone("success");

        if (permissions != null && permissions.length > 0) {
            LogUtils2.debug(TAG, "request code " + code);
            if (!requestInFlight) {
                requestInFlight = true;
                requestPermissions(permissions, code);
            } else {
                pendingPermissions.addAll(Arrays.asList(permissions));
                this.requestCode = code;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.dispatchPermissionResult(requestCode, permissions, grantResults);
        boolean needShowDialog = processPermissionResults(requestCode, permissions, grantResults);

        SmartVoiceManager.getInstance().isSpeaking();
        LogUtils2.debug(TAG, "request result code " + requestCode + ", needShowDialog: " + needShowDialog);
        if (pendingPermissions != null && pendingPermissions.size() > 0) {
            // Continuing the example, [B, C] is requested with code 2; the queue and code are
            // cleared only after the array is built.
            requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), this.requestCode);
            pendingPermissions.clear();
            this.requestCode = 0;
        } else {
            // The in-flight flag drops only when nothing is queued, so the next intent requests
            // directly.
            requestInFlight = false;
            if (!needShowDialog) {
                // Finishes after 390 ms unless a dialog is showing by then, in which case its
                // dismiss listener finishes instead.
                TaskExecutor.getInstance().postNormalDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            LogUtils2.debug(TAG, "dialog is showing");
                        } else {
                            LogUtils2.debug(TAG, "dialog hide over, finish");
                            finish();
                        }
                    }
                }, timeoutMillis, TimeUnit.MILLISECONDS);
            } else {
                if (DeviceUtils.getFlipState() == 1) {
                    showFlipOutsideDialog();
                } else {
                    showUserConfirmDialog();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtils2.debug(TAG, "dispatchTouchEvent: " + ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return true;
    }

    /**
     * Walks permission and result pairs up to the shorter array. Granted gives state 2, denied
     * with rationale still allowed gives 3, and denied without rationale gives 4 and stops the
     * loop, so later entries are not recorded. The return value only turns true at that stop.
     * Example: [A granted, B denied without rationale and previous state not 1, C] stores A=2 and
     * B=4, adds B to the denied list, returns !resumeFlag, and never looks at C.
     */
    private boolean processPermissionResults(int requestCode,
                                             String[] permissions, int[] grantResults) {
        boolean needShowDialog = false;
        boolean isGrantedPermission = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            int status = grantResults[i];
            String per = permissions[i];
            isGrantedPermission = status == PackageManager.PERMISSION_GRANTED;
            LogUtils2.debug(TAG, per + " : " + status);
            if (isGrantedPermission) {
                PermissionStateStore.setPermissionState(per, 2);
                if (Manifest.permission.BLUETOOTH_CONNECT.equals(per)) {
                    // A newly granted Bluetooth connect permission lets the TWS handler be set up.
                    BluetoothTwsManager.initHandler();
                }
            } else {
                if (!deniedPermissions.contains(per)) {
                    deniedPermissions.add(per);
                }
                // A false rationale after a denial means the system will not prompt for this
                // permission again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                    // A previous state of 1 records 4 without asking for the dialog.
                    if (PermissionStateStore.getPermissionState(per) == 1) {
                        needShowDialog = false;
                        PermissionStateStore.setPermissionState(per, 4);
                        break;
                    } else {
                        needShowDialog = !resumeFlag;
                        PermissionStateStore.setPermissionState(per, 4);
                        break;
                    }
                } else {
                    PermissionStateStore.setPermissionState(per, 3);
                }
            }
        }
        return needShowDialog;
    }

    /**
     * The message lists every accumulated denied permission. Both buttons close the dialog, and
     * the dismiss listener then finishes the activity and turns voice off. The settings button
     * opens this app's details page in a new task.
     */
    private void showUserConfirmDialog() {
        LogUtils2.debug(TAG, "showUserConfirmDialog");
        String permissionName = PermissionRequester.getPermissionDescription(
                deniedPermissions.toArray(new String[deniedPermissions.size()]));
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        // 系统对话框主题资源 id
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 51314792);
        builder.setMessage(getString(R.string.permission_prohibit_dialog_text, permissionName))
                .setNegativeButton(getString(R.string.public_cancel), (dialog, which) -> dialog.cancel())
                .setPositiveButton(getString(R.string.long_press_settings),
                        (dialog, which) -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ActivityLauncher.startActivitySafely(this, intent);
                        })
                .setOnDismissListener((dialog) -> {
                    finish();
                    voiceEnabled = false;
                    SmartVoiceManager.getInstance().isSpeaking();
                });

        // The field now points at the new dialog; the lambdas' own dialog parameter shadows it.
        dialog = builder.create();
        DialogUtils.INSTANCE.applyDialogStyle(dialog, getResources());
        dialog.show();
        // Speaks the prohibition prompt and registers speakCallback to learn when it ends.
        if (voiceEnabled) {
            String ttsText = AgentApplication.getContext().getString(R.string.jovi_prohibit_perssion);
            EventDispatcher.getInstance().requestNlg(ttsText, true);
            SmartVoiceManager.getInstance().addTtsListener(speakCallback);
            nlgPlaying = true;
        }
    }

    /**
     * Only completion matters: any error code clears nlgPlaying and unregisters the callback, so
     * each prompt registers it again.
     */
    private SpeechCallback speakCallback = new SpeechCallback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(int errorCode) {
            nlgPlaying = false;
            SmartVoiceManager.getInstance().removeTtsListener(this);
        }

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int percent) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onDataReport(String action, Map params, int eventType) {

        }
    };

    /**
     * Replaces any earlier dialog, then builds one from the flip context anchored to the bottom.
     * Its settings button notifies the agent with event 32 and sends an intent-open payload
     * instead of starting the activity, and in flip state 1 also sends "systemContinue" to float
     * view 9.
     */
    private void showFlipOutsideDialog() {
        LogUtils2.debug(TAG, "showUserConfirmDialogInFlipOutside");
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        String permissionName = PermissionRequester.getPermissionDescription(
                deniedPermissions.toArray(new String[deniedPermissions.size()]));
        View view = LayoutInflater.from(DeviceUtils.getFlipContext()).inflate(R.layout.dialog_flip_outside_permission_tips, null);
        TextView title = view.findViewById(R.id.dialog_power_guide_tip_title);
        title.setText(getString(R.string.permission_prohibit_dialog_text, permissionName));

        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceUtils.getFlipContext(), 51314792);
        builder.setView(view)
                .setNegativeButton(getString(R.string.public_cancel), (dialog, which) -> dialog.cancel())
                .setPositiveButton(getString(R.string.long_press_settings),
                        (dialog, which) -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            EventDispatcher.getInstance().notifyAgent(32);
                            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildIntentOpen(intent, ""));
                            if (DeviceUtils.getFlipState() == 1) {
                                HashMap<String, String> map = new HashMap<>(2);
                                map.put("systemContinue", TAG);
                                FloatViewManager.getInstance().sendFloatCommand(9, map);
                            }
                        })
                .setOnDismissListener((dialog) -> {
                    finish();
                    voiceEnabled = false;
                    SmartVoiceManager.getInstance().isSpeaking();
                });

        dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // An overlay window type, which Android permits only with the draw-over-other-apps
        // permission, so the dialog is not tied to this activity's window.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        DialogUtils.INSTANCE.applyDialogStyle(dialog, DeviceUtils.getFlipContext().getResources());
        dialog.show();
        if (voiceEnabled) {
            String ttsText = AgentApplication.getContext().getString(R.string.jovi_prohibit_perssion);
            EventDispatcher.getInstance().requestNlg(ttsText, true);
            SmartVoiceManager.getInstance().addTtsListener(speakCallback);
            nlgPlaying = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils2.debug(TAG, "onNewIntent");
        super.onNewIntent(intent);
        screenLocked = SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext());
        handleIntentExtras(intent.getExtras());
        if (SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
            EventDispatcher.getInstance().requestNlg(pendingNlg, true);
            SmartVoiceManager.getInstance().addTtsListener(speakCallback);
            nlgPlaying = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils2.debug(TAG, "onPause : " + voiceEnabled);
        // Runs 200 ms after pausing so it sees whichever activity came to the top. If that is the
        // system grant screen, resumeFlag suppresses a later settings dialog and the pending
        // prompt is spoken when voice is on.
        TaskExecutor.getInstance().postNormalDelayed(() -> {
            if (SpecialStateBaseUtil.isGrantPermissionsActivityTop()) {
                resumeFlag = true;
                if (voiceEnabled) {
                    EventDispatcher.getInstance().requestNlg(pendingNlg, true);
                    SmartVoiceManager.getInstance().addTtsListener(speakCallback);
                    nlgPlaying = true;
                }
            }
        },  200, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils2.debug(TAG, "onStart");
        registerKeyguardReceiver();
    }

    @Override
    protected void onStop() {

        super.onStop();
        LogUtils2.debug(TAG, "on stop");
        // Unlocked with nothing queued, requester listeners are cleared. Locked in card mode, the
        // prompt is spoken and shown as an answer card, and the mini float window hides after 500
        // ms; cardMode is cleared so this happens only once.
        if (!screenLocked) {
            if ((pendingPermissions == null || pendingPermissions.size() == 0)) {
                PermissionRequester.clearListeners();
            }
        }
        if (screenLocked && cardMode) {
            EventDispatcher.getInstance().requestNlg(pendingNlg, true);
            AnswerCardData d = new AnswerCardData(pendingNlg);
            EventDispatcher.getInstance().requestCardView(d);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
            SmartVoiceManager.getInstance().addTtsListener(speakCallback);
            nlgPlaying = true;
            cardMode = false;
        }
        screenLocked = false;
        unregisterKeyguardReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still on screen before the activity goes away.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if (nlgPlaying) {
            SmartVoiceManager.getInstance().isSpeaking();
        }
        LogUtils2.debug(TAG, "on destroy");
        DeviceUtils.unregisterActivityFlipDisplayCallback(this);
    }

    @Override
    public void onFlipStateChanged(int lastOnDisplayID, int state) {
        LogUtils2.debug(TAG, "onStateChange: " + " lastOnDisplayID " + lastOnDisplayID + ",state " + state);
        // Returning to display 0 relaunches the creating intent there with new-task flags and
        // finishes this instance.
        if (lastOnDisplayID != -1 && state == 31) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(0);
            finish();
            ActivityLauncher.startActivityWithOptions(DeviceUtils.getFlipContext(), intent, options.toBundle());
        }
    }
}

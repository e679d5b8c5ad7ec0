/*
 * Handles the power-key guide intent. For a wakeup channel where listening is not forbidden, it
 * reads a preference and several device states on the IO scheduler into instance fields, then
 * checks them on the main thread and may show an overlay dialog that invites the user to turn on
 * power-key wakeup. A broadcast receiver dismisses that dialog on home or recents, or rebuilds it
 * after a configuration change. The receiver is registered at construction and before each
 * showing, and unregistered by the buttons, the home-key path or release. Settings.System flags
 * are written through putSettingsFlag, off the main thread.
 */
package com.vivo.agent.startchannelfactory.business;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.autotest.SystemProperties2;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.DpUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.business.reddotshow.RedDotShowSpUtil;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.startchannelfactory.business.keybacker.KeyAndBackerCoreBusiness;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.DialogUtils;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PowerGuideBusiness extends KeyAndBackerCoreBusiness {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile PowerGuideBusiness instance = null;

    /**
     * The dialog currently on screen; replaced on every showPowerGuideDialog call and set to null
     * on a configuration change, so button handlers test it before cancelling.
     */
    private AlertDialog powerGuideDialog;
    /**
     * Guards against double registration and unregistration, because registerReceiver runs both in
     * the constructor and before every dialog showing.
     */
    private boolean receiverRegistered = false;
    /**
     * Written by the background map step and read on the main thread; it also picks the image and
     * text again when the dialog is rebuilt after a configuration change.
     */
    private boolean supportPressKey = false;
    private boolean showAiGuide = false;
    /**
     * Read and logged in the background step, but no later check in this class uses it.
     */
    private boolean portrait = false; //是否竖屏
    private boolean lockScreen = false;
    /**
     * False when the system property persist.sys.factory.mode is exactly "yes"; a missing property
     * reads as "no", so the dialog stays allowed.
     */
    private boolean needShowPowerGuideDialog = false; //工程机下不显示提醒框
    private boolean inSuperPowerSave = false;

    /**
     * Creates the single instance lazily; the second null check inside the class lock stops two
     * racing threads from each building one.
     */
    public static PowerGuideBusiness getInstance() {
        if (instance == null) {
            synchronized (PowerGuideBusiness.class) {
                if (instance == null) {
                    instance = new PowerGuideBusiness();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the class lock, clears callbacks and drops the receiver; the static instance reference
     * is left in place.
     */
    public static void release() {
        synchronized (PowerGuideBusiness.class) {
            if (instance != null) {
                instance.destroy();
            }
        }
    }

    private void destroy() {
        clearCallback();
        unregisterReceiver();
    }

    /**
     * Registering here means the receiver is live before any dialog exists; onReceive ignores
     * events until a dialog is showing.
     */
    private PowerGuideBusiness() {
        super();
        registerReceiver();
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus channelStatus) {
        // The session wake and end times are reset on every intent, before the action is even
        // checked.
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        String action = intent.getAction();
        // Only the power-key guide action is handled; any other action leaves the switch with no
        // effect beyond the time reset.
        switch (action) {
            case "com.vivo.intent.action.POWER_KEY_GUIDE":
                LogUtils2.i("PowerGuideBusiness","POWER_KEY_GUIDE_ACTION!!!");
                // A non-wakeup channel gets the unsupported toast and stops here, so no dialog is
                // considered.
                if(!channelStatus.isWakeup()) {
                    AudioHelper.showUnsupportedToast(AgentApplication.getContext());
                    AgentSessionInfo.setWakeTime(-1L);
                    AgentSessionInfo.setEndTime(-1L);
                    return;
                }
                // When isVoiceReady returns true, the code logs that listening is forbidden and
                // shows only a toast; the toast text depends on updateInstructionDialog.
                if (AppSettings.getInstance().isVoiceReady()) {
                    LogUtils2.e("PowerGuideBusiness", "forbid listening");
                    if (!AppSettings.getInstance().updateInstructionDialog()) {
                        Toast.makeText(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.forbid_listening_remind_no_permission), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.forbid_listening_remind), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The first observeOn sits before map, so the preference and property reads
                    // run on the IO scheduler; subscribeOn only moves the emission of just(0) onto
                    // the main thread.
                    Observable.just(0)
                            .observeOn(SchedulerProvider.getIoScheduler())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .map(new Function<Integer, Boolean>() {
                                @Override
                                public Boolean apply(Integer o) throws Exception {
                                    // When the preference has never been written, the default true
                                    // counts as the guide still pending.
                                    showAiGuide = (boolean) AgentPreferences.getDefaultValue("ai_key_use_guide_show", true);
                                    //获取锁屏信息以及屏幕方向信息。
                                    lockScreen = SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext());
                                    portrait = SpecialStateBaseUtil.isPortrait();
                                    //获取是否支持按键实验的属性
                                    supportPressKey = "1".equals(SystemProperties2.getProperty("persist.vivo.support_press_key"));
                                    needShowPowerGuideDialog = !ReflectionUnit.getSystemProperty("persist.sys.factory.mode", "no").equals("yes");
                                    inSuperPowerSave = SpecialStateBaseUtil.isSuperPowerSaveOn();
                                    LogUtils2.i("PowerGuideBusiness","mShowAIGUIDE: "+showAiGuide+", isLockScreen: " + lockScreen + ", isPortrait: " + portrait + ", mNeedShowPowerGuideDialog: " + needShowPowerGuideDialog + ", mIsInSuperPowerSave: " + inSuperPowerSave);
                                    return true;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(isCheckMainThread -> {
                                // All four must hold. For example, a locked screen or super power
                                // save suppresses the dialog even when the guide preference is
                                // still true.
                                if(showAiGuide &&
                                        !lockScreen &&
                                        needShowPowerGuideDialog &&
                                        !inSuperPowerSave) {
                                    showPowerGuideDialog(supportPressKey);
                                }
                                // The logged value is the true that map always returns, not
                                // whether the dialog was shown.
                                LogUtils2.d("PowerGuideBusiness", "show power guide dialog, show = " + isCheckMainThread);
                            }, (throwable) -> {
                                LogUtils2.e("PowerGuideBusiness", "show power guide dialog, error = ", throwable);
                            });
                }
                break;
        }
    }


    /**
     * Each call reports an exposure event, registers the receiver again (it may have been dropped
     * after an earlier dismissal), then builds and shows a fresh dialog.
     */
    private void showPowerGuideDialog(boolean supportPressKey) {
        Map<String, String> map = new HashMap<>();
        map.put("device_type", DeviceUtils.getProductCategoryCode());
        DataReportUtil.getInstance().scheduleReport("084|001|02|032", map);
        registerReceiver();
        View dialogView = createDialogView();
        ImageView ivPowerImage = dialogView.findViewById(R.id.power_guide_float_image);  //动图
        TextView tvRominTipTwo = dialogView.findViewById(R.id.dialog_power_guide_tip2_title); //提醒内容
        // This product branch tunes the three ROM13 title views to font weight 55 and sets the
        // content's bottom padding to 22 dp. Within it, the nested product check picks a landscape
        // or portrait pad image and keeps night mode from tinting it.
        if (DeviceUtils.isProductMatch(0)) {
            TextView tvPowerGuideTip0TitleRom13 = dialogView.findViewById(R.id.dialog_power_guide_tip0_title_rom13);
            TextView tvPowerGuideTip1TitleRom13 = dialogView.findViewById(R.id.dialog_power_guide_tip1_title_rom13);
            TextView tvPowerGuideTip2TitleRom13 = dialogView.findViewById(R.id.dialog_power_guide_tip2_title_rom13);
            VarFontUtils.setFontWeightDefault(tvPowerGuideTip0TitleRom13, 55);
            VarFontUtils.setFontWeightDefault(tvPowerGuideTip1TitleRom13, 55);
            VarFontUtils.setFontWeightDefault(tvPowerGuideTip2TitleRom13, 55);

            LinearLayout linearLayout = dialogView.findViewById(R.id.dialog_power_guide_content);
            if (linearLayout != null) {
                linearLayout.setPadding(linearLayout.getPaddingLeft(), linearLayout.getPaddingTop(),
                        linearLayout.getPaddingRight(), DpUtils.dpToPx(22.0f));
            }
            if (DeviceUtils.isProductMatch(2)) {
                if (SpecialStateBaseUtil.isLandscape()) {
                    ivPowerImage.setImageResource(R.drawable.vector_power_key_guide_float_pad2_land);
                } else {
                    ivPowerImage.setImageResource(R.drawable.vector_power_key_guide_float_pad2);//平板适配
                }
                SpecialStateBaseUtil.forbidNightMode(ivPowerImage);
            }
        } else {
            //根据机型展示提示文案
            if (!supportPressKey) {
                ivPowerImage.setImageResource(R.drawable.power_key_guide_float);
                tvRominTipTwo.setText(R.string.dialog_power_guide_tip2);
            } else {
                //nex3显示长按关机键以进入Vivo Agent的文字
                ivPowerImage.setImageResource(R.drawable.power_key_guide_float_nex3);
                tvRominTipTwo.setText(R.string.dialog_power_guide_tip2_nex3);
            }
        }

        AlertDialog.Builder builder;
        // In flip state 1 (the path the log calls "flip outside"), the builder, the button labels
        // and the dialog styling all use the flip context instead of the application context.
        if (DeviceUtils.getFlipState() == 1) {
            builder = new AlertDialog.Builder(DeviceUtils.getFlipContext(), VigourThemeUtil.getAlertDialogStyle());
        } else {
            builder = new AlertDialog.Builder(AgentApplication.getContext(), VigourThemeUtil.getAlertDialogStyle());
        }
        int openText;
        int notOpenYetText;
        if (DeviceUtils.getFlipState() == 1) {
            openText = R.string.dialog_power_guide_open_in_flip;
            notOpenYetText = R.string.dialog_power_guide_not_open_yet_in_flip;
        } else {
            openText = R.string.dialog_power_guide_open;
            notOpenYetText = R.string.dialog_power_guide_not_open_yet;
        }
        powerGuideDialog = builder.setTitle(R.string.dialog_power_guide_title)
                .setView(dialogView)
                .setPositiveButton(AgentApplication.getContext().getString(openText), (dialogInterface, i) -> {
                    // In flip state 1, the open button starts the float view or a recognition
                    // session instead of the guide activity, depending on updateInstructionDialog.
                    // It then reports the click with the device type, turns the wakeup switch on
                    // and marks the red-dot change.
                    if (DeviceUtils.getFlipState() == 1) {
                        LogUtils2.d("PowerGuideBusiness", "is flip outside, not show key guide activity");
                        if (AppSettings.getInstance().updateInstructionDialog()){
                            FloatViewManager.getInstance().showFloatView(9, (HashMap) null);
                            AgentServiceManager.getInstance().startFloat("04_float");
                        } else {
                            FloatWindowManager.getInstance().startRecognize(-1, 1, true, false);
                        }
                        Map<String, String> powerMap = new HashMap<>();
                        powerMap.put("clickid", "1");
                        powerMap.put("from", "1");
                        powerMap.put("device_type", DeviceUtils.getProductCategoryCode());
                        DataReportUtil.getInstance().scheduleReport("084|002|01|032", powerMap);
                        putSettingsFlag("vivo_jovi_power_wakeup_switch");
                        RedDotShowSpUtil.setSwitchChanged(true);
                    } else {
                        // Outside flip state 1, the switch is turned on and the AI key guide
                        // opened only when light mode is active and the uninstall switch is set.
                        // The dialog is cancelled either way.
                        if (AppSettings.getInstance().isLightActive() && ExecutorStatus.getJoviUninstallSwitch()) {
                            LogUtils2.i("PowerGuideBusiness", "PowerKeyGuide press open, start AIKeyUseGuide Activity!");
                            Map<String, String> openmap = new HashMap<>();
                            openmap.put("clickid", "1");
                            openmap.put("from", "1");
                            DataReportUtil.getInstance().scheduleReport("084|002|01|032", openmap);
                            putSettingsFlag("vivo_jovi_power_wakeup_switch");
                            RedDotShowSpUtil.setSwitchChanged(true);
                            showAiKeyUseGuide(AgentApplication.getContext(), "ai_key_use_guide_from_power_key");
                        }
                        if (powerGuideDialog != null) {
                            powerGuideDialog.cancel();
                            // The receiver is unregistered together with the cancel, so it does
                            // not keep listening after the dialog is gone.
                            unregisterReceiver();
                        }
                    }
                })
                .setNegativeButton(AgentApplication.getContext().getString(notOpenYetText), (dialogInterface, i) -> {
                    // The "not yet" button reports click id 0 and closes the dialog without
                    // writing any setting.
                    Map<String, String> closemap = new HashMap<>();
                    closemap.put("clickid", "0");
                    closemap.put("from", "1");
                    DataReportUtil.getInstance().scheduleReport("084|002|01|032", closemap);
                    if (powerGuideDialog != null) {
                        powerGuideDialog.cancel();
                        unregisterReceiver();
                    }
                }).create();
        // A touch outside cancels the dialog without unregistering the receiver; later broadcasts
        // are then ignored because the dialog is no longer showing.
        powerGuideDialog.setCanceledOnTouchOutside(true);
        // The window type is set before show(), since the window is added to the window manager at
        // that point.
        powerGuideDialog.getWindow().setType(2038);
        if (DeviceUtils.getFlipState() == 1) {
            DialogUtils.INSTANCE.applyDialogStyle(powerGuideDialog, DeviceUtils.getFlipContext().getResources());
        } else {
            DialogUtils.INSTANCE.applyDialogStyle(powerGuideDialog, AgentApplication.getContext().getResources());
        }
        powerGuideDialog.show();
        // The shown flag is written on every display, including the re-show after a configuration
        // change.
        putSettingsFlag("vivo_jovi_power_wakeup_guide_shown");
    }

    /**
     * The layout is chosen by screen state. Flip state 1 uses the flip layout. On ROM13 or later,
     * any other state uses the ROM13 layout whatever the orientation. Below ROM13, landscape on a
     * non-foldable device uses the landscape layout and every other case uses the default layout.
     */
    private View createDialogView() {
        if (DeviceUtils.getFlipState() == 1) {
            return LayoutInflater.from(DeviceUtils.getFlipContext()).
                    inflate(R.layout.dialog_power_key_guide_flip, null);
        } else {
            final View dialogView;
            if (SpecialStateBaseUtil.isLandscape() && !DeviceUtils.isFoldable()){
                //横屏要展现新的弹窗
                if (!RomVersionUtil.isRomAtLeast13()) {
                    dialogView = LayoutInflater.from(AgentApplication.getContext()).
                            inflate(R.layout.dialog_power_key_guide_land, null);
                } else {
                    dialogView = LayoutInflater.from(AgentApplication.getContext()).
                            inflate(R.layout.dialog_power_key_guide_rom13, null);
                }
            } else {
                if (!RomVersionUtil.isRomAtLeast13()) {
                    dialogView = LayoutInflater.from(AgentApplication.getContext()).
                            inflate(R.layout.dialog_power_key_guide, null);
                } else {
                    dialogView = LayoutInflater.from(AgentApplication.getContext()).
                            inflate(R.layout.dialog_power_key_guide_rom13, null);
                }
            }
            return dialogView;
        }
    }


    /**
     * Acts only while a dialog is showing. The upslide-panel and reboot-menu actions it is also
     * registered for match neither branch, so for them it only logs.
     */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.v("PowerGuideBusiness","onReceive: "+intent);
            if (powerGuideDialog != null && powerGuideDialog.isShowing()) {
                String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, intent.getAction())) {
                    // Only a close-system-dialogs broadcast whose reason is "homekey" or
                    // "recentapps" dismisses the dialog; other reasons leave it open.
                    if (reason != null && ("homekey".equals(reason) || "recentapps".equals(reason))) {
                        LogUtils2.v("PowerGuideBusiness", "home key press, dismiss mPowerGuideDialog");
                        if (powerGuideDialog != null) {
                            powerGuideDialog.dismiss();
                            unregisterReceiver();
                        }
                    }
                }else if (TextUtils.equals(Intent.ACTION_CONFIGURATION_CHANGED, intent.getAction())) {
                    LogUtils2.v("PowerGuideBusiness","CONFIGURATION changed");
                    // The dialog is dropped and set to null, but the receiver stays registered so
                    // the re-show below can rely on it.
                    if (powerGuideDialog != null) {
                        powerGuideDialog.dismiss();
                        powerGuideDialog = null;
                    }
                    // After 100 ms the dialog is rebuilt from scratch, so createDialogView can
                    // pick the layout for the new orientation. The exposure report and the shown
                    // flag are repeated as well.
                    TaskExecutor.getInstance().scheduleOnMainDelayed(
                            () -> showPowerGuideDialogAgain(),100, TimeUnit.MILLISECONDS);
                }
            }
        }

        private void showPowerGuideDialogAgain() {
            showPowerGuideDialog(supportPressKey);
        }
    };

    /**
     * The reboot-menu action is added only where that menu is supported. The receiver is given
     * system-high priority, and flags value 2 is passed through to the platform helper.
     */
    private void registerReceiver() {
        LogUtils2.d("PowerGuideBusiness","registerReceiver: " + receiverRegistered);
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            filter.addAction("vivo.intent.action.UPSLIDE_PANEL_STATE_CHANGED");
            if(ActivityFlagUtil.isRebootMenuSupported()){
                filter.addAction("com.vivo.intent.action.SHOW_REBOOT_MENU");
            }
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            ActivityLauncher.registerReceiverWithFlags(AgentApplication.getContext(), systemReceiver, filter, 2);
            receiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        LogUtils2.d("PowerGuideBusiness","unregisterReceiver: " + receiverRegistered);
        // Unregistration is skipped when the application context is null, and receiverRegistered
        // then stays true.
        if (receiverRegistered && AgentApplication.getContext() != null) {
            ActivityLauncher.unregisterReceiverSafely(AgentApplication.getContext(), systemReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Writes 1 to Settings.System on the IO scheduler and logs a result code: 1 for the wakeup
     * switch, 2 for the guide-shown key, and 3 for any other key, which writes nothing. An
     * exception from the write reaches the error callback and is only logged.
     */
    private void putSettingsFlag(String key) {
        Observable.just(0)
            .observeOn(SchedulerProvider.getIoScheduler())
            .subscribeOn(AndroidSchedulers.mainThread())
            .map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer o) throws Exception {
                    LogUtils2.d("PowerGuideBusiness","settings.system  key = " + key);
                    if (TextUtils.equals("vivo_jovi_power_wakeup_switch", key)) {
                        Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_power_wakeup_switch", 1);
                        return 1;
                    } else if (TextUtils.equals("vivo_jovi_power_wakeup_guide_shown", key)) {
                        Settings.System.putInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_power_wakeup_guide_shown", 1);
                        return 2;
                    }
                    return 3;
                }
            })
            .subscribe((code) -> {
                LogUtils2.d("PowerGuideBusiness","putInt to Setting.System, code = " + code);
            }, (throwable) -> {
                LogUtils2.e("PowerGuideBusiness","putInt to Setting.System, error = ", throwable);
            });
    }
}

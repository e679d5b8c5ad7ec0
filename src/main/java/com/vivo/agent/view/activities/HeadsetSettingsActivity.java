/*
 * Builds the headset settings screen from pref_headset_settings_activity and keeps it in step with
 * the connected earphone, several system settings and the app's broadcast tables. onCreate checks
 * how the activity was launched, inflates and wires the preferences, then registers the
 * BluetoothTwsManager listener and the content observers and binds the TWS service before running
 * the install and privacy checks. onResume re-reads every value, and the manager, service,
 * observer and DataManager callbacks post their UI updates through the shared main-thread handler.
 * A broadcast toggle passes a privacy dialog, a phone access dialog or a Bluetooth permission
 * check before applyBroadcastSwitch writes it, and a failed write puts the checkbox back.
 * onDestroy undoes the registrations only when onCreate got past the launch check.
 */
package com.vivo.agent.view.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.VivoCheckBoxPreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.bluetooth.BaseBluetoothManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceTypeUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.bean.AppInfo;
import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.ActivitySplitUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.base.util.FontsUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.viewsettings.ViewSettingsUtils;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.business.autobroadcast.activities.AutoBroadcastReceiveListActivity;
import com.vivo.agent.business.autobroadcast.model.AutoBroadcastReceiveModel;
import com.vivo.agent.business.twscommand.activity.TwsCommandActivity;
import com.vivo.agent.common.PreferenceActivityCompat;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.content.model.ITwsCheckedCommand;
import com.vivo.agent.content.model.TwsCommandModel;
import com.vivo.agent.event.SettingIsMenuEvent;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.msgreply.MessageReplyHelper;
import com.vivo.agent.msgreply.NotiPermDialogActivity;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.privacy.PermissionResultCallback;
import com.vivo.agent.service.TwsServiceManager;
import com.vivo.agent.userprivacybusiness.PrivacyDialogHelper;
import com.vivo.agent.util.AppIconUtil;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.BluetoothUtils;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.DeviceUtil;
import com.vivo.agent.util.DialogUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.action.ActionManager;
import com.vivo.agent.view.DialogActionListener;
import com.vivo.agent.view.PreferenceIconClickListener;
import com.vivo.agent.view.custom.JoviUninstallGuidePreference;
import com.vivo.agent.view.custom.SettingsPreferenceCategory;
import com.vivo.agent.view.custom.TextWithRedDotPreference;
import com.vivo.agent.view.custom.VigourIconCheckBoxPreference;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// The Activity shows tws headset settings
public class HeadsetSettingsActivity extends PreferenceActivityCompat
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        BaseBluetoothManager.ManagerListener, DialogActionListener, PreferenceIconClickListener {
    private static final String TAG = "HeadsetSettingsActivity";
    /**
     * These keys must match the keys in pref_headset_settings_activity. Each is a private final
     * String initialised with a literal, which makes it a compile-time constant, so
     * onPreferenceChange and onPreferenceClick can use them as case labels.
     */
    private final String wakeupSettingsKey = "wakeup_settings";
    private final String voiceWakeupKey = "voice_wakeup";
    private final String wakeupWordKey = "wakeup_word";
    private final String wechatKey = "wechat";
    private final String wechatBroadcastKey = "wechat_broadcast";
    private final String qqBroadcastKey = "qq_broadcast";
    private final String wechatReceiveKey = "wechat_receive";
    private final String qqReceiveKey = "qq_receive";
    private final String twsOfficialCommandKey = "tws_official_command";
    private final String joviUninstallGuideKey = "jovi_uninstall_guide";
    private PreferenceCategory wakeupCategory;
    private VivoCheckBoxPreference voiceWakeupPreference;
    private PreferenceScreen wakeupWordPreference;
    private SettingsPreferenceCategory wechatCategory;
    private VigourIconCheckBoxPreference wechatBroadcastPreference;
    private VigourIconCheckBoxPreference qqBroadcastPreference;
    private TextWithRedDotPreference wechatReceivePreference;
    private TextWithRedDotPreference qqReceivePreference;
    private TextWithRedDotPreference twsCommandPreference;
    /**
     * Created while the activity is constructed on the main thread, so every Runnable posted here
     * runs on the UI thread. The code posts here from binder-thread observers and async loaders
     * before it touches a preference.
     */
    private Handler handler = new Handler();
    private AovEnabledObserver aovEnabledObserver;
    private WakeupWordObserver wakeupWordObserver;
    private TwsAovObserver twsAovObserver;
    private List<MacBean> receiveList;
    private JoviUninstallGuidePreference joviUninstallGuidePreference;
    private AlertDialog privacyDialog;
    private AlertDialog phoneAccessDialog;

    /**
     * Passed to startActivityForResultSafely in launchWakeupWordSelect and matched in
     * onActivityResult to pick out the wakeup word picker's result.
     */
    private final int wakeupWordRequestCode = 105;
    private AlertDialog illegalInstallDialog;
    // whether the TWS service is bound
    private boolean isConnected = false;
    /**
     * The last seen value of ExecutorStatus.getJoviUninstallSwitch(). onResume compares against it
     * and rebuilds or re-enables the screen only when the switch has changed since the previous
     * resume.
     */
    private boolean lastSupportState = true;

    /**
     * Set only after the launch check in onCreate has passed. onDestroy reads it so that it
     * unregisters nothing when onCreate returned before registering anything.
     */
    private boolean isInitialized = false;
    /**
     * Receives the bind result from TwsServiceManager.bind in onCreate. onBound records the bound
     * state that onResume later reads.
     */
    private TwsServiceManager.TwsServiceListener headsetStateListener = new TwsServiceManager.TwsServiceListener() {
        @Override
        public void onBound() {
            isConnected = true;
            // The availability is read on the callback's own thread and only the preference update
            // is posted to the main handler, because the preference may only be touched on the UI
            // thread.
            final boolean isTwsAvailable = TwsServiceManager.getInstance().isDoubleClickEnabled();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateTwsCommandEnabled(isTwsAvailable);
                }
            });
        }

        @Override
        public void onBindFailed() {
            // Leaves the field false, so onResume keeps the command entry disabled through
            // updateTwsCommandEnabled(false).
            isConnected = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure in the superclass onCreate is logged and swallowed, so setup continues even if
        // the base class throws.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtils2.debug(TAG, e.getLocalizedMessage(), e);
        }
        // If the activity was not launched from the system, it finishes and returns before
        // isInitialized is set, so none of the listeners, observers or bindings below are
        // registered.
        if (!ReflectionUnit.isLaunchedFromSystem((Object) this)) {
            try {
                finish();
            } catch (Exception e) {
                LogUtils2.info(TAG, "onCreate finish ERROR!");
            }
            return;
        }
        // Set before the registrations that follow, so onDestroy unregisters them exactly when
        // this line has run.
        isInitialized = true;

        ListView listView = (ListView) findViewById(android.R.id.list);
        ViewSettingsUtils.enableListEffects(listView);

        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        try {
            addPreferencesFromResource(R.xml.pref_headset_settings_activity);
        } catch (Exception e) {
            LogUtils2.debug(TAG, e.getLocalizedMessage(), e);
        }
        // Menu mode is used only when the split-screen break mode is on and the app's menu is
        // visible. SettingIsMenuEvent can switch the mode later while the activity is started.
        if (ActivitySplitUtils.isBreakMode(this) && AppSettings.getInstance().isMenuVisible()) {
            applyMenuMode();
        } else {
            applyNormalMode();
        }

        // The tws_headset_settings format string is filled with the value that resetConnection()
        // returns. onStarted repeats this so the title follows a newly connected earphone.
        setTitle(getString(R.string.tws_headset_settings, BluetoothTwsManager.getInstance().resetConnection()));
        initPreferences();
        BluetoothTwsManager.getInstance().addListener(this);
        registerAovObservers();
        registerDataObservers();
        AgentSessionInfo.setEndTime(-1L);
        AgentSessionInfo.setStartTime(-1L);
        TwsServiceManager.getInstance().bind(headsetStateListener);
        // checkIllegalInstall returns true when it shows the illegal-install dialog, and otherwise
        // returns the privacy helper's result. So the first-tip flow below runs only when the
        // uninstall switch is on, the install passes and that helper returns false.
        // onClickPositive runs the same flow after the privacy dialog.
        if (ExecutorStatus.getJoviUninstallSwitch() && !checkIllegalInstall()) {
            if (PermissionRequester.hasBluetoothConnectPermission()) {
                // The "warning_type_first" preference defaults to false. While it is unset,
                // NotiPermDialogActivity is launched with the same key as its "warning_type"
                // extra.
                boolean readFirstTip = (boolean) AgentPreferences.getDefaultValue("warning_type_first", false);
                if (!readFirstTip) {
                    ActivityLauncher.startActivitySafely(HeadsetSettingsActivity.this, new Intent(HeadsetSettingsActivity.this, NotiPermDialogActivity.class).putExtra("warning_type", "warning_type_first"));
                }
            } else {
                // The tip is deferred until the permission result arrives. The callback acts only
                // on request code 900 with a non-empty result whose first entry is granted, so a
                // denial or an empty result launches nothing.
                PermissionRequester.requestBluetoothPermission(true, new PermissionResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        if (requestCode == 900) {
                            if (grantResults != null && grantResults.length > 0) {
                                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    boolean readFirstTip = (boolean) AgentPreferences.getDefaultValue("warning_type_first", false);
                                    if (!readFirstTip) {
                                        ActivityLauncher.startActivitySafely(HeadsetSettingsActivity.this, new Intent(HeadsetSettingsActivity.this, NotiPermDialogActivity.class).putExtra("warning_type", "warning_type_first"));
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so SettingIsMenuEvent changes the layout
        // only while the activity is visible. Because of ThreadMode.MAIN, onEvent runs on the UI
        // thread.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingIsMenuEvent event) {
        // On the fold's inner screen normal mode is forced, whatever the event says.
        if (DeviceTypeUtils.isFoldInnerScreen()) {
            applyNormalMode();
            return;
        }
        if (event.isSettingIsMenu()) {
            applyMenuMode();
        } else {
            applyNormalMode();
        }
    }

    /**
     * Each lookup is null-checked, so a key that is missing from the XML leaves that field null
     * and skips its wiring. Every later user of these fields checks for null as well, except
     * setAllPreferencesEnabled, which relies on its try block. onResume calls this again after it
     * rebuilds the screen.
     */
    private void initPreferences() {
        wakeupCategory = (PreferenceCategory) findPreference(wakeupSettingsKey);
        voiceWakeupPreference = (VivoCheckBoxPreference) findPreference(voiceWakeupKey);
        if (voiceWakeupPreference != null) {
            voiceWakeupPreference.setOnPreferenceChangeListener(this);
        }
        wakeupWordPreference = (PreferenceScreen) findPreference(wakeupWordKey);
        if (wakeupWordPreference != null) {
            wakeupWordPreference.setOnPreferenceClickListener(this);
        }
        wechatCategory = (SettingsPreferenceCategory) findPreference(wechatKey);
        if (wechatCategory != null) {
            wechatCategory.setListener(this);
        }
        wechatBroadcastPreference = (VigourIconCheckBoxPreference) findPreference(wechatBroadcastKey);
        if (wechatBroadcastPreference != null) {
            wechatBroadcastPreference.setSummaryText(getString(R.string.wechat_broadcast_tip,
                    BluetoothTwsManager.getInstance().resetConnection()));
            wechatBroadcastPreference.setOnPreferenceChangeListener(this);
            wechatBroadcastPreference.setListener(this);
        }

        wechatReceivePreference = (TextWithRedDotPreference) findPreference(wechatReceiveKey);
        if (wechatReceivePreference != null) {
            wechatReceivePreference.setSubtitle(getString(R.string.wechat_broadcas_msg_receive_tip));
            wechatReceivePreference.setOnPreferenceClickListener(this);
            // Both receive-list entries start disabled. updateAutoBroadcastPrefs enables each one
            // only when its stored broadcast record is open.
            wechatReceivePreference.setEnabled(false);
            wechatReceivePreference.setTitleText(getString(R.string.wechat_broadcas_msg_receive));
            wechatReceivePreference.setSummaryVisibility(View.VISIBLE);
        }

        qqBroadcastPreference = (VigourIconCheckBoxPreference) findPreference(qqBroadcastKey);
        if (qqBroadcastPreference != null) {
            qqBroadcastPreference.setSummaryText(getString(R.string.qq_broadcast_tip,
                    BluetoothTwsManager.getInstance().resetConnection()));
            qqBroadcastPreference.setOnPreferenceChangeListener(this);
            qqBroadcastPreference.setListener(this);

        }

        qqReceivePreference = (TextWithRedDotPreference) findPreference(qqReceiveKey);
        if (qqReceivePreference != null) {
            qqReceivePreference.setSubtitle(getString(R.string.qq_broadcas_msg_receive_tip));
            qqReceivePreference.setOnPreferenceClickListener(this);
            qqReceivePreference.setEnabled(false);
            qqReceivePreference.setTitleText(getString(R.string.qq_broadcas_msg_receive));
            qqReceivePreference.setSummaryVisibility(View.VISIBLE);

        }

        twsCommandPreference = (TextWithRedDotPreference) findPreference(twsOfficialCommandKey);
        // The subtitle defaults to the long-press text and becomes the double-click text only when
        // getVivoDeviceName() equals "doubleclick". updateTwsCommandEnabled later makes the same
        // choice again.
        int subTitleResId = R.string.tws_official_cmd_enable_longpress;
        if (TextUtils.equals(BluetoothTwsManager.getInstance().getVivoDeviceName(), "doubleclick")) {
            subTitleResId = R.string.tws_official_cmd_enable_doubleclick;
        }
        if (twsCommandPreference != null) {
            twsCommandPreference.setSubtitle(getString(subTitleResId));
            twsCommandPreference.setOnPreferenceClickListener(this);
            twsCommandPreference.setTitleText(getString(R.string.tws_official_command_title));
            twsCommandPreference.setSummaryVisibility(View.VISIBLE);
        }

        joviUninstallGuidePreference = (JoviUninstallGuidePreference) findPreference(joviUninstallGuideKey);
    }

    /**
     * The calls run inside one try block, so a null preference throws at that point and the
     * setters after it are skipped. The error is only logged.
     */
    private void setAllPreferencesEnabled(boolean isEnabled) {
        LogUtils2.debug(TAG, "setEnableAllPreference : " + isEnabled);
        try {
            wakeupCategory.setEnabled(isEnabled);
            voiceWakeupPreference.setEnabled(isEnabled);
            wakeupWordPreference.setEnabled(isEnabled);
            wechatCategory.setEnabled(isEnabled);
            wechatBroadcastPreference.setEnabled(isEnabled);
            qqBroadcastPreference.setEnabled(isEnabled);
            wechatReceivePreference.setEnabled(isEnabled);
            qqReceivePreference.setEnabled(isEnabled);
            twsCommandPreference.setEnabled(isEnabled);
            if (!isEnabled) {
                // Disabling also writes both broadcast switches off through setBroadcastSwitch, so
                // the stored state follows the greyed-out screen. Without the BLUETOOTH_CONNECT
                // permission those writes are skipped and a permission request is made instead.
                setBroadcastSwitch(0, false);
                setBroadcastSwitch(1, false);
                wechatBroadcastPreference.setChecked(false);
                qqBroadcastPreference.setChecked(false);
            }
        } catch (Exception e) {
            LogUtils2.debug(TAG, "setEnableAllPreference error : " + e.getMessage());
        }
    }

    /**
     * 更新语音唤醒的隐藏显示，以及唤醒词更新
     */
    private boolean updateWakeupSettings() {
        // The local isConnected hides the field of the same name and holds the manager's fresh
        // connection state. The method returns whether TWS AOV is enabled, or false when nothing
        // is connected, and onPreferenceChange compares that value with the requested switch
        // state.
        boolean isConnected = BluetoothTwsManager.getInstance().refreshState();
        boolean isAov = false;
        // When no earphone is connected, the wakeup category and both wakeup entries are removed
        // from the root screen. On ROM 12 and later the scroll spring effect is turned off on
        // wechatCategory.
        if (!isConnected) {
            if (wakeupCategory != null) {
                getPreferenceScreen().removePreference(wakeupCategory);
            }
            if (voiceWakeupPreference != null) {
                getPreferenceScreen().removePreference(voiceWakeupPreference);
            }
            if (wakeupWordPreference != null) {
                getPreferenceScreen().removePreference(wakeupWordPreference);
            }
            if (RomVersionUtil.isRomAtLeast12() && wechatCategory != null) {
                setScrollSpringEffect(wechatCategory, false);
            }
            return false;
        }
        // The AOV config is stored one higher than the picker's index, so the summary uses
        // wakeupType - 1. For example, config 2 shows standard wakeup word 1. The word entry is
        // enabled only while AOV is on.
        int wakeupType = DeviceUtils2.getAovConfig();
        isAov = DeviceUtils2.isTwsAovEnabled();
        if (RomVersionUtil.isRomAtLeast12() && wakeupCategory != null) {
            setScrollSpringEffect(wakeupCategory, false);
        }
        if (voiceWakeupPreference != null) {
            voiceWakeupPreference.setChecked(isAov);
        }
        if (wakeupWordPreference != null) {
            wakeupWordPreference.setSummary(DeviceUtils2.getStandardWakeupWord(HeadsetSettingsActivity.this, wakeupType - 1));
        }
        if (wakeupWordPreference != null) {
            wakeupWordPreference.setEnabled(isAov);
        }
        return isAov;
    }

    /**
     * This does nothing without a connected device. Otherwise it loads the stored auto-broadcast
     * records for that device. Both callbacks post to the main handler, because the preferences
     * may only be changed on the UI thread.
     */
    private void updateAutoBroadcastPrefs() {
        BluetoothDevice bluetoothDevice = BluetoothUtils.getConnectedDevice();
        LogUtils2.debug(TAG, "updateAutoBroadcastPref: device:" + bluetoothDevice);
        if (bluetoothDevice != null) {
            DataManager.getInstance().getAllAutoBroadcastRecord(TwsCommandModel.getIdleTwsAutoBroadcastBean(bluetoothDevice), new DataManager.LoadCallback() {
                @Override
                public <T> void onDataLoaded(T data) {
                    LogUtils2.debug(TAG, "onDataLoaded: " + data);
                    if (data != null) {
                        handler.post(() -> applyAutoBroadcastRecords(data));
                    }
                }

                @SuppressWarnings("unchecked")
                private void applyAutoBroadcastRecords(Object data) {
                    // The list is kept in the receiveList field and then applied one record at a
                    // time.
                    receiveList = (List<MacBean>)data;
                    if (!CollectionUtils.isEmpty(receiveList)) {
                        for (MacBean macListBean : receiveList) {
                            LogUtils2.debug(TAG, macListBean.toString());
                            // Records are matched by package name: the first package drives the
                            // wechat* preferences and the second drives the qq* preferences. A
                            // record for any other package is ignored.
                            if ("com.tencent.mm".equals(macListBean.getPkgName())) {
                                // A record's state is applied only while the notification listener
                                // is enabled. Without it the checkbox is left unchanged here, and
                                // resetBroadcastChecks in onResume unchecks it.
                                if (MessageReplyHelper.isNotificationListenerEnable(AgentApplication.getContext())) {
                                    if (wechatBroadcastPreference != null) {
                                        wechatBroadcastPreference.setChecked(macListBean.isOpen());
                                    }
                                    if (wechatReceivePreference != null) {
                                        wechatReceivePreference.setEnabled(macListBean.isOpen());
                                    }
                                }
                            } else if ("com.tencent.mobileqq".equals(macListBean.getPkgName())) {
                                if (MessageReplyHelper.isNotificationListenerEnable(AgentApplication.getContext())) {
                                    if (qqBroadcastPreference != null) {
                                        qqBroadcastPreference.setChecked(macListBean.isOpen());
                                    }
                                    if (qqReceivePreference != null) {
                                        qqReceivePreference.setEnabled(macListBean.isOpen());
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty or null record list counts as every broadcast being off. Both
                        // switches are unchecked and both receive entries disabled, as in the
                        // failure path below.
                        if (wechatBroadcastPreference != null) {
                            wechatBroadcastPreference.setChecked(false);
                        }
                        if (qqBroadcastPreference != null) {
                            qqBroadcastPreference.setChecked(false);
                        }
                        if (wechatReceivePreference != null) {
                            wechatReceivePreference.setEnabled(false);
                        }
                        if (qqReceivePreference != null) {
                            qqReceivePreference.setEnabled(false);
                        }
                    }
                }

                @Override
                public void onDataLoadFail() {
                    LogUtils2.debug(TAG, "onDataLoadFail: ");
                    handler.post(() -> resetCheckedState());
                }

                private void resetCheckedState() {
                    if (wechatBroadcastPreference != null) {
                        wechatBroadcastPreference.setChecked(false);
                    }
                    if (qqBroadcastPreference != null) {
                        qqBroadcastPreference.setChecked(false);
                    }
                    if (wechatReceivePreference != null) {
                        wechatReceivePreference.setEnabled(false);
                    }
                    if (qqReceivePreference != null) {
                        qqReceivePreference.setEnabled(false);
                    }
                }
            });
        }
    }


    /**
     * Type 0 and type 1 select the two broadcast packages. Without the BLUETOOTH_CONNECT
     * permission the change is not written; permission request code 900 is issued with no result
     * handling here, and the checkbox keeps whatever state it already shows.
     */
    private void setBroadcastSwitch(int type, boolean switchIsOpen) {
        if (PermissionRequester.hasBluetoothConnectPermission()) {
            applyBroadcastSwitch(type, switchIsOpen, true);
        } else {
            LogUtils2.warn(TAG, "no bt connect permission!");
            PermissionRequester.requestPermission(new String[]{"android.permission.BLUETOOTH_CONNECT"}, 900, null, null);
        }
    }

    /**
     * Maps the type to its package. Any type other than 0 or 1 leaves pkg empty, and the method
     * then does nothing at all. Success and failure are both handled on the main handler.
     */
    private void applyBroadcastSwitch(int type, boolean switchIsOpen, boolean needShowDialog) {
        String pkg = "";
        if (type == 0) {
            pkg = "com.tencent.mm";
        } else if (1 == type) {
            pkg = "com.tencent.mobileqq";
        }
        if (!TextUtils.isEmpty(pkg)) {
            final String fpkg = pkg;
            BluetoothTwsManager.getInstance().updateAutoBroadcastStatus(pkg, switchIsOpen, new DataManager.UpdateCallback() {
                @Override
                public <T> void onDataUpdated(T data) {
                    LogUtils2.debug(TAG, "onDataUpdated data:" + data);
                    if (data != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The update callback reports a count. Only a count above zero is
                                // reported for statistics and triggers the message-service switch,
                                // so a zero-row update changes nothing further.
                                if ((Integer) data > 0) {
                                    reportBroadcastSwitch(fpkg, switchIsOpen);
                                    MessageReplyHelper.switchMsgServiceByCondition(getApplicationContext());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onDataUpdateFail(int errCode) {
                    LogUtils2.debug(TAG, "onDataUpdateFail code:" + errCode);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the checkbox is set to the opposite of the requested
                            // value. For example, a failed attempt to turn type 1 on leaves
                            // qqBroadcastPreference unchecked.
                            if (type == 0) {
                                if (wechatBroadcastPreference != null) {
                                    wechatBroadcastPreference.setChecked(!switchIsOpen);
                                }
                            } else if (1 == type) {
                                if (qqBroadcastPreference != null) {
                                    qqBroadcastPreference.setChecked(!switchIsOpen);
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    @Override
    protected void onResume() {
        // onResume is the main refresh point. It first syncs the screen with the uninstall switch,
        // then re-reads wakeup state, broadcast records, receive summaries, the command summary
        // and the command enabled state.
        super.onResume();

        LogUtils2.debug(TAG, "onResume :");
        // lastSupportState starts true. So on the first resume with the switch off, this branch
        // runs; with the switch on, only the guide preference is removed below.
        if (lastSupportState != ExecutorStatus.getJoviUninstallSwitch()) {
            lastSupportState = ExecutorStatus.getJoviUninstallSwitch();
            if (AgentFlags.enabled && !ExecutorStatus.getJoviUninstallSwitch()) {
                // When AgentFlags.enabled is set and the switch has turned off, the screen is
                // rebuilt from XML, bringing the guide preference back. The fields are then
                // rebound with initPreferences, because the old preference objects are gone, and
                // everything is disabled.
                getPreferenceScreen().removeAll();
                try {
                    addPreferencesFromResource(R.xml.pref_headset_settings_activity);
                } catch (Exception e) {
                    LogUtils2.debug(TAG, e.getLocalizedMessage(), e);
                }
                initPreferences();
                setAllPreferencesEnabled(false);
            } else {
                getPreferenceScreen().removePreference(joviUninstallGuidePreference);
                setAllPreferencesEnabled(true);
            }
        } else {
            // When the switch has not changed and is still on, the guide preference is removed
            // again on every resume. When it stays off, the guide stays.
            if (lastSupportState) {
                getPreferenceScreen().removePreference(joviUninstallGuidePreference);
            }
        }

        // The wakeup section is refreshed unless the manager is still initialising while the
        // BLUETOOTH_CONNECT permission is already held.
        if (!BluetoothTwsManager.getInstance().isReady() && PermissionRequester.hasBluetoothConnectPermission()) {
            LogUtils2.warn(TAG, "BluetoothManager initing! or no bt connect permission!");
        } else {
            updateWakeupSettings();
        }

        updateAutoBroadcastPrefs();
        refreshReceiveSummary("com.tencent.mm");
        refreshReceiveSummary("com.tencent.mobileqq");
        updateTwsCommandSummary();
        // This runs after updateAutoBroadcastPrefs has started its async load. Because the load
        // applies its records later on the handler, this immediate uncheck can be followed by a
        // re-check from those records.
        resetBroadcastChecks();
        // The command entry is enabled only when the TWS service is bound and reports double click
        // enabled. Before binding completes it stays disabled until headsetStateListener.onBound
        // updates it.
        if (isConnected) {
            updateTwsCommandEnabled(TwsServiceManager.getInstance().isDoubleClickEnabled());
        } else {
            updateTwsCommandEnabled(false);
        }
    }

    /**
     * Without notification-listener access, neither broadcast switch is shown as on, whatever the
     * stored records say.
     */
    private void resetBroadcastChecks() {
        if (!MessageReplyHelper.isNotificationListenerEnable(AgentApplication.getContext())) {
            if (wechatBroadcastPreference != null) {
                wechatBroadcastPreference.setChecked(false);
            }
            if (qqBroadcastPreference != null) {
                qqBroadcastPreference.setChecked(false);
            }
        }
    }

    /**
     * Tests the FLAG_SYSTEM bit of the package's ApplicationInfo flags.
     */
    public boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public boolean isUpdatedSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * True only when neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP is set, meaning the package
     * was installed as an ordinary user app.
     */
    public boolean isUserApp(PackageInfo pInfo) {
        return (!isSystemApp(pInfo) && !isUpdatedSystemApp(pInfo));
    }

    /**
     * The install is marked illegal if the queried package is a user app, or whenever
     * DeviceUtil.isSpecialFoldModel() is false. It returns true when illegal, after showing the
     * dialog; otherwise it returns the privacy helper's result.
     */
    private boolean checkIllegalInstall() {
        boolean padApkWithPhoneError = false;
        boolean phoneApkWithPadError = false;
        boolean isIllegalInstall = false;
        boolean ret = true;
        try {
            PackageManager pm = AgentApplication.getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.vivo.base.agent", 0);
            if (isUserApp(packageInfo)) {
                LogUtils2.info(TAG, "isUserApp, finish!!!");
                isIllegalInstall = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error(TAG, "", e);
        }
        // On any device that is not the special fold model the install is always illegal. A tablet
        // gets the pad-apk message and any other device gets the phone-apk message. These flags
        // choose only the dialog text.
        if (!DeviceUtil.isSpecialFoldModel()) {
            boolean isTablet = DeviceTypeUtils.isTablet();
            if (isTablet) {
                LogUtils2.info(TAG, "PadApkWithPhone");
                padApkWithPhoneError = true;
            } else {
                LogUtils2.info(TAG, "PhoneApkWithPad");
                phoneApkWithPadError = true;
            }
            isIllegalInstall = true;
        }
        LogUtils2.info(TAG, "isIllegalInstall: " + isIllegalInstall);
        if (isIllegalInstall) {
            // The dialog is built once and cached. Later calls only show it again if it is hidden.
            if (illegalInstallDialog == null) {
                View dialogView = null;
                if (RomVersionUtil.isRomAtLeast13()) {
                    dialogView = LayoutInflater.from(HeadsetSettingsActivity.this).inflate(R.layout.dialog_illegal_install_rom13, null);
                } else {
                    dialogView = LayoutInflater.from(HeadsetSettingsActivity.this).inflate(R.layout.dialog_illegal_install, null);
                }
                if (padApkWithPhoneError) {
                    TextView dialogMessage = dialogView.findViewById(R.id.dialog_illegal_install_title);
                    dialogMessage.setText(R.string.pad_apk_with_phone_error);
                } else if (phoneApkWithPadError) {
                    TextView dialogMessage = dialogView.findViewById(R.id.dialog_illegal_install_title);
                    dialogMessage.setText(R.string.phone_apk_with_pad_error);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(HeadsetSettingsActivity.this, 51314792);
                builder.setCustomTitle(dialogView);
                builder.setNeutralButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // With cancelable off, neither back nor an outside tap closes the dialog, so the
                // confirm button, which finishes the activity, is the way out.
                builder.setCancelable(false);
                illegalInstallDialog = builder.create();
                illegalInstallDialog.show();
            } else if (!illegalInstallDialog.isShowing()) {
                illegalInstallDialog.show();
            }
        } else {
            ret = checkUserPrivacy();
        }
        return ret;
    }

    /**
     * Passes this activity both as the host and as the DialogActionListener, so the privacy
     * dialog's outcomes arrive in onClickPositive, onKeyListener and the other callbacks below.
     */
    private boolean checkUserPrivacy() {
        return PrivacyDialogHelper.INSTANCE.show(this, this);
    }

    /**
     * Built lazily once, with outside taps allowed to cancel it. A call while it is already
     * showing is ignored, so the dismiss listener and its type stay those of the call that showed
     * it.
     */
    private void showPhoneAccessDialog(int type) {
        if (phoneAccessDialog == null) {
            phoneAccessDialog = DialogUtils.INSTANCE.buildPrivacyDialog((Context) this, (DialogActionListener) null);
            phoneAccessDialog.setCanceledOnTouchOutside(true);
        }
        if (!phoneAccessDialog.isShowing()) {
            // The dismiss listener is attached each time the dialog is shown, so it carries the
            // type of the call that showed it. Type -1, from the
            // command click, changes nothing on dismiss.
            phoneAccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (type == 0) {
                        // On dismiss, type 0 or 1 re-applies that switch with the current
                        // uninstall-switch value. The broadcast is written on only if the switch
                        // has turned on meanwhile, and otherwise written off.
                        setBroadcastSwitch(0, ExecutorStatus.getJoviUninstallSwitch());
                    } else if (type == 1) {
                        setBroadcastSwitch(1, ExecutorStatus.getJoviUninstallSwitch());
                    }
                }
            });
            phoneAccessDialog.show();
        }
    }

    /**
     * Unlike the other dialogs, this one is rebuilt on every call. Any previous instance is
     * dismissed and dropped, so the statement text and the type captured by the button listeners
     * always match the current request.
     */
    private void showBroadcastPrivacyDialog(int type) {
        if (privacyDialog != null) {
            if (privacyDialog.isShowing()) {
                privacyDialog.dismiss();
            }
            privacyDialog = null;
        }
        if (privacyDialog == null) {
            String statement = getString(R.string.privacy_wechat_broadcast);
            if (1 == type) {
                statement = getString(R.string.privacy_qq_broadcast);
            }
            View dialogView = null;
            if (RomVersionUtil.isRomAtLeast13()) {
                dialogView = LayoutInflater.from(HeadsetSettingsActivity.this).inflate(R.layout.dialog_common_layout_rom13, null);
            } else {
                dialogView = LayoutInflater.from(HeadsetSettingsActivity.this).inflate(R.layout.dialog_common_layout, null);
            }
            TextView dialogMessage = dialogView.findViewById(R.id.dialog_message_user_privacy);
            dialogMessage.setText(statement);
            privacyDialog = new AlertDialog.Builder(HeadsetSettingsActivity.this, 51314692)
                    .setView(dialogView)
                    .setPositiveButton(getString(R.string.user_privacy_policy_dialog_agree),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Agreeing stores the privacy flag for this type and writes
                                    // the broadcast on. Because onPreferenceChange tests this
                                    // flag, later toggles of the same type skip this dialog.
                                    MessageReplyHelper.setPrivacyFlag(type, true);
                                    setBroadcastSwitch(type, true);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel and back both store the refusal and write the
                                    // broadcast off. The checkbox was already unchecked before the
                                    // dialog appeared.
                                    MessageReplyHelper.setPrivacyFlag(type, false);
                                    setBroadcastSwitch(type, false);
                                }
                            })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                MessageReplyHelper.setPrivacyFlag(type, false);
                                setBroadcastSwitch(type, false);
                            }
                            // Returning false leaves the default key handling in place, so back
                            // still dismisses the dialog after the flag is stored.
                            return false;
                        }
                    })
                    .create();
            privacyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // On ROM 13 and later the buttons are restyled once the dialog is showing,
                    // because getButton returns the buttons only after the dialog has been shown.
                    if (RomVersionUtil.isRomAtLeast13()) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        okButton.setBackground(AgentApplication.getContext().getResources()
                                .getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                        okButton.setTextColor(AgentApplication.getContext().getResources()
                                .getColorStateList(R.color.dialog_positive_button_text_color, null));
                        FontsUtils.applyFontWeight60(okButton);
                        Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        cancelButton.setTextColor(AgentApplication.getContext().getResources()
                                .getColorStateList(R.color.dialog_negative_button_text_color_black, null));
                        FontsUtils.applyFontWeight60(cancelButton);
                    }
                }
            });
            privacyDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils2.verbose(TAG, "the reuestCode is " + requestCode + "the resultCode is " + resultCode);
        // Any result other than RESULT_OK is ignored, including for the wakeup word request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == wakeupWordRequestCode) {
            // The picker works with indexes one below the stored config. If no index extra is
            // returned, the current config minus one is used, so the service restarts with the
            // same config. For example, config 3 gives default 2 and a restart with 3. A null
            // intent throws inside the try and is only logged.
            int type = DeviceUtils2.getAovConfig();
            try {
                int wakeupType = data.getIntExtra("key_wakeupword_type", type - 1);
                LogUtils2.debug(TAG, "onActivityResult  type = " + wakeupType + ", aovConfig " + type);
                DeviceUtils2.startBluetoothWakeupService(wakeupType + 1);
            } catch (Exception e) {
                LogUtils2.debug(TAG, "error is ", e);
            }
            // Any pending refresh is cancelled before a new one is queued 1000 ms later, so
            // repeated results lead to one update. WakeupWordObserver cancels it again when the
            // setting changes sooner.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // Every preference registered for changes here is a checkbox, so the new value is always a
        // Boolean.
        final boolean enabled = (boolean) o;
        switch (preference.getKey()) {
            case voiceWakeupKey:
                // Turning AOV off also restarts the wakeup service with config 0. Turning it on
                // only sets the flag.
                if (enabled) {
                    DeviceUtils2.setTwsAovEnabled(true);
                } else {
                    DeviceUtils2.setTwsAovEnabled(false);
                    DeviceUtils2.startBluetoothWakeupService(0);
                }
                // report only when the refreshed state matches the requested one
                boolean realFlag = updateWakeupSettings();
                if (enabled == realFlag) {
                    reportVoiceWakeupSwitch((boolean) o);
                } else {
                    LogUtils2.debug(TAG, "operate value not equal update value");
                }
                break;
            case wechatBroadcastKey:
                LogUtils2.debug(TAG, "WECHAT_BROADCAST:" + enabled);
                // The broadcast decision runs 200 ms later on the main handler. Because this
                // method returns true, the checkbox first takes the new value, and the delayed
                // Runnable may then set it back.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The checks run in this order: first a missing privacy consent, which
                        // unchecks the box and shows the consent dialog; then the uninstall switch
                        // being off, which shows the phone access dialog; otherwise the value is
                        // written. Switching off always takes the last branch.
                        if (enabled && !MessageReplyHelper.getPrivacyFlag(0)) {
                            if (wechatBroadcastPreference != null) {
                                wechatBroadcastPreference.setChecked(false);
                            }
                            showBroadcastPrivacyDialog(0);
                        } else if (enabled && !ExecutorStatus.getJoviUninstallSwitch()) {
                            showPhoneAccessDialog(0);
                        } else {
                            setBroadcastSwitch(0, enabled);
                        }
                    }
                }, 200);
                break;
            case qqBroadcastKey:
                LogUtils2.debug(TAG, "QQ_BROADCAST:" + enabled);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (enabled && !MessageReplyHelper.getPrivacyFlag(1)) {
                            if (qqBroadcastPreference != null) {
                                qqBroadcastPreference.setChecked(false);
                            }
                            showBroadcastPrivacyDialog(1);
                        } else if (enabled && !ExecutorStatus.getJoviUninstallSwitch()) {
                            showPhoneAccessDialog(1);
                        } else {
                            setBroadcastSwitch(1, enabled);
                        }
                    }
                }, 200);
                break;
            default:
                break;
        }
        // Always accepting the change keeps the checkbox state the user chose. The handlers above
        // undo it when the value cannot be applied.
        return true;
    }

    private void reportBroadcastSwitch(String pkg, boolean isOpen) {
        LogUtils2.debug(TAG, "reportMsgBroadcastSwitchData: ");
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("switch", isOpen ? "1" : "0");
            map.put("earphone", BluetoothTwsManager.getInstance().resetConnection());
            // The "type" field is "1" for the first broadcast package and "2" for any other.
            // "earphone" carries the value from resetConnection(). Report failures are logged and
            // dropped.
            map.put("type", "com.tencent.mm".equals(pkg) ? "1" : "2");
            DataReportUtil.getInstance().scheduleReport("082|002|01|032", map);
        } catch (Exception ex) {
            LogUtils2.error(TAG, "", ex);
        }
    }

    private void reportVoiceWakeupSwitch(boolean isOpen) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("switch", isOpen ? "1" : "0");
            map.put("earphone", BluetoothTwsManager.getInstance().resetConnection());
            DataReportUtil.getInstance().scheduleReport("082|001|01|032", map);
        } catch (Exception ex) {
            LogUtils2.error(TAG, "", ex);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case wakeupWordKey:
                // The picker receives the stored AOV config minus one, the same offset that
                // onActivityResult undoes.
                launchWakeupWordSelect(DeviceUtils2.getAovConfig() - 1);
                break;
            case wechatReceiveKey:
                openAutoBroadcastList("com.tencent.mm");
                break;
            case qqReceiveKey:
                openAutoBroadcastList("com.tencent.mobileqq");
                break;
            case twsOfficialCommandKey:
                // While the uninstall switch is off, the command screen is not opened. The phone
                // access dialog is shown with type -1, whose dismiss listener writes nothing.
                if (!ExecutorStatus.getJoviUninstallSwitch()) {
                    showPhoneAccessDialog(-1);
                } else {
                    Intent in = new Intent(this, TwsCommandActivity.class);
                    // On tablets the intent gets the split-screen cancel-break flag through
                    // reflection before it is launched.
                    if (DeviceTypeUtils.isTablet()) {
                        LogUtils2.debug(TAG, "add flag");
                        addCancelBreakFlag(in);
                    }
                    ActivityLauncher.startActivitySafely(this, in);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPreferenceIconClick(String key, View iconView) {
        if (TextUtils.equals(wechatBroadcastKey, key)) {
            refreshBroadcastIcon(0);
        } else if (TextUtils.equals(qqBroadcastKey, key)) {
            refreshBroadcastIcon(1);
        } else if (TextUtils.equals(wechatKey, key)) {
            if (wechatCategory != null) {
                boolean isConnected = BluetoothTwsManager.getInstance().refreshState();
                if (!isConnected) {
                    wechatCategory.setTopPadding(0);
                } else {
                    wechatCategory.setTopPadding(8 * 2);
                }
            }
        }
    }

    /**
     * One shared instance, so that handler.removeCallbacks can cancel a refresh that
     * onActivityResult has queued.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateWakeupSettings();
        }
    };

    private void launchWakeupWordSelect(int type) {
        // Targets a fixed component in another package. startActivityForResultSafely is used for
        // the launch, and the result returns under wakeupWordRequestCode.
        Intent intent = new Intent("vivo.intent.action.wakeup.WAKEUP_WORD_CHOOSE");
        intent.setComponent(new ComponentName("com.vivo.voicewakeup", "com.vivo.voicewakeup.activities.WakeupWordSelectActivity"));
        intent.putExtra("key_wakeupword_type", type);
        intent.putExtra(DeviceUtils2.wordTypeExtra, 0);
        ActivityLauncher.startActivityForResultSafely(this, intent, wakeupWordRequestCode);
    }

    private void openAutoBroadcastList(String pkg) {
        Intent intent = new Intent(HeadsetSettingsActivity.this, AutoBroadcastReceiveListActivity.class);
        intent.putExtra("PackageName", pkg);
        ActivityLauncher.startActivitySafely(HeadsetSettingsActivity.this, intent);
    }

    /**
     * A non-empty stored receive list for the package shows receive_part. An empty list, a null
     * list or a failed query shows receive_all. Packages other than the two known ones change
     * nothing.
     */
    private void refreshReceiveSummary(String pkg) {
        new AutoBroadcastReceiveModel().queryByPackage(pkg, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T data) {
                if (!CollectionUtils.isEmpty((List) data)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ("com.tencent.mobileqq".equals(pkg)) {
                                if (qqReceivePreference != null) {
                                    qqReceivePreference.setSummaryText(getString(R.string.receive_part));
                                }
                            } else if ("com.tencent.mm".equals(pkg)) {
                                if (wechatReceivePreference != null) {
                                    wechatReceivePreference.setSummaryText(getString(R.string.receive_part));
                                }
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ("com.tencent.mobileqq".equals(pkg)) {
                                if (qqReceivePreference != null) {
                                    qqReceivePreference.setSummaryText(getString(R.string.receive_all));
                                }
                            } else if ("com.tencent.mm".equals(pkg)) {
                                if (wechatReceivePreference != null) {
                                    wechatReceivePreference.setSummaryText(getString(R.string.receive_all));
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onDataLoadFail() {
                handler.post(() -> applyReceiveSummary(pkg));
            }

            private void applyReceiveSummary(String pkg) {
                if ("com.tencent.mobileqq".equals(pkg)) {
                    if (qqReceivePreference != null) {
                        qqReceivePreference.setSummaryText(getString(R.string.receive_all));
                    }
                } else if ("com.tencent.mm".equals(pkg)) {
                    if (wechatReceivePreference != null) {
                        wechatReceivePreference.setSummaryText(getString(R.string.receive_all));
                    }
                }
            }
        });
    }

    /**
     * If the manager is ready, the checked command is requested now; otherwise the request is
     * queued with runAfterInit. Both paths format the summary in the same way on the main handler.
     */
    private void updateTwsCommandSummary() {
        if (BluetoothTwsManager.getInstance().isReady()) {
            BluetoothTwsManager.getInstance().requestCheckedCommand(new ITwsCheckedCommand() {
                @Override
                public void loadSuccess(final String command) {
                    LogUtils2.debug(TAG, "loadsucc " + command);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (twsCommandPreference != null) {
                                String showCmd = command;
                                // Commands longer than five characters are cut after the fifth,
                                // unless they equal the wakeup_jovi string. For example,
                                // "abcdefgh" becomes "abcde...". A null or empty command, or a
                                // failed load, shows wakeup_jovi.
                                if (!TextUtils.isEmpty(showCmd) && !TextUtils.equals(getString(R.string.wakeup_jovi), showCmd)
                                        && showCmd.length() > 5) {
                                    showCmd = showCmd.replace(showCmd.substring(5), "...");
                                }
                                twsCommandPreference.setSummaryText(TextUtils.isEmpty(showCmd) ? getString(R.string.wakeup_jovi) : showCmd);
                            }
                        }
                    });
                }

                @Override
                public void loadFail() {
                    LogUtils2.debug(TAG, "loadFail ");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (twsCommandPreference != null) {
                                twsCommandPreference.setSummaryText(getString(R.string.wakeup_jovi));
                            }
                        }
                    });
                }
            });
        } else {
            BluetoothTwsManager.getInstance().runAfterInit(new Runnable() {
                @Override
                public void run() {
                    BluetoothTwsManager.getInstance().requestCheckedCommand(new ITwsCheckedCommand() {
                        @Override
                        public void loadSuccess(final String command) {
                            LogUtils2.debug(TAG, "loadsucc " + command);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (twsCommandPreference != null) {
                                        String showCmd = command;
                                        if (!TextUtils.isEmpty(showCmd) && !TextUtils.equals(getString(R.string.wakeup_jovi), showCmd) && showCmd.length() > 5) {
                                            showCmd = showCmd.replace(showCmd.substring(5), "...");
                                        }
                                        twsCommandPreference.setSummaryText(TextUtils.isEmpty(showCmd) ? getString(R.string.wakeup_jovi) : showCmd);
                                    }
                                }
                            });
                        }

                        @Override
                        public void loadFail() {
                            LogUtils2.debug(TAG, "loadFail ");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (twsCommandPreference != null) {
                                        twsCommandPreference.setSummaryText(getString(R.string.wakeup_jovi));
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Refreshes both broadcast icons. onClickPositive calls it once the privacy dialog has been
     * accepted.
     */
    private void updateBroadcastIcons() {
        refreshBroadcastIcon(0);
        refreshBroadcastIcon(1);
    }

    /**
     * Type 0 and type 1 pick the icon view and package. Any other type, or a missing icon view,
     * does nothing.
     */
    private void refreshBroadcastIcon(int type) {
        ImageView iconView = null;
        String pkg = "";
        if (type == 0) {
            if (null != wechatBroadcastPreference) {
                iconView = wechatBroadcastPreference.getIconView();
            }
            pkg = "com.tencent.mm";
        } else if (1 == type) {
            if (null != qqBroadcastPreference) {
                iconView = qqBroadcastPreference.getIconView();
            }
            pkg = "com.tencent.mobileqq";
        }
        LogUtils2.debug(TAG, "updateIcon " + pkg + ", " + iconView);
        if (!TextUtils.isEmpty(pkg) && null != iconView) {
            int iconResId = AppIconUtil.getAppIconResId(pkg);
            // A bundled icon resource from AppIconUtil is used when one exists; a result of 0
            // means there is none, so the icon is loaded from DataManager instead.
            if (iconResId != 0) {
                try {
                    iconView.setImageDrawable(getDrawable(iconResId));
                } catch (Exception ex) {
                    LogUtils2.error(TAG, "load icon fail:", ex);
                }
            } else {
                loadAppIcon(pkg, iconView);
            }
        }
    }

    /**
     * The icon loaded from DataManager is used when the stored list is non-empty, and an empty or
     * null list falls back to the online lookup. A load failure is only logged and leaves the
     * current icon in place.
     */
    private void loadAppIcon(String pkg, final ImageView iconView) {
        LogUtils2.verbose(TAG, "The package name is " + pkg);
        DataManager.getInstance().getIconByPackageName(pkg, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T data) {
                LogUtils2.verbose(TAG, "updateIcon onDataLoaded " + data);
                if (data != null && !CollectionUtils.isEmpty((List<AppInfo>) data)) {
                    for (AppInfo appInfo : (List<AppInfo>) data) {
                        // Every entry in the list loads into the same view. When
                        // updateInstructionDialog() is false, the placeholder icon is set instead
                        // of the stored one.
                        if (AppSettings.getInstance().updateInstructionDialog()) {
                            ImageLoader.getInstance().loadCenterCropPlaceholder(AgentApplication.getContext(), appInfo.getAppIcon(), iconView, R.drawable.jovi_va_appicon);
                        } else {
                            iconView.setImageResource(R.drawable.jovi_va_appicon);
                        }
                    }
                } else {
                    loadOnlineIcon(pkg, iconView);
                }
            }

            @Override
            public void onDataLoadFail() {
                LogUtils2.verbose(TAG, "updateIcon onDataLoadFail ");
            }
        });
    }

    /**
     * Asks IconApi for the package's icon URL with the "zh_CN" locale. A null or empty result, a
     * failure, or updateInstructionDialog() being false all leave the placeholder icon.
     */
    private void loadOnlineIcon(String pkg, final ImageView iconView) {
        if (AppSettings.getInstance().updateInstructionDialog()) {
            IconApi.getOnlineIcon(pkg, "iconUrl", "zh_CN", new DataManager.LoadCallback() {
                @Override
                public <T> void onDataLoaded(T data) {
                    LogUtils2.verbose(TAG, "updateOnlineIcon onDataLoaded " + data);
                    if (data != null) {
                        if (!CollectionUtils.isEmpty((List<AppInfo>) data)) {
                            for (AppInfo appInfo : (List<AppInfo>) data) {
                                ImageLoader.getInstance().loadCenterCropPlaceholder(AgentApplication.getContext(), appInfo.getAppIcon(), iconView, R.drawable.jovi_va_appicon);
                            }
                        } else {
                            LogUtils2.debug(TAG, "updateOnlineIcon failed 1");
                            iconView.setImageResource(R.drawable.jovi_va_appicon);
                        }
                    } else {
                        LogUtils2.debug(TAG, "updateOnlineIcon failed 2");
                        iconView.setImageResource(R.drawable.jovi_va_appicon);
                    }
                }

                @Override
                public void onDataLoadFail() {
                    LogUtils2.debug(TAG, "updateOnlineIcon onDataLoadFail");
                    iconView.setImageResource(R.drawable.jovi_va_appicon);
                }
            });
        } else {
            iconView.setImageResource(R.drawable.jovi_va_appicon);
        }
    }

    /**
     * Each observer is registered once, with descendants included, and guarded by its null check.
     * The three watch a secure, a system and a global setting respectively.
     */
    private void registerAovObservers() {
        if (aovEnabledObserver == null) {
            // With a null handler, ContentObserver.onChange is called on a binder thread. That is
            // why each of these observers posts its UI work to the activity's handler.
            aovEnabledObserver = new AovEnabledObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor("smart_voice_tws_aov_enabled"), true,
                    aovEnabledObserver);
        }
        if (wakeupWordObserver == null) {
            wakeupWordObserver = new WakeupWordObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("voicewakeup_aov_config"), true, wakeupWordObserver);
        }
        if (twsAovObserver == null) {
            twsAovObserver = new TwsAovObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("tws_is_support_aov"), true, twsAovObserver);
        }
    }

    /**
     * Unregisters and clears each observer, so a later registerAovObservers call would register
     * fresh ones.
     */
    private void unregisterAovObservers() {
        if (aovEnabledObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(aovEnabledObserver);
            aovEnabledObserver = null;
        }
        if (wakeupWordObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(wakeupWordObserver);
            wakeupWordObserver = null;
        }
        if (twsAovObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(twsAovObserver);
            twsAovObserver = null;
        }
    }

    /**
     * A BluetoothTwsManager callback for a newly connected earphone. It refreshes the title, the
     * wakeup section and the command entry on the main thread.
     */
    @Override
    public void onStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setTitle(getString(R.string.tws_headset_settings, BluetoothTwsManager.getInstance().resetConnection()));
                updateWakeupSettings();
                boolean isTwsAvailable = TwsServiceManager.getInstance().isDoubleClickEnabled();
                LogUtils2.debug(TAG, "on connected enable" + isTwsAvailable);
                updateTwsCommandEnabled(isTwsAvailable);
            }
        });
    }

    /**
     * On disconnect the command entry is disabled first, then updateWakeupSettings removes the
     * wakeup entries because the manager now reports no connection.
     */
    @Override
    public void onStopped() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateTwsCommandEnabled(false);
                updateWakeupSettings();
            }
        });
    }

    /**
     * The listener callbacks below have empty bodies: onReleased, preShow, onClickNegative and
     * onDismissListener do nothing.
     */
    @Override
    public void onReleased() {
    }

    @Override
    public void preShow() {
    }

    @Override
    public void onClickNegative() {

    }

    /**
     * Called when the privacy dialog from checkUserPrivacy is accepted. It refreshes both icons,
     * then runs the same first-tip and permission flow as onCreate.
     */
    @Override
    public void onClickPositive() {
        updateBroadcastIcons();

        if (PermissionRequester.hasBluetoothConnectPermission()) {
            boolean readFirstTip = (boolean) AgentPreferences.getDefaultValue("warning_type_first", false);
            if (!readFirstTip) {
                ActivityLauncher.startActivitySafely(HeadsetSettingsActivity.this, new Intent(HeadsetSettingsActivity.this, NotiPermDialogActivity.class).putExtra("warning_type", "warning_type_first"));
            }
        } else {
            PermissionRequester.requestBluetoothPermission(true, new PermissionResultCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    if (requestCode == 900) {
                        if (grantResults != null && grantResults.length > 0) {
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                boolean readFirstTip = (boolean) AgentPreferences.getDefaultValue("warning_type_first", false);
                                if (!readFirstTip) {
                                    ActivityLauncher.startActivitySafely(HeadsetSettingsActivity.this, new Intent(HeadsetSettingsActivity.this, NotiPermDialogActivity.class).putExtra("warning_type", "warning_type_first"));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDismissListener() {

    }

    /**
     * Back on the privacy dialog closes the whole activity. Returning false still lets the dialog
     * handle the key itself.
     */
    @Override
    public boolean onKeyListener(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Watches smart_voice_tws_aov_enabled and re-checks the voice wakeup switch from the current
     * AOV state.
     */
    class AovEnabledObserver extends ContentObserver {

        public AovEnabledObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (voiceWakeupPreference != null) {
                        voiceWakeupPreference.setChecked(DeviceUtils2.isTwsAovEnabled());
                    }
                }
            });
        }
    }

    /**
     * Watches voicewakeup_aov_config. A delayed refresh queued by onActivityResult is cancelled
     * and replaced with an immediate one, because the new config is already stored.
     */
    class WakeupWordObserver extends ContentObserver {

        private WakeupWordObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.removeCallbacks(refreshRunnable);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateWakeupSettings();
                }
            });
        }
    }

    /**
     * Watches tws_is_support_aov and refreshes the whole wakeup section, which may remove it when
     * nothing is connected.
     */
    private class TwsAovObserver extends ContentObserver {

        public TwsAovObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateWakeupSettings();
                }
            });
        }
    }

    /**
     * Created with a main-thread Handler, so onChange runs on the UI thread. A change to the
     * receive-list table refreshes both receive summaries.
     */
    private ContentObserver autoBroadcastObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils2.debug(TAG, "onChange: " + selfChange);
            refreshReceiveSummary("com.tencent.mm");
            refreshReceiveSummary("com.tencent.mobileqq");
        }
    };

    /**
     * A change to the broadcast table reloads the switch states. The reply receiver update is
     * moved to TaskExecutor so that it runs off the UI thread.
     */
    private ContentObserver msgReplyObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils2.debug(TAG, "onChange: " + selfChange);
            updateAutoBroadcastPrefs();
            TaskExecutor.getInstance().postNormal(() -> updateImReplyReceiver());
        }

        private static void updateImReplyReceiver() {
            MessageReplyHelper.updateImReplyBluetoothReceiver(AgentApplication.getContext());
        }
    };

    /**
     * Called once from onCreate with no guard. onDestroy unregisters both observers.
     */
    private void registerDataObservers() {
        getApplicationContext().getContentResolver().registerContentObserver(DatabaseProvider.bluetoothAutoBroadcastUri, true, msgReplyObserver);
        getApplicationContext().getContentResolver().registerContentObserver(DatabaseProvider.autoBroadcastReceiveListUri, true, autoBroadcastObserver);
    }

    private void unregisterDataObservers() {
        getApplicationContext().getContentResolver().unregisterContentObserver(msgReplyObserver);
        getApplicationContext().getContentResolver().unregisterContentObserver(autoBroadcastObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // The broadcast privacy dialog is dismissed when the activity stops. A plain dismiss calls
        // none of the button or key listeners, so the stored privacy flag is left unchanged.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips all cleanup when onCreate finished early, because nothing was registered then.
        if (!isInitialized) {
            return;
        }
        isInitialized = false;
        BluetoothTwsManager.getInstance().removeListener(this);
        unregisterAovObservers();
        unregisterDataObservers();
        // Passing null drops every pending Runnable, including refreshRunnable and queued
        // preference updates, so none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private void updateTwsCommandEnabled(boolean hasTwsCommand) {
        if (twsCommandPreference == null) {
            return;
        }
        // The command entry is enabled only when the service reports it available and the
        // uninstall switch is on; the enable branch restores the subtitle replaced by the
        // disable branch.
        hasTwsCommand = (hasTwsCommand && ExecutorStatus.getJoviUninstallSwitch());
        if (hasTwsCommand) {
            twsCommandPreference.setEnabled(true);
            twsCommandPreference.setSubtitle(getString(TextUtils.equals(BluetoothTwsManager.getInstance().getVivoDeviceName(), "doubleclick")
                    ? R.string.tws_official_cmd_enable_doubleclick : R.string.tws_official_cmd_enable_longpress));
        } else {
            twsCommandPreference.setEnabled(false);
            twsCommandPreference.setSubtitle(getString(R.string.tws_official_cmd_disable));
        }
    }

    /**
     * Calls a static platform method through reflection. If the class or method is missing, the
     * error is only logged and the intent is launched unchanged.
     */
    private void addCancelBreakFlag(Intent intent) {
        try {
            Class splitClazz = Class.forName("android.app.VivoActivitySplitterImpl");
            Method addCancelBreakFlag = splitClazz.getMethod("addCancelBreakFlag", Intent.class);
            addCancelBreakFlag.invoke(null, intent);
        } catch (Exception e) {
            LogUtils2.error(TAG, "cancelBreak error", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In menu mode, outside the fold inner screen, back is also dispatched as ACTION_ACCOUNT_LEVEL_BACK before
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !DeviceTypeUtils.isFoldInnerScreen() && AppSettings.getInstance().isMenuVisible()) {
            ActionManager.getInstance().dispatch(ActionManager.ACTION_ACCOUNT_LEVEL_BACK, null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Below API 33, a back key-up in menu mode outside the fold inner screen is consumed, so
        // the superclass key-up handling does not run for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (keyCode == KeyEvent.KEYCODE_BACK && !DeviceTypeUtils.isFoldInnerScreen() && AppSettings.getInstance().isMenuVisible()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}

/*
 * Builds and drives the assistant's main settings list. It inflates rows from an XML preference
 * resource, binds each row to this activity as click or change listener, and sends clicks through
 * handlePreferenceKey, which maps a row key to an id and opens the matching sub-screen. It tracks
 * the one highlighted row in selectedPreference. Lifecycle callbacks register and later remove
 * receivers, content observers, preference, Bluetooth and account listeners, and refresh summaries
 * and toggles each time the screen starts. The volume seek bar runs on a scale ten times the TTS
 * stream's volume index. reloadPreferences rebuilds the whole list, so every row field is
 * re-pointed by initPreferences after it.
 */
package com.vivo.agent.view.activities;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.VivoCheckBoxPreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bbk.account.base.OnBBKAccountsUpdateListener;
import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.audio.AudioSettingsManager;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.base.bluetooth.BaseBluetoothManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.touch.ViewListenerHolder;
import com.vivo.agent.base.viewsettings.ViewSettingsUtils;
import com.vivo.agent.base.upgrade.UpgradeResultListener;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.ActivitySplitUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.DialogStyleUtils;
import com.vivo.agent.base.util.FontsUtils;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.base.util.PackageConstants;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SettingsUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.base.util.VoiceWakeupUtils;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.business.reddotshow.RedDotShowHelper;
import com.vivo.agent.caption.CaptionLauncher;
import com.vivo.agent.caption.acvitity.CaptionSettingActivity;
import com.vivo.agent.caption.view.AICaptionPreference;
import com.vivo.agent.common.PreferenceActivityCompat;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.executor.screen.ScreenTtsSpUtil;
import com.vivo.agent.floatwindow.egg.JoviEggWindowRemover;
import com.vivo.agent.incallvoicectl.InCallVoiceCtlPreference;
import com.vivo.agent.incallvoicectl.VoiceControlUtils;
import com.vivo.agent.intentparser.ScreenTTsBuilder;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.network.AgentNetworkApi;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.push.PushSdkUtils;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.service.TwsServiceManager;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.upgrade.UpgradePreference;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AppUpdateUtils;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.DialogUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.action.ActionManager;
import com.vivo.agent.util.action.ScreenOverlayListener;
import com.vivo.agent.view.DialogActionListener;
import com.vivo.agent.view.custom.MineAccountPreference;
import com.vivo.agent.view.custom.TextWithRedDotPreference;
import com.vivo.agent.view.custom.VolumeSeekBarPreference;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

public class EngineSettingsMainActivity extends PreferenceActivityCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener
        , Preference.OnPreferenceClickListener, SeekBar.OnSeekBarChangeListener, BaseBluetoothManager.ManagerListener, JoviEggWindowRemover,
        ScreenOverlayListener, DialogActionListener {


    private final String logTag = "MainSettings";
    /**
     * Key of the root PreferenceScreen in the XML resource; initPreferences looks it up by this
     * key.
     */
    private final String mainScreenKey = "engine_settings_main";
    /**
     * Key of the test-entry row; initPreferences keeps the row only when a system property enables
     * test mode.
     */
    private final String autoTestKey = "autotest";
    private final String timeSceneTaskKey = "time_scene_task";
    private final String mineAccountKey = "pref_mine_account";
    /**
     * Key of the category placed next to the headset row; refreshTwsHeadset removes and restores
     * it together with that row.
     */
    private final String twsDividerKey = "tws_divider";
    /**
     * Bound to the main looper. Observers, Bluetooth callbacks and the background music lookup
     * post their view updates here. onDestroy clears its queue, so posted work does not run after
     * the activity is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Overwritten from several sources: the stored preference in onCreate, launch-intent extras in
     * handleVoiceBroadcastIntent, and the system setting in AppellationObserver. The last writer
     * wins.
     */
    private String appellation = "";
    /**
     * Read from the launch intent in initPreferences. onBackPressed consumes it once and then
     * resets it to false.
     */
    private boolean jumpByPush = false;
    /**
     * True when SettingsUtils.getAiKeySupported() is non-zero. It is fixed for the activity's life
     * and chooses between the AI-key and the power-key wording, dialogs and checks for keyboard
     * mode.
     */
    private boolean aiSupported = false;
    /**
     * Row fields, re-assigned by each initPreferences call. A row removed from the screen keeps
     * its field value, so a non-null field alone does not prove the row is shown; aiCaption and
     * callSmartAnswer are the exceptions and are nulled when unavailable.
     */
    private TextWithRedDotPreference screenUnlock;
    private TextWithRedDotPreference wakeupSettings;
    private TextWithRedDotPreference keyWakeupSettings;
    private TextWithRedDotPreference twsHeadsetSettings;
    private PreferenceCategory twsDivider;
    private TextWithRedDotPreference musicSourceSetting;
    private TextWithRedDotPreference feedbackPreference;
    private TextWithRedDotPreference settingsOther;
    private TextWithRedDotPreference voiceTone;
    private TextWithRedDotPreference customizeAppellation;
    private TextWithRedDotPreference notDisturbSendMsg;
    private TextWithRedDotPreference screenTtsPreference;
    private AICaptionPreference aiCaption;
    private InCallVoiceCtlPreference callSmartAnswer;
    private VivoCheckBoxPreference keyboardMode;
    private VivoCheckBoxPreference continuousDialogue;
    private VivoCheckBoxPreference voiceWakeupFeedback;
    private VivoCheckBoxPreference jovIUninstallSwitch;
    /**
     * Held so initPreferences can either drop it from the screen or give it a click listener.
     */
    private PreferenceScreen autoTestPreference;
    /**
     * Defaults to true when the stored key is absent, and is mirrored into ExecutorStatus in
     * onCreate.
     */
    private boolean jovIInputEnabled;
    /**
     * Copied into the system setting voice_tone in onCreate, and replaced by loadBroadcastRole
     * whenever that setting changes.
     */
    private int speakerKeyId;
    private MineAccountPreference mineAccount;
    private UpgradePreference checkUpdate;
    private PreferenceScreen mainPreferenceScreen;
    private PreferenceCategory wakeupCategory;
    /**
     * Built lazily on first use, then reused and re-shown; onStop dismisses it if it is showing.
     */
    private AlertDialog powerSwitchDialog;
    private AlertDialog keyboardModeFlipDialog; // 键控语音折叠屏无法切换模式弹框

    /**
     * Passed to ViewSettingsUtils.highlightPreference in onResume together with the screen, so the
     * intent-named row can be shown in the list.
     */
    private ListView listView;


    /**
     * Its progress is ten times the stream volume index; for example, index 7 is progress 70.
     * Every path that writes it multiplies by 10, and onProgressChanged divides back with
     * rounding.
     */
    private VolumeSeekBarPreference volumeSeekBar;
    private AudioManager audioManager;
    /**
     * Guards against registering accountsListener twice, because registerAccountListener runs from
     * both onCreate and onConfigurationChanged. onDestroy unregisters only when this is set.
     */
    private boolean accountListenerRegistered;
    private Intent launchIntent; //启动Activity的加载的Intent
    /**
     * The three observers are created once in registerContentObservers and removed in onDestroy.
     */
    private VoiceToneObserver voiceToneObserver;
    private AppellationObserver appellationObserver;
    private WakeupWordObserver wakeupWordObserver;
    /**
     * Created on the first showLabTip call and kept, so later calls reuse the same window.
     */
    private PopupWindow tipPopup;
    private boolean needRefresh = false; //是否需要刷新
    private boolean fromSelf = false; //是否是自身启动
    private boolean fromUnaccept = false; //是否是未授权页面引导
    /**
     * Built on first use in showCloseJoviDialog and reused, so its button listeners are attached
     * only once.
     */
    private AlertDialog closeJoviDialog;
    /**
     * Persisted under tip_shown_sp, so the lab tip shows at most once across launches.
     */
    private boolean tipShown = false;
    /**
     * Set once in onCreate. onStart reads it to decide whether to enter split mode, and
     * onConfigurationChanged re-queries the live state instead.
     */
    private boolean inBreakMode = false;// 是否是分屏模式
    private boolean foldable = false;// 此设备是否为折叠屏
    /**
     * Set when turning the uninstall switch on first needs a privacy agreement.
     * jovIEnableCallback.onAgreed applies the switch only while this is true, then clears it.
     */
    private boolean waitingForJovi = false;
    /**
     * Names the toggle a privacy dialog was shown for. onClickPositive and onClickNegative act on
     * it, and onDismissListener clears it so later dialogs fall through to the superclass.
     */
    private String pendingDialogKey = null;
    private int bufferProgress; //播放进度
    private boolean speakCompletedNeedGreeting; //播报完成，是否需要重新播放
    /**
     * Runs after the user accepts the privacy agreement, requested either from onStart or from
     * turning the uninstall switch on. It always refreshes the update row and appellation; it
     * re-enables the list only when the switch turn-on was pending.
     */
    private PreferenceActivityCompat.PrivacyCallback jovIEnableCallback = new PreferenceActivityCompat.PrivacyCallback() {
        @Override
        public void onAgreed() {
            // The update row's state is refreshed first, since after agreement the row can reflect
            // a real check.
            if (checkUpdate != null) {
                checkUpdate.refreshState();
            }
            EngineSettingsMainActivity.this.refreshAppellation();
            PermissionRequester.requestBluetoothConnectPermission();
            // Without this guard, every agreement from onStart would force the switch on, even
            // when the user never asked to enable it here.
            if (waitingForJovi) {
                waitingForJovi = false;
                ExecutorStatus.setJoviUninstallSwitch(true);
                setAllPreferencesEnabled(true);
                showRightButton();
                if (AgentFlags.enabled) {
                    Map<String, String> params = new HashMap<>();
                    params.put("jovi", "1");
                    DataReportUtil.getInstance().scheduleReport("014|011|01|032", params);
                }
            }
        }
    };
    private String persistSolutionType = "none";
    /**
     * Dispatches clicks inside the account row by child view id. Avatar, nickname, logout area or
     * the row itself start login. The experience entry opens the account-level screen and
     * highlights the account row. Any other id is ignored.
     */
    private ViewListenerHolder.RightTextClickListener mineAccountClickListener = new ViewListenerHolder.RightTextClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.mine_account_avatar || v.getId() == R.id.mine_account_nick_name
                    || v.getId() == R.id.logout_constrain || v.getId() == R.id.mine_account) {
                onMineAccountClick();
            } else if (v.getId() == R.id.mine_account_experience) {
                // Clears every row focus and the title button's selected state first, so only the
                // account row appears selected after highlightPreference.
                clearSelectedPreferences();
                getTitleRightButton().setSelected(false);
                SpecialStateBaseUtil.setNightModeTen(getTitleRightButton());
                highlightPreference(mineAccount);
                openAccountLevel();
            }
        }
    };

    /**
     * The row currently drawn as focused. highlightPreference updates it only when the activity
     * was started from itself and is not on the fold inner screen. Otherwise it stays null and the
     * relaunch guards in handlePreferenceKey never skip a click.
     */
    private Preference selectedPreference;
    /**
     * False after refreshTwsHeadset has removed the headset rows. When the headset becomes visible
     * again, this triggers a full reload that puts the rows back in their XML positions, instead
     * of appending them at the end.
     */
    private boolean preferencesVisible = true;


    private OnBBKAccountsUpdateListener accountsListener = accounts -> onAccountsUpdated(accounts);

    /**
     * Ignored on the fold inner screen. When the cached extended account info belongs to a
     * different open id than the current account, the cache is cleared first, so refreshAccount
     * cannot show the old user's data.
     */
    private void onAccountsUpdated(Account[] accounts) {
        if (!DeviceUtils.isFoldInnerScreen()) {
            if (AccountUtils.accountInfoExt != null && !TextUtils.equals(AccountUtils.accountInfoExt.getOpenId(), AccountUtils.getOpenId(AgentApplication.getContext()))) {
                AccountUtils.clearAccountInfo();
            }
            refreshAccount();
        }
    }

    /**
     * Set when a greeting is requested or begins speaking, and cleared on completion. playGreeting
     * checks it so a seek-bar drag that fires many progress events queues only one greeting.
     */
    private boolean greetingPlayed;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While set, volume-changed
     * broadcasts do not move the bar, so the bar and the system volume do not fight during a drag.
     */
    private boolean seekBarTracking;
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    //跳转到 JOVI 实验室
    private View.OnClickListener jovILabClickListener = new View.OnClickListener() {
        // When AgentFlags.enabled is set, it only asks for an install via AppVersionUtils and
        // returns, so the lab screen is not opened in that mode.
        @Override
        public void onClick(View v) {
            LogUtils2.debug(logTag, "click jovi lab");
            if (AgentFlags.enabled) {
                AppVersionUtils.installAgentApk(getString(R.string.install_Jovi_miss_function));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageid", "lab");
            DataReportUtil.getInstance().scheduleReport("108|001|01|032", params);
            Intent intent = new Intent("vivo.intent.action.mine.jovi.lab");
            // Targets an explicit component in another package, so startActivitySafely is used and
            // any failure to start is handled there.
            intent.setComponent(new ComponentName("com.vivo.base.agent", "com.vivo.agent.desktop.view.activities.JoviLabActivity"));
            // The lab screen is asked to show its own back button only when this activity's menu
            // pane is not visible.
            intent.putExtra("needShowback", !AppSettings.getInstance().isMenuVisible());
            ActivityLauncher.startActivitySafely(EngineSettingsMainActivity.this, intent);
            // Row focus is cleared and the title button marked selected, so the lab button looks
            // like the active entry while the lab is open beside the list.
            clearSelectedPreferences();
            getTitleRightButton().setSelected(true);
            SpecialStateBaseUtil.forbidNightMode(getTitleRightButton());
        }
    };

    /**
     * Registered on two preference files in onCreate and removed from both in onDestroy. It reacts
     * to just two keys: the screen-reading switch updates that row's on/off summary, and the
     * new-voice flag shows or hides the red dot on the voice tone row.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener screenTtsPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (TextUtils.equals(key, "key_screen_tts_switch")) {
                if (screenTtsPreference != null) {
                    screenTtsPreference.setSummaryText(ScreenTtsSpUtil.checkTtsSwitch(false) ? getString(R.string.preference_common_on) : getString(R.string.preference_common_off));
                }
            } else if (TextUtils.equals(key, "first_show_new_voice")) {
                if (voiceTone != null) {
                    // Defaults to true when the key is missing, so the red dot stays visible until
                    // something stores false for it.
                    Boolean value = (Boolean) AgentPreferences.getDefaultValue("first_show_new_voice", true);
                    if (value) {
                        voiceTone.setRedDotVisibility(View.VISIBLE);
                    } else {
                        voiceTone.setRedDotVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Added in onStart and removed in onStop, so TTS events are tracked only while the screen is
     * visible. Only buffer progress, speak begin and completion change state here.
     */
    private SpeechCallback speakListener = new SpeechCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onDataReport(String taskId, Map params, int index) {

        }

        @Override
        public void onBufferProgress(int progress) {
            // Stored so a volume key release or seek-bar release can compare it with 70 and decide
            // whether to replay the greeting.
            bufferProgress = progress;
        }

        @Override
        public void onSpeakBegin() {
            greetingPlayed = true;
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {

        }

        // Clears greetingPlayed before checking the replay flag, so playGreeting is not blocked.
        // For example, if the user let go of the seek bar at buffer progress 80,
        // speakCompletedNeedGreeting is true and the greeting plays once more at the new volume.
        // Both flags are then reset.
        @Override
        public void onCompleted(int code) {
            greetingPlayed = false;
            if (speakCompletedNeedGreeting) {
                playGreeting();
            }
            speakCompletedNeedGreeting = false;
            bufferProgress = 0;
        }

    };

    /**
     * Sets the flag before requesting, so repeated calls during one drag or repeated key presses
     * ask the event dispatcher for only one greeting until onCompleted clears it.
     */
    private void playGreeting() {
        if (greetingPlayed) {
            return;
        }
        greetingPlayed = true;
        EventDispatcher.getInstance().requestNlg(getString(R.string.voice_audio_say_hello), true);
    }

    /**
     * Handles two broadcasts. A headset plug re-reads the maximum and current volume, since the
     * TTS stream's values may change. A volume change only moves the bar when it is for the TTS
     * stream, no drag is in progress, and CustomManager allows feature 97. Example: stream index 7
     * becomes progress 70.
     */
    private BroadcastReceiver headsetVolumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.debug(logTag, "action = " + action);
            if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                updateVolumeSeekBar();
                int volumeValue = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
                if (volumeSeekBar != null) {
                    volumeSeekBar.setVolume(volumeValue * 10);
                }
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                // A missing stream-type extra reads as 0 and is compared like any other type.
                int type = IntentExtraUtil.getIntExtra(intent, "android.media.EXTRA_VOLUME_STREAM_TYPE", 0);
                LogUtils2.debug(logTag, "type " + type + " " + seekBarTracking);
                if ((type == AudioConfigUtil.getTtsStreamType(AgentApplication.getContext())) && !seekBarTracking
                        && CustomManager.getInstance().isFeatureAllowed(97)) {
                    int volumeValue = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
                    LogUtils2.debug(logTag, "volumeValue = " + volumeValue);
                    updateVolumeSeekBar();
                    if (volumeSeekBar != null) {
                        volumeSeekBar.setVolume(volumeValue * 10);
                    }
                }
            }
        }
    };
    /**
     * Filled by loadBroadcastRole. handleVoiceBroadcastIntent and VoiceToneObserver show it as the
     * voice tone summary. In onStart the speaker alias written afterwards replaces it.
     */
    private String broadcastRoleName = "";

    /**
     * The order of steps matters. Split-screen flags are applied before super.onCreate, the
     * preference XML is loaded after it, and rows are bound before the collapse check reads the
     * uninstall switch row. The launch is then routed: a data URI with subSetting opens that row,
     * a self-start on a wide screen opens wakeup settings beside the list, and anything else
     * restores the highlight from the top activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AgentServiceManager.getInstance().startService(this);
        aiSupported = SettingsUtils.getAiKeySupported() != 0;
        // Makes the hardware volume keys on this window adjust the stream the TTS uses, rather
        // than the default stream.
        getWindow().setVolumeControlStream((AudioConfigUtil.getTtsStreamType(AgentApplication.getContext())));
        launchIntent = getIntent();
        // The from=self extra, which createIntent sets, turns on split-screen layout, row
        // highlighting and the menu pane.
        fromSelf = "self".equals(IntentExtraUtil.getStringExtra(launchIntent, "from"));
        fromUnaccept = IntentExtraUtil.getBooleanExtra(launchIntent, "from_unaccept", false);
        // Applied before super.onCreate, and only below API 33 on foldable devices started from
        // this app.
        if (DeviceUtils.isFoldable() && fromSelf) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                ActivitySplitUtils.addVivoFlags(this);
            }
        }
        // A failure inside super.onCreate is logged and creation carries on, so the code below
        // still runs on a partly initialised base class.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtils2.debug(logTag, e.getLocalizedMessage(), e);
        }
        // Read after super.onCreate so the split state reflects the window now created.
        inBreakMode = ActivitySplitUtils.isBreakMode(this);
        foldable = DeviceUtils.isFoldInnerScreen();
        LogUtils2.debug(logTag, "onCreate support AI = " + aiSupported + " , mIsInBreakMode = " + inBreakMode + " mIsFoldable = " + foldable
                + " , mFromSelf = " + fromSelf);
        if (fromSelf) {
            // Records that the list is shown as a menu pane; onDestroy and onConfigurationChanged
            // reset this shared flag.
            AppSettings.getInstance().setMenuVisible(fromSelf);
            if (!inBreakMode && !DeviceUtils.isFoldInnerScreen()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // Below API 33, outside break mode and off the fold inner screen, the content
                    // is split at a ratio of 0.5, and duplicate starts of the assist side are
                    // forbidden.
                    ActivitySplitUtils.setBreak(this, findViewById(android.R.id.content), 0.5f);
                    ActivitySplitUtils.forbidAssistDupStart(this, true);
                }
            } else if (inBreakMode) { // 已是双分屏模式不需要在添加此标记位
                enterSplitMode();
            }
        }
        listView = findViewById(android.R.id.list);
        // Inflation failures are logged only; initPreferences then finds fewer rows and skips the
        // null ones.
        try {
            addPreferencesFromResource(R.xml.preference_settings_main_activity);
        } catch (Exception e) {
            LogUtils2.debug(logTag, e.getLocalizedMessage(), e);
        }
        setupTitleView();
        setTitle(R.string.main_settings_title);
        // The stored key-input flag defaults to true and is pushed into ExecutorStatus before rows
        // are bound.
        jovIInputEnabled = (boolean) AgentPreferences.getDefaultValue("jovi_key_input", true);
        ExecutorStatus.getInstance().setJoviKeyInput(jovIInputEnabled);
        persistSolutionType = SystemPropertyUtil.getProperty("persist.vivo.voicewakeup.solution.type", "none");
        initPreferences();
        // With the flag on and the uninstall switch unchecked, the screen collapses to that switch
        // alone and the lab button is hidden.
        if (AgentFlags.enabled) {
            if (!jovIUninstallSwitch.isChecked()) {
                setAllPreferencesEnabled(false);
                hideRightButton();
            }
        }
        // The stored appellation is copied into the system setting that AppellationObserver
        // watches, so the setting and the local preference start out equal.
        appellation = (String) AgentPreferences.getDefaultValue("agent_appellation", "");
        Settings.System.putString(getContentResolver(), "customize_appellation", appellation);
        // Without a title view, the back listener goes to the fallback setter on the base class.
        // With one, ROM 13 and later get a 12 dp right-button margin instead of the older
        // background.
        if (titleView != null) {
            if (!RomVersionUtil.isRomAtLeast13()) {
                titleView.setBackgroundResource(R.drawable.bbktitle_background);
            } else {
                adjustRightButtonMargin(12);
            }
            titleView.setLeftButtonClickListener(backClickListener);
        } else {
            setBackClickListener(backClickListener);
        }
        // Tablets get no lab button. Elsewhere the button is shown only while the uninstall switch
        // is on, and night-mode tinting is suppressed on its icon.
        if (!DeviceUtils.isTablet()) {
            if (ExecutorStatus.getJoviUninstallSwitch()) {
                showRightButton();
            }
            getTitleRightButton().setBackgroundResource(R.drawable.ic_jovi_lab);
            setRightButtonClickListener(jovILabClickListener);
            SpecialStateBaseUtil.forbidNightMode(getTitleRightButton());
        }
        // Below ROM 11 the margin is 20 dp. On ROM 13 and later this runs after the 12 dp call
        // above and does not override it.
        if (!RomVersionUtil.isRomAtLeast11()) {
            adjustRightButtonMargin(20);
        }
        // Registers for onHeadsetConnected and onHeadsetDisconnected; onDestroy removes the
        // listener.
        BluetoothTwsManager.initHandler().addListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        registerHeadsetReceiver();
        // The stored speaker id (default 0) is written to the system voice_tone setting, so
        // VoiceToneObserver and loadBroadcastRole start from the same value.
        speakerKeyId = (int) AgentPreferences.getDefaultValue("speaker_key_id", 0);
        Settings.System.putInt(getContentResolver(), "voice_tone", speakerKeyId);
        appellation = (String) AgentPreferences.getDefaultValue("agent_appellation", "");
        Settings.System.putString(getContentResolver(), "customize_appellation", appellation);
        // Observers are registered after the settings writes above, so those writes are not yet
        // observed here.
        registerContentObservers();

        // Both session times are reset to -1 each time this screen is created.
        AgentSessionInfo.setWakeTime(-1);
        AgentSessionInfo.setEndTime(-1);

        registerPreferenceListener();

        // Makes the first onResume highlight from the launch intent and skip
        // restoreSelectedPreference.
        needRefresh = true;
        tipShown = (boolean) AgentPreferences.getValue("tip_shown_sp", "tip_shown_name", false);
        // Account updates are listened to only off the fold inner screen, the same condition
        // onAccountsUpdated checks.
        if (!foldable) {
            registerAccountListener();
        }

        // For a deep link, for example with subSetting=voice_tone, handlePreferenceKey opens the
        // speaker screen and highlights its row. An empty or missing parameter does nothing.
        Uri data = launchIntent.getData();
        if (data != null) {
            String subSetting = data.getQueryParameter("subSetting");
            if (!TextUtils.isEmpty(subSetting)) {
                handlePreferenceKey(subSetting);
            }
        } else if (!inBreakMode && !DeviceUtils.isFoldInnerScreen() && fromSelf) {
            // Opens wakeup settings in the detail pane by default; highlighting is skipped when
            // that row is already the selected one.
            launchWakeupSettings();
            if (selectedPreference != wakeupSettings) {
                highlightPreference(wakeupSettings);
            }
        } else {
            restoreSelectedPreference();
        }
        ActionManager.getInstance().addListener(this);
        // The same listener is registered on a second file at the end of onCreate, and onDestroy
        // removes both registrations.
        AgentPreferences.registerPrefsListener("screen_tts_file", screenTtsPrefsListener);

        // Hook into the base class, called after all rows and listeners are set up.
        onSettingsCreated();

        DataReportUtil.getInstance().scheduleReport("032|14|12|7", null);
        AgentPreferences.registerPrefsListener("com.vivo.agent_preferences", screenTtsPrefsListener);
    }



    /**
     * Sets the right margin, in dp, on the title's right-button container. If the parent cannot be
     * fetched or cast to LinearLayout, the error is logged and the margin is left unchanged.
     * Example: 12 becomes AppLauncher.dpToPx(12) pixels.
     */
    private void adjustRightButtonMargin(int rightMarginDp) {
        LinearLayout titleRightButtonParent;
        try {
            titleRightButtonParent = (LinearLayout) getTitleRightButton().getParent();
        } catch (Exception e) {
            LogUtils2.error(logTag, "title right button parent err");
            titleRightButtonParent = null;
        }
        if (titleRightButtonParent != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleRightButtonParent.getLayoutParams();
            // The dp value is converted to pixels for the right margin.
            params.rightMargin = AppLauncher.dpToPx(rightMarginDp);
            titleRightButtonParent.setLayoutParams(params);
        }
    }

    /**
     * Opens wakeup settings either through VoiceWakeupUtils, when those settings are a separate
     * screen, or as the split activity. The intent built here is used only by setDefaultIntent
     * below API 33; startSplitActivity receives no intent.
     */
    private void launchWakeupSettings() {
        setPageTag(logTag);
        Intent intent = new Intent(EngineSettingsMainActivity.this, WakeupSettingsActivity.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ActivitySplitUtils.setDefaultIntent(intent, EngineSettingsMainActivity.this);
        }
        if (VoiceWakeupUtils.isSettingsSeparated(false)) {
            // The opened screen is asked to show its own back control only when the menu pane is
            // hidden.
            VoiceWakeupUtils.openWakeupSettings(this, !AppSettings.getInstance().isMenuVisible());
            applyOpenTransition(this);
        } else {
            ActivitySplitUtils.startSplitActivity(this);
        }
    }

    /**
     * Registers only when updateInstructionDialog() returns true, and only once, guarded by
     * accountListenerRegistered.
     */
    private void registerAccountListener() {
        if (AppSettings.getInstance().updateInstructionDialog()) {
            if (!accountListenerRegistered) {
                accountListenerRegistered = true;
                AccountUtils.registerAccountsUpdateListener(AgentApplication.getContext(), accountsListener);
            }
        }
    }

    /**
     * Looks up each row by key, attaches this activity as listener, and removes rows the device or
     * mode does not support. It also runs from reloadPreferences after removeAll, so every lookup
     * may return null and is checked before use.
     */
    private void initPreferences() {
        jovIUninstallSwitch = (VivoCheckBoxPreference) findPreference("jovi_uninstall_switch");
        // The row always mirrors the uninstall switch state in ExecutorStatus, but without
        // AgentFlags.enabled it is removed from the screen.
        if (jovIUninstallSwitch != null) {
            jovIUninstallSwitch.setChecked(ExecutorStatus.getJoviUninstallSwitch());
            jovIUninstallSwitch.setOnPreferenceChangeListener(this);
            if (!AgentFlags.enabled) {
                getPreferenceScreen().removePreference(jovIUninstallSwitch);
            }
        }
        wakeupCategory = (PreferenceCategory) findPreference("wakeup_category");
        mainPreferenceScreen = (PreferenceScreen) findPreference(mainScreenKey);
        wakeupSettings = (TextWithRedDotPreference) findPreference("wakeup_settings");
        twsHeadsetSettings = (TextWithRedDotPreference) findPreference("tws_headset_settings");
        if (twsHeadsetSettings != null) {
            twsHeadsetSettings.setOnPreferenceClickListener(this);
        }
        if (wakeupSettings != null) {
            wakeupSettings.setOnPreferenceClickListener(this);
        }
        twsDivider = (PreferenceCategory) findPreference(twsDividerKey);
        keyWakeupSettings = (TextWithRedDotPreference) findPreference("key_wakeup_settings");
        if (keyWakeupSettings != null) {
            keyWakeupSettings.setOnPreferenceClickListener(this);
        }
        continuousDialogue = (VivoCheckBoxPreference) findPreference("continuous_dialogue");
        if (continuousDialogue != null) {
            continuousDialogue.setOnPreferenceChangeListener(this);
        }
        aiCaption = (AICaptionPreference) findPreference("ai_caption");
        // An unavailable caption row is nulled rather than removed, so onResume, onDestroy and
        // clearSelectedPreferences skip it.
        if (aiCaption != null && !aiCaption.isAvailable()) {
            aiCaption = null;
        }
        if(aiCaption != null){
            aiCaption.setOnPreferenceClickListener(this);
        }

        callSmartAnswer = (InCallVoiceCtlPreference) findPreference("key_call_smart_answer");
        if (callSmartAnswer != null && !callSmartAnswer.isAvailable()) {
            callSmartAnswer = null;
        }
        if(callSmartAnswer != null){
            callSmartAnswer.setOnPreferenceClickListener(this);
        }

        notDisturbSendMsg = (TextWithRedDotPreference) findPreference(("key_notdisturb_sendmsg"));
        if (notDisturbSendMsg != null) {
            notDisturbSendMsg.setOnPreferenceClickListener(this);
        }
        keyboardMode = (VivoCheckBoxPreference) findPreference("keyboard_mode");
        if (keyboardMode != null) {
            keyboardMode.setOnPreferenceChangeListener(this);
        }
        checkUpdate = (UpgradePreference) findPreference("check_update");
        if (checkUpdate != null) {
            checkUpdate.setOnPreferenceClickListener(this);
        }
        feedbackPreference = (TextWithRedDotPreference) findPreference("feedback");
        if (feedbackPreference != null) {
            feedbackPreference.setOnPreferenceClickListener(this);
            feedbackPreference.setSubtitleVisibility(View.GONE);
            feedbackPreference.setTitleText(getString(R.string.feedback));
            feedbackPreference.setSummaryVisibility(View.GONE);
        }
        screenUnlock = (TextWithRedDotPreference) findPreference("screen_unlock");
        if (screenUnlock != null) {
            screenUnlock.setOnPreferenceClickListener(this);
            screenUnlock.setSubtitleVisibility(View.GONE);
            screenUnlock.setTitleText(getString(R.string.screen_unlock_tips));
            screenUnlock.setSummaryVisibility(View.GONE);
        }
        musicSourceSetting = (TextWithRedDotPreference) findPreference("music_source_setting");
        if (musicSourceSetting != null) {
            musicSourceSetting.setOnPreferenceClickListener(this);
        }
        autoTestPreference = (PreferenceScreen) findPreference(autoTestKey);
        if (autoTestPreference != null) {
            // The test row stays only when the system property is true; otherwise it is removed
            // and never gets a click listener.
            boolean testMode = SystemPropertyUtil.getBooleanProperty("persist.vivo.aiagent.autotest", false);
            if (!testMode) {
                getPreferenceScreen().removePreference(autoTestPreference);
            } else {
                autoTestPreference.setOnPreferenceClickListener(this);
            }
        }
        // Removes the voice wakeup row outside chip mode, before the row's titles are set further
        // down.
        updateWakeupPreference();
        if (launchIntent != null) {
            try {
                // Read here, not in onCreate, so it is read again on each reload; a failure while
                // reading is logged and leaves the old value.
                jumpByPush = IntentExtraUtil.getBooleanExtra(launchIntent, "jumpByPush", false);
            } catch (Exception e) {
                LogUtils2.debug(logTag, "error is ", e);
            }
        }
        voiceWakeupFeedback = (VivoCheckBoxPreference) findPreference("voicewakeup_feedback");
        if (voiceWakeupFeedback != null) {
            voiceWakeupFeedback.setOnPreferenceChangeListener(this);
            voiceWakeupFeedback.setTitle(getString(R.string.voicewakeup_feedback));
        }

        volumeSeekBar = (VolumeSeekBarPreference) findPreference("volume_seek_bar");
        if (volumeSeekBar != null) {
            volumeSeekBar.setSeekBarListener(this);
            volumeSeekBar.setListener(this);
        }
        voiceTone = (TextWithRedDotPreference) findPreference("voice_tone");
        if (voiceTone != null) {
            voiceTone.setOnPreferenceClickListener(this);
        }
        customizeAppellation = (TextWithRedDotPreference) findPreference("customize_appellation");
        if (customizeAppellation != null) {
            customizeAppellation.setTitleText(getString(R.string.customize_appellation));
            customizeAppellation.setSubtitle(getString(R.string.customize_appellation_description));
            customizeAppellation.setSummaryVisibility(View.VISIBLE);
            customizeAppellation.setSummaryText(getString(R.string.none));
            customizeAppellation.setOnPreferenceClickListener(this);
        }
        mineAccount = (MineAccountPreference) findPreference(mineAccountKey);
        if (mineAccount != null) {
            mineAccount.setOnItemClickListener(mineAccountClickListener);
        }
        settingsOther = (TextWithRedDotPreference) findPreference("settings_other");
        if (settingsOther != null) {
            settingsOther.setOnPreferenceClickListener(this);
            settingsOther.setSubtitleVisibility(View.GONE);
            settingsOther.setTitleText(getString(R.string.settings_other));
            settingsOther.setSummaryVisibility(View.GONE);
        }

        // The wakeup feedback toggle exists only in chip mode, where its checked state is loaded
        // from ExecutorStatus.
        if (VoiceWakeupUtils.isChipMode()) {
            if (voiceWakeupFeedback != null) {
                voiceWakeupFeedback.setChecked(ExecutorStatus.getInstance().isVoiceWakeupFeedback(getApplicationContext()));
            }
        } else {
            if (voiceWakeupFeedback != null) {
                getPreferenceScreen().removePreference(voiceWakeupFeedback);
            }
        }
        // When not-disturb messages cannot be sent, the row is removed and the related game-scene
        // flag is turned off at once.
        if (AudioHelper.canSendNotDisturbMsg()) {
            if (notDisturbSendMsg != null) {
                notDisturbSendMsg.setTitleText(getString(R.string.notdisturb_sendmsg));
                notDisturbSendMsg.setSubtitle(getString(R.string.notdisturb_sendmsg_tip));
            }
        } else {
            if (notDisturbSendMsg != null) {
                getPreferenceScreen().removePreference(notDisturbSendMsg);
                ExecutorStatus.getInstance().setNotDisturbGameScene(false);
            }
        }

        // Title and summary follow whether SpeechManager reports duplex support.
        if (continuousDialogue != null) {
            if (SpeechManager.getInstance().isDuplexSupported()) {
                ReflectionUnit.setPreferenceSummary(continuousDialogue, getString(R.string.continuous_dialogue_duplex_tip));
                continuousDialogue.setTitle(getString(R.string.duplex_dialogue));
            } else {
                ReflectionUnit.setPreferenceSummary(continuousDialogue, getString(R.string.continuous_dialogue_tip));
                continuousDialogue.setTitle(getString(R.string.continuous_dialogue));
            }
        }
        // Three summaries: an AI-key text when aiSupported, otherwise a flip-device text or a
        // power-key text.
        if (keyboardMode != null) {
            if (aiSupported) {
                ReflectionUnit.setPreferenceSummary(keyboardMode, getString(R.string.keyboard_mode_summary_ai));
            } else {
                if (DeviceUtils.isFlip()) {
                    ReflectionUnit.setPreferenceSummary(keyboardMode, getString(R.string.keyboard_mode_summary_power_in_flip));
                } else {
                    ReflectionUnit.setPreferenceSummary(keyboardMode, getString(R.string.keyboard_mode_summary_power));
                }
            }
        }

        if (wakeupSettings != null) {
            wakeupSettings.setTitleText(getString(R.string.voice_wakeup));
            wakeupSettings.setSubtitle(getString(R.string.voice_wake_subtitle));
        }

        if (voiceTone != null) {
            voiceTone.setTitleText(getString(R.string.voice_tone));
            voiceTone.setSubtitle(getString(R.string.voice_role_subtitle));
            voiceTone.setSummaryVisibility(View.VISIBLE);
        }
        if (keyWakeupSettings != null) {
            keyWakeupSettings.setTitleText(getString(R.string.key_wakeup));
            if (!aiSupported) {
                keyWakeupSettings.setSubtitle(getString(R.string.key_wake_subtitle));
            } else {
                keyWakeupSettings.setSubtitleVisibility(View.GONE);
            }
        }

        if (musicSourceSetting != null) {
            musicSourceSetting.setSubtitleVisibility(View.GONE);
            musicSourceSetting.setTitleText(getString(R.string.music_source));
            musicSourceSetting.setSummaryVisibility(View.VISIBLE);
        }

        // The screen-reading row is kept only with content-catch support; only a kept row gets a
        // listener and a visible summary.
        screenTtsPreference = (TextWithRedDotPreference) findPreference("screen_tts");
        if (screenTtsPreference != null) {
            if (ScreenTTsBuilder.isContentCatchSupport()) {
                screenTtsPreference.setOnPreferenceClickListener(this);
                screenTtsPreference.setTitleText(getString(R.string.setting_preference_screen_tts_title));
                screenTtsPreference.setSubtitle(getString(R.string.setting_preference_screen_tts_subtitle));
                screenTtsPreference.setSummaryVisibility(View.VISIBLE);
            } else {
                getPreferenceScreen().removePreference(screenTtsPreference);
            }
        }

        // The section header is removed when none of the rows keyed screen_tts, ai_caption and
        // key_notdisturb_sendmsg is on the screen, so an empty header is not left behind.
        if (getPreferenceScreen().findPreference("screen_tts") == null
                && getPreferenceScreen().findPreference("ai_caption") == null
                && getPreferenceScreen().findPreference("key_notdisturb_sendmsg")== null) {
            Preference prefFunctionAdvantageSetting = findPreference("function_advantage_setting");
            if (prefFunctionAdvantageSetting != null) {
                getPreferenceScreen().removePreference(prefFunctionAdvantageSetting);
            }
        }
        // On ROM 12 and later the wakeup category's divider is hidden.
        if (RomVersionUtil.isRomAtLeast12()) {
            if (wakeupCategory != null) {
                setCategoryDividerVisible(wakeupCategory, false);
            }
        }
    }

    /**
     * With true, the whole list is rebuilt; if the rebuilt switch row comes back unchecked under
     * AgentFlags.enabled, it recurses once with false and collapses again. With false, every row
     * is removed and only the uninstall switch is re-added. Any exception is logged and the screen
     * is left as it was at that moment.
     */
    private void setAllPreferencesEnabled(boolean enabled) {
        try {
            if (enabled) {
                reloadPreferences();
                if (AgentFlags.enabled) {
                    if (!jovIUninstallSwitch.isChecked()) {
                        setAllPreferencesEnabled(false);
                        hideRightButton();
                    }
                }
            } else {
                getPreferenceScreen().removeAll();
                getPreferenceScreen().addPreference(jovIUninstallSwitch);
            }
        } catch (Exception e) {
            LogUtils2.debug(logTag, "setEnableAllPreference error !");
        }
    }

    /**
     * Every row object is replaced by the re-inflation, so initPreferences must run before the
     * summary refreshes, which write to the row fields. Inflation errors are logged and the
     * remaining steps still run.
     */
    private void reloadPreferences() {
        getPreferenceScreen().removeAll();
        try {
            addPreferencesFromResource(R.xml.preference_settings_main_activity);
        } catch (Exception e) {
            LogUtils2.debug(logTag, e.getLocalizedMessage(), e);
        }
        initPreferences();
        handleVoiceBroadcastIntent();
        refreshTwsHeadset();
        updateWakeupWordSummary();
    }


    /**
     * The new intent replaces launchIntent, and needRefresh makes the next onResume highlight from
     * it. fromSelf is recomputed; a subSetting deep link is handled at once, as in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchIntent = intent;
        needRefresh = true;
        if (intent != null) {
            fromSelf = TextUtils.equals(IntentExtraUtil.getStringExtra(intent, "from"), "self");
            Uri data = launchIntent.getData();
            if (data != null) {
                String subSetting = data.getQueryParameter("subSetting");
                if (!TextUtils.isEmpty(subSetting)) {
                    handlePreferenceKey(subSetting);
                }
            }
        }
    }

    /**
     * Re-checks the fold and split state after a configuration change. When isFoldInnerScreen() is
     * false, a self-started screen outside break mode re-establishes the 0.5 split below API 33
     * and re-opens wakeup settings if this activity is on top. The fold inner screen hides the
     * menu pane. Outside break mode, split mode is always exited.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isCurrentFoldable = DeviceUtils.isFoldInnerScreen();
        boolean isBreakMode = ActivitySplitUtils.isBreakMode(this);
        LogUtils2.error(logTag, "onConfigurationChanged, isFoldable: " + isCurrentFoldable + ", breakMode: " + isBreakMode);
        if (!isCurrentFoldable) {
            AppSettings.getInstance().setMenuVisible(fromSelf);
            if (!isBreakMode && fromSelf) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    ActivitySplitUtils.setBreak(this, findViewById(android.R.id.content), 0.5f);
                    ActivitySplitUtils.updateBreakRatio(this, 0.5f);
                    ActivitySplitUtils.forbidAssistDupStart(this, true);
                    enterSplitMode();
                }

                // Wakeup settings are launched only when this class is the top activity, so the
                // call does not start over a sub-screen the user is viewing.
                if (SpecialStateBaseUtil.getTopActivityClassName().contains(this.getClass().getSimpleName())) {
                    launchWakeupSettings();
                    highlightPreference(wakeupSettings);
                }
                // Marks the menu visible and re-applies focus to the selected row, since the
                // relayout may have dropped its focused look.
                AppSettings.getInstance().setMenuVisible(true);
                if (selectedPreference != null && (selectedPreference instanceof TextWithRedDotPreference)) {
                    ((TextWithRedDotPreference) selectedPreference).setFocused(true);
                }
            }
            // From API 33 the split setup above is skipped, and split mode is entered only when
            // the system already reports break mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isBreakMode) {
                enterSplitMode();
            }
        } else {
            AppSettings.getInstance().setMenuVisible(false);
        }
        if (!isBreakMode) {
            exitSplitMode();
        }
        // The account listener is registered here too, for screens created on the fold inner
        // screen, where onCreate skipped it.
        if (!isCurrentFoldable) {
            registerAccountListener();
        }
    }

    /**
     * In chip mode the wakeup row gets its title; otherwise the row is removed from the screen.
     */
    private void updateWakeupPreference() {
        LogUtils2.info(logTag, "IntelligentDictationHandler: 2 = " + ExecutorStatus.getInstance().isJoviKeyInputEnabled());
        if (VoiceWakeupUtils.isChipMode()) {
            if (wakeupSettings != null) {
                wakeupSettings.setTitle(R.string.voice_wakeup);
            }
        } else if (wakeupSettings != null) {
            getPreferenceScreen().removePreference(wakeupSettings);
        }
    }

    /**
     * The work is posted to the main-looper handler so the views change on the UI thread. The
     * stream type is read again so the volume keys follow whatever getTtsStreamType reports after
     * the headset change.
     */
    @Override
    public void onHeadsetConnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getWindow().setVolumeControlStream(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
                refreshTwsHeadset();
                updateVolumeSeekBar();
            }
        });
    }

    @Override
    public void onHeadsetDisconnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getWindow().setVolumeControlStream(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
                refreshTwsHeadset();
                updateVolumeSeekBar();
            }
        });
    }

    /**
     * Headset hidden: removes its row and divider, sets preferencesVisible to false and unbinds
     * the service. Headset visible after a removal: runs a full reload, which calls this method
     * again with the flag already true, so the reload happens once, then collapses again if
     * needed. In both visible cases it binds the service and puts the headset name into the row's
     * texts.
     */
    private void refreshTwsHeadset() {
        boolean visible = BluetoothTwsManager.initHandler().isHeadsetVisible();
        LogUtils2.debug(logTag, "isVisibled " + visible);
        if (!visible) {
            preferencesVisible = false;
            if (twsHeadsetSettings != null) {
                getPreferenceScreen().removePreference(twsHeadsetSettings);
            }
            if (twsDivider != null) {
                getPreferenceScreen().removePreference(twsDivider);
            }
            TwsServiceManager.getInstance().unbind();
        } else {
            if (!preferencesVisible) {
                preferencesVisible = true;
                reloadPreferences();
                if (AgentFlags.enabled && !jovIUninstallSwitch.isChecked()) {
                    setAllPreferencesEnabled(false);
                    hideRightButton();
                }
            }
            TwsServiceManager.getInstance().bind(null);
            if (twsHeadsetSettings != null) {
                twsHeadsetSettings.setTitleText(getString(R.string.tws_headset_settings, BluetoothTwsManager.initHandler().getHeadsetName()));
                twsHeadsetSettings.setSubtitle(getString(R.string.tws_headset_settings_tips, BluetoothTwsManager.initHandler().getHeadsetName()));
            }
        }
    }

    /**
     * Re-syncs state that may have changed while another screen was in front: the key-wakeup red
     * dot, the caption row, the uninstall switch against ExecutorStatus, the screen-reading
     * summary and the music source. needRefresh chooses between intent-driven highlighting and
     * restoreSelectedPreference, and is cleared at the end.
     */
    @Override
    protected void onResume() {
        LogUtils2.debug(logTag, "onResume");
        super.onResume();
        refreshKeyWakeupRedDot();
        if (aiCaption != null) {
            aiCaption.refreshState();
        }
        if (DeviceUtils.isFoldInnerScreen()) {
            clearSelectedPreferences();
        }
        if (AgentFlags.enabled) {
            // A differing stored switch value means it changed elsewhere, so the list is rebuilt
            // to match it.
            if (jovIUninstallSwitch != null && jovIUninstallSwitch.isChecked() != ExecutorStatus.getJoviUninstallSwitch()) {
                reloadPreferences();
                if (AgentFlags.enabled && !jovIUninstallSwitch.isChecked()) {
                    setAllPreferencesEnabled(false);
                    hideRightButton();
                }
            }
        }
        // The lab button is reset to unselected; restoreSelectedPreference may set it again when
        // the lab is on top.
        getTitleRightButton().setSelected(false);
        SpecialStateBaseUtil.setNightModeTen(getTitleRightButton());
        if (needRefresh) {
            ViewSettingsUtils.highlightPreference(launchIntent, getPreferenceScreen(), listView);
        }
        if (screenTtsPreference != null) {
            screenTtsPreference.setSummaryText(getString(ScreenTtsSpUtil.checkTtsSwitch(true) ? R.string.preference_common_on
                    : R.string.preference_common_off));
        }
        if (!needRefresh) {
            restoreSelectedPreference();
        }
        updateMusicSourceAsync();
        needRefresh = false;
    }

    /**
     * Works out which row to highlight from the top activity's class name, so the list matches the
     * detail pane after a return. Lab on top selects the title button instead. For an unknown
     * class, menu mode STATUS_ON selects the lab button, STATUS_PARTIAL highlights the
     * other-settings row, and any other mode changes nothing. It does nothing on the fold inner
     * screen.
     */
    private void restoreSelectedPreference() {
        if (DeviceUtils.isFoldInnerScreen()) {
            return;
        }
        String topClassName = SpecialStateBaseUtil.getTopActivityClassName();
        switch (topClassName) {
            case "com.vivo.agent.view.activities.WakeupSettingsActivity":
                highlightPreference(wakeupSettings);
                break;
            case "com.vivo.agent.view.activities.KeySettingsActivity":
                highlightPreference(keyWakeupSettings);
                break;
            case "com.vivo.agent.view.activities.ScreenUnlockSettingsActivity":
                highlightPreference(screenUnlock);
                break;
            case "com.vivo.agent.view.activities.MusicSourceSettingActivity":
                highlightPreference(musicSourceSetting);
                break;
            case "com.vivo.agent.view.activities.SpeakerSettingsActivity":
                highlightPreference(voiceTone);
                break;
            case "com.vivo.agent.view.activities.SettingsOtherActivity":
                highlightPreference(settingsOther);
                break;
            case "com.vivo.agent.view.activities.FeedbackActivity":
                highlightPreference(feedbackPreference);
                break;
            case "com.vivo.agent.view.activities.NotDisturbSendMsgSettingsActivity":
                highlightPreference(notDisturbSendMsg);
                break;
            case "com.vivo.agent.view.activities.HeadsetSettingsActivity":
                highlightPreference(twsHeadsetSettings);
                break;
            case "com.vivo.agent.caption.acvitity.CaptionSettingActivity":
                highlightPreference(aiCaption);
                break;
            case "com.vivo.agent.desktop.view.activities.JoviLabActivity":
                getTitleRightButton().setSelected(true);
                SpecialStateBaseUtil.forbidNightMode(getTitleRightButton());
                break;
            case "com.vivo.voicewakeup.activities.WakeupSettingsActivity":
                highlightPreference(wakeupSettings);
                break;
            case "com.vivo.agent.view.activities.AccountLevelActivity":
                highlightPreference(mineAccount);
                break;
            case "com.vivo.agent.view.activities.ScreenTtsSettingActivity":
                highlightPreference(screenTtsPreference);
                break;
            default:
                if (AppSettings.getInstance().getMenuMode() == AppSettings.STATUS_ON) {
                    getTitleRightButton().setSelected(true);
                    SpecialStateBaseUtil.forbidNightMode(getTitleRightButton());
                } else if (AppSettings.getInstance().getMenuMode() == AppSettings.STATUS_PARTIAL) {
                    highlightPreference(settingsOther);
                }
        }
    }

    /**
     * Removes the TTS listener and dismisses any showing dialog, so none stays attached while the
     * activity is stopped.
     */
    @Override
    protected void onStop() {
        LogUtils2.debug(logTag, "onStop");
        super.onStop();
        SmartVoiceManager.getInstance().removeTtsListener(speakListener);
        if (powerSwitchDialog != null && powerSwitchDialog.isShowing()) {
            powerSwitchDialog.dismiss();
        }
        if (keyboardModeFlipDialog != null && keyboardModeFlipDialog.isShowing()) {
            keyboardModeFlipDialog.dismiss();
        }
        if (closeJoviDialog != null && closeJoviDialog.isShowing()) {
            closeJoviDialog.dismiss();
        }
    }

    /**
     * Undoes what onCreate and onStart registered. The receiver field is nulled after
     * unregistering so it is not removed twice. The account listener is removed only if it was
     * registered. Both preference files lose the screen-reading listener, and the menu-visible
     * flag is reset.
     */
    @Override
    protected void onDestroy() {
        LogUtils2.debug(logTag, "onDestroy");
        super.onDestroy();
        if(aiCaption != null){
            aiCaption.release();
        }
        BluetoothTwsManager.initHandler().removeListener(this);
        handler.removeCallbacksAndMessages(null);
        if (AppSettings.getInstance().isMenuVisible()) {
            AppSettings.getInstance().setMenuVisible(false);
        }
        BluetoothTwsManager.initHandler().removeListener(this);
        handler.removeCallbacksAndMessages(null);
        unregisterContentObservers();
        if (headsetVolumeReceiver != null) {
            ActivityLauncher.unregisterReceiverSafely(this, headsetVolumeReceiver);
            headsetVolumeReceiver = null;
        }
        if (accountListenerRegistered) {
            accountListenerRegistered = false;
            AccountUtils.unregisterAccountsUpdateListener(AgentApplication.getContext(), accountsListener);
        }
        unregisterPreferenceListener();
        ActionManager.getInstance().removeListener(this);
        AgentPreferences.unregisterPrefsListener("screen_tts_file", screenTtsPrefsListener);
        AgentPreferences.unregisterPrefsListener("com.vivo.agent_preferences", screenTtsPrefsListener);
    }

    @Override
    public void onEggWindowRemoved() {}

    /**
     * Deselects the lab button before dispatching, so a row and the lab button are not both shown
     * as active. Returning true marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        getTitleRightButton().setSelected(false);
        SpecialStateBaseUtil.setNightModeTen(getTitleRightButton());
        handlePreferenceKey(preference.getKey());
        return true;
    }

    /**
     * Two steps: the key maps to a small id (for example "speakersetting" and "voice_tone" both
     * give 6), then the id selects the action. Unknown keys stay -1 and do nothing. Most
     * screen-opening cases skip the launch when that row is already selectedPreference, so a
     * repeated tap does not stack another copy of the sub-screen.
     */
    private void handlePreferenceKey(String key) {
        int id = -1;
        switch (key) {
            case "wakeup_settings":
                id = 0;
                break;
            case "key_wakeup_settings":
                id = 1;
                break;
            case "check_update":
                id = 2;
                break;
            case "time_scene_task":
                id = 3;
                break;
            case "screen_unlock":
                id = 4;
                break;
            case "music_source_setting":
                id = 5;
                break;
            case "voice_tone":
            case "speakersetting":
                id = 6;
                break;
            case "customize_appellation":
                id = 7;
                break;
            case "settings_other":
                id = 8;
                break;
            case "feedback":
                id = 9;
                break;
            case "screen_tts":
                id = 10;
                break;
            case "autotest":
                id = 11;
                break;
            case "ai_caption":
                id = 13;
                break;
            case "key_notdisturb_sendmsg":
                id = 14;
                break;
            case "tws_headset_settings":
                id = 15;
                break;
            case "key_call_smart_answer":
                id = 16;
                break;
            default:
        }
        switch (id) {
            case 0:
                if (selectedPreference != wakeupSettings) {
                    highlightPreference(wakeupSettings);
                    if (VoiceWakeupUtils.isSettingsSeparated(false)) {
                        VoiceWakeupUtils.openWakeupSettings(this, !AppSettings.getInstance().isMenuVisible());
                        applyOpenTransition(this);
                    } else {
                        ActivityLauncher.startActivitySafely(this, new Intent(this, WakeupSettingsActivity.class));
                    }
                }
                break;
            case 1:
                if (selectedPreference != keyWakeupSettings) {
                    highlightPreference(keyWakeupSettings);
                    ActivityLauncher.startActivitySafely(this, new Intent(this, KeySettingsActivity.class));
                }
                break;
            case 2:
                // The update check result comes back through the listener and is handed to the
                // update row, which shows whether a new version exists and its url.
                AppUpdateUtils.checkUpdate(new UpgradeResultListener() {
                    @Override
                    public void onUpgradeResult(boolean hasNewVersion, String url) {
                        checkUpdate.setUpgradeResult(hasNewVersion, url);
                    }
                });
                break;
            case 3:
                openTimeSceneTask();
                break;
            case 4:
                if (selectedPreference != screenUnlock) {
                    highlightPreference(screenUnlock);
                    ActivityLauncher.startActivitySafely(this, new Intent(this, ScreenUnlockSettingsActivity.class));
                }
                break;
            case 5:
                if (selectedPreference != musicSourceSetting) {
                    highlightPreference(musicSourceSetting);
                    ActivityLauncher.startActivitySafely(this, new Intent(this, MusicSourceSettingActivity.class));
                }
                break;
            case 6:
                if (selectedPreference != voiceTone) {
                    highlightPreference(voiceTone);
                    Intent intent = new Intent(EngineSettingsMainActivity.this, SpeakerSettingsActivity.class);
                    ActivityLauncher.startActivitySafely(this, intent);
                }
                break;
            case 7:
                // Opens the editor with the stored appellation, or the "none" text when nothing is
                // stored.
                String appellationText = (String) AgentPreferences.getDefaultValue("agent_appellation", getString(R.string.none));
                openCustomAppellation(appellationText);
                break;
            case 8:
                if (selectedPreference != settingsOther) {
                    highlightPreference(settingsOther);
                    Intent intent = new Intent(EngineSettingsMainActivity.this, SettingsOtherActivity.class);
                    ActivityLauncher.startActivitySafely(this, intent);
                }
                break;
            case 9:
                if (selectedPreference != feedbackPreference) {
                    highlightPreference(feedbackPreference);
                    Intent intent = new Intent(EngineSettingsMainActivity.this, FeedbackActivity.class);
                    ActivityLauncher.startActivitySafely(this, intent);
                    HashMap<String, String> params = new HashMap<>();
                    DataReportUtil.getInstance().scheduleReport("014|006|01|032", params);
                }

                break;

            case 10:
                if (selectedPreference != screenTtsPreference) {
                    highlightPreference(screenTtsPreference);
                    Intent intent = new Intent(EngineSettingsMainActivity.this, ScreenTtsSettingActivity.class);
                    ActivityLauncher.startActivitySafely(this, intent);
                }
                break;
            // Test and call-answer entries open with no highlight, since those rows are not
            // tracked by selectedPreference.
            case 11:
                Intent autoTestIntent = new Intent();
                autoTestIntent.setClassName(this, AutoTestActivity.class.getName());
                ActivityLauncher.startActivitySafely(this, autoTestIntent);
                break;
            case 13:
                if (selectedPreference != aiCaption) {
                    highlightPreference(aiCaption);
                    startAiCaption();
                }
                break;

            case 14:
                if (selectedPreference != notDisturbSendMsg) {
                    highlightPreference(notDisturbSendMsg);
                    Intent intent = new Intent(EngineSettingsMainActivity.this, NotDisturbSendMsgSettingsActivity.class);
                    intent.setAction("vivo.intent.action.JOVI_NOTDISTURB_SENDMSG_SETTINGS");
                    ActivityLauncher.startActivitySafely(this, intent);
                }
                break;
            case 15:
                if (selectedPreference != twsHeadsetSettings) {
                    highlightPreference(twsHeadsetSettings);
                    Intent intent = new Intent(EngineSettingsMainActivity.this, HeadsetSettingsActivity.class);
                    intent.setAction("vivo.intent.action.JOVI_HEADSET_SETTINGS");
                    ActivityLauncher.startActivitySafely(this, intent);
                }
                break;
                
            case 16:
                VoiceControlUtils.openVoiceControlSettings(this);
                break;
        }
    }

    /**
     * First tries to open the caption settings in the separate caption app when it is installed,
     * and applies the open transition only on success. If the app is missing or the open fails, it
     * falls back to the in-app CaptionSettingActivity, telling it whether the menu pane is
     * visible.
     */
    private void startAiCaption() {
        boolean startAICaptionAppSuccess = false;
        if (CaptionLauncher.isScreenAgentInstalled(getApplicationContext())) {
            startAICaptionAppSuccess = CaptionLauncher.openCaptionSetting(this, "from_jovi_setting", AppSettings.getInstance().isMenuVisible());
            if (startAICaptionAppSuccess) {
                applyOpenTransition(this);
            }
        }
        LogUtils2.error(logTag, "startAiCaption, startAICaptionAppSuccess: " + startAICaptionAppSuccess);
        if (!startAICaptionAppSuccess) {
            Intent aiCaptionIntent = new Intent(EngineSettingsMainActivity.this, CaptionSettingActivity.class);
            aiCaptionIntent.putExtra("settingIsMenu", AppSettings.getInstance().isMenuVisible());
            startActivity(aiCaptionIntent);
        }
    }

    /**
     * Only acts for a self-started screen off the fold inner screen with a non-null row. It
     * focuses the new row, then unfocuses the previous one, whichever of the two row types it is,
     * and stores the new row. Re-highlighting the same row leaves it focused.
     */
    private void highlightPreference(Preference curPreference) {
        if (fromSelf && !DeviceUtils.isFoldInnerScreen() && curPreference != null) {
            if (curPreference instanceof TextWithRedDotPreference) {
                ((TextWithRedDotPreference) curPreference).setFocused(true);
            } else if (curPreference instanceof MineAccountPreference) {
                ((MineAccountPreference) curPreference).setFocused(true);
            }
            if (curPreference != selectedPreference && selectedPreference instanceof TextWithRedDotPreference) {
                ((TextWithRedDotPreference) selectedPreference).setFocused(false);
            }
            if (curPreference != selectedPreference && selectedPreference instanceof MineAccountPreference) {
                ((MineAccountPreference) selectedPreference).setFocused(false);
            }
            selectedPreference = curPreference;
        }
    }

    /**
     * Unfocuses every row field, including rows not currently on the screen, and forgets the
     * selection, so the next highlightPreference starts from nothing.
     */
    private void clearSelectedPreferences() {
        if (mineAccount != null) {
            mineAccount.setFocused(false);
        }
        if (voiceTone != null) {
            voiceTone.setFocused(false);
        }
        if (keyWakeupSettings != null) {
            keyWakeupSettings.setFocused(false);
        }
        if (wakeupSettings != null) {
            wakeupSettings.setFocused(false);
        }
        if (notDisturbSendMsg != null) {
            notDisturbSendMsg.setFocused(false);
        }
        if (musicSourceSetting != null) {
            musicSourceSetting.setFocused(false);
        }
        if (feedbackPreference != null) {
            feedbackPreference.setFocused(false);
        }
        if (settingsOther != null) {
            settingsOther.setFocused(false);
        }
        if (screenUnlock != null) {
            screenUnlock.setFocused(false);
        }
        if (twsHeadsetSettings != null) {
            twsHeadsetSettings.setFocused(false);
        }
        if(aiCaption != null){
            aiCaption.setFocused(false);
        }
        if (screenTtsPreference != null) {
            screenTtsPreference.setFocused(false);
        }
        selectedPreference = null;
    }

    /**
     * A click on the volume row re-reads the stream's maximum and current volume into the bar.
     */
    @Override
    public void onPreferenceViewClick(String key, View view) {
        LogUtils2.debug(logTag, "key " + key);
        if (TextUtils.equals("volume_seek_bar", key)) {
            updateVolumeSeekBar();
        }
    }

    /**
     * Volume keys are consumed only when the bar exists: the step goes through adjustVolumeStep,
     * or a disabled toast appears and false is returned without passing the key to super. Without
     * the bar, the keys fall through to super. Back is handled here on key down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeSeekBar != null) {
                    if (CustomManager.getInstance().isFeatureAllowed(97)) {
                        adjustVolumeStep(true);
                    } else {
                        ToastUtils.hideToast();
                        ToastUtils.showToast(this, getString(R.string.
                                        custom_volume_disable_tip2),
                                Toast.LENGTH_LONG);
                        return false;
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeSeekBar != null) {
                    if (CustomManager.getInstance().isFeatureAllowed(97)) {
                        adjustVolumeStep(false);
                    } else {
                        ToastUtils.hideToast();
                        ToastUtils.showToast(this, getString(R.string.
                                        custom_volume_disable_tip2),
                                Toast.LENGTH_LONG);
                        return false;
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is already handled on key down, so the release is swallowed so that back does not
        // run twice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // If the greeting had passed buffer progress 70 when the key was released, it replays
            // once it completes, so the user hears the new level.
            speakCompletedNeedGreeting = bufferProgress > 70;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Opens the appellation editor with the given nickname. Embedded in a split, it uses the
     * system open animations looked up by name. Otherwise, on foldable devices, it adds the
     * cancel-break flag to the intent before starting.
     */
    public void openCustomAppellation(String appellationText) {
        Intent intent = new Intent(EngineSettingsMainActivity.this, EditCustomAppellationActivity.class);
        intent.putExtra("nick_name", appellationText);
        if (ActivitySplitUtils.isActivityEmbedded(this)) {
            overridePendingTransition(getResources().getIdentifier("activity_open_enter", "anim", "android"),
                    getResources().getIdentifier("activity_open_exit", "anim", "android"));
        } else {
            if (DeviceUtils.isFoldable()) {
                ActivitySplitUtils.addCancelBreakFlag(intent, this);
            }
        }
        ActivityLauncher.startActivitySafely(this, intent);

    }

    /**
     * inSplitMode is true only below API 33 off the fold inner screen; otherwise
     * super.onBackPressed runs first. In a split or after a push jump, a self-started screen with
     * a visible menu returns home through the home deep link; for example, on API 32 unfolded it
     * uses CLEAR_TOP, SINGLE_TOP and the cancel-break flag. Other cases only return home for a
     * push. The back report, finish and close transition always follow.
     */
    @Override
    public void onBackPressed() {
        boolean inSplitMode = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            inSplitMode = false;
        } else {
            if (DeviceUtils.isFoldInnerScreen()) {
                inSplitMode = false;
            }
        }

        if (!inSplitMode) {
            super.onBackPressed();
        }
        if (jumpByPush || inSplitMode) {
            if (DeviceUtils.isFoldInnerScreen() || !AppSettings.getInstance().isMenuVisible() || !fromSelf) {
                if (jumpByPush) {
                    PushSdkUtils.retrunJoviHome();
                }
            } else {
                Intent broadcastIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("agent://homeviewpager/home"));
                if (inSplitMode) {
                    broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ActivitySplitUtils.addCancelBreakFlag(broadcastIntent, this);
                } else {
                    broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ActivityLauncher.startActivitySafely(this, broadcastIntent);
            }
            jumpByPush = false;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", "back");
        params.put("disable", "1");
        DataReportUtil.getInstance().scheduleReport("014|007|01|032", params);
        finish();
        applyCloseTransition(this);
    }


    /**
     * Applies the one-shot launch-intent extras: the intent's appellation, an editor request when
     * the handler extra equals appellationDiy, and a card display for card type 15. It also sets
     * the voice tone summary to broadcastRoleName. Errors are logged, and the appellation refresh
     * after the try still runs when updateInstructionDialog() is true.
     */
    private void handleVoiceBroadcastIntent() {
        try {
            IntentExtraUtil.getBooleanExtra(launchIntent, "VoiceBroadcastBtnState", true);
            String cardNlgText = IntentExtraUtil.getStringExtra(launchIntent, "cardNlgText");
            int cardType = IntentExtraUtil.getIntExtra(launchIntent, "cardType", -1);
            IntentExtraUtil.getStringExtra(launchIntent, "VoiceBroadcastHandler");
            // Replaced by the extra even when it is absent; the value actually shown comes from
            // refreshAppellation below.
            appellation = IntentExtraUtil.getStringExtra(launchIntent, "Appellation");
            String appellationAction = IntentExtraUtil.getStringExtra(launchIntent, "AppellationDiyHandler");
            if (voiceTone != null) {
                voiceTone.setSummaryText(broadcastRoleName);
            }
            if (!TextUtils.isEmpty(appellationAction) && appellationAction.equals("appellationDiy")) {
                LogUtils2.verbose(logTag, "AppellationDiyHandler:Appellation() = " + appellation);
                openCustomAppellation(appellation);
            }
            if (cardType != -1 && cardType == 15) {
                EventDispatcher.getInstance().requestDisplay(cardNlgText);
            }
            // The editor and card extras are handled once, not again on every start.
            if (launchIntent != null) {
                launchIntent.removeExtra("AppellationDiyHandler");
                launchIntent.removeExtra("cardType");
            }
        } catch (Exception e) {
            LogUtils2.debug(logTag, "error is ", e);
        }
        if (AppSettings.getInstance().updateInstructionDialog()) {
            refreshAppellation();
        }
    }

    /**
     * Builds the wakeup row texts from the display_wakeup_word system setting. With wakeup on, the
     * summary is hidden and a known word goes into the subtitle. With it off, the summary reads
     * "not open" and the subtitle shows the word or the default tip. With wakeup on, no word and a
     * trained voiceprint, the method returns early when soft wakeup is supported, leaving the
     * subtitle unchanged.
     */
    private void updateWakeupWordSummary() {
        String flag = Settings.System.getString(getContentResolver(), "display_wakeup_word");
        LogUtils2.debug(logTag, "flag : " + flag);
        if (wakeupSettings != null) {
            if (VoiceWakeupUtils.isWakeupOnForCurrentMode()) {
                wakeupSettings.setSummaryVisibility(View.GONE);
                if (!TextUtils.isEmpty(flag)) {
                    wakeupSettings.setSubtitle(getString(R.string.voice_wake_up_open, flag));
                } else if (VoiceWakeupUtils.isVoiceprintTrained()) {
                    if (VoiceWakeupUtils.isSoftWakeupSupported()) {
                        return;
                    }
                    LogUtils2.debug(logTag, "get wakeup word is empty");
                    new vivo.app.a.a_2(10063, AppVersionUtils.getVersionName(AgentApplication.getContext()), 2, 1).b("com.vivo.agent").c("com.vivo.agent").a("10063_24").a();
                }
            } else {
                wakeupSettings.setSummaryText(getString(R.string.not_open));
                wakeupSettings.setSummaryVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(flag)) {
                    wakeupSettings.setSubtitle(getString(R.string.voice_wake_up_open, flag));
                } else {
                    wakeupSettings.setSubtitle(getString(R.string.voice_wake_subtitle));
                }
            }
        }
    }

    /**
     * Each observer is created only once and registered on the application context with descendant
     * notification. They watch voice_tone, customize_appellation and voicewakeup_switch. No
     * handler is passed, so each onChange posts its view work to the activity's handler.
     */
    private void registerContentObservers() {
        if (voiceToneObserver == null) {
            voiceToneObserver = new VoiceToneObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("voice_tone"), true, voiceToneObserver);
        }
        if (appellationObserver == null) {
            appellationObserver = new AppellationObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("customize_appellation"), true, appellationObserver);
        }
        if (wakeupWordObserver == null) {
            wakeupWordObserver = new WakeupWordObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("voicewakeup_switch"), true, wakeupWordObserver);
        }
    }

    private void unregisterContentObservers() {
        if (voiceToneObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(voiceToneObserver);
        }
        if (appellationObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(appellationObserver);
        }

        if (wakeupWordObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(wakeupWordObserver);
        }
    }


    /**
     * Maps the row key to an id, then handles it. It always returns true, so the framework commits
     * newValue to the checkbox after this returns. For a turn-on that first needs a dialog, the
     * box therefore shows as checked until a negative or dismiss callback unchecks it. Turning a
     * toggle off applies at once.
     */
    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {

        LogUtils2.debug(logTag, "newValue = " + newValue + " ; " + p.getKey());
        Map<String, String> params = new HashMap<>();
        int id = -1;
        switch (p.getKey()) {
            case "jovi_uninstall_switch":
                id = 0;
                break;
            case "voicewakeup_feedback":
                id = 1;
                break;
            case "continuous_dialogue":
                id = 2;
                break;
            case "keyboard_mode":
                id = 3;
                break;
            default:
        }
        Boolean preferenceEnable;
        switch (id) {
            case 0:
                preferenceEnable = (Boolean) newValue;
                if (preferenceEnable) {
                    // Without the instruction dialog done, the turn-on is deferred to
                    // jovIEnableCallback via the privacy request; otherwise the switch is stored,
                    // the list rebuilt and the lab button shown.
                    if (!AppSettings.getInstance().updateInstructionDialog()) {
                        requestPrivacyAgreement(jovIEnableCallback);
                        waitingForJovi = true;
                    } else {
                        ExecutorStatus.setJoviUninstallSwitch(true);
                        setAllPreferencesEnabled(true);
                        showRightButton();
                        if (AgentFlags.enabled) {
                            params.put("jovi", "1");
                            DataReportUtil.getInstance().scheduleReport("014|011|01|032", params);
                        }
                    }
                } else {
                    // Turning the switch off goes through a confirmation dialog; its buttons and
                    // dismiss handler decide the final state.
                    showCloseJoviDialog();
                }
                break;
            case 1:
                preferenceEnable = (Boolean) newValue;
                if (preferenceEnable) {
                    // When the base instruction dialog shows, the privacy dialog goes first and
                    // onClickPositive finishes the turn-on for the key stored in pendingDialogKey.
                    if (AppSettings.getInstance().isBaseInstructionDialogShown()) {
                        pendingDialogKey = "voicewakeup_feedback";
                        DialogUtils.INSTANCE.buildPrivacyDialog(AgentApplication.getContext(), this).show();
                    } else {
                        ExecutorStatus.getInstance().setVoiceWakeupFeedback(getApplicationContext(), preferenceEnable);
                        AudioSettingsManager.getInstance(getApplicationContext()).setFeedbackMode(preferenceEnable);
                        if (voiceWakeupFeedback != null) {
                            voiceWakeupFeedback.setChecked(preferenceEnable);
                        }
                    }
                } else {
                    ExecutorStatus.getInstance().setVoiceWakeupFeedback(getApplicationContext(), preferenceEnable);
                    AudioSettingsManager.getInstance(getApplicationContext()).setFeedbackMode(preferenceEnable);
                    if (voiceWakeupFeedback != null) {
                        voiceWakeupFeedback.setChecked(preferenceEnable);
                    }
                }
                break;
            case 2:
                preferenceEnable = (Boolean) newValue;
                if (preferenceEnable) {
                    if (AppSettings.getInstance().isBaseInstructionDialogShown()) {
                        pendingDialogKey = "continuous_dialogue";
                        DialogUtils.INSTANCE.buildPrivacyDialog(AgentApplication.getContext(), this).show();
                    } else {
                        SpeechManager.getInstance().setContinuousDialogue(preferenceEnable);
                        if (continuousDialogue != null) {
                            continuousDialogue.setChecked(preferenceEnable);
                        }
                        Map<String, String> paramsTemp = new HashMap<String, String>();
                        paramsTemp.put("switch", preferenceEnable ? "1" : "0");
                        paramsTemp.put("type", "1");
                        paramsTemp.put("update_type", "0");
                        DataReportUtil.getInstance().scheduleReport("014|010|01|032", paramsTemp);
                    }
                } else {
                    SpeechManager.getInstance().setContinuousDialogue(preferenceEnable);
                    if (continuousDialogue != null) {
                        continuousDialogue.setChecked(preferenceEnable);
                    }
                    Map<String, String> paramsTemp = new HashMap<String, String>();
                    paramsTemp.put("switch", preferenceEnable ? "1" : "0");
                    paramsTemp.put("type", "1");
                    paramsTemp.put("update_type", "0");
                    DataReportUtil.getInstance().scheduleReport("014|010|01|032", paramsTemp);
                }
                break;
            case 3:
                preferenceEnable = (Boolean) newValue;
                if (preferenceEnable) {
                    if (AppSettings.getInstance().isBaseInstructionDialogShown()) {
                        pendingDialogKey = "keyboard_mode";
                        DialogUtils.INSTANCE.buildPrivacyDialog(AgentApplication.getContext(), this).show();
                    } else {
                        // && binds tighter than ||, so this reads (AI key and neither key function
                        // set to voice) or (no AI key and power wakeup switch 0). Example:
                        // aiSupported false and vivo_jovi_power_wakeup_switch 0 shows the keyboard
                        // mode dialog. Otherwise flip devices get the flip dialog, and the rest
                        // enable keyboard mode directly.
                        if (
                                (aiSupported
                                        && !TextUtils.equals(AppSettings.getInstance().getKeyFunction(true), "voice")
                                        && !TextUtils.equals(AppSettings.getInstance().getLongPressKeyFunction(true), "voice")
                                        || !aiSupported
                                        && Settings.System.getInt(getContentResolver(), "vivo_jovi_power_wakeup_switch", 0) == 0)) {
                            showKeyboardModeDialog();
                        } else if (preferenceEnable && DeviceUtils.isFlip()) {
                            showKeyboardModeFlipDialog();
                        } else {
                            SpeechRecognizerHolder.getInstance().setKeyboardModeEnabled(preferenceEnable);
                            if (keyboardMode != null) {
                                keyboardMode.setChecked(preferenceEnable);
                            }
                        }
                    }
                } else {
                    SpeechRecognizerHolder.getInstance().setKeyboardModeEnabled(preferenceEnable);
                    if (keyboardMode != null) {
                        keyboardMode.setChecked(preferenceEnable);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Reuses the dialog once built. Cancel restores the switch and the full list. Confirm stores
     * off, collapses the list, hides the lab button and reports when AgentFlags.enabled. The
     * dismiss handler re-checks the row while the stored switch is still on, which covers an
     * outside-touch cancel after the framework unchecked it.
     */
    private void showCloseJoviDialog() {
        if (closeJoviDialog != null) {
            closeJoviDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, VigourThemeUtil.getAlertDialogStyle());
            builder.setTitle(R.string.close_jovi).setMessage(R.string.close_jovi_summary);
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (jovIUninstallSwitch != null) {
                        jovIUninstallSwitch.setChecked(true);
                    }
                    ExecutorStatus.setJoviUninstallSwitch(true);
                    setAllPreferencesEnabled(true);
                    showRightButton();
                }
            });
            builder.setNeutralButton(getString(R.string.close_jovi_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (jovIUninstallSwitch != null) {
                        jovIUninstallSwitch.setChecked(false);
                    }
                    ExecutorStatus.setJoviUninstallSwitch(false);
                    setAllPreferencesEnabled(false);
                    hideRightButton();
                    if (AgentFlags.enabled) {
                        Map<String, String> paramsTemp = new HashMap<String, String>();
                        paramsTemp.put("jovi", "2");
                        DataReportUtil.getInstance().scheduleReport("014|011|01|032", paramsTemp);
                    }
                }
            });

            closeJoviDialog = builder.create();
            closeJoviDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The neutral button can only be styled once the dialog is showing, because
                    // getButton returns the views only after creation.
                    closeJoviDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_del, null));
                    closeJoviDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setBackground(getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_del, null));
                    FontsUtils.applyFontWeight70(closeJoviDialog.getButton(AlertDialog.BUTTON_NEUTRAL));
                }
            });

            closeJoviDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (ExecutorStatus.getJoviUninstallSwitch()) {
                        if (jovIUninstallSwitch != null) {
                            jovIUninstallSwitch.setChecked(true);
                        }
                    }
                }
            });
            closeJoviDialog.setCanceledOnTouchOutside(true);

            closeJoviDialog.show();
        }
    }

    /**
     * Asks before keyboard mode takes over a key. Positive hides the wakeup UI, turns keyboard
     * mode on and binds it to a long-press voice action (AI key) or power wakeup. Negative
     * unchecks. Dismiss unchecks if keyboard mode is still unavailable, covering cancel by back or
     * outside touch. Built once; the message is chosen by aiSupported, which never changes after
     * onCreate.
     */
    private void showKeyboardModeDialog() {
        if (powerSwitchDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, VigourThemeUtil.getAlertDialogStyle());
            builder.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    powerSwitchDialog.cancel();
                    if (keyboardMode != null) {
                        keyboardMode.setChecked(false);
                    }
                }
            });
            builder.setPositiveButton(getString(R.string.keyboard_mode_dialog_confim), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActionManager.getInstance().notifyAction(ActionManager.ACTION_HIDE_WAKEUP, null);
                    SpeechRecognizerHolder.getInstance().setKeyboardModeEnabled(true);
                    if (keyboardMode != null) {
                        keyboardMode.setChecked(true);
                    }
                    if (aiSupported) {
                        AppSettings.getInstance().setLongPressVoice();
                    } else {
                        ExecutorStatus.setPowerWakeup(true);
                    }
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable()) {
                        if (keyboardMode != null) {
                            keyboardMode.setChecked(false);
                        }
                    }
                }
            });
            if (aiSupported) {
                builder.setMessage(getString(R.string.keyboard_mode_dialog_content_aikey));
                powerSwitchDialog = builder.setTitle(getString(R.string.keyboard_mode_dialog_title_aikey)).create();
            } else {
                builder.setMessage(getString(R.string.keyboard_mode_dialog_content_power));
                powerSwitchDialog = builder.setTitle(getString(R.string.keyboard_mode_dialog_title_power)).create();
            }
            // Shown as an application overlay window; it is dismissed in onStop.
            powerSwitchDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            DialogStyleUtils.INSTANCE.applyDialogStyle(powerSwitchDialog, EngineSettingsMainActivity.this.getResources());
            powerSwitchDialog.show();
        } else {
            if (!powerSwitchDialog.isShowing()) {
                powerSwitchDialog.show();
            }
        }
    }

    // 键控语音折叠屏无法切换模式弹框
    private void showKeyboardModeFlipDialog() {
        // Built once and re-shown if hidden. Positive turns keyboard mode on; negative and a
        // dismiss with keyboard mode still unavailable leave the row unchecked, matching the
        // framework's earlier commit of true.
        if (keyboardModeFlipDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, VigourThemeUtil.getAlertDialogStyle());
            builder.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    keyboardModeFlipDialog.cancel();
                    if (keyboardMode != null) {
                        keyboardMode.setChecked(false);
                    }
                }
            });
            builder.setPositiveButton(getString(R.string.keyboard_mode_dialog_confim_in_flip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SpeechRecognizerHolder.getInstance().setKeyboardModeEnabled(true);
                    if (keyboardMode != null) {
                        keyboardMode.setChecked(true);
                    }
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable()) {
                        if (keyboardMode != null) {
                            keyboardMode.setChecked(false);
                        }
                    }
                }
            });
            builder.setMessage(getString(R.string.keyboard_mode_summary_power_in_flip));
            keyboardModeFlipDialog = builder.setTitle(getString(R.string.keyboard_mode_dialog_title_in_flip)).create();
            keyboardModeFlipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            DialogUtils.INSTANCE.applyDialogStyle(keyboardModeFlipDialog, EngineSettingsMainActivity.this.getResources());
            keyboardModeFlipDialog.show();
        } else {
            if (!keyboardModeFlipDialog.isShowing()) {
                keyboardModeFlipDialog.show();
            }
        }
    }

    /**
     * Listens on the default agent preference file. For continuous dialogue, the stored value is
     * pushed into SpeechManager, but the checkbox shows isContinuousDialogueReady(), which may
     * differ. A music source change refreshes its summary in the background, and wakeup feedback
     * re-reads ExecutorStatus.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals(key, "jovi_continuous_dialogue")) {
            if (continuousDialogue != null) {
                SpeechManager.getInstance().setContinuousDialogue((boolean) AgentPreferences.getDefaultValue("jovi_continuous_dialogue", false));
                continuousDialogue.setChecked(SpeechManager.getInstance().isContinuousDialogueReady());
            }
            return;
        }

        if (TextUtils.equals(key, "music_source")) {
            updateMusicSourceAsync();
            return;
        }
        if (TextUtils.equals(key, "voicewakeup_feedback")) {
            boolean val = ExecutorStatus.getInstance().isVoiceWakeupFeedback(this);
            voiceWakeupFeedback.setChecked(val);
        }
    }

    /**
     * The installed-app lookup runs on the task executor, off the UI thread; updateMusicSource
     * posts the result back.
     */
    private void updateMusicSourceAsync() {
        TaskExecutor.getInstance().postNormal(() -> updateMusicSource());
    }

    /**
     * A stored package that is no longer installed is treated as null before the name lookup. An
     * empty name becomes the "off" string. The summary is applied on the main thread through the
     * handler.
     */
    private void updateMusicSource() {
        String musicSource = (String) AgentPreferences.getDefaultValue("music_source", "");
        if (!AppSelectUtil.isAppInstalled(AgentApplication.getContext(), musicSource)) {
            musicSource = null;
        }
        String musicName = AppSelectUtil.getAppName(musicSource);
        LogUtils2.debug(logTag, "updateMusicSource " + musicSource + " appName: " + musicName);
        if (TextUtils.isEmpty(musicName)) {
            musicName = getString(R.string.preference_common_off);
        }
        String summary = musicName;
        handler.post(() -> setMusicSourceSummary(summary));
    }

    private void setMusicSourceSummary(String musicName) {
        if (musicSourceSetting != null) {
            musicSourceSetting.setSummaryText(musicName);
        }
    }

    /**
     * Watches headset plugs and volume changes so the bar follows volume changes made outside this
     * screen; onDestroy unregisters the receiver.
     */
    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        ActivityLauncher.registerReceiverWithFlags(this, headsetVolumeReceiver, filter, 2);
    }

    /**
     * Only user drags change the volume. The +5 rounds to the nearest index: progress 74 gives 7
     * and 75 gives 8. Each drag step also asks for a greeting, which plays once per greetingPlayed
     * cycle.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            setVolumeBySeekBar((progress + 5) / 10);
            playGreeting();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBarTracking = true;
    }

    /**
     * Re-enables the broadcast sync and marks a replay if the greeting was past buffer progress 70
     * when the finger lifted.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBarTracking = false;
        speakCompletedNeedGreeting = bufferProgress > 70;
    }

    /**
     * Runs each time the screen becomes visible. It adds the TTS listener, enters split mode for a
     * self-start on a wide screen, and asks for privacy agreement while the switch is on. If no
     * request was started, it asks for Bluetooth permission directly. It shows the lab tip once,
     * then re-reads every toggle and summary from its source, since sub-screens may have changed
     * them.
     */
    @Override
    protected void onStart() {
        LogUtils2.debug(logTag, "onStart");
        super.onStart();
        SmartVoiceManager.getInstance().addTtsListener(speakListener);
        if (!DeviceUtils.isFoldInnerScreen() && !inBreakMode && fromSelf) {
            enterSplitMode();
        }
        boolean isCurrentFoldable = DeviceUtils.isFoldable();
        if (!isCurrentFoldable) {
            // Non-foldable devices drop cached account info on each start, so the account row
            // reloads it.
            AccountUtils.clearAccountInfo();
        }
        if (ExecutorStatus.getJoviUninstallSwitch()) {
            if (!requestPrivacyAgreement(jovIEnableCallback)) {
                PermissionRequester.requestBluetoothConnectPermission();
            }
        }
        if (!tipShown && !DeviceUtils.isTablet() && !AgentFlags.enabled) {
            showLabTip(getTitleRightButton());
            tipShown = true;
            AgentPreferences.putValue("tip_shown_sp", "tip_shown_name", true);
        }
        handleVoiceBroadcastIntent();
        refreshTwsHeadset();
        updateWakeupWordSummary();
        // The alias read here replaces the voice tone summary that handleVoiceBroadcastIntent just
        // set. An alias equal to aliasXiaoliang is rewritten to roleMale and saved, so it does not
        // have to be mapped again.
        String speakerAlias = (String) AgentPreferences.getDefaultValue("speaker_key_alias", PackageConstants.SpeakerAliasMapper.roleFemale);
        if (voiceTone != null) {
            Boolean value = (Boolean) AgentPreferences.getDefaultValue("first_show_new_voice", true);
            if (value) {
                voiceTone.setRedDotVisibility(View.VISIBLE);
            } else {
                voiceTone.setRedDotVisibility(View.GONE);
            }
        }
        if (TextUtils.equals(speakerAlias, PackageConstants.SpeakerAliasMapper.aliasXiaoliang)) {
            speakerAlias = PackageConstants.SpeakerAliasMapper.roleMale;
            AgentPreferences.putDefaultValue("speaker_key_alias", PackageConstants.SpeakerAliasMapper.roleMale);
        }
        if (voiceTone != null) {
            voiceTone.setSummaryText(speakerAlias);
        }
        if (volumeSeekBar != null) {
            // The bar is disabled and dimmed to 0.7 alpha when feature 97 is not allowed or the
            // uninstall switch is off; otherwise it is enabled at full alpha.
            if (!CustomManager.getInstance().isFeatureAllowed(97) || !ExecutorStatus.getJoviUninstallSwitch()) {
                volumeSeekBar.setEnabled(false);
                volumeSeekBar.setIconAlpha(0.7f);
            } else {
                volumeSeekBar.setEnabled(true);
                volumeSeekBar.setIconAlpha(1f);
            }
        }
        if (continuousDialogue != null) {
            continuousDialogue.setChecked(SpeechManager.getInstance().isContinuousDialogueReady());
        }
        if (keyboardMode != null) {
            keyboardMode.setChecked(SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable());
        }
        if (voiceWakeupFeedback != null) {
            voiceWakeupFeedback.setChecked(ExecutorStatus.getInstance().isVoiceWakeupFeedback(getApplicationContext()));
        }
    }


    /**
     * Returns early when the current index already equals the requested value, compared before
     * clamping; otherwise the value is clamped to 0..max. Flags 0 change the volume without the
     * system volume panel. Example: max 15, progress 150 gives (150+5)/10 = 15, which is set as
     * is.
     */
    private void setVolumeBySeekBar(int value) {
        int max = audioManager.getStreamMaxVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        if (audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext())) == value) {
            return;
        }
        if (value >= max) {
            value = max;
        } else if (value < 0) {
            value = 0;
        }
        if (volumeSeekBar != null) {
            volumeSeekBar.updateEnabled(value);
        }
        LogUtils2.debug(logTag, "setVolumeBySeekBar # max=" + max + " , p=" + value);
        audioManager.setStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()), value, 0);
    }

    /**
     * Clamps to 0..max, moves the bar to value×10, reports the new level and sets the stream with
     * the caller's flags. Example: value 16 with max 15 sets index 15 and progress 150.
     */
    private void setVolumeProgress(int value, int flags) {
        int max = audioManager.getStreamMaxVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        if (value >= max) {
            value = max;
        } else if (value < 0) {
            value = 0;
        }
        if (volumeSeekBar != null) {
            volumeSeekBar.setVolume(value * 10);
        }
        LogUtils2.debug(logTag, "setVolumeProgress # max=" + max + " , p=" + value);
        Map<String, String> params = new HashMap<String, String>();
        params.put("voice", "" + value);
        DataReportUtil.getInstance().scheduleReport("017|005|01|032", params);
        audioManager.setStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()), value, flags);
    }

    /**
     * The bar's range is kept in step with the stream. Example: max 15 and index 6 give bar max
     * 150 and progress 60.
     */
    private void updateVolumeSeekBar() {
        int max = audioManager.getStreamMaxVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        int p = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        LogUtils2.debug(logTag, "updateVolumeSeekBar # max=" + max + " , p=" + p);
        if (volumeSeekBar != null) {
            volumeSeekBar.setMaxVolume(max * 10);
            volumeSeekBar.setVolume(p * 10);
        }
    }

    /**
     * Moves one index up or down within 0..max. At either bound it returns without setting the
     * volume or playing a greeting. FLAG_SHOW_UI makes the system volume panel appear, as a normal
     * key press would.
     */
    private void adjustVolumeStep(boolean isUp) {
        int progress = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        int max = audioManager.getStreamMaxVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        LogUtils2.debug(logTag, "updateVolumeProgress: isUp: " + isUp + ", pro: " + progress + ", max: " + max);
        if (isUp && progress < max) {
            progress = progress + 1;
        } else if (!isUp && progress > 0) {
            progress = progress - 1;
        } else {
            return;
        }
        setVolumeProgress(progress, AudioManager.FLAG_SHOW_UI);
        playGreeting();
    }

    /**
     * Maps the voice_tone setting to a display name: 0 to 7 select their role strings, and any
     * other value except -1 falls back to the female role. Example: 3 gives the child role and
     * speakerKeyId becomes 3. A value of -1 leaves both the name and speakerKeyId unchanged and
     * only logs.
     */
    private void loadBroadcastRole() {
        Resources res = getResources();
        int speakerKeyUserId = Settings.System.getInt(getApplicationContext().getContentResolver(), "voice_tone", 0);
        if (speakerKeyUserId != -1) {
            broadcastRoleName = speakerKeyUserId == 1 ? res.getString(R.string.broadcast_role_male) :
                    speakerKeyUserId == 0 ? res.getString(R.string.broadcast_role_female) :
                            speakerKeyUserId == 2 ? res.getString(R.string.broadcast_role_yige) :
                                    speakerKeyUserId == 3 ? res.getString(R.string.broadcast_role_child) :
                                            speakerKeyUserId == 4 ? res.getString(R.string.broadcast_role_wanqing) :
                                                    speakerKeyUserId == 5 ? res.getString(R.string.broadcast_role_xiaofu) :
                                                            speakerKeyUserId == 6 ? res.getString(R.string.broadcast_role_xiaoming) :
                                                                    speakerKeyUserId == 7 ? res.getString(R.string.broadcast_role_yiyi) :
                                                                            res.getString(R.string.broadcast_role_female);
            speakerKeyId = speakerKeyUserId;
        } else {
            LogUtils2.info(logTag, "BroadcastRole from voice card is null !");
        }
    }

    // 称呼最多显示10个字符，为空时显示“无”
    private void refreshAppellation() {
        // The local value is shown at once. When logged in, the server value then replaces it with
        // the same 10-character cut and "none" fallback. A failed or null load leaves the local
        // value showing.
        String appellationText = (String) AgentPreferences.getDefaultValue("agent_appellation", getString(R.string.none));
        if (!TextUtils.isEmpty(appellationText) && appellationText.length() > 10) {
            appellationText = appellationText.substring(0, 10);
        }
        if (TextUtils.isEmpty(appellationText)) {
            appellationText = getString(R.string.none);
        }
        if (customizeAppellation != null) {
            customizeAppellation.setSummaryText(appellationText);
        }
        if (AccountUtils.isLoggedIn(getApplicationContext())) {
            AgentNetworkApi.getAppellation(new DataManager.LoadCallback() {
                @Override
                public <T> void onDataLoaded(T data) {
                    if (data != null) {
                        String remoteAppellation = (String) data;
                        if (!TextUtils.isEmpty(remoteAppellation) && remoteAppellation.length() > 10) {
                            remoteAppellation = remoteAppellation.substring(0, 10);
                        }
                        if (TextUtils.isEmpty(remoteAppellation)) {
                            remoteAppellation = getString(R.string.none);
                        }
                        if (customizeAppellation != null) {
                            customizeAppellation.setSummaryText(remoteAppellation);
                        }
                    }
                }

                @Override
                public void onDataLoadFail() {}
            });
        }
    }

    private void registerPreferenceListener() {
        // Registers this activity's onSharedPreferenceChanged on the default agent preference
        // file; onDestroy removes it through unregisterPreferenceListener.
        AgentPreferences.registerPrefsListener("com.vivo.agent_preferences", this);
    }

    private void unregisterPreferenceListener() {
        AgentPreferences.unregisterPrefsListener("com.vivo.agent_preferences", this);
    }

    private void onMineAccountClick() {
        // Reports the click, then starts login; the account row updates later through
        // accountsListener.
        DataReportUtil.getInstance().scheduleReport("005|008|01|032", null);
        AccountUtils.login(this);
    }

    private void openAccountLevel() {
        DataReportUtil.getInstance().scheduleReport("005|009|01|032", null);
        ActivityLauncher.startActivitySafely(this, new Intent(this, AccountLevelActivity.class));
    }

    /**
     * Creates the popup once, with layout and width chosen by whether this is the fold inner
     * screen. Display is posted to the anchor so it runs after the anchor's pending layout. A null
     * anchor or any failure is only logged.
     */
    private void showLabTip(View view) {
        if (view == null) {
            LogUtils2.debug(logTag, "view is empty ");
            return;
        }
        try {
            Resources resources = getResources();
            int tipWidthRes = R.dimen.setting_tip_width;
            resources.getDimensionPixelSize(R.dimen.setting_tip_width);
            if (tipPopup == null) {
                tipPopup = new PopupWindow(LayoutInflater.from(this)
                        .inflate(DeviceUtils.isFoldInnerScreen() ? R.layout.v_lab_tips : R.layout.v_lab_tips_fold, null),
                        getResources().getDimensionPixelSize(!DeviceUtils.isFoldInnerScreen()
                                ? R.dimen.setting_tip_width_fold : tipWidthRes),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tipPopup.setOutsideTouchable(true);
            }
            view.post(() -> showLabTipAsDropDown(view));
        } catch (Exception e) {
            LogUtils2.error(logTag, "show popup error:", e);
        }
    }

    private void showLabTipAsDropDown(View view) {
        // Drops the tip below the anchor, offset 5 dp and aligned to its end.
        tipPopup.showAsDropDown(view, AppLauncher.dpToPx(5.0f), 0, Gravity.END);
    }

    /**
     * Runs only without the AI key. The check runs on the IO scheduler. Once the power switch is
     * seen on, the shown flag is stored and the result is false. After that the flag alone keeps
     * the dot hidden, even if the switch is later turned off. The dot shows only while the switch
     * has never been seen on. The result is applied on the main thread, and errors are logged.
     */
    private void refreshKeyWakeupRedDot() {
        if (!aiSupported) {
            Observable.just(0).subscribeOn(SchedulerProvider.getIoScheduler()).map(new Function<Integer, Boolean>() {
                @Override
                public Boolean apply(Integer integer) throws Exception {
                    boolean powerSwitchStatus = RedDotShowHelper.getPowerSwitchStatus();
                    LogUtils2.debug(logTag, "powerSwitchStatus = " + powerSwitchStatus);
                    if (powerSwitchStatus) {
                        RedDotShowHelper.putBoolean("power_switch_red_dot_has_shown", true);
                        RedDotShowHelper.savePowerSwitchStatus(true);
                        return false;
                    }
                    if (RedDotShowHelper.getBoolean("power_switch_red_dot_has_shown")) {
                        return false;
                    }
                    return true;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(show -> updateKeyWakeupRedDot(show), error -> onKeyWakeupRedDotError(error));
        }
    }

    private void updateKeyWakeupRedDot(Boolean show) throws Exception {
        if (keyWakeupSettings != null) {
            if (show) {
                keyWakeupSettings.setRedDotVisibility(View.VISIBLE);
            } else {
                keyWakeupSettings.setRedDotVisibility(View.GONE);
            }
        }
    }

    private void onKeyWakeupRedDotError(Throwable error) throws Exception {
        LogUtils2.error(logTag, "jovi home setting redDot error = ", error);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Also called from onAccountsUpdated after the cache check; only the account row's contents
     * are reloaded.
     */
    @Override
    public void refreshAccount() {
        LogUtils2.debug(logTag, " start updateAccount");
        if (mineAccount != null) {
            mineAccount.updateAccount();
        }

    }

    /**
     * The handler passed to super is null. Inside onChange, handler resolves to the activity's
     * main-looper field, because the constructor parameter is out of scope there, so the summary
     * update runs on the UI thread.
     */
    class VoiceToneObserver extends ContentObserver {
        private VoiceToneObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The role name is loaded before posting, so the posted update reads the new
            // broadcastRoleName.
            loadBroadcastRole();
            handler.post(() -> refreshVoiceToneText());
        }

        private void refreshVoiceToneText() {
            if (voiceTone != null) {
                voiceTone.setSummaryText(broadcastRoleName);
            }
        }
    }

    class AppellationObserver extends ContentObserver {
        private AppellationObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The value is shown as stored, without the 10-character cut and "none" fallback that
            // refreshAppellation applies.
            appellation = Settings.System.getString(getApplicationContext().getContentResolver(), "customize_appellation");
            handler.post(() -> refreshAppellationText());
        }

        private void refreshAppellationText() {
            if (customizeAppellation != null) {
                customizeAppellation.setSummaryText(appellation);
            }
        }
    }

    @Override
    public void onAppellationChanged(String newAppellation) {
        if (customizeAppellation != null) {
            customizeAppellation.setSummaryText(newAppellation);
        }
    }

    class WakeupWordObserver extends ContentObserver {
        private WakeupWordObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Re-renders the wakeup row when the wakeup switch setting changes; the word itself is
            // re-read from display_wakeup_word.
            handler.post(() -> refreshWakeupWord());
        }

        private void refreshWakeupWord() {
            updateWakeupWordSummary();
        }
    }


    @Override
    public void onAccountLevelBack() {

        // Only a self-started screen with a visible menu, off the fold inner screen, returns to
        // the home deep link. A launch from the unaccepted page starts it in a new task; other
        // launches reuse the existing home with CLEAR_TOP and SINGLE_TOP. The close transition and
        // finish always run.
        if (!DeviceUtils.isFoldInnerScreen() && AppSettings.getInstance().isMenuVisible() && fromSelf) {
            Intent broadcastIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("agent://homeviewpager/home"));
            if (fromUnaccept) {
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                ActivitySplitUtils.addCancelBreakFlag(broadcastIntent, this);
            }
            ActivityLauncher.startActivitySafely(this, broadcastIntent);
        }
        applyCloseTransition(EngineSettingsMainActivity.this);
        finish();
    }

    @Override
    public void hideWakeupPreference() {
        // Only hides the key wakeup row's red dot; the row itself stays on the screen.
        if (keyWakeupSettings != null) {
            keyWakeupSettings.setRedDotVisibility(View.GONE);
        }
    }

    /**
     * 创建Intent
     */
    public static Intent createIntent(Context context) {
        // The from=self extra is what makes fromSelf true, which enables the split layout, row
        // highlighting and the menu pane.
        Intent intent = new Intent(context, EngineSettingsMainActivity.class);
        intent.putExtra("from", "self");
        return intent;
    }


    private void openTimeSceneTask() {

    }

    /**
     * Completes the turn-on recorded in pendingDialogKey after the privacy dialog is accepted.
     * Keyboard mode re-applies the same key-function check as onPreferenceChange, so it may still
     * need its own dialog. Without a pending key, the base class handles the click.
     */
    @Override
    public void onClickPositive() {
        if (!TextUtils.isEmpty(pendingDialogKey)) {
            switch (pendingDialogKey) {
                case "voicewakeup_feedback":
                    ExecutorStatus.getInstance().setVoiceWakeupFeedback(getApplicationContext(), true);
                    AudioSettingsManager audioSettingsManager = AudioSettingsManager.getInstance(getApplicationContext());
                    audioSettingsManager.setFeedbackMode(true);
                    if (voiceWakeupFeedback != null) {
                        voiceWakeupFeedback.setChecked(true);
                    }
                    break;
                case "continuous_dialogue":
                    SpeechManager.getInstance().setContinuousDialogue(true);
                    if (continuousDialogue != null) {
                        continuousDialogue.setChecked(true);
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("switch", "1");
                    params.put("type", "1");
                    params.put("update_type", "0");
                    DataReportUtil.getInstance().scheduleReport("014|010|01|032", params);
                    break;
                case "keyboard_mode":
                    if (
                            (aiSupported
                                    && !TextUtils.equals(AppSettings.getInstance().getKeyFunction(true), "voice")
                                    && !TextUtils.equals(AppSettings.getInstance().getLongPressKeyFunction(true), "voice")
                                    || !aiSupported
                                    && Settings.System.getInt(getContentResolver(), "vivo_jovi_power_wakeup_switch", 0) == 0)) {
                        showKeyboardModeDialog();
                    } else if (DeviceUtils.isFlip()) {
                        showKeyboardModeFlipDialog();
                    } else {
                        SpeechRecognizerHolder.getInstance().setKeyboardModeEnabled(true);
                        if (keyboardMode != null) {
                            keyboardMode.setChecked(true);
                        }
                    }
                    break;
            }
        } else {
            super.onClickPositive();
        }
    }

    /**
     * Unchecks the pending toggle, because onPreferenceChange returned true and the framework had
     * already shown it as checked.
     */
    @Override
    public void onClickNegative() {
        if (!TextUtils.isEmpty(pendingDialogKey)) {
            switch (pendingDialogKey) {
                case "voicewakeup_feedback":
                    if (voiceWakeupFeedback != null) {
                        voiceWakeupFeedback.setChecked(false);
                    }
                    break;
                case "continuous_dialogue":
                    if (continuousDialogue != null) {
                        continuousDialogue.setChecked(false);
                    }
                    break;
                case "keyboard_mode":
                    if (keyboardMode != null) {
                        keyboardMode.setChecked(false);
                    }
                    break;
            }
        } else {
            super.onClickNegative();
        }
    }

    @Override
    public void onDismissListener() {
        // Cleared on every dismiss, so a later dialog with no pending key reaches the base class
        // callbacks.
        pendingDialogKey = null;
        super.onDismissListener();
    }
}

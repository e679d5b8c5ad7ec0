/*
 * Builds and runs a settings page for voice wakeup, wakeup enhancement, auto open and find-phone,
 * backed by the DeviceUtils2 settings. onCreate rejects launches not from the system. It then
 * loads the preference XML, binds the preferences, trims the screen by wakeup solution type and
 * device support, syncs the switches and registers content observers. Toggles go through
 * onPreferenceChange, which either writes a setting or starts an external training or
 * word-selection activity whose result returns through onActivityResult. The observers repost to
 * the main-thread handler so that changes made elsewhere refresh the checkboxes. onDestroy
 * unregisters them only when onCreate got past the launch check.
 */
package com.vivo.agent.view.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.ListView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.FoldScreenUtils;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.SettingsUtils;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.base.viewsettings.ViewSettingsUtils;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.common.PreferenceActivityCompat;
import com.vivo.agent.event.SettingIsMenuEvent;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.pushview.presenter.TaskPresenter;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.action.ActionManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WakeupSettingsActivity extends PreferenceActivityCompat implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    /**
     * Log tag used by every LogUtils2 call in this class and its inner observers.
     */
    private final String tag;
    /**
     * Preference keys; each must match a key in the preference XML, or findPreference returns null
     * and the matching field stays null.
     */
    private final String keyTrainAgain;

    private final String keyCarmodeDivide;
    private final String keyCarmodeVoiceWakeup;
    private final String keyCarmodeWakeupEnhance;
    private final String keySoftWakeupWord;
    private final String keyAutoOpen;


    private final String keyWakeupSettings;

    private final String keyFpDivide;
    private final String keyFindPhoneSettings;
    private final String keyFindPhone;
    private final String keyFindPhoneReentry;
    private final String keyFindPhoneSummary;
    /**
     * Preference fields are filled once by initPreferences, and any of them may be null if its key
     * is missing, so every later use checks for null first.
     */
    private PreferenceCategory wakeupSettingsCategory;
    private VivoCheckBoxPreference voiceWakeupPreference;
    private PreferenceScreen wakeupWordPreference;
    private PreferenceScreen trainAgainPreference;
    private PreferenceCategory carmodeDivideCategory;
    private PreferenceCategory carmodeVoiceWakeupCategory;
    private VivoCheckBoxPreference wakeupEnhancePreference;
    private PreferenceScreen softWakeupWordPreference;
    private VivoCheckBoxPreference autoOpenPreference;
    private PreferenceCategory findPhoneDivideCategory;
    private PreferenceCategory findPhoneSettingsCategory;
    private VivoCheckBoxPreference findPhonePreference;
    private PreferenceScreen findPhoneReentryPreference;
    private PreferenceCategory findPhoneSummaryCategory;
    /**
     * Settings observers are created lazily by registerObservers, which skips any that are already
     * non-null, so calling it again never registers twice.
     */
    private WakeupSwitchObserver wakeupSwitchObserver;
    private WakeupWordObserver wakeupWordObserver;
    private EnhanceObserver enhanceObserver;
    private AutoOpenObserver autoOpenObserver;
    /**
     * Each dialog field holds at most one live dialog; its show method dismisses the previous one
     * before building a new one.
     */
    private AlertDialog wakeupWordDialog;
    private AlertDialog wakeupWordNotSetDialog;
    private AlertDialog brightenEnhanceDialog;
    /**
     * Created in the constructor with no Looper argument, so it binds to the thread that builds
     * the activity (the main thread); the observers and delayed reverts post UI work through it.
     */
    private Handler handler;
    /**
     * Last switch status read by WakeupSwitchObserver before it is applied through
     * setWakeupEnabled.
     */
    private boolean wakeupSwitchStatus;
    private boolean supportAi;
    /**
     * Read from a system property in onCreate, defaulting to "none"; the values "chip", "chip
     * software" and "software" decide which preferences stay visible and whether train-again can
     * appear.
     */
    private String wakeupSolutionType;
    /**
     * Request codes 1 to 4; onActivityResult and the launch methods use the same literal numbers
     * rather than these fields, so the two must stay in step.
     */
    private final int requestTrainWakeup;
    private final int requestTrainFindPhone;
    private final int requestTrainForEnhance;
    private final int requestSelectWakeupWord;
    /**
     * Values from the launching intent, refreshed by handleIntentExtras on every resume; a handler
     * of "SettingsMainActivity" makes the button state apply to the wakeup switch.
     */
    private String voiceWakeUpHandler;
    private boolean voiceWakeUpBtnState;
    /**
     * Card type extra; -1 means none was sent, and 16 makes handleIntentExtras apply cardBtnState.
     */
    private int cardType;
    private boolean cardBtnState;
    private TwsAovObserver twsAovObserver;
    private ListView listView;
    /**
     * Intent used once in onResume to highlight a preference, then cleared; onNewIntent replaces
     * it.
     */
    private Intent highlightIntent;
    /**
     * Becomes true only after the launch check in onCreate passes, so onDestroy knows whether
     * observers were registered.
     */
    private boolean initialized;

    public WakeupSettingsActivity() {
        this.tag = "WakeupSettingsActivity";
        this.keyTrainAgain = "train_again";
        this.keyCarmodeDivide = "carmode_divide";
        this.keyCarmodeVoiceWakeup = "carmode_voicewakeup";
        this.keyCarmodeWakeupEnhance = "carmode_wakeup_enhance";
        this.keySoftWakeupWord = "soft_wakeup_word";
        this.keyAutoOpen = "auto_open";
        this.keyWakeupSettings = "wakeup_settings";
        this.keyFpDivide = "fp_divide";
        this.keyFindPhoneSettings = "findphone_settings";
        this.keyFindPhone = "find_phone";
        this.keyFindPhoneReentry = "findphone_reentry";
        this.keyFindPhoneSummary = "findphone_summary";
        this.wakeupWordDialog = null;
        this.wakeupWordNotSetDialog = null;
        this.brightenEnhanceDialog = null;
        this.handler = new Handler();
        this.supportAi = false;
        this.wakeupSolutionType = "none";
        this.requestTrainWakeup = 1;
        this.requestTrainFindPhone = 2;
        this.requestTrainForEnhance = 3;
        this.requestSelectWakeupWord = 4;
        this.voiceWakeUpHandler = "";
        this.cardType = -1;
        this.initialized = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure in super.onCreate is logged and swallowed so that the launch check below still
        // runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtils2.e(tag, "error is ", e);
        }
        // Pages not opened by the system are closed at once; initialized stays false, so onDestroy
        // then skips unregistering observers that were never registered.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish();
                return;
            } catch (Exception e) {
                LogUtils2.i(tag, "onCreate finish ERROR!");
                return;
            }
        }
        this.initialized = true;
        this.listView = findViewById(android.R.id.list);
        ViewSettingsUtils.enableListEffects(this.listView);
        try {
            // If loading the XML fails, it is only logged; findPreference then yields null and the
            // null checks throughout the class absorb it.
            addPreferencesFromResource(R.xml.preference_wakeup_settings_activity);
        } catch (Exception e) {
            LogUtils2.d(tag, e.getLocalizedMessage(), e);
        }
        updateTitleView();
        setTitle(R.string.voice_wakeup);
        getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.activity_title_text_size));
        // Any nonzero value from getAiKeySupported counts as supported; zero means not supported.
        this.supportAi = SettingsUtils.getAiKeySupported() == 0 ? false : true;
        LogUtils2.d(this.tag, "support AI = " + this.supportAi);
        this.wakeupSolutionType = SystemPropertyUtil.getProperty("persist.vivo.voicewakeup.solution.type", "none");
        // Order matters: the fields must be bound before visibility and status can be applied to
        // them, and the status must be synced before the observers start reacting to changes.
        initPreferences();
        updatePreferenceVisibility();
        refreshWakeupStatus();
        // On devices that support TWS AOV, the current AOV state is applied now; TwsAovObserver
        // then keeps it updated.
        if (BluetoothTwsManager.initHandler().isTwsAovSupported()) {
            enableChipWakeup(DeviceUtils2.isTwsAovEnabled());
        }
        registerObservers();
        // Both session timestamps are reset to -1 each time the page is created.
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        try {
            // Kept for onResume, which uses it to highlight a preference named by the launching
            // intent.
            this.highlightIntent = getIntent();
        } catch (Exception e) {
            LogUtils2.d(this.tag, "error is ", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so menu events are received only
        // while the page is visible.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingIsMenuEvent event) {
        // The menu-style title is used only outside the fold inner screen when the event says
        // settings is shown as a menu; every other case gets the normal title.
        if (!FoldScreenUtils.isFoldInnerScreen() && event.isSettingIsMenu()) {
            updateMenuTitleView();
        } else {
            updateTitleView();
        }
    }

    /**
     * Looks up each preference by key, attaches this activity as change listener for the
     * checkboxes and as click listener for the screens, and sets the enhance and auto-open texts.
     */
    private void initPreferences() {
        this.wakeupSettingsCategory = (PreferenceCategory) findPreference("wakeup_settings");
        this.voiceWakeupPreference = (VivoCheckBoxPreference) findPreference("voice_wakeup");
        if (this.voiceWakeupPreference != null) {
            this.voiceWakeupPreference.setOnPreferenceChangeListener(this);
        }
        this.wakeupWordPreference = (PreferenceScreen) findPreference("wakeup_word");
        if (this.wakeupWordPreference != null) {
            this.wakeupWordPreference.setOnPreferenceClickListener(this);
        }
        this.trainAgainPreference = (PreferenceScreen) findPreference(this.keyTrainAgain);
        if (this.trainAgainPreference != null) {
            this.trainAgainPreference.setOnPreferenceClickListener(this);
        }
        this.carmodeDivideCategory = (PreferenceCategory) findPreference(this.keyCarmodeDivide);
        this.carmodeVoiceWakeupCategory = (PreferenceCategory) findPreference(this.keyCarmodeVoiceWakeup);
        this.wakeupEnhancePreference = (VivoCheckBoxPreference) findPreference(this.keyCarmodeWakeupEnhance);
        this.softWakeupWordPreference = (PreferenceScreen) findPreference(this.keySoftWakeupWord);
        if (this.softWakeupWordPreference != null) {
            this.softWakeupWordPreference.setOnPreferenceClickListener(this);
        }
        if (this.wakeupEnhancePreference != null) {
            this.wakeupEnhancePreference.setOnPreferenceChangeListener(this);
        }
        this.autoOpenPreference = (VivoCheckBoxPreference) findPreference(this.keyAutoOpen);
        if (this.autoOpenPreference != null) {
            this.autoOpenPreference.setTitle(getString(R.string.auto_open));
            this.autoOpenPreference.setOnPreferenceChangeListener(this);
        }
        // With soft wakeup, the enhance summary embeds the standard wakeup word for the current
        // word type; setWakeupWordSummary refreshes that text when the word changes.
        if (DeviceUtils2.isSoftWakeupSupported()) {
            if (this.wakeupEnhancePreference != null) {
                this.wakeupEnhancePreference.setTitle(getString(R.string.brighten_wakeup_enhance));
                ReflectionUnit.setPreferenceSummary(this.wakeupEnhancePreference, (CharSequence) getString(R.string.brighten_wakeup_enhance_tip, DeviceUtils2.getStandardWakeupWord(this, DeviceUtils2.getWakeupWordType())));
            }
            if (this.autoOpenPreference != null) {
                ReflectionUnit.setPreferenceSummary(this.autoOpenPreference, (CharSequence) getString(R.string.brighten_auto_open_tip));
            }
        } else {
            if (this.wakeupEnhancePreference != null) {
                this.wakeupEnhancePreference.setTitle(getString(R.string.carmode_wakeup_enhance));
                ReflectionUnit.setPreferenceSummary(this.wakeupEnhancePreference, (CharSequence) getString(R.string.carmode_wakeup_enhance_tip));
            }
            if (this.autoOpenPreference != null) {
                ReflectionUnit.setPreferenceSummary(this.autoOpenPreference, (CharSequence) getString(R.string.auto_open_tip));
            }
        }
        this.findPhoneDivideCategory = (PreferenceCategory) findPreference("fp_divide");
        this.findPhoneSettingsCategory = (PreferenceCategory) findPreference(this.keyFindPhoneSettings);
        this.findPhonePreference = (VivoCheckBoxPreference) findPreference(this.keyFindPhone);
        if (this.findPhonePreference != null) {
            this.findPhonePreference.setOnPreferenceChangeListener(this);
        }
        this.findPhoneReentryPreference = (PreferenceScreen) findPreference(this.keyFindPhoneReentry);
        if (this.findPhoneReentryPreference != null) {
            this.findPhoneReentryPreference.setOnPreferenceClickListener(this);
        }
        this.findPhoneSummaryCategory = (PreferenceCategory) findPreference(this.keyFindPhoneSummary);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the highlight target is taken from the new intent; handleIntentExtras still reads
        // getIntent().
        this.highlightIntent = intent;
    }

    /**
     * Removes preferences the device cannot use. Removing a preference that is already gone just
     * returns false, so the overlapping removals below do no harm.
     */
    private void updatePreferenceVisibility() {
        // Example: with type "none", the voice wakeup, word, train and find-phone entries are all
        // removed, and the wakeup category is also removed unless soft wakeup is supported.
        if (!"chip".equals(this.wakeupSolutionType) && !"chip software".equals(this.wakeupSolutionType)) {
            if (!"software".equals(this.wakeupSolutionType)) {
                if (!DeviceUtils2.isSoftWakeupSupported() && this.wakeupSettingsCategory != null) {
                    getPreferenceScreen().removePreference(this.wakeupSettingsCategory);
                }
                if (this.voiceWakeupPreference != null) {
                    getPreferenceScreen().removePreference(this.voiceWakeupPreference);
                }
                if (this.wakeupWordPreference != null) {
                    getPreferenceScreen().removePreference(this.wakeupWordPreference);
                }
                if (this.trainAgainPreference != null) {
                    getPreferenceScreen().removePreference(this.trainAgainPreference);
                }
                if (this.findPhoneDivideCategory != null) {
                    getPreferenceScreen().removePreference(this.findPhoneDivideCategory);
                }
                if (this.findPhoneSettingsCategory != null) {
                    getPreferenceScreen().removePreference(this.findPhoneSettingsCategory);
                }
                if (this.findPhonePreference != null) {
                    getPreferenceScreen().removePreference(this.findPhonePreference);
                }
                if (this.findPhoneReentryPreference != null) {
                    getPreferenceScreen().removePreference(this.findPhoneReentryPreference);
                }
                if (this.findPhoneSummaryCategory != null) {
                    getPreferenceScreen().removePreference(this.findPhoneSummaryCategory);
                }
            } else if (this.voiceWakeupPreference != null) {
                // For the "software" type, the checkbox's current state is reapplied, which also
                // writes the switch through setWakeupEnabled.
                setWakeupEnabled(this.voiceWakeupPreference.isChecked());
            }
        } else {
            // Chip solutions take the state from the device switch; soft word selection is
            // removed, and find-phone entries are removed when unsupported.
            setWakeupEnabled(DeviceUtils2.isVoiceWakeupOpen());
            if (this.softWakeupWordPreference != null) {
                getPreferenceScreen().removePreference(this.softWakeupWordPreference);
            }
            if (!DeviceUtils2.isFindPhoneSupported()) {
                if (this.findPhoneDivideCategory != null) {
                    getPreferenceScreen().removePreference(this.findPhoneDivideCategory);
                }
                if (this.findPhoneSettingsCategory != null) {
                    getPreferenceScreen().removePreference(this.findPhoneSettingsCategory);
                }
                if (this.findPhonePreference != null) {
                    getPreferenceScreen().removePreference(this.findPhonePreference);
                }
                if (this.findPhoneReentryPreference != null) {
                    getPreferenceScreen().removePreference(this.findPhoneReentryPreference);
                }
                if (this.findPhoneSummaryCategory != null) {
                    getPreferenceScreen().removePreference(this.findPhoneSummaryCategory);
                }
            }
        }
        // The car-mode group, enhance, auto-open and soft word entries are removed only when the
        // enhancement switch is off and soft wakeup is also unsupported.
        if (!DeviceUtils2.isWakeupEnhancementSwitchOn() && !DeviceUtils2.isSoftWakeupSupported()) {
            if (this.carmodeDivideCategory != null) {
                getPreferenceScreen().removePreference(this.carmodeDivideCategory);
            }
            if (this.carmodeVoiceWakeupCategory != null) {
                getPreferenceScreen().removePreference(this.carmodeVoiceWakeupCategory);
            }
            if (this.wakeupEnhancePreference != null) {
                getPreferenceScreen().removePreference(this.wakeupEnhancePreference);
            }
            if (this.autoOpenPreference != null) {
                getPreferenceScreen().removePreference(this.autoOpenPreference);
            }
            if (this.softWakeupWordPreference != null) {
                getPreferenceScreen().removePreference(this.softWakeupWordPreference);
            }
        }
        // With soft wakeup, only the car-mode divider and header go; enhance and auto-open stay
        // under the wakeup settings.
        if (DeviceUtils2.isSoftWakeupSupported()) {
            if (this.carmodeDivideCategory != null) {
                getPreferenceScreen().removePreference(this.carmodeDivideCategory);
            }
            if (this.carmodeVoiceWakeupCategory != null) {
                getPreferenceScreen().removePreference(this.carmodeVoiceWakeupCategory);
            }
        }
        // On ROM 11 or later, divider categories are removed regardless of the checks above.
        if (RomVersionUtil.isRomAtLeast11()) {
            if (this.findPhoneDivideCategory != null) {
                getPreferenceScreen().removePreference(this.findPhoneDivideCategory);
            }
            if (this.carmodeDivideCategory != null) {
                getPreferenceScreen().removePreference(this.carmodeDivideCategory);
            }
        }
    }

    /**
     * Re-reads the enhance and auto-open settings into the checkboxes; it runs on resume and on
     * every EnhanceObserver change.
     */
    private void refreshSwitchStates() {
        if (this.wakeupEnhancePreference != null) {
            this.wakeupEnhancePreference.setChecked(DeviceUtils2.isWakeupEnhanceEnabled());
        }
        if (this.autoOpenPreference != null) {
            this.autoOpenPreference.setChecked(DeviceUtils2.isWakeupAutoEnabled());
        }
        // The soft wakeup word entry can be used only while enhancement is on.
        if (DeviceUtils2.isSoftWakeupSupported() && this.softWakeupWordPreference != null) {
            this.softWakeupWordPreference.setEnabled(DeviceUtils2.isWakeupEnhanceEnabled());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Find-phone state is re-synced on every resume without reporting, since dataReported is
        // false.
        setFindPhoneEnabled(DeviceUtils2.isFindPhoneOpen(), false);
        handleIntentExtras();
        refreshSwitchStates();
        // The highlight is applied once and then cleared, so later resumes do not highlight the
        // preference again.
        if (this.highlightIntent != null) {
            ViewSettingsUtils.highlightPreference(this.highlightIntent, getPreferenceScreen(), this.listView);
            this.highlightIntent = null;
        }
    }

    private void handleIntentExtras() {
        try {
            // getIntent() is read on every resume, so these extras are applied again each time the
            // page returns to the foreground.
            Intent intent = getIntent();
            if (intent != null) {
                this.voiceWakeUpHandler = IntentExtraUtil.getStringExtra(intent, "VoiceWakeUpHandler");
                this.voiceWakeUpBtnState = intent.getBooleanExtra("VoiceWakeUptBtnState", false);
                // The button state is applied only when the handler extra is exactly
                // "SettingsMainActivity"; an empty or missing extra skips it.
                if (!TextUtils.isEmpty(this.voiceWakeUpHandler) && this.voiceWakeUpHandler.equals("SettingsMainActivity")) {
                    LogUtils2.i(this.tag, "VoiceWakeUptBtnState:BtnState = " + this.voiceWakeUpBtnState);
                    setWakeupEnabled(this.voiceWakeUpBtnState);
                }
                this.cardType = intent.getIntExtra("cardType", -1);
                this.cardBtnState = intent.getBooleanExtra("cardBtnState", false);
                // Card type 16 applies the card's button state to the wakeup switch and, where
                // find-phone is supported, re-applies the stored find-phone state with reporting.
                if (this.cardType == 16) {
                    setWakeupEnabled(this.cardBtnState);
                    if (DeviceUtils2.isFindPhoneSupported()) {
                        setFindPhoneEnabled(DeviceUtils2.isFindPhoneOpen(), true);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.e(this.tag, "error is ", e);
        }
    }

    private void refreshWakeupStatus() {
        // Syncs the wakeup entries to the device switch without writing it back, unlike
        // setWakeupEnabled.
        boolean wakeupEnabled = DeviceUtils2.isVoiceWakeupOpen();
        LogUtils2.d(this.tag, "wakeup status is " + wakeupEnabled);
        // The net result is that the checkbox is always enabled, while the word and train-again
        // entries are enabled only while wakeup is on.
        if (this.voiceWakeupPreference != null) {
            this.voiceWakeupPreference.setEnabled(true);
        }
        if (this.wakeupWordPreference != null) {
            this.wakeupWordPreference.setEnabled(true);
        }
        if (this.trainAgainPreference != null) {
            this.trainAgainPreference.setEnabled(true);
        }
        if (this.voiceWakeupPreference != null) {
            this.voiceWakeupPreference.setChecked(wakeupEnabled);
        }
        if (this.wakeupWordPreference != null) {
            this.wakeupWordPreference.setEnabled(wakeupEnabled);
        }
        if (this.trainAgainPreference != null) {
            this.trainAgainPreference.setEnabled(wakeupEnabled);
        }
        // Starts the wakeup service only when the switch is already on; turning it off here does
        // nothing extra.
        if (wakeupEnabled) {
            DeviceUtils2.startWakeupService();
        }
        setWakeupWordSummary(DeviceUtils2.getDisplayWakeupWord());
    }

    private void setWakeupEnabled(boolean enabled) {
        // Updates the UI and persists the value: every call also writes ExecutorStatus and the
        // device voice wakeup switch.
        if (this.voiceWakeupPreference != null) {
            this.voiceWakeupPreference.setChecked(enabled);
        }
        if (this.wakeupWordPreference != null) {
            this.wakeupWordPreference.setEnabled(enabled);
        }
        if (this.wakeupEnhancePreference != null) {
            this.wakeupEnhancePreference.setEnabled(enabled);
        }
        if (this.autoOpenPreference != null) {
            this.autoOpenPreference.setEnabled(enabled);
        }
        // Train-again is added to the screen only when wakeup is on with a chip solution; in every
        // other case it is removed, for example with "software" or when turning off.
        if (enabled && ("chip".equals(this.wakeupSolutionType) || "chip software".equals(this.wakeupSolutionType))) {
            if (this.trainAgainPreference != null) {
                getPreferenceScreen().addPreference(this.trainAgainPreference);
            }
            if (this.trainAgainPreference != null) {
                this.trainAgainPreference.setEnabled(true);
            }
        } else if (this.trainAgainPreference != null) {
            getPreferenceScreen().removePreference(this.trainAgainPreference);
        }
        ExecutorStatus.getInstance().setVoiceWakeup(enabled);
        DeviceUtils2.switchVoiceWakeup(enabled);
    }

    private void setFindPhoneEnabled(boolean enabled, boolean dataReported) {
        // Does nothing on devices without find-phone support, so the report, the switch write and
        // the screen changes are all skipped.
        if (DeviceUtils2.isFindPhoneSupported()) {
            if (this.findPhonePreference != null) {
                this.findPhonePreference.setChecked(enabled);
            }
            // Only user actions and training results pass true; onResume passes false so that
            // merely opening the page is not reported.
            if (dataReported) {
                Map<String, String> map = new HashMap<>();
                map.put("switch", enabled ? "open" : "close");
                DataReportUtil.getInstance().scheduleReport("017|003|01|032", map);
            }
            DeviceUtils2.switchFindPhone(enabled);
            // The re-entry (retrain) entry is shown only while find-phone is on.
            if (!enabled) {
                if (this.findPhoneReentryPreference != null) {
                    getPreferenceScreen().removePreference(this.findPhoneReentryPreference);
                }
            } else if (this.findPhoneReentryPreference != null) {
                getPreferenceScreen().addPreference(this.findPhoneReentryPreference);
            }
            // The summary category depends on training alone, not on the enabled flag: a trained
            // phone keeps it shown, with the find command in its title, even when switched off.
            if (DeviceUtils2.isFindPhoneTrained()) {
                if (this.findPhoneSummaryCategory != null) {
                    getPreferenceScreen().addPreference(this.findPhoneSummaryCategory);
                }
                if (this.findPhoneSummaryCategory != null) {
                    this.findPhoneSummaryCategory.setTitle(String.format(getString(R.string.find_phone_summary), getString(R.string.command_find_phone)));
                }
                return;
            }
            // Untrained: the title is cleared and the category removed.
            if (this.findPhoneSummaryCategory != null) {
                this.findPhoneSummaryCategory.setTitle("");
            }
            if (this.findPhoneSummaryCategory != null) {
                getPreferenceScreen().removePreference(this.findPhoneSummaryCategory);
            }
        }
    }

    private void setWakeupWordSummary(String wakeupWordSummary) {
        // Sets the wakeup word summary and, with soft wakeup, also refreshes the two texts that
        // embed the standard wakeup word.
        if (this.wakeupWordPreference != null) {
            this.wakeupWordPreference.setSummary(wakeupWordSummary);
        }
        if (DeviceUtils2.isSoftWakeupSupported()) {
            String standardWakeupWord = DeviceUtils2.getStandardWakeupWord(this, DeviceUtils2.getWakeupWordType());
            if (this.softWakeupWordPreference != null) {
                this.softWakeupWordPreference.setSummary(standardWakeupWord);
            }
            if (this.wakeupEnhancePreference != null) {
                ReflectionUnit.setPreferenceSummary(this.wakeupEnhancePreference, (CharSequence) getString(R.string.brighten_wakeup_enhance_tip, standardWakeupWord));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils2.v(this.tag, "the reuestCode is " + requestCode + "the resultCode is " + resultCode);
        // Result codes follow the Android constants: -1 is RESULT_OK and 0 is RESULT_CANCELED; any
        // other result for these requests is ignored.
        switch (requestCode) {
            // Case 1: voiceprint training for wakeup.
            case 1:
                if (resultCode == -1) {
                    // The returned display word wins; when it is null or empty, the stored display
                    // word is used instead.
                    if (data != null) {
                        String displayWord = IntentExtraUtil.getStringExtra(data, "display_wakeup_word");
                        if (TextUtils.isEmpty(displayWord)) {
                            displayWord = DeviceUtils2.getDisplayWakeupWord();
                        }
                        setWakeupWordSummary(displayWord);
                    } else {
                        setWakeupWordSummary(DeviceUtils2.getDisplayWakeupWord());
                    }
                    setWakeupEnabled(true);
                    return;
                } else if (resultCode == 0) {
                    // On cancel the page re-syncs from the device switch, which clears a checkbox
                    // the user had just ticked when no voiceprint got saved.
                    refreshWakeupStatus();
                    return;
                } else {
                    return;
                }
            // Case 2: find-phone training. A success turns it on; a cancel restores the stored
            // state. Both cases report.
            case 2:
                if (resultCode == -1) {
                    setFindPhoneEnabled(true, true);
                    return;
                } else if (resultCode == 0) {
                    setFindPhoneEnabled(DeviceUtils2.isFindPhoneOpen(), true);
                    return;
                } else {
                    return;
                }
            // Case 3: training started from the word-not-set dialog. Enhancement is turned on only
            // on success, and EnhanceObserver then ticks the box.
            case 3:
                if (resultCode == -1) {
                    DeviceUtils2.setWakeupEnhanceEnabled(true);
                    return;
                }
                return;
            // Case 4: word selection. The summary is refreshed whatever the result.
            case 4:
                setWakeupWordSummary(DeviceUtils2.getDisplayWakeupWord());
                return;
            // Unknown request codes are left to the superclass.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // Every preference with this listener is a checkbox, so the new value is always a Boolean.
        Boolean bool = (Boolean) obj;
        boolean booleanValue = bool.booleanValue();
        String key = preference.getKey();
        switch (key) {
            // Turning wakeup on without a trained voiceprint starts training instead, and the
            // result then arrives in onActivityResult.
            case "voice_wakeup":
                if (bool.booleanValue()) {
                    if (!DeviceUtils2.isVoiceprintTrained()) {
                        launchVoiceprintTraining(-1, 0, true);
                        // If the mic feature is blocked, training shows a toast and never starts.
                        // Because this method still returns true, the checkbox would stay ticked,
                        // so it is switched off after 100 ms.
                        if (!CustomManager.getInstance().isFeatureAllowed(81)) {
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WakeupSettingsActivity.this.setWakeupEnabled(false);
                                }
                            }, 100L);
                        }
                    } else {
                        setWakeupEnabled(true);
                    }
                } else {
                    setWakeupEnabled(false);
                }
                // The task presenter receives the requested value, even when training was started
                // instead of switching on.
                TaskPresenter.INSTANCE.checkSecondTaskResult(bool.booleanValue());
                break;

            // Turning on enhancement needs a trained voiceprint or soft wakeup. With soft wakeup,
            // the confirmation dialog must have been accepted once before; otherwise the box is
            // cleared, the dialog is shown and the change is refused.
            case "carmode_wakeup_enhance":
                if (bool.booleanValue()) {
                    if (DeviceUtils2.isVoiceprintTrained() || DeviceUtils2.isSoftWakeupSupported()) {
                        if (DeviceUtils2.isSoftWakeupSupported()) {
                            if (DeviceUtils2.isBrightenWakeupDialogShown()) {
                                DeviceUtils2.setWakeupEnhanceEnabled(booleanValue);
                                break;
                            } else {
                                // Returning false alone would leave the box unchanged;
                                // setChecked(false) also clears it explicitly.
                                VivoCheckBoxPreference enhancePreference = this.wakeupEnhancePreference;
                                if (enhancePreference != null) {
                                    enhancePreference.setChecked(false);
                                }
                                showBrightenEnhanceDialog(false);
                                return false;
                            }
                        } else {
                            DeviceUtils2.setWakeupEnhanceEnabled(booleanValue);
                            break;
                        }
                    } else {
                        // No voiceprint trained yet: ask the user to set a wakeup word first
                        VivoCheckBoxPreference notTrainedPreference = this.wakeupEnhancePreference;
                        if (notTrainedPreference != null) {
                            notTrainedPreference.setChecked(false);
                        }
                        showWakeupWordNotSetDialog();
                        return false;
                    }
                } else {
                    // Turning enhancement off is always written directly.
                    DeviceUtils2.setWakeupEnhanceEnabled(booleanValue);
                    break;
                }
            // With soft wakeup, turning auto-open on first needs the confirmation dialog, while
            // turning it off never does; without soft wakeup the value is written directly.
            case "auto_open":
                if (DeviceUtils2.isSoftWakeupSupported()) {
                    if (DeviceUtils2.isBrightenWakeupDialogShown() || !bool.booleanValue()) {
                        DeviceUtils2.setWakeupAutoEnabled(booleanValue);
                        break;
                    } else {
                        VivoCheckBoxPreference autoPreference = this.autoOpenPreference;
                        if (autoPreference != null) {
                            autoPreference.setChecked(false);
                        }
                        // Passing true makes the dialog's confirm button enable auto-open rather
                        // than enhancement.
                        showBrightenEnhanceDialog(true);
                        return false;
                    }
                } else {
                    DeviceUtils2.setWakeupAutoEnabled(booleanValue);
                    break;
                }

            // Find-phone mirrors the voice wakeup case: if untrained, training starts with
            // launchType 2, which maps to request code 2 when find-phone is supported, and a
            // blocked mic reverts the box after 100 ms.
            case "find_phone":
                if (bool.booleanValue()) {
                    if (!DeviceUtils2.isFindPhoneTrained()) {
                        launchVoiceprintTraining(-1, 2, true);
                        if (!CustomManager.getInstance().isFeatureAllowed(81)) {
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WakeupSettingsActivity.this.setFindPhoneEnabled(false, false);
                                }
                            }, 100L);
                        }
                    } else {
                        setFindPhoneEnabled(true, true);
                        break;
                    }
                } else {
                    // Turning it off is written and reported at once.
                    setFindPhoneEnabled(false, true);
                    break;
                }
                break;
        }
        // Otherwise accepts the change, so the checkbox shows the requested value. Some refused
        // cases return false above; others undo it with setChecked(false) or a delayed revert.
        return true;
    }


    /**
     * Routes clicks on the non-checkbox entries to the wakeup word dialog, retraining or word
     * selection; it always reports the click as handled.
     */
    @Override

    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case "wakeup_word":
                showWakeupWordDialog();
                break;
            case "train_again":
                // Retrains the current word with launchType 0, so the result comes back as request
                // 1.
                launchVoiceprintTraining(DeviceUtils2.getWakeupWordType(), 0, false);
                break;
            case "soft_wakeup_word":
                launchWakeupWordSelect(DeviceUtils2.getWakeupWordType());
                break;
            case "findphone_reentry":
                // Re-enters find-phone training; launchType 2 gives request 2 when find-phone is
                // supported.
                launchVoiceprintTraining(-1, 2, false);
                break;
        }
        return true;
    }

    private void enableChipWakeup(boolean enabled) {
        LogUtils2.d(this.tag, "enableChipWakeup " + enabled + ", " + this.wakeupSolutionType);
        // Only chip solutions react; with TWS AOV on, the wakeup and find-phone entries are
        // disabled, and with it off they are enabled again.
        if ("chip".equals(this.wakeupSolutionType) || "chip software".equals(this.wakeupSolutionType)) {
            if (this.voiceWakeupPreference != null) {
                this.voiceWakeupPreference.setEnabled(!enabled);
            }
            if (this.trainAgainPreference != null) {
                this.trainAgainPreference.setEnabled(!enabled);
            }
            if (this.wakeupWordPreference != null) {
                this.wakeupWordPreference.setEnabled(!enabled);
            }
            if (this.findPhonePreference != null) {
                this.findPhonePreference.setEnabled(!enabled);
            }
            if (this.findPhoneReentryPreference != null) {
                this.findPhoneReentryPreference.setEnabled(!enabled);
            }
        }
    }

    private void launchVoiceprintTraining(int wakeupWordType, int launchType, boolean isVoiceWakeupSwitchOn) {
        launchVoiceprintTrainingWithFlag(wakeupWordType, launchType, isVoiceWakeupSwitchOn, false);
    }

    private void launchVoiceprintTrainingWithFlag(int wakeupWordType, int launchType, boolean isVoiceWakeupSwitchOn, boolean forEnhance) {
        int wakeuptype;
        // With the mic feature blocked, only a toast is shown and no activity starts, so no result
        // arrives; the callers that need it revert their checkbox themselves.
        if (!CustomManager.getInstance().isFeatureAllowed(81)) {
            ToastUtils.hideToast();
            ToastUtils.showToast(getApplicationContext(), getString(R.string.custom_mic_disable_tip), 1);
            return;
        }
        // The intent names an explicit component in the wakeup package, so it is resolved to
        // exactly that training activity.
        Intent intent = new Intent("vivo.intent.action.wakeup.VOICEPRINT_TRAINING");
        intent.setComponent(new ComponentName("com.vivo.voicewakeup", "com.vivo.voicewakeup.activities.VoiceprintTrainingActivity"));
        intent.putExtra("key_wakeupword_type", wakeupWordType);
        // Map the wakeup word type to the index expected by the training page
        if (wakeupWordType == 2) {
            wakeuptype = -1;
        } else {
            // Example: type 2 gives index -1, type -1 gives 0, and type 1 stays 1.
            wakeuptype = wakeupWordType == -1 ? 0 : wakeupWordType;
        }
        intent.putExtra("launchType", launchType);
        intent.putExtra("key_wakeupword_index", wakeuptype);
        // The reported path is "01" when started from switching wakeup or find-phone on and "02"
        // otherwise.
        String path = isVoiceWakeupSwitchOn ? "01" : "02";
        Map<String, String> map = new HashMap<>();
        map.put("path", path);
        DataReportUtil.getInstance().scheduleReport("015|000|02|032", map);
        intent.putExtra("path", "01");
        // Example: forEnhance true gives request 3; launchType 2 with find-phone support gives 2;
        // anything else gives 1.
        ActivityLauncher.startActivityForResultSafely(this, intent, forEnhance ? 3 : (launchType != 2 || !DeviceUtils2.isFindPhoneSupported()) ? 1 : 2);
    }


    private void registerObservers() {
        // A null handler makes onChange run on a binder thread, which is why each observer posts
        // its UI work to the activity handler. The application context's resolver is used, and
        // unregisterObservers uses the same one.
        if (this.wakeupSwitchObserver == null) {
            this.wakeupSwitchObserver = new WakeupSwitchObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("voicewakeup_switch"), true, this.wakeupSwitchObserver);
        }
        if (this.wakeupWordObserver == null) {
            this.wakeupWordObserver = new WakeupWordObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("display_wakeup_word"), true, this.wakeupWordObserver);
        }
        if (this.enhanceObserver == null) {
            this.enhanceObserver = new EnhanceObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("wakeup_enhance_enabled"), true, this.enhanceObserver);
        }
        if (this.autoOpenObserver == null) {
            this.autoOpenObserver = new AutoOpenObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("wakeup_auto_enabled"), true, this.autoOpenObserver);
        }
        if (this.twsAovObserver == null) {
            this.twsAovObserver = new TwsAovObserver(null);
            // The TWS AOV flag is watched in the Secure table, while the other four settings are
            // in the System table.
            getApplicationContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor("smart_voice_tws_aov_enabled"), true, this.twsAovObserver);
        }
    }

    private void unregisterObservers() {
        // The fields are not reset to null, so the observers count as registered for the rest of
        // this instance's life.
        if (this.wakeupSwitchObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(this.wakeupSwitchObserver);
        }
        if (this.wakeupWordObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(this.wakeupWordObserver);
        }
        if (this.enhanceObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(this.enhanceObserver);
        }
        if (this.autoOpenObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(this.autoOpenObserver);
        }
        if (this.twsAovObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(this.twsAovObserver);
        }
    }

    /**
     * Opens the external word-selection page with request code 4; whatever it returns,
     * onActivityResult refreshes the summary.
     */
    private void launchWakeupWordSelect(int wakeupWordType) {
        Intent intent = new Intent("vivo.intent.action.wakeup.WAKEUP_WORD_CHOOSE");
        intent.setComponent(new ComponentName("com.vivo.voicewakeup", "com.vivo.voicewakeup.activities.WakeupWordSelectActivity"));
        intent.putExtra("key_wakeupword_type", wakeupWordType);
        intent.putExtra(DeviceUtils2.EXTRA_WORD_SELECT_FLAG, 1);
        ActivityLauncher.startActivityForResultSafely(this, intent, 4);
    }

    public void showWakeupWordDialog() {
        // Dismisses any dialog still on screen before building a new one, so at most one is shown.
        if (this.wakeupWordDialog != null && this.wakeupWordDialog.isShowing()) {
            this.wakeupWordDialog.dismiss();
            this.wakeupWordDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.vivo.agent.base.util.VigourThemeUtil.getAlertDialogStyle());
        // The initially checked row is the current wakeup word type, used as an index into the
        // displayed word array.
        builder.setTitle(R.string.wakeup_word_settings).setSingleChoiceItems(AgentApplication.getContext().getResources().getStringArray(R.array.standard_wakeup_words_displays), DeviceUtils2.getWakeupWordType(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogUtils2.d(WakeupSettingsActivity.this.tag, "onChanged  pos = " + which);
                int oldWakeupWord = DeviceUtils2.getWakeupWordType();
                dialog.dismiss();
                // Choosing the current word does nothing, except for index 2, which always goes
                // back to training.
                if (which != oldWakeupWord || which == 2) {
                    Map<String, String> map = new HashMap<>();
                    // The report uses a 1-based word number, for example index 0 is sent as "1".
                    map.put("word", "" + (which + 1));
                    DataReportUtil.getInstance().scheduleReport("014|002|01|032", map);
                    if (which == 2) {
                        DataReportUtil.getInstance().scheduleReport("017|001|01|032", (Map<String, String>) null);
                    }
                    // launchType 1 with the chosen index; the result returns as request 1 and
                    // updates the summary.
                    WakeupSettingsActivity.this.launchVoiceprintTraining(which, 1, false);
                }
            }
        }).setCancelable(true);
        this.wakeupWordDialog = builder.create();
        this.wakeupWordDialog.setCanceledOnTouchOutside(true);
        this.wakeupWordDialog.show();
    }

    private void showWakeupWordNotSetDialog() {
        // Same dismiss-then-rebuild rule as the other dialogs.
        if (this.wakeupWordNotSetDialog != null && this.wakeupWordNotSetDialog.isShowing()) {
            this.wakeupWordNotSetDialog.dismiss();
            this.wakeupWordNotSetDialog = null;
        }
        // The dialog can only be closed with a button. Cancel does nothing, since
        // onPreferenceChange has already cleared the enhance box.
        this.wakeupWordNotSetDialog = new AlertDialog.Builder(this).setTitle(R.string.wakeupword_not_set).setMessage(R.string.wakeupword_not_set_tip).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(R.string.goto_set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Passes forEnhance true, so a successful training returns as request 3 and turns
                // enhancement on.
                WakeupSettingsActivity.this.launchVoiceprintTrainingWithFlag(-1, 0, true, true);
            }
        }).create();
        this.wakeupWordNotSetDialog.show();
    }

    private void showBrightenEnhanceDialog(final boolean open) {
        // One dialog serves both switches; the open flag picks which setting the confirm button
        // enables.
        if (this.brightenEnhanceDialog != null && this.brightenEnhanceDialog.isShowing()) {
            this.brightenEnhanceDialog.dismiss();
            this.brightenEnhanceDialog = null;
        }
        this.brightenEnhanceDialog = new AlertDialog.Builder(this).setTitle(R.string.brighten_wakeup_enhance).setMessage(R.string.brighten_wakeup_open_tip).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(R.string.setting_comfirm_right_open, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Records that the dialog was accepted, so later toggles in onPreferenceChange
                // write the setting without asking again.
                DeviceUtils2.setBrightenWakeupDialog(true);
                // The checkbox is not ticked here; the matching observer refreshes it once the
                // setting changes.
                if (open) {
                    DeviceUtils2.setWakeupAutoEnabled(true);
                } else {
                    DeviceUtils2.setWakeupEnhanceEnabled(true);
                }
            }
        }).create();
        this.brightenEnhanceDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the word-not-set dialog is dismissed when the page stops.
        EventBus.getDefault().unregister(this);
        if (this.wakeupWordNotSetDialog != null && this.wakeupWordNotSetDialog.isShowing()) {
            this.wakeupWordNotSetDialog.dismiss();
            this.wakeupWordNotSetDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pages closed by the launch check never registered observers, so there is nothing to
        // undo.
        if (!this.initialized) {
            return;
        }
        // Cleared first so that a second call cannot unregister twice.
        this.initialized = false;
        unregisterObservers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key still goes on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && !FoldScreenUtils.isFoldInnerScreen() && AppSettings.getInstance().isMenuVisible()) {
            ActionManager.getInstance().handleAction(ActionManager.ACTION_ACCOUNT_LEVEL_BACK, null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Below SDK 33, a back key-up is consumed when the menu is visible outside the fold inner
        // screen, matching onKeyDown, which already ran ACTION_ACCOUNT_LEVEL_BACK for that press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || keyCode != KeyEvent.KEYCODE_BACK || FoldScreenUtils.isFoldInnerScreen() || !AppSettings.getInstance().isMenuVisible()) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Watches the voice wakeup switch setting and reapplies the status through setWakeupEnabled,
     * which also writes the switch back.
     */
    class WakeupSwitchObserver extends ContentObserver {
        private WakeupSwitchObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            WakeupSettingsActivity.this.handler.post(new Runnable() {
                public void run() {
                    // The status is taken from ExecutorStatus for switch id 16, not from the
                    // changed setting itself.
                    WakeupSettingsActivity.this.wakeupSwitchStatus = ExecutorStatus.getInstance().getSwitchStatus(16);
                    WakeupSettingsActivity.this.setWakeupEnabled(WakeupSettingsActivity.this.wakeupSwitchStatus);
                }
            });
        }
    }

    /**
     * Refreshes the word summaries whenever the display wakeup word setting changes.
     */
    class WakeupWordObserver extends ContentObserver {
        private WakeupWordObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            WakeupSettingsActivity.this.handler.post(new Runnable() {
                public void run() {
                    WakeupSettingsActivity.this.setWakeupWordSummary(DeviceUtils2.getDisplayWakeupWord());
                }
            });
        }
    }

    /**
     * Enhancement changes re-sync both checkboxes and the soft word entry through
     * refreshSwitchStates.
     */
    class EnhanceObserver extends ContentObserver {
        private EnhanceObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            WakeupSettingsActivity.this.handler.post(new Runnable() {
                public void run() {
                    WakeupSettingsActivity.this.refreshSwitchStates();
                }
            });
        }
    }

    /**
     * Updates only the auto-open checkbox, for example after the confirm button of
     * showBrightenEnhanceDialog enables it.
     */
    class AutoOpenObserver extends ContentObserver {
        private AutoOpenObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            WakeupSettingsActivity.this.handler.post(new Runnable() {
                public void run() {
                    if (WakeupSettingsActivity.this.autoOpenPreference != null) {
                        WakeupSettingsActivity.this.autoOpenPreference.setChecked(DeviceUtils2.isWakeupAutoEnabled());
                    }
                }
            });
        }
    }

    /**
     * Reapplies the TWS AOV state to the chip wakeup entries whenever the Secure flag changes.
     */
    class TwsAovObserver extends ContentObserver {
        public TwsAovObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            WakeupSettingsActivity.this.handler.post(new Runnable() {
                public void run() {
                    WakeupSettingsActivity.this.enableChipWakeup(DeviceUtils2.isTwsAovEnabled());
                }
            });
        }
    }
}

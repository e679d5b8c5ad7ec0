/*
 * Shows and edits the broadcast settings: a speech on/off switch, a seek bar bound to the TTS
 * stream volume, a voice tone entry, a custom appellation entry and, on some devices, a wake-up
 * feedback switch. onCreate copies the stored speaker id and appellation into Settings.System,
 * then registers content observers on those two keys and a receiver for volume and headset
 * broadcasts, so changes made elsewhere flow back into the summaries. The seek bar runs at ten
 * times the stream's step count. Drags and hardware volume keys write the stream volume, and
 * broadcasts read it back unless a drag is in progress. onDestroy undoes the registrations only
 * when onCreate got past its launch check.
 */
package com.vivo.agent.view.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.VivoCheckBoxPreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.Constants;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.viewsettings.ViewSettingsUtils;
import com.vivo.agent.common.PreferenceActivityCompat;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.audio.AudioSettingsManager;
import com.vivo.agent.msgreply.MessageReplyHelper;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.custom.TextWithRedDotPreference;
import com.vivo.agent.view.custom.VolumeSeekBarPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own preferences for switch changes and entry clicks, and to the volume seek bar
 * for drags.
 */
public class BroadcastSettingActivity extends PreferenceActivityCompat
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "BroadcastSettingActivity";
    private static final String WAKEUP_FEEDBACK_KEY = "wakeup_feedback";

    private VivoCheckBoxPreference voiceWakeupFeedbackPreference;
    private VivoCheckBoxPreference voiceBroadcastPreference;
    private VolumeSeekBarPreference volumeSeekBarPreference;
    private PreferenceScreen toneScreen;
    private TextWithRedDotPreference customizeAppellationPreference;
    private PreferenceCategory wakeupFeedbackCategory;

    private AppellationObserver appellationObserver;
    private VoiceToneObserver voiceToneObserver;
    /**
     * Both content observers are built with a null handler, so their onChange can run off the main
     * thread; they post UI updates through this handler, created with the activity.
     */
    private Handler handler = new Handler();
    private String appellation = "";
    /**
     * Set only after the launch check in onCreate passes; onDestroy uses it to skip unregistering
     * what was never registered.
     */
    private boolean initialized = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is true the volume
     * receiver leaves the bar alone, so broadcasts caused by the drag's own setStreamVolume calls
     * do not move the thumb under the finger.
     */
    private boolean volumeDragging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failing super.onCreate is only logged, and setup continues.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtils2.error(TAG, "error is ", e);
        }
        // When not launched from the system, the activity finishes and returns before any receiver
        // or observer is registered, so initialized stays false.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish();
            } catch (Exception e) {
                LogUtils2.info(TAG, "onCreate finish ERROR!");
            }
            return;
        }

        initialized = true;
        ViewSettingsUtils.enableListEffects((ListView) findViewById(android.R.id.list));

        try {
            // If inflation fails, the findPreference lookups in initPreferences return null, which
            // is why every preference field is null-checked.
            addPreferencesFromResource(R.xml.preference_broadcast_setting_activity);
        } catch (Exception e) {
            LogUtils2.error(TAG, "error is ", e);
        }
        initViews();
        setTitle(R.string.broadcast_settings);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        registerVolumeReceiver();
        try {
            launchIntent = getIntent();
        } catch (Exception e) {
            LogUtils2.error(TAG, "error is ", e);
        }
        // Copies the stored speaker id (default 0) into the "voice_tone" system setting that
        // VoiceToneObserver watches, and the stored appellation into "customize_appellation".
        speakerId = (int) AgentPreferences.getDefaultValue("speaker_key_id", 0);
        Settings.System.putInt(getContentResolver(), "voice_tone", speakerId);
        appellation = (String) AgentPreferences.getDefaultValue("agent_appellation", "");
        Settings.System.putString(getContentResolver(), "customize_appellation", appellation);
        // initPreferences must run before updateVolumeSeekBar, which sets the bar's range and
        // position through volumeSeekBarPreference.
        initPreferences();
        registerObservers();
        updateVolumeSeekBar();

        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        PermissionRequester.showPrivacyDialog(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // launchIntent is captured once in onCreate. The editor and card extras are removed once
        // handled; the other extras are applied again on every resume.
        handleIntent();
        updateWakeupFeedbackTip();

        // Refreshes the appellation 200 ms after resume on the main-thread handler.
        handler.postDelayed(this::updateAppellation, 200);
        if (null != toneScreen) {
            toneScreen.setSummary((String) AgentPreferences.getDefaultValue("speaker_key_alias", Constants.Speaker.ROLE_FEMALE));
        }

        // The seek bar is enabled only while CustomManager allows feature 97, rechecked on every
        // resume.
        if (!CustomManager.getInstance().isFeatureAllowed(97)) {
            if (volumeSeekBarPreference != null) {
                volumeSeekBarPreference.setEnabled(false);
            }
        } else {
            if (volumeSeekBarPreference != null) {
                volumeSeekBarPreference.setEnabled(true);
            }
        }
    }

    /**
     * Reads the extras of the intent captured in onCreate; any exception is logged and the tail
     * check still runs. "VoiceBroadcastBtnState" defaults to true when absent, and the appellation
     * field is overwritten with the "Appellation" extra.
     */
    private void handleIntent() {
        try {
            boolean breaked = launchIntent.getBooleanExtra("VoiceBroadcastBtnState", true);
            String cardNlgText = launchIntent.getStringExtra("cardNlgText");
            int cardType = launchIntent.getIntExtra("cardType", -1);
            String broadhandler = launchIntent.getStringExtra("VoiceBroadcastHandler");
            appellation = launchIntent.getStringExtra("Appellation");
            String appellationDiy = launchIntent.getStringExtra("AppellationDiyHandler");
            launchIntent.removeExtra("AppellationDiyHandler");
            launchIntent.removeExtra("cardType");
            if (toneScreen != null) {
                toneScreen.setSummary(toneSummary);
            }
            // Opens the appellation editor only when the handler extra is exactly
            // "appellationDiy".
            if(!TextUtils.isEmpty(appellationDiy) && appellationDiy.equals("appellationDiy")){
                LogUtils2.verbose(TAG, "AppellationDiyHandler:Appellation() = " + appellation);
                openAppellationEdit(appellation);
            }
            // The broadcast switch follows the passed state only when the caller marks itself as
            // "SettingsMainActivity".
            if (!TextUtils.isEmpty(broadhandler) && broadhandler.equals("SettingsMainActivity")) {
                LogUtils2.d(TAG, "VoiceBroadcastHandler.BtnState() = " + breaked);
                if (voiceBroadcastPreference != null) {
                    voiceBroadcastPreference.setChecked(breaked);
                }
            }
            // Only card type 15 is acted on: it sets the broadcast switch from the same state
            // extra and sends the card's NLG text to EventDispatcher.requestDisplay.
            if (cardType != -1) {
                if (cardType == 15) {
                    if (voiceBroadcastPreference != null) {
                        voiceBroadcastPreference.setChecked(breaked);
                    }
                    EventDispatcher.getInstance().requestDisplay(cardNlgText);
                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "error is ", e);
        }

        // Runs after the try block, so it still happens when reading the extras failed.
        if (AppSettings.getInstance().updateInstructionDialog()) {
            updateAppellation();
        }
    }

    /**
     * Binds each preference by key and attaches this activity as listener; each lookup is
     * null-checked because the XML may lack the key.
     */
    private void initPreferences() {
        voiceBroadcastPreference = (VivoCheckBoxPreference) findPreference("voice_broadcast");
        if (voiceBroadcastPreference != null) {
            voiceBroadcastPreference.setOnPreferenceChangeListener(this);
        }

        volumeSeekBarPreference = (VolumeSeekBarPreference) findPreference("volume_seek_bar");
        if (volumeSeekBarPreference != null) {
            volumeSeekBarPreference.setOnSeekBarChangeListener(this);
        }

        toneScreen = (PreferenceScreen) findPreference("voice_tone");
        if (toneScreen != null) {
            toneScreen.setOnPreferenceClickListener(this);
        }
        wakeupFeedbackCategory = (PreferenceCategory) findPreference(WAKEUP_FEEDBACK_KEY);

        voiceWakeupFeedbackPreference = (VivoCheckBoxPreference) findPreference("voicewakeup_feedback");
        if (voiceWakeupFeedbackPreference != null) {
            voiceWakeupFeedbackPreference.setOnPreferenceChangeListener(this);
            voiceWakeupFeedbackPreference.setTitle(getString(R.string.voicewakeup_feedback));
        }

        customizeAppellationPreference = (TextWithRedDotPreference) findPreference("customize_appellation");
        if (customizeAppellationPreference != null) {
            customizeAppellationPreference.setTitleText(getString(R.string.customize_appellation));
            customizeAppellationPreference.setDescription(getString(R.string.customize_appellation_description));
            customizeAppellationPreference.setRedDotVisibility(0);
            customizeAppellationPreference.setValueText(getString(R.string.none));
            customizeAppellationPreference.setOnPreferenceClickListener(this);
        }
        // The wake-up feedback category and switch are removed unless settings are separated and
        // wake-up enhance is supported; otherwise the switch starts from ExecutorStatus.
        if (!DeviceUtils2.isSettingsSeparated(false) || !DeviceUtils2.isWakeupEnhanceSupported()) {
            if (wakeupFeedbackCategory != null) {
                getPreferenceScreen().removePreference(wakeupFeedbackCategory);
            }
            if (voiceWakeupFeedbackPreference != null) {
                getPreferenceScreen().removePreference(voiceWakeupFeedbackPreference);
            }
        } else {
            if (DeviceUtils2.isWakeupEnhanceSupported() && voiceWakeupFeedbackPreference != null) {
                voiceWakeupFeedbackPreference.setChecked(ExecutorStatus.getInstance().isVoiceWakeupFeedback(getApplicationContext()));
            }
        }
    }

    /**
     * With no standard wake-up word the feedback summary is cleared; otherwise the tip string is
     * formatted with that word.
     */
    private void updateWakeupFeedbackTip() {
        String wakeupWord = DeviceUtils2.getStandardWakeupWord(this, DeviceUtils2.getWakeupWordType());
        if (TextUtils.isEmpty(wakeupWord)) {
            if (voiceWakeupFeedbackPreference != null) {
                ReflectionUnit.setPreferenceSummary(voiceWakeupFeedbackPreference, "");
            }
        } else {
            if (voiceWakeupFeedbackPreference != null) {
                ReflectionUnit.setPreferenceSummary(voiceWakeupFeedbackPreference, getString(R.string.voicewakeup_feedback_tip, wakeupWord));
            }
        }
    }

    /**
     * The null checks keep a repeated call from registering a second observer; both watch the URI
     * and its descendants through the application context's resolver.
     */
    private void registerObservers() {
        if (voiceToneObserver == null) {
            voiceToneObserver = new VoiceToneObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("voice_tone"), true, voiceToneObserver);
        }
        if (appellationObserver == null) {
            appellationObserver = new AppellationObserver(null);
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("customize_appellation"), true, appellationObserver);
        }
    }

    /**
     * The fields are not cleared here; onDestroy's initialized guard keeps this from running
     * twice.
     */
    private void unregisterObservers() {
        if (voiceToneObserver != null)
            getApplicationContext().getContentResolver().unregisterContentObserver(voiceToneObserver);
        if (appellationObserver != null)
            getApplicationContext().getContentResolver().unregisterContentObserver(appellationObserver);
    }

    /**
     * Always returns true, so the preference keeps the new value for both keys.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        LogUtils2.d(TAG, "newValue = " + newValue + " ; " + preference.getKey());
        switch (preference.getKey()) {
            case "voice_broadcast":
                // newValue arrives as a Boolean and is reported with the status "true" or "false";
                // the message service is then switched to match the conditions.
                SmartVoiceManager.getInstance().setSpeechEnabled((boolean) newValue);
                Map<String, String> map = new HashMap<>();
                map.put("status", newValue + "");
                DataReportUtil.getInstance().scheduleReport("014|001|01|032", map);
                MessageReplyHelper.switchMsgServiceByCondition(getApplicationContext());
                break;
            case "voicewakeup_feedback":
                // The feedback choice goes to both ExecutorStatus and AudioSettingsManager, and
                // the checkbox is set explicitly to match.
                ExecutorStatus.getInstance().setVoiceWakeupFeedback(getApplicationContext(), (Boolean) newValue);
                AudioSettingsManager.getInstance(getApplicationContext()).setFeedbackMode((Boolean) newValue);
                if (voiceWakeupFeedbackPreference != null) {
                    voiceWakeupFeedbackPreference.setChecked((Boolean) newValue);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Assigned in onCreate before registerVolumeReceiver; the receiver and every volume method
     * dereference it.
     */
    private AudioManager audioManager;
    /**
     * Keeps the bar in step with the TTS stream. A headset plug always refreshes the bar; a volume
     * change refreshes it only for the TTS stream type, only when no drag is in progress and only
     * when feature 97 is allowed. Example: stream volume 7 sets the bar to 70.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                LogUtils2.d(TAG, "action = " + action);
                if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                    int volumeValue = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
                    if (volumeSeekBarPreference != null) {
                        volumeSeekBarPreference.setVolume(volumeValue * 10);
                    }

                } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                    // A missing stream-type extra reads as 0.
                    int streamType = IntentExtraUtil.getIntExtra(intent, "android.media.EXTRA_VOLUME_STREAM_TYPE", 0);
                    if (streamType == AudioConfigUtil.getTtsStreamType(AgentApplication.getContext())) {
                        if (!volumeDragging && CustomManager.getInstance().isFeatureAllowed(97)) {
                            int volumeValue = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
                            LogUtils2.d(TAG, "volumeValue = " + volumeValue);
                            if (volumeSeekBarPreference != null) {
                                volumeSeekBarPreference.setVolume(volumeValue * 10);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, "error is ", e);
            }
        }
    };

    private void registerVolumeReceiver() {
        final IntentFilter volumeFilter = new IntentFilter();
        volumeFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        ActivityLauncher.registerReceiverWithFlags(this, volumeReceiver, volumeFilter, 2);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves change the volume; programmatic setVolume calls are ignored here. Bar
        // values round to the nearest step: 74 becomes (74+5)/10 = 7, and 75 becomes 8.
        if (fromUser) {
            adjustVolumeBySeekBar((progress + 5) / 10);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        volumeDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reads the real stream volume, clears the drag flag, then snaps the thumb to that step
        // times ten, so a bar left at 74 ends at 70.
        int volumeValue = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        volumeDragging = false;
        setVolumeProgress(volumeValue);
    }

    /**
     * Returns early when the stream already has that step, which avoids a redundant set and the
     * volume broadcast it would trigger. Otherwise it clamps to 0..max (max 15, request 16 gives
     * 15) and writes with flags 0, so the system volume panel is not shown.
     */
    private void adjustVolumeBySeekBar(int progress) {
        int max = audioManager.getStreamMaxVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        if (audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext())) == progress) {
            return;
        }
        int p = progress >= max ? max : (progress < 0 ? 0 : progress);
        LogUtils2.d(TAG, "setVolumeBySeekBar # max=" + max + " , p=" + p);
        audioManager.setStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()), p, 0);
    }

    /**
     * Clamps to 0..max, then moves the bar to p*10 and writes the stream volume, so the bar and
     * the stream stay equal.
     */
    private void setVolumeProgress(int progress) {
        int max = audioManager.getStreamMaxVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        int p = progress >= max ? max : (progress < 0 ? 0 : progress);
        if (volumeSeekBarPreference != null) {
            volumeSeekBarPreference.setVolume(p * 10);
        }
        LogUtils2.d(TAG, "setVolumeProgress # max=" + max + " , p=" + p);
        audioManager.setStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()), p, 0);
    }

    /**
     * Scales both the range and the position by ten; a stream max of 15 gives a bar range of 150.
     */
    private void updateVolumeSeekBar() {
        int max = audioManager.getStreamMaxVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        int p = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        LogUtils2.d(TAG, "updateVolumeSeekBar # max=" + max + " , p=" + p);
        if (volumeSeekBarPreference != null) {
            volumeSeekBarPreference.setMaxVolume(max * 10);
            volumeSeekBarPreference.setVolume(p * 10);
        }
    }

    /**
     * Moves one step. At a bound it returns without writing: up at 15 of 15 or down at 0 changes
     * nothing.
     */
    private void stepVolume(boolean isUp) {
        int pro = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        int max = audioManager.getStreamMaxVolume(AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()));
        LogUtils2.d(TAG, "updateVolumeProgress: isUp: " + isUp + ", pro: " + pro + ", max: " + max);
        if (isUp && (pro < max)) {
            pro++;
        } else if (!isUp && (pro > 0)) {
            pro--;
        } else {
            return;
        }
        setVolumeProgress(pro);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are taken over only while the seek bar exists. If feature 97 is allowed, the
        // step is applied and true consumes the key so the system does not also change a volume.
        // If it is not allowed, a tip toast replaces any showing one and false is returned without
        // passing the key to super. Without a seek bar, the key falls through to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (null != volumeSeekBarPreference) {
                    if (CustomManager.getInstance().isFeatureAllowed(97)) {
                        stepVolume(true);
                        return true;
                    } else {
                        ToastUtils.hideToast();
                        ToastUtils.showToast(BroadcastSettingActivity.this, getString(R.string.custom_volume_disable_tip2), Toast.LENGTH_LONG);
                        return false;
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (null != volumeSeekBarPreference) {
                    if (CustomManager.getInstance().isFeatureAllowed(97)) {
                        stepVolume(false);
                        return true;
                    } else {
                        ToastUtils.hideToast();
                        ToastUtils.showToast(BroadcastSettingActivity.this, getString(R.string.custom_volume_disable_tip2), Toast.LENGTH_LONG);
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips cleanup for an instance finished by the launch check, since nothing was
        // registered.
        if (!initialized) {
            return;
        }
        initialized = false;
        unregisterObservers();
        if (null != volumeReceiver) {
            ActivityLauncher.unregisterReceiverSafely(this, volumeReceiver);
            // Nulling the receiver keeps it from being unregistered twice.
            volumeReceiver = null;
        }
    }

    /**
     * Mirrors the "customize_appellation" system setting into the appellation field and the
     * entry's value text.
     */
    class AppellationObserver extends ContentObserver {

        private AppellationObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            appellation = Settings.System.getString(getApplicationContext().getContentResolver(), "customize_appellation");
            // The field is read on the observer's thread; the view update is posted to the
            // main-thread handler.
            handler.post(this::refreshAppellationPreference);
        }

        private void refreshAppellationPreference() {
            if (customizeAppellationPreference != null)
                customizeAppellationPreference.setValueText(appellation);
        }
    }

    /**
     * Recomputes the tone summary when the "voice_tone" system setting changes, then posts the
     * view update to the main-thread handler.
     */
    class VoiceToneObserver extends ContentObserver {

        private VoiceToneObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateToneSummary();
            handler.post(this::refreshToneSummary);
        }

        private void refreshToneSummary() {
            if (toneScreen != null)
                toneScreen.setSummary(toneSummary);
        }
    }

    private Intent launchIntent;
    private int speakerId;
    private String toneSummary = "";

    /**
     * Maps the "voice_tone" setting to a role string and records it as speakerId. 1 gives
     * broadcast_role_male, 0 gives broadcast_role_female and 2 gives broadcast_role_yige; any
     * other value also falls back to female. Example: 2 sets the yige string and speakerId 2. A
     * missing setting reads as -1 and leaves both the summary and speakerId unchanged.
     */
    private void updateToneSummary() {
        Resources res = getResources();
        int speakerTonIdType = Settings.System.getInt(getApplicationContext().getContentResolver(), "voice_tone", -1);

        if (speakerTonIdType != -1) {
            if (speakerTonIdType == 1) {
                toneSummary = res.getString(R.string.broadcast_role_male);
            } else if (speakerTonIdType == 0) {
                toneSummary = res.getString(R.string.broadcast_role_female);
            } else if (speakerTonIdType == 2) {
                toneSummary = res.getString(R.string.broadcast_role_yige);
            } else {
                toneSummary = res.getString(R.string.broadcast_role_female);
            }
            speakerId = speakerTonIdType;
        } else {
            LogUtils2.info(TAG, "BroadcastRole from voice card is null !");
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "voice_tone":
                ActivityLauncher.startActivitySafely(this, new Intent(this, SpeakerSettingsActivity.class));
                break;
            case "customize_appellation":
                openAppellationEdit((String) AgentPreferences.getDefaultValue("agent_appellation"
                        , getString(R.string.none)));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows the locally stored appellation at once, cut to 10 characters ("ABCDEFGHIJKL" becomes
     * "ABCDEFGHIJ") and replaced by the "none" string when empty. When an account is logged in,
     * the server value is fetched and shown under the same rules; a null response or a failed load
     * keeps the local value.
     */
    private void updateAppellation() {
        String nick_name = (String) AgentPreferences.getDefaultValue("agent_appellation", getString(R.string.none));
        if (TextUtils.isEmpty(nick_name)) {
            nick_name = "";
        } else if (nick_name.length() > 10) {
            nick_name = nick_name.substring(0, 10);
        }
        if (TextUtils.isEmpty(nick_name)) {
            nick_name = getString(R.string.none);
        }
        if (customizeAppellationPreference != null) {
            customizeAppellationPreference.setValueText(nick_name);
        }
        if (AccountUtils.isLoggedIn(getApplicationContext())) {
            IconApi.getAppellation(new DataManager.LoadCallback() {
                @Override
                public <T> void onDataLoaded(T response) {
                    if (null != response) {
                        String name = (String) response;
                        if (TextUtils.isEmpty(name)) {
                            name = "";
                        } else if (name.length() > 10) {
                            name = name.substring(0, 10);
                        }
                        if (TextUtils.isEmpty(name)) {
                            name = getString(R.string.none);
                        }
                        if (customizeAppellationPreference != null) {
                            customizeAppellationPreference.setValueText(name);
                        }
                    }
                }

                @Override
                public void onDataLoadFail() {

                }
            });
        }
    }

    public void openAppellationEdit(String nickName) {
        Intent intent = new Intent(BroadcastSettingActivity.this, EditCustomAppellationActivity.class);
        intent.putExtra("nick_name", nickName);
        // The editor is started with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(BroadcastSettingActivity.this, intent);
    }
}

package com.vivo.agent.view.activities.speakersettings;

import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.PackageConstants.SpeakerAliasMapper;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.view.activities.SpeakerSettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * State shared by the speaker settings lists: the chosen role (stored as speaker_key_id and the
 * system voice_tone), the role being auditioned as (role id, position), and the download dialogs.
 */
public class SpeakerSettingsViewModel extends ViewModel {
    private static final String KEY_SPEAKER_ID = "speaker_key_id";
    private static final String KEY_TIP_SHOWN = "speaker_download_tip_shown";
    /** The voices the speech code knows, indexed by their voice_tone id; ids from 4 are the newer (elite) ones. */
    private static final String[] SPEAKERS = {"vivoHelper", "yunye", "yige", "yige_child", "wanqing", "xiaofu", "xiaoming", "yiyi"};
    private static final String[] ALIASES = {SpeakerAliasMapper.roleFemale, SpeakerAliasMapper.roleMale,
            SpeakerAliasMapper.roleYige, SpeakerAliasMapper.aliasXiaomeng, SpeakerAliasMapper.aliasWanqing,
            SpeakerAliasMapper.aliasXiaofu, SpeakerAliasMapper.aliasXiaoming, SpeakerAliasMapper.aliasYiyi};
    /** The elite voices' pictures, shown on their cards; the classical rows show none. */
    private static final int[] PICS = {0, 0, 0, 0, R.drawable.speaker_role_wanqing, R.drawable.speaker_role_xiaofu,
            R.drawable.speaker_role_xiaoming, R.drawable.speaker_role_yiyi};

    public final MutableLiveData<Integer> pendingRoleId = new MutableLiveData<>(-1);
    public final MutableLiveData<Integer> previousRoleId = new MutableLiveData<>(-1);
    /** Set back to (-1, -1), as a tap on the playing card or a chosen voice does, it stops the sample being spoken. */
    public final MutableLiveData<Pair<Integer, Integer>> playingRole = new MutableLiveData<Pair<Integer, Integer>>(new Pair<>(-1, -1)) {
        @Override
        public void setValue(Pair<Integer, Integer> role) {
            if (role.first == -1 && getValue().first != -1) {
                SmartVoiceManager.getInstance().stopSpeak();
            }
            super.setValue(role);
        }
    };
    public final MutableLiveData<Pair<Integer, Integer>> lastPlayingRole = new MutableLiveData<>(new Pair<>(-1, -1));
    public final MutableLiveData<String> message = new MutableLiveData<>();

    public int getCurrentRoleId() {
        return (int) AgentPreferences.getDefaultValue(KEY_SPEAKER_ID, -1);
    }

    public int getPreviousRoleId() {
        Integer id = previousRoleId.getValue();
        return id == null ? -1 : id;
    }

    public Pair<Integer, Integer> getPlayingRole() {
        Pair<Integer, Integer> role = playingRole.getValue();
        return role == null ? new Pair<>(-1, -1) : role;
    }

    /** The page rows in SpeakerVoiceAdapter's order: classical title, classical voices, elite title, elite voices. */
    public ArrayList<ArrayList<SpeakerPageBean>> getSpeakerPages() {
        ArrayList<SpeakerPageBean> classical = new ArrayList<>();
        ArrayList<SpeakerPageBean> elite = new ArrayList<>();
        for (int id = 0; id < SPEAKERS.length; id++) {
            (id < 4 ? classical : elite).add(new SpeakerPageBean(id, SPEAKERS[id], ALIASES[id], null, PICS[id], 0));
        }
        ArrayList<ArrayList<SpeakerPageBean>> pages = new ArrayList<>();
        pages.add(new ArrayList<>());
        pages.add(classical);
        pages.add(new ArrayList<>());
        pages.add(elite);
        return pages;
    }

    /** Stores the role as the voice command does (id, speaker name, alias, voice_tone) and makes it the TTS speaker. */
    public void selectRole(int id) {
        Map<String, Object> values = new HashMap<>();
        values.put(KEY_SPEAKER_ID, id);
        values.put("speaker_key_name", SPEAKERS[id]);
        values.put("speaker_key_alias", ALIASES[id]);
        AgentPreferences.putAllDefaultValues(values);
        Settings.System.putInt(AgentApplication.getAppContext().getContentResolver(), "voice_tone", id);
        SmartVoiceManager.getInstance().setSpeaker(SPEAKERS[id]);
    }

    /**
     * Speaks the sample in the voice of the card that playingRole names; the chosen voice stays. Once the sample
     * has been spoken (or stopped), that card is no longer the playing one.
     */
    public void playAudition(String text) {
        Pair<Integer, Integer> role = getPlayingRole();
        SmartVoiceManager.getInstance().speak(0, text, SPEAKERS[role.first], false, false, new SpeechCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onCompleted(int error) {
                TaskExecutor.getInstance().scheduleOnMain(() -> onAuditionEnd(role));
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onBufferProgress(int progress) {
            }

            @Override
            public void onDataReport(String taskId, Map params, int index) {
            }
        });
    }

    private void onAuditionEnd(Pair<Integer, Integer> role) {
        if (role.equals(playingRole.getValue())) {
            lastPlayingRole.setValue(role);
            playingRole.setValue(new Pair<>(-1, -1));
        }
    }

    public void showMessage(String text) {
        message.setValue(text);
    }

    public void onVoiceUnavailable(SpeakerSettingsActivity activity) {
        ToastUtils.showToast(activity, activity.getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
    }

    public boolean isTipShown() {
        return (boolean) AgentPreferences.getDefaultValue(KEY_TIP_SHOWN, false);
    }

    public void showDownloadTip(FragmentActivity activity, SpeakerDownloadView anchor) {
        AgentPreferences.putDefaultValue(KEY_TIP_SHOWN, true);
    }

    /** The confirm button is offered only when showButton is set; it runs onConfirm. */
    public void showDownloadDialog(FragmentActivity activity, int title, int tip, boolean showButton,
                                   Runnable onConfirm, Runnable onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(tip);
        if (showButton) {
            builder.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> onConfirm.run());
        }
        builder.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> {
            if (onCancel != null) {
                onCancel.run();
            }
        });
        builder.show();
    }
}

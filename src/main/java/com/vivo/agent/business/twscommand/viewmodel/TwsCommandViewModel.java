package com.vivo.agent.business.twscommand.viewmodel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.base.model.bean.SkillDetailBean;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.business.twscommand.model.TwsCommandStatus;
import com.vivo.agent.content.model.TwsCommandModel;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.util.BluetoothUtils;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the earphone-command pages (shared by TwsCommandActivity and its fragments), and the
 * store of the earphone commands. Commands are kept per device MAC as JSON in the preferences
 * file "tws_command_file"; official commands have official "yes", the user's own "no". One command
 * per device is "checked": the one the earphone key runs.
 */
public class TwsCommandViewModel extends ViewModel {
    private static final String TAG = "TwsCommandViewModel";
    private static final String PREFS_FILE = "tws_command_file";
    private static final String KEY_COMMANDS = "tws_commands";
    private static final String CHECKED = "checked";

    /** The page shown: its title picks the fragment. */
    public final MutableLiveData<TwsCommandStatus> commandState = new MutableLiveData<>();
    /** Non-null text opens the earphone skills page. */
    public final MutableLiveData<String> inputText = new MutableLiveData<>();
    /** Text for the open create page. */
    public final MutableLiveData<String> content = new MutableLiveData<>();
    public final MutableLiveData<String> selectedPage = new MutableLiveData<>();
    /** Examples shown under the input of the create page. */
    public final MutableLiveData<List<SkillDetailBean>> exampleCommands = new MutableLiveData<>(new ArrayList<>());
    /** Every command of the current device, as last read. */
    public final MutableLiveData<List<SkillDetailBean>> officialCommands = new MutableLiveData<>(new ArrayList<>());
    /** Official commands of the quick page. */
    public final MutableLiveData<List<SkillDetailBean>> officialSkillList = new MutableLiveData<>();
    /** The user's own commands of the quick page. */
    public final MutableLiveData<List<SkillDetailBean>> historySkillList = new MutableLiveData<>();
    /** Position picked in the official list, -1 for none. */
    public final MutableLiveData<Integer> officialCheckedPosition = new MutableLiveData<>(-1);
    /** Position picked in the user's list, -1 for none. */
    public final MutableLiveData<Integer> historyCheckedPosition = new MutableLiveData<>(-1);

    private final Gson gson = new Gson();

    /** The connected earphone (local and remote MAC, name), or null when none is connected. */
    public MacBean getMacBean() {
        BluetoothDevice device = BluetoothUtils.getConnectedDevice();
        if (device == null) {
            return null;
        }
        return TwsCommandModel.getIdleTwsAutoBroadcastBean(device);
    }

    /** The device that commands are saved for: the connected earphone. */
    public MacBean getAutoBroadcastBean() {
        return getMacBean();
    }

    private static boolean sameDevice(SkillDetailBean bean, MacBean macBean) {
        String mac = bean.getMac();
        if (TextUtils.isEmpty(mac) || macBean == null) {
            return false;
        }
        return TextUtils.equals(mac, macBean.getMac()) || TextUtils.equals(mac, macBean.getLocalMac())
                || TextUtils.equals(mac, macBean.getRemoteMac());
    }

    private synchronized List<SkillDetailBean> readAll() {
        String json = (String) AgentPreferences.getValue(PREFS_FILE, KEY_COMMANDS, "");
        List<SkillDetailBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = gson.fromJson(json, new TypeToken<List<SkillDetailBean>>() { }.getType());
            } catch (Exception e) {
                LogUtils2.error(TAG, "read commands", e);
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    private synchronized void writeAll(List<SkillDetailBean> list) {
        AgentPreferences.commitValue(PREFS_FILE, KEY_COMMANDS, gson.toJson(list));
    }

    /** The commands of the device with the given official flag ("yes" or "no"). */
    public Observable<List<SkillDetailBean>> queryCommandList(MacBean macBean, String official) {
        return Observable.fromCallable(() -> {
            List<SkillDetailBean> result = new ArrayList<>();
            List<SkillDetailBean> all = new ArrayList<>();
            for (SkillDetailBean bean : readAll()) {
                if (sameDevice(bean, macBean)) {
                    all.add(bean);
                    if (TextUtils.equals(bean.getOfficial(), official)) {
                        result.add(bean);
                    }
                }
            }
            officialCommands.postValue(all);
            return result;
        });
    }

    /**
     * Stores the command for its device as the checked one (the device's other commands are
     * unchecked); gives the count of commands the device has then.
     */
    public Observable<Integer> saveCommand(SkillDetailBean command) {
        return Observable.fromCallable(() -> {
            List<SkillDetailBean> all = readAll();
            int count = 0;
            for (SkillDetailBean bean : all) {
                if (TextUtils.equals(bean.getMac(), command.getMac())) {
                    bean.setChecked("");
                    count++;
                }
            }
            command.setChecked(CHECKED);
            all.add(command);
            writeAll(all);
            return count + 1;
        });
    }

    /**
     * Makes the bean the checked command of its device; gives the number of stored commands
     * changed (0 when none of them is the bean).
     */
    public Observable<Integer> updateCheckedCommand(SkillDetailBean checked) {
        return Observable.fromCallable(() -> {
            List<SkillDetailBean> all = readAll();
            int changed = 0;
            boolean found = false;
            for (SkillDetailBean bean : all) {
                if (!TextUtils.equals(bean.getMac(), checked.getMac())) {
                    continue;
                }
                boolean isIt = TextUtils.equals(bean.getContent(), checked.getContent())
                        && TextUtils.equals(bean.getOfficial(), checked.getOfficial());
                String state = isIt ? CHECKED : "";
                if (isIt) {
                    found = true;
                }
                if (!TextUtils.equals(bean.getChecked(), state)) {
                    bean.setChecked(state);
                    changed++;
                }
            }
            if (found) {
                writeAll(all);
            }
            return found ? changed : 0;
        });
    }

    /** Deletes the stored official commands of every device. */
    public void deleteOfficialCommand() {
        List<SkillDetailBean> all = readAll();
        List<SkillDetailBean> kept = new ArrayList<>();
        for (SkillDetailBean bean : all) {
            if (!TextUtils.equals(bean.getOfficial(), "yes")) {
                kept.add(bean);
            }
        }
        writeAll(kept);
    }

    /**
     * The built-in official commands, stored for the connected device (the first one checked when
     * the device has no checked command yet); they are the create page's examples too.
     */
    public Observable<List<SkillDetailBean>> getInitOfficialCommands() {
        return Observable.fromCallable(() -> {
            Context context = BaseApplication.Companion.getAppContext();
            String[] texts = context.getResources().getStringArray(R.array.tws_init_official_commands);
            MacBean macBean = getMacBean();
            List<SkillDetailBean> list = new ArrayList<>();
            for (String text : texts) {
                SkillDetailBean bean = new SkillDetailBean();
                bean.setContent(text);
                bean.setOfficial("yes");
                if (macBean != null) {
                    bean.setMac(macBean.getMac());
                    bean.setDeviceName(macBean.getDeviceName());
                }
                list.add(bean);
            }
            exampleCommands.postValue(new ArrayList<>(list));
            if (macBean != null) {
                List<SkillDetailBean> all = readAll();
                boolean hasChecked = false;
                for (SkillDetailBean bean : all) {
                    if (sameDevice(bean, macBean) && TextUtils.equals(bean.getChecked(), CHECKED)) {
                        hasChecked = true;
                    }
                }
                if (!hasChecked && !list.isEmpty()) {
                    list.get(0).setChecked(CHECKED);
                }
                all.addAll(list);
                writeAll(all);
            }
            return list;
        });
    }

    /** Adds a newly saved command to the device's command list. */
    public void updateCommandList(SkillDetailBean command) {
        List<SkillDetailBean> list = officialCommands.getValue();
        if (list == null) {
            list = new ArrayList<>();
        }
        for (SkillDetailBean bean : list) {
            bean.setChecked("");
        }
        list.add(command);
        officialCommands.setValue(list);
    }

    /** Marks the bean as the checked one in the device's command list. */
    public void refreshCommandList(SkillDetailBean checked) {
        List<SkillDetailBean> list = officialCommands.getValue();
        if (list == null) {
            return;
        }
        for (SkillDetailBean bean : list) {
            boolean isIt = TextUtils.equals(bean.getContent(), checked.getContent())
                    && TextUtils.equals(bean.getOfficial(), checked.getOfficial());
            bean.setChecked(isIt ? CHECKED : "");
        }
        officialCommands.setValue(list);
    }

    /** Asks the server whether the text may be a command: 0 when it may, 20003 when illegal. */
    public Observable<Integer> checkCommand(String text) {
        Map<String, String> params = CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getAppContext(), true);
        return ApiClient.getInstance().getApiService().checkSensitiveWord(params, text)
                .map(TwsCommandViewModel::codeOf).toObservable();
    }

    private static Integer codeOf(JsonObject json) {
        if (json == null || !json.has("code")) {
            return -1;
        }
        return json.get("code").getAsInt();
    }

    /** Reports a click on the create page (1 dictation, 2 official list, 3 complete, 4 complete and try). */
    public void reportClick(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        DataReportUtil.getInstance().scheduleReport("082|003|01|032", map);
    }
}

package com.vivo.agent.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.vivo.agent.base.bluetooth.BaseBluetoothManager;
import com.vivo.agent.base.bluetooth.ScoCallback;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.model.ITwsCheckedCommand;
import com.vivo.agent.content.model.TWSAutoBroadcastModel;
import com.vivo.agent.content.model.TwsCommandModel;
import com.vivo.agent.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The assistant's side of the vendor's TWS earphones: whether they are connected and ready, their
 * name and wake abilities, and voice commands started from them. The headset state itself is the
 * one of BaseBluetoothManager. Without the vendor earphone service (not here) no TWS earphone is
 * known: the earphone counts as ready once initialised, with no checked command.
 */
public class BluetoothTwsManager {
    /** Earbud status: none in the ear. */
    public static final int EARBUD_STATUS_NONE = 0;

    private static volatile BluetoothTwsManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pendingTasks = new ArrayList<>();
    private volatile boolean ready;

    public static BluetoothTwsManager getInstance() {
        if (sInstance == null) {
            synchronized (BluetoothTwsManager.class) {
                if (sInstance == null) {
                    sInstance = new BluetoothTwsManager();
                }
            }
        }
        return sInstance;
    }

    /** The manager, initialised (state read, waiting tasks run) on first use. */
    public static BluetoothTwsManager initHandler() {
        BluetoothTwsManager manager = getInstance();
        manager.init();
        return manager;
    }

    private void init() {
        List<Runnable> tasks;
        synchronized (this) {
            if (ready) {
                return;
            }
            ready = true;
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        refreshState();
        for (Runnable task : tasks) {
            handler.post(task);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Runs task once the manager is initialised (at once when it is). */
    public void runWhenReady(Runnable task) {
        synchronized (this) {
            if (!ready) {
                pendingTasks.add(task);
                return;
            }
        }
        handler.post(task);
    }

    public void runAfterInit(Runnable task) {
        runWhenReady(task);
    }

    /** Reads the headset state again; true when a headset is connected. */
    public boolean refreshState() {
        BaseBluetoothManager.getInstance().refreshState();
        return isHeadsetConnected();
    }

    public void addListener(BaseBluetoothManager.ManagerListener listener) {
        BaseBluetoothManager.getInstance().addListener(listener);
    }

    public void removeListener(BaseBluetoothManager.ManagerListener listener) {
        BaseBluetoothManager.getInstance().removeListener(listener);
    }

    /** Registers listener like addListener (the quick-command page). */
    public void requestCheckedCommand(BaseBluetoothManager.ManagerListener listener) {
        addListener(listener);
    }

    public void unregisterCheckedCommand(BaseBluetoothManager.ManagerListener listener) {
        removeListener(listener);
    }

    /** Asks for the command checked for the earphone key; none without the vendor service. */
    public void requestCheckedCommand(ITwsCheckedCommand callback) {
        if (callback != null) {
            handler.post(callback::loadFail);
        }
    }

    public boolean supportsCheckedCommand() {
        return false;
    }

    /** Starts a voice command from the earphone: over SCO, through callback. */
    public void startVoiceCommand(boolean isTriggerWakeup, ScoCallback callback) {
        if (callback != null) {
            handler.post(callback::start);
        }
    }

    public boolean isHeadsetConnected() {
        return BaseBluetoothManager.getInstance().isHeadsetConnected();
    }

    public boolean isHeadsetReady() {
        return BaseBluetoothManager.getInstance().isHeadsetReady();
    }

    public boolean isHeadsetVisible() {
        return isHeadsetConnected();
    }

    public boolean isEarbudConnected() {
        return isTwsConnected();
    }

    /** A vendor TWS earphone is connected (none is known without its service). */
    public boolean isTwsConnected() {
        return false;
    }

    public boolean isTwsHeadsetConnected() {
        return isTwsConnected();
    }

    public boolean isTwsAovSupported() {
        return false;
    }

    /** Without a TWS earphone, wake-up from a headset goes over SCO. */
    public boolean needScoWakeup() {
        return isHeadsetConnected() && !isTwsConnected();
    }

    public boolean needsToneDelay() {
        return isHeadsetConnected();
    }

    public boolean needsLouderTone() {
        return false;
    }

    public int getCurrentEarbudStatus() {
        return EARBUD_STATUS_NONE;
    }

    /** The name of the connected headset, "" when none. */
    public String getHeadsetName() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !isHeadsetConnected() || !BaseBluetoothManager.hasBtConnectPermission()) {
            return "";
        }
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getBluetoothClass() != null
                        && device.getBluetoothClass().getMajorDeviceClass() == android.bluetooth.BluetoothClass.Device.Major.AUDIO_VIDEO
                        && BluetoothUtils.isConnected(device)) {
                    return device.getName();
                }
            }
        } catch (SecurityException e) {
            return "";
        }
        return "";
    }

    /** Reads the state again and gives the headset name. */
    public String resetConnection() {
        refreshState();
        return getHeadsetName();
    }

    /** The key mode of the vendor earphone ("doubleclick" or "longpress"); "" without one. */
    public String getVivoDeviceName() {
        return "";
    }

    /**
     * Turns message broadcasting of one app (package) on or off for the connected earphone, on a
     * worker thread. The callback gets the number of records written; with no earphone connected
     * it gets a failure.
     */
    public void updateAutoBroadcastStatus(String pkg, boolean open, DataManager.UpdateCallback callback) {
        SchedulerProvider.executeIo(() -> {
            MacBean bean = TwsCommandModel.getIdleTwsAutoBroadcastBean(BluetoothUtils.getConnectedDevice());
            if (bean == null) {
                if (callback != null) {
                    callback.onDataUpdateFail(-1);
                }
                return;
            }
            bean.setPkgName(pkg);
            bean.setOpen(open);
            int count = new TWSAutoBroadcastModel().addOrUpdateSync(bean);
            if (callback != null) {
                callback.onDataUpdated(count);
            }
        });
    }
}

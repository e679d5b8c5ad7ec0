/*
 * Settings screen for a smart-unlock feature built on a trust agent: a switch, a list of Bluetooth
 * devices chosen for smart lock, and a list of other paired car kits. onCreate builds the views,
 * reads the installed trust agents and the enabled set through LockPatternUtils, and sorts bonded
 * devices by the addresses saved in the "smartlock" SharedPreferences. It then listens for
 * Bluetooth connection broadcasts and starts the trust agent service. The add and remove dialogs
 * move a device between the two lists and save or delete its address, and refreshView then brings
 * the switch, the "smartlock_pref" value and the enabled trust agent set into line.
 * setSmartLockEnabled edits the shared enabledAgents set and writes it back whole; enabling also
 * schedules a connect for saved devices that are currently connected.
 */
package com.vivo.agent.view.activities;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.service.trust.TrustAgentService;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.view.View;
import android.view.Window;
import android.widget.BbkMoveBoolButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.widget.LockPatternUtils;
import com.vivo.agent.R;
import com.vivo.agent.base.bluetooth.BluetoothDeviceManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.CarBtUtils;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.startchannelfactory.business.SmartLockBusiness;
import com.vivo.agent.trustagent.SmartLockTrustAgent;
import com.vivo.agent.trustagent.TrustAgentChecker;
import com.vivo.agent.trustagent.TrustAgentCheckerImpl;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.EnforcedAdminUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.SmartUnlockHelper;
import com.vivo.agent.view.BaseActivity;
import com.vivo.agent.view.adapter.PairedCarKitDeviceAdpater;
import com.vivo.agent.view.adapter.SmartLockCarKitDeviceAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SmartLockActivitySettings extends BaseActivity {
    private final String TAG = "SmartLockActivitySettings";

    private BbkMoveBoolButton smartLockSwitch;
    private RecyclerView pairedCarList;
    private RecyclerView smartLockList;
    /**
     * Set in initDeviceLists to a connected car kit whose address is not saved yet; if several are
     * connected, the last one iterated wins. handleStartIntent offers it in the add dialog.
     */
    private BluetoothDevice connectedDevice;
    private TextView pairedDeviceLabel;
    private TextView notAddDeviceLabel;
    private TextView noPairedDeviceLabel;

    private SmartLockCarKitDeviceAdapter smartLockAdapter;
    private PairedCarKitDeviceAdpater pairedAdapter;

    private ArrayList<BluetoothDevice> smartLockDevices = new ArrayList<>();
    private ArrayList<BluetoothDevice> pairedDevices = new ArrayList<>();

    /**
     * Static, so it is set true at the end of onCreate and false in onDestroy of whichever
     * instance ran last.
     */
    public static boolean isForeground = false;

    private LockPatternUtils lockPatternUtils;
    /**
     * In-memory copy of every enabled trust agent component for this user, not only the smart lock
     * one. saveTrustAgents writes this whole set back, so agents enabled by other means stay
     * enabled.
     */
    private final ArraySet<ComponentName> enabledAgents = new ArraySet<>();
    /**
     * onResume runs on every return to the screen; this flag keeps the start-intent dialog to one
     * showing per activity instance.
     */
    private boolean startHandled = false;
    private BroadcastReceiver bluetoothReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window mWindow = getWindow();
        // A positive id means the themed background resource exists; otherwise the window keeps
        // its default background.
        int themeId = ReflectionUnit.getVivoDrawableResId("vigour_window_settting_background_light");
        if (themeId > 0) {
            mWindow.setBackgroundDrawableResource(themeId);
        }
        setContentView(R.layout.activity_smart_lock);
        // Order matters: initViews must come first because initTrustAgents sets smartLockSwitch
        // and initDeviceLists sets adapters on the lists. initTrustAgents also has to fill
        // trustAgentMap before anything can call setSmartLockEnabled.
        initViews();
        initTrustAgents();
        initDeviceLists();
        registerBluetoothReceiver();
        startSmartLockService();
        isForeground = true;
        AgentSessionInfo.setWakeTime(-1);
        AgentSessionInfo.setEndTime(-1);
        PermissionRequester.showPrivacyDialog(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleStartIntent();
    }

    /**
     * Acts only when the launching intent carries the start-smart-lock action and a connected,
     * unsaved car kit was found at startup. In that case it offers the add dialog once. With no
     * such device nothing is shown, and later resumes do nothing either.
     */
    public void handleStartIntent() {
        LogUtils2.verbose(TAG, "startFromAgentServiec" + connectedDevice);
        Intent intent = getIntent();
        if (intent != null) {
            if ("com.vivo.intent.action.START_SMARTLOCK_ACTIVITY".equals(intent.getAction())) {
                if (connectedDevice != null && !startHandled) {
                    showAddDialog(connectedDevice);
                    startHandled = true;
                }
            }
        }
    }

    private TrustAgentChecker trustAgentChecker;
    private ArrayMap<ComponentName, TrustAgentInfo> trustAgentMap;
    private DevicePolicyManager devicePolicyManager;
    /**
     * Compared against the class name of each queried agent component to pick out the smart lock
     * agent.
     */
    private final String SMART_LOCK_AGENT_CLASS = "com.vivo.agent.trustagent.SmartLockTrustAgent";


    /**
     * Switch state comes from whether the smart lock component is in the enabled set, mirrored to
     * "smartlock_pref". A keyguard policy that disables trust agents overrides this to off unless
     * the policy holds a configuration for this component. trustAgentChecker is created before
     * queryTrustAgents because the query relies on it.
     */
    public void initTrustAgents() {
        trustAgentChecker = new TrustAgentCheckerImpl();
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (trustAgentMap == null) {
            trustAgentMap = queryTrustAgents();
        }
        if (lockPatternUtils == null) {
            lockPatternUtils = new LockPatternUtils(this);
        }
        // Adds to enabledAgents without clearing it first; ArraySet ignores duplicates, so a
        // repeated call does not grow the set.
        loadEnabledTrustAgents();
        boolean enableAgents = true;
        EnforcedAdminUtils.EnforcedAdmin admin =
                EnforcedAdminUtils.getEnforcedAdmin(this,
                        DevicePolicyManager.KEYGUARD_DISABLE_TRUST_AGENTS, UserHandle.myUserId());
        int size = trustAgentMap.size();
        for (int i = 0; i < size; i++) {
            TrustAgentInfo agentInfo = trustAgentMap.valueAt(i);
            LogUtils2.verbose(TAG, "the agent component is " + agentInfo.component.getClassName());
            if (TextUtils.equals(agentInfo.component.getClassName(), SMART_LOCK_AGENT_CLASS)) {
                smartLockSwitch.setChecked(enabledAgents.contains(agentInfo.component));
                AgentPreferences.putDefaultValue("smartlock_pref", enabledAgents.contains(agentInfo.component));
                // A non-null admin means some policy disables trust agents. The null admin
                // argument asks for the configuration across all admins, and a null result means
                // none allows this component.
                if (admin != null && devicePolicyManager.getTrustAgentConfiguration(
                        null, agentInfo.component) == null) {
                    enableAgents = false;
                    smartLockSwitch.setChecked(enableAgents);
                    AgentPreferences.putDefaultValue("smartlock_pref", enableAgents);
                }
            }
        }
    }

    private void saveTrustAgents() {
        // Replaces the stored enabled set with enabledAgents in full, so every change must go
        // through that set first.
        lockPatternUtils.setEnabledTrustAgents(enabledAgents, UserHandle.myUserId());
    }

    private void loadEnabledTrustAgents() {
        List<ComponentName> resultList = lockPatternUtils.getEnabledTrustAgents(UserHandle.myUserId());
        if (resultList != null) {
            enabledAgents.addAll(resultList);
        }
    }

    /**
     * Resolves every service that handles the trust agent interface, with meta-data, and keeps
     * only those that have serviceInfo and pass trustAgentChecker. Results are keyed by component.
     * Example: three services resolved and one rejected by the checker give a map of two entries.
     */
    ArrayMap<ComponentName, TrustAgentInfo> queryTrustAgents() {
        PackageManager pm = getPackageManager();
        Intent trustAgentIntent = new Intent(TrustAgentService.SERVICE_INTERFACE);
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(trustAgentIntent, PackageManager.GET_META_DATA);
        ArrayMap<ComponentName, TrustAgentInfo> resultMap = new ArrayMap<>();

        int size = resolveInfos.size();
        resultMap.ensureCapacity(size);
        for (int i = 0; i < size; i++) {
            final ResolveInfo resolveInfo = resolveInfos.get(i);
            if (resolveInfo.serviceInfo != null) {
                if (!trustAgentChecker.checkTrustAgent(resolveInfo, pm)) {
                    continue;
                }
                ComponentName name = SmartUnlockHelper.toComponentName(resolveInfo);
                final TrustAgentInfo info = new TrustAgentInfo();
                info.label = resolveInfo.loadLabel(pm);
                info.icon = resolveInfo.loadIcon(pm);
                info.component = name;
                resultMap.put(name, info);
            }
        }
        return resultMap;
    }

    public void initViews() {
        RelativeLayout switch_layout = findViewById(R.id.switch_layout);
        switch_layout.setBackgroundResource(VigourThemeUtil.getUnroundPreferenceColor());
        smartLockList = findViewById(R.id.smart_lock_list);
        pairedCarList = findViewById(R.id.paired_car_list);
        pairedDeviceLabel = findViewById(R.id.paired_device);
        notAddDeviceLabel = findViewById(R.id.not_add_device);
        noPairedDeviceLabel = findViewById(R.id.no_paired_device);
        LinearLayoutManager linearLayoutManagerSmartLock = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManagerPaired = new LinearLayoutManager(this);
        linearLayoutManagerSmartLock.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManagerPaired.setOrientation(LinearLayoutManager.VERTICAL);
        smartLockList.setLayoutManager(linearLayoutManagerSmartLock);
        pairedCarList.setLayoutManager(linearLayoutManagerPaired);
        smartLockSwitch = findViewById(R.id.bool_button);
        smartLockSwitch.setOnBBKCheckedChangeListener(switchListener);
    }

    /**
     * Each saved device that is connected at this moment is passed by name to SmartLockBusiness,
     * so two connected saved devices mean two connect calls. Runs from the handler one second
     * after smart lock is enabled.
     */
    public void connectSmartLockDevices() {
        int size = smartLockDevices.size();
        for (int i = 0; i < size; i++) {
            BluetoothDevice device = smartLockDevices.get(i);
            if (device.isConnected()) {
                SmartLockBusiness.getInstance().connectSmartLock(device.getName());
            }
        }
    }

    /**
     * Partitions bonded devices. A device whose address is saved goes to the smart lock list
     * whether or not it is a car kit. An unsaved car kit goes to the paired list, and any other
     * device appears in neither. Without the connect permission both lists stay empty, so
     * refreshView shows both empty labels and unchecks the switch.
     */
    public void initDeviceLists() {
        if (PermissionRequester.hasBluetoothConnectPermission()) {
            Set<BluetoothDevice> bluetoothDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            Set<String> smartLockDeviceIds = getSavedIds();
            int size = bluetoothDevices.size();
            if (size > 0) {
                for (BluetoothDevice device : bluetoothDevices) {
                    // The saved set is null only when the preferences object itself is null, and
                    // then no device is treated as saved.
                    if (smartLockDeviceIds != null && smartLockDeviceIds.contains(device.getAddress())) {
                        smartLockDevices.add(device);
                    } else if (BluetoothDeviceManager.getInstance().isCarKit(device)) {
                        pairedDevices.add(device);
                        if (device.isConnected()) {
                            connectedDevice = device;
                        }
                    }
                }
            }
        } else {
            LogUtils2.warn(TAG, "no bt connect permission!");
        }

        // The adapters receive the same list objects, so the later add and remove calls on these
        // lists plus notifyDataSetChanged are what update the rows.
        smartLockAdapter = new SmartLockCarKitDeviceAdapter(this, smartLockDevices);
        pairedAdapter = new PairedCarKitDeviceAdpater(this, pairedDevices);
        smartLockList.setAdapter(smartLockAdapter);
        pairedCarList.setAdapter(pairedAdapter);
        // Init mode: fixes labels and the switch but never writes the trust agent set at startup.
        refreshView(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        startHandled = false;
        // Pairs with registerBluetoothReceiver in onCreate; pending delayed handling can still run
        // after this, since it is already scheduled.
        unregisterBluetoothReceiver();
        isForeground = false;
    }

    /**
     * Starts the trust agent service explicitly by class. The car list setup is posted to
     * TaskExecutor instead of running inside onCreate.
     */
    public void startSmartLockService() {
        Intent intent = new Intent();
        intent.setClass(this, SmartLockTrustAgent.class);
        ActivityLauncher.startServiceSafely(this, intent);
        TaskExecutor.getInstance().postNormal(SmartLockActivitySettings::initCarBtUtils);
    }

    private static void initCarBtUtils() {
        CarBtUtils.initCarList();
    }

    /**
     * Confirming moves the device to the paired list even if it is not a car kit, deletes its
     * saved address and ends the smart lock connection. Both buttons report the same event with an
     * is_confirm flag.
     */
    public void showRemoveDialog(final BluetoothDevice device) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        Map<String, String> map = new HashMap<>();
        dialog.setTitle(getString(R.string.remove_device_title));
        dialog.setMessage(getString(R.string.remov_device_message, device.getName()));
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Map<String, String> map = new HashMap<>();
                map.put("is_confirm", Boolean.toString(true));
                DataReportUtil.getInstance().scheduleReport("025|000|01|032", map);
                smartLockDevices.remove(device);
                pairedDevices.add(device);
                smartLockAdapter.notifyDataSetChanged();
                pairedAdapter.notifyDataSetChanged();
                removeSmartLockId(device);
                // Takes no device argument, so it ends the smart lock connection as a whole, not
                // only for the removed device.
                SmartLockBusiness.getInstance().disconnectSmartLock();
                // If other saved devices remain, this turns the switch on and re-enables the
                // agent. If none remain, it unchecks the switch and removes the agent from the
                // enabled set.
                refreshView(false);
            }
        };
        dialog.setPositiveButton(getString(R.string.determine), dialogListener);
        DialogInterface.OnClickListener dialogListenerCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Map<String, String> map = new HashMap<>();
                map.put("is_confirm", Boolean.toString(false));
                DataReportUtil.getInstance().scheduleReport("025|000|01|032", map);
            }
        };
        dialog.setNegativeButton(getString(R.string.cancel), dialogListenerCancel);
        dialog.show();
    }

    /**
     * Confirming moves the device into the smart lock list, saves its address and calls
     * refreshView(false), which checks the switch and enables the agent. A connected device is
     * then also connected right away.
     */
    public void showAddDialog(final BluetoothDevice device) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.add_device_title));
        dialog.setMessage(getString(R.string.add_device_messaage, device.getName()));
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Map<String, String> map = new HashMap<>();
                map.put("is_confirm", Boolean.toString(true));
                DataReportUtil.getInstance().scheduleReport("024|000|01|032", map);
                smartLockDevices.add(device);
                pairedDevices.remove(device);
                smartLockAdapter.notifyDataSetChanged();
                pairedAdapter.notifyDataSetChanged();
                saveSmartLockId(device);
                refreshView(false);
                // Because refreshView(false) has just checked the switch, a connected device gets
                // an immediate connect here and another one a second later through the handler
                // message posted by setSmartLockEnabled(true).
                if (device.isConnected()) {
                    if (smartLockSwitch.isChecked()) {
                        SmartLockBusiness.getInstance().connectSmartLock(device.getName());
                    }
                }
            }
        };
        dialog.setPositiveButton(getString(R.string.determine), dialogListener);
        DialogInterface.OnClickListener dialogListenerCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Map<String, String> map = new HashMap<>();
                map.put("is_confirm", Boolean.toString(false));
                DataReportUtil.getInstance().scheduleReport("024|000|01|032", map);
            }
        };
        dialog.setNegativeButton(getString(R.string.cancel), dialogListenerCancel);
        dialog.show();
    }

    public void saveSmartLockId(BluetoothDevice bluetoothDevice) {
        SharedPreferences sharedPreferences = getSharedPreferences("smartlock", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String mac = bluetoothDevice.getAddress();
            // The set from getStringSet is copied before editing, since SharedPreferences requires
            // that returned sets are not modified. Adding an address that is already saved leaves
            // the set unchanged.
            Set<String> ids = new HashSet<>(getSavedIdSet(sharedPreferences));
            ids.add(mac);
            editor.putStringSet(SmartLockActivitySettings.PROPERTY_DEVICE_IDS, ids);
            // apply writes asynchronously; the in-memory preferences already hold the new set for
            // the next read.
            editor.apply();
        }
    }

    public void removeSmartLockId(BluetoothDevice bluetoothDevice) {
        SharedPreferences sharedPreferences = getSharedPreferences("smartlock", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String mac = bluetoothDevice.getAddress();
            // Removing an address that was never saved still rewrites the same set.
            Set<String> ids = new HashSet<>(getSavedIdSet(sharedPreferences));
            ids.remove(mac);
            editor.putStringSet(SmartLockActivitySettings.PROPERTY_DEVICE_IDS, ids);
            editor.apply();
        }
    }

    public Set<String> getSavedIds() {
        SharedPreferences sharedPreferences = getSharedPreferences("smartlock", Context.MODE_PRIVATE);
        // Returns a modifiable copy, and an empty set when nothing has been saved yet.
        return sharedPreferences != null ? new HashSet<>(getSavedIdSet(sharedPreferences)) : null;
    }

    private static final String PROPERTY_DEVICE_IDS = "smartlock_ids";

    private Set<String> getSavedIdSet(SharedPreferences sharedPreferences) {
        // Falls back to an empty set when the key is absent, so callers never see null from here.
        return sharedPreferences.getStringSet(SmartLockActivitySettings.PROPERTY_DEVICE_IDS, Collections.emptySet());
    }

    /**
     * The init flag separates refreshes that may write the trust agent set (false, after a dialog
     * confirm) from those that only redraw (true, at startup and after Bluetooth changes). The
     * smart lock half drives the switch; the paired half only toggles labels and list visibility.
     */
    public void refreshView(boolean init) {
        LogUtils2.verbose(TAG, "the smartLockDeviceList is " + smartLockDevices);
        if (smartLockDevices.size() == 0) {
            notAddDeviceLabel.setVisibility(View.VISIBLE);
            int themeId = VigourThemeUtil.getUnroundPreferenceColor();
            notAddDeviceLabel.setBackgroundResource(themeId);
            smartLockList.setVisibility(View.GONE);
            // During init or a Bluetooth refresh an empty list only unchecks the switch. The stored
            // trust agent set is left untouched.
            if (!init) {
                setSmartLockEnabled(false);
            }
            smartLockSwitch.setChecked(false);
            AgentPreferences.putDefaultValue("smartlock_pref", false);
        } else {
            LogUtils2.verbose(TAG, "refreshView setChecked");
            notAddDeviceLabel.setVisibility(View.GONE);
            smartLockList.setVisibility(View.VISIBLE);
            smartLockSwitch.setEnabled(true);
            // Outside of init and Bluetooth refreshes, any refresh with at least one saved device
            // turns the switch on and re-enables the agent.
            if (!init) {
                smartLockSwitch.setChecked(true);
                AgentPreferences.putDefaultValue("smartlock_pref", true);
                setSmartLockEnabled(true);
            }
        }
        if (pairedDevices.size() == 0) {
            LogUtils2.debug(TAG, "mPairedDeviceList is 0");
            noPairedDeviceLabel.setVisibility(View.VISIBLE);
            int themeId = VigourThemeUtil.getUnroundPreferenceColor();
            noPairedDeviceLabel.setBackgroundResource(themeId);
            pairedCarList.setVisibility(View.GONE);
        } else {
            pairedDeviceLabel.setVisibility(View.VISIBLE);
            noPairedDeviceLabel.setVisibility(View.GONE);
            pairedCarList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder filled by queryTrustAgents with the label, icon and component of one agent. Two
     * holders are equal when their components are equal.
     */
    public static final class TrustAgentInfo {
        CharSequence label;
        ComponentName component;
        public Drawable icon;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TrustAgentInfo) {
                return component.equals(((TrustAgentInfo) obj).component);
            }
            return true;
        }
    }

    /**
     * User toggles go straight to the trust agent set and the preference, so the stored state
     * follows the switch.
     */
    private BbkMoveBoolButton.OnCheckedChangeListener switchListener = new BbkMoveBoolButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(BbkMoveBoolButton bbkMoveBoolButton, boolean isChecked) {
            LogUtils2.verbose(TAG, "onCheckedChanged");
            setSmartLockEnabled(isChecked);
            AgentPreferences.putDefaultValue("smartlock_pref", isChecked);
        }
    };

    /**
     * Listens for headset connection changes and ACL connect and disconnect. Exported registration
     * lets these system broadcasts reach it. The receiver already exists here because the instance
     * initializer runs during construction, before onCreate.
     */
    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        ActivityLauncher.registerReceiverWithFlags(this, bluetoothReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterBluetoothReceiver() {
        ActivityLauncher.unregisterReceiverSafely(this, bluetoothReceiver);
    }

    {
        // Instance initializer, run while the activity is constructed, so bluetoothReceiver is set
        // before onCreate registers it.
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final android.content.Intent intent) {
                LogUtils2.debug(TAG, "onReceive intent.getAction() = " + intent.getAction());
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction()) ||
                        BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()) ||
                        BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    // Keep the broadcast alive until the delayed handling has run.
                    final PendingResult pendingResult = goAsync();
                    // Handling waits two seconds so the bonded device state has time to settle;
                    // pendingResult.finish releases the broadcast only after that.
                    SchedulerProvider.executeNormalDelayed(
                            new Runnable() {
                                public void run() {
                                    handleBluetoothChange(intent);
                                    pendingResult.finish();
                                }
                            },
                            2000,
                            TimeUnit.MILLISECONDS);
                }
            }
        };
    }

    /**
     * State defaults to 0, which is STATE_DISCONNECTED, so ACL broadcasts without EXTRA_STATE also
     * pass the check. Example: ACL_CONNECTED for a device named "Car" reads state 0, matches the
     * bonded "Car" and posts a refresh. The loop uses a local set of bonded devices, not the
     * pairedDevices field.
     */
    private void handleBluetoothChange(android.content.Intent intent) {
        if (PermissionRequester.hasBluetoothConnectPermission()) {
            int state = IntentExtraUtil.getIntExtra(intent, BluetoothProfile.EXTRA_STATE, 0);
            BluetoothDevice device = (BluetoothDevice) IntentExtraUtil.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE);
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice d : pairedDevices) {
                // Devices are matched by name, not address, and each bonded device whose name
                // matches posts its own refresh to the UI thread. The refresh redraws the lists
                // and leaves the switch and the trust agent as the user set them.
                if (TextUtils.equals(device.getName(), d.getName()) &&
                        (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            smartLockAdapter.notifyDataSetChanged();
                            refreshView(true);
                        }
                    });
                }
            }
        } else {
            LogUtils2.warn("PhoneAnswerActor", "no bt connect permission!");
        }
    }

    /**
     * Finds the smart lock component among the queried agents, adds or removes it in
     * enabledAgents, reports the status and saves the whole set. If the query did not return that
     * agent, nothing is saved or reported, but the connect or disconnect below still runs.
     */
    public void setSmartLockEnabled(boolean enable) {
        ComponentName component;
        int size = trustAgentMap.size();
        for (int i = 0; i < size; i++) {
            final TrustAgentInfo agentInfo = trustAgentMap.valueAt(i);
            LogUtils2.verbose(TAG, "the component string is " + agentInfo.component.getClassName());
            if (TextUtils.equals(SMART_LOCK_AGENT_CLASS, agentInfo.component.getClassName())) {
                component = agentInfo.component;
                if (enable) {
                    // The guard only avoids a redundant add and log line; the ArraySet would
                    // ignore the duplicate anyway.
                    if (!enabledAgents.contains(component)) {
                        LogUtils2.verbose(TAG, "add agent " + component);
                        enabledAgents.add(component);
                    }
                } else {
                    LogUtils2.verbose(TAG, "remove agent " + component);
                    enabledAgents.remove(component);
                }
                Map<String, String> m = new HashMap<>();
                m.put("status", "" + enable);
                DataReportUtil.getInstance().scheduleReport("019|001|21|032", m);
                saveTrustAgents();
            }
        }
        if (enable) {
            // After one second the handler connects every saved device that is connected; each
            // enable within that second queues its own message.
            handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            SmartLockBusiness.getInstance().disconnectSmartLock();
        }
    }

    /**
     * Created during construction on the main thread, so the callback runs there. It ignores the
     * message code and treats every message as a request to connect.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            connectSmartLockDevices();
            return false;
        }
    });
}

/*
 * Decides whether a Bluetooth device is in a known device list and looks up that device's
 * settings. It also wraps hidden BluetoothDevice methods reached by reflection. The list is parsed
 * once from a JSON asset into BtDeviceInfo entries and cached in a field. The list-based queries
 * walk it in file order and act on the first entry matched by name rule, address prefix or service
 * UUID. Other helpers classify a device as car audio, a TWS+ earbud or a left earbud from its
 * class, reflective platform calls and address.
 */
package com.vivo.agent.base.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.CarBtUtils;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.LogUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @brief 蓝牙设备管理类
 *
 */
public class BluetoothDeviceManager {
    /**
     * Created lazily by getInstance; volatile so the double-checked locking there never hands out
     * a partly built object.
     */
    private static volatile BluetoothDeviceManager instance;

    private final String tag = "VivoBtChecker";
    /**
     * Cached reflective handle to the hidden getParameters(String) method, looked up on first use
     * so later checks skip the lookup.
     */
    private Method paramMethod;
    /**
     * Parsed device list; null until the first query loads it, after which the same list, possibly
     * empty, is reused for the life of the singleton.
     */
    private List<BtDeviceInfo> infos = null;

    //获取单例对象
    public static BluetoothDeviceManager getInstance() {
        // The unlocked check avoids taking the lock once the instance exists, and the second check
        // inside the lock stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (BluetoothDeviceManager.class) {
                if (instance == null) {
                    instance = new BluetoothDeviceManager();
                }
            }
        }
        return instance;
    }

    //是否是Vivo的耳机
    private boolean isVivoEarphone(BluetoothDevice device) {
        // Queries the hidden getParameters(String) method with a fixed key; any reflection
        // failure, such as the method being absent on this platform build, is logged and leaves
        // the result false.
        boolean isvivo = false;
        try {
            if (paramMethod == null) {
                paramMethod = BluetoothDevice.class.getMethod("getParameters", String.class);
            }
            // Only the exact string "true" counts; null or any other value leaves the result
            // false.
            String val = (String) paramMethod.invoke(device, "isVivoEarphone");
            isvivo = String.valueOf(true).equals(val);
            LogUtils.d(tag, "isVivoEarphone " + isvivo + ", val " + val);
        } catch (Exception e) {
            LogUtils.e(tag, "isVivoEarphone " + e.getMessage());
        }

        return isvivo;
    }


    //是否Vivo的蓝牙设备
    public boolean isVivoBluetoothDevice(BluetoothDevice device) {
        boolean isMatch = false;
        if (device == null) {
            return isMatch;
        }

        // Loads the asset on first use; loadInfos never returns null, so a failed load caches an
        // empty list and matching falls through to the reflective check.
        infos = infos == null ? loadInfos() : infos;
        String dname = device.getName();
        String daddr = device.getAddress();
        LogUtils.d(tag, "device" + dname + ", mac " + daddr);

        // An entry matches on its exact device name or inner-name prefix, on its UUID, or on an
        // address prefix only when the name also starts with one of the fixed brand prefixes; the
        // first match ends the search.
        for (BtDeviceInfo info : infos) {
            if (matchNameRule(dname, info)
                    || (matchAddressPrefix(daddr, info) && isVivoPrefixName(dname))
                    || isTwsDevice(device, info)) {
                isMatch = true;
                LogUtils.d(tag, "get>> " + info);
                break;
            }
        }
        // The reflective earphone check runs only when no list entry matched.
        if (!isMatch) {
            //vivo自家耳机
            isMatch = isVivoEarphone(device);
        }

        return isMatch;
    }

    //匹配名字规则
    private boolean matchNameRule(String deviceName, BtDeviceInfo info) {
        // Example: with deviceName "Buds X" and innerName "Buds", a device named "Buds X Pro"
        // matches by prefix and one named "Buds X" matches exactly; an empty or null name never
        // matches.
        return !TextUtils.isEmpty(deviceName) &&
                (TextUtils.equals(deviceName, info.getDeviceName())
                        || deviceName.startsWith(info.getInnerName()));
    }

    //以vivo、iQOO、DPD、EXP开头的设备名称
    private boolean isVivoPrefixName(String dname) {
        // Case-sensitive check against four fixed name prefixes; used only to confirm an
        // address-prefix hit in isVivoBluetoothDevice.
        return !TextUtils.isEmpty(dname) &&
                (dname.startsWith("vivo")
                        || dname.startsWith("iQOO")
                        || dname.startsWith("DPD")
                        || dname.startsWith("EXP"));
    }

    //前缀
    private boolean matchAddressPrefix(String deviceAddr, BtDeviceInfo info) {
        // Entries without a mac array never match by address. Example: the prefix "AA:BB:CC"
        // matches the address "AA:BB:CC:11:22:33"; the comparison is case-sensitive.
        if (TextUtils.isEmpty(deviceAddr) || info.getMacs() == null) {
            return false;
        }
        String[] macs = info.getMacs();
        for (String mac : macs) {
            if (deviceAddr.startsWith(mac)) {
                return true;
            }
        }
        return false;
    }

    //判断是否双耳耳机
    public boolean isTwsDevice(BluetoothDevice device, BtDeviceInfo info) {
        // Entries without a UUID are skipped, as is a null device.
        if (device != null && !TextUtils.isEmpty(info.getUuid())) {
            ParcelUuid[] uuids = device.getUuids();
            // getUuids gives null when the device's service UUIDs are not known, so such a device
            // cannot match by UUID.
            if (uuids == null) {
                return false;
            }
            boolean isMatch = false;
            for (ParcelUuid uuid1 : uuids) {
                UUID uuid = uuid1.getUuid();
                LogUtils.r(tag, "uuid " + uuid);
                // Tests whether the entry's UUID string starts with the device UUID's lowercase
                // string form, so a full UUID in the entry matches a device advertising that UUID;
                // every device UUID is checked and any one hit counts.
                if (info.getUuid().startsWith(uuid.toString())) {
                    isMatch = true;
                }
            }
            LogUtils.d(tag, "isTWSDevice " + isMatch);
            return isMatch;
        }
        return false;
    }

    public boolean isWearSupported(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        infos = infos == null ? loadInfos() : infos;
        // Unlike isVivoBluetoothDevice, an address prefix alone is enough here; the first matching
        // entry decides, so entry order in the asset matters, and no match gives false.
        for (BtDeviceInfo info : infos) {
            LogUtils.d(tag, "" + info);
            if (matchNameRule(device.getName(), info) || matchAddressPrefix(device.getAddress(), info) ||
                    isTwsDevice(device, info)) {
                return info.isWearSupport();
            }
        }
        return false;
    }

    public String getWakeupType(BluetoothDevice device) {
        if (device == null) {
            // "longpress" is the fallback for a null device or one matching no entry; a matched
            // entry's value is returned as is, even if null.
            return "longpress";
        }
        infos = infos == null ? loadInfos() : infos;
        for (BtDeviceInfo info : infos) {
            LogUtils.d(tag, "" + info);
            if (matchNameRule(device.getName(), info) || matchAddressPrefix(device.getAddress(), info) ||
                    isTwsDevice(device, info)) {
                return info.getWakeupType();
            }
        }
        return "longpress";
    }

    public boolean isVoiceWakeupEnabled(BluetoothDevice device) {
        if (device != null) {
            // Same matching rules and first-match order as isWearSupported; a null device or no
            // match gives false.
            infos = infos == null ? loadInfos() : infos;
            for (BtDeviceInfo info : infos) {
                LogUtils.d(tag, "" + info);
                if (matchNameRule(device.getName(), info) || matchAddressPrefix(device.getAddress(), info)
                        || isTwsDevice(device, info)) {
                    return info.isVoiceWakeupEnabled();
                }
            }
        }
        return false;
    }

    private List<BtDeviceInfo> loadInfos() {
        // Reads and parses the bundled JSON array on the calling thread, using the app-wide
        // context.
        Context context = BaseApplication.Companion.getAppContext();
        //解析本地文件
        List<BtDeviceInfo> infolist = new ArrayList<>();
        try {
            // Any read or parse exception is logged and leaves the list empty rather than reaching
            // the caller.
            String info = IoUtils.readAssetToString(context,"config/vivo_bluetooth_infos.json");
            if (!TextUtils.isEmpty(info)) {
                Type defType = new TypeToken<List<BtDeviceInfo>>() {
                }.getType();
                // The TypeToken carries the generic List<BtDeviceInfo> type to Gson, which a plain
                // class literal cannot express because of erasure.
                infolist.addAll(new Gson().fromJson(info, defType));
                LogUtils.d(tag, "initVivoBtInfo size is:" + infolist.size());
            } else {
                LogUtils.d(tag, "initVivoBtInfo stream is null");
            }
        } catch (Exception e) {
            LogUtils.d(tag, "initVivoBtInfo :" + e);
        }
        return infolist;
    }


    /**
     * 判断是否为TWS+设备
     */
    public boolean isTwsPlus(BluetoothDevice device) {
        boolean result = false;
        try {
            // Hidden method reached by reflection with access checks suppressed; if it is missing,
            // fails or returns null, the exception is logged and false is returned.
            Method isTwsPlusDevice = BluetoothDevice.class.getDeclaredMethod("isTwsPlusDevice");
            isTwsPlusDevice.setAccessible(true); //抑制Java的访问控制检查
            result = (boolean) isTwsPlusDevice.invoke(device);
        } catch (Exception e) {
            LogUtils.e(tag, "", e);
        }
        LogUtils.d(tag, "isTwsPlusDevice: " + result);
        return result;
    }

    /**
     * 获取配对蓝牙设备的TWS对端的蓝牙地址
     */
    public String getTwsPeerAddr(BluetoothDevice device) {
        String result = null;
        try {
            // Same reflective pattern as isTwsPlus; returns null when the hidden method is missing
            // or fails, so callers must handle null.
            Method getTwsPeerAddr = BluetoothDevice.class.getDeclaredMethod("getTwsPeerAddress");
            getTwsPeerAddr.setAccessible(true); //抑制Java的访问控制检查
            result = (String) getTwsPeerAddr.invoke(device);
        } catch (Exception e) {
            LogUtils.e(tag, "", e);
        }
        LogUtils.d(tag, "getTwsPeerAddress: " + result);
        return result;
    }

    /**
     * 获取配对蓝牙设备的TWS+对端的蓝牙地址
     */
    public String getTwsPlusPeerAddr(BluetoothDevice device) {
        String result = null;
        try {
            // Counterpart for TWS+ pairs through a separately named hidden method; null on any
            // failure.
            Method getTwsPeerAddr = BluetoothDevice.class.getDeclaredMethod("getTwsPlusPeerAddress");
            getTwsPeerAddr.setAccessible(true); //抑制Java的访问控制检查
            result = (String) getTwsPeerAddr.invoke(device);
        } catch (Exception e) {
            LogUtils.e(tag, "", e);
        }
        LogUtils.d(tag, "getTwsPlusPeerAddress: " + result);
        return result;
    }

    /**
     * 判断是否为左耳设备
     */
    public boolean isLeftEarbuds(BluetoothDevice device) {
        boolean isLeft = false;
        // A null device gives false without logging.
        if(device != null){
            String address = device.getAddress();
            isLeft = isLeftEarbudAddress(address);
            LogUtils.d(tag,"isLeftEarbuds " + address + ", " + isLeft);
        }

        return isLeft;
    }

    /**
     * 根据地址末位判断是否为左耳设备
     */
    public boolean isLeftEarbudAddress(String address) {
        // Treats an address whose last hex digit is even as the left earbud. Example:
        // "11:22:33:44:55:6A" ends in 'A' (even) and gives true, while "11:22:33:44:55:6B" gives
        // false; the check is case-sensitive, so only uppercase A, C and E count among letters.
        return !TextUtils.isEmpty(address) &&
                (address.endsWith("0")
                        || address.endsWith("2")
                        || address.endsWith("4")
                        || address.endsWith("6")
                        || address.endsWith("8")
                        || address.endsWith("A")
                        || address.endsWith("C")
                        || address.endsWith("E"));
    }


    //判断是否是车载设备
    public boolean isCarKit(BluetoothDevice device) {
        boolean isCar = false;

        // Returns false before any device access when the connect permission is missing.
        if (!BaseBluetoothManager.hasBtConnectPermission()) {
            LogUtils.w(tag, "no bt connect permission!");
            return isCar;
        }

        BluetoothClass bc = null;
        if (device != null) {
            bc = device.getBluetoothClass();
        }
        // A null device or one with no Bluetooth class is never reported as a car kit.
        if (device != null && bc != null) {
            LogUtils.v(tag, "the device class " + bc.getDeviceClass());
            LogUtils.v(tag, "The device name is " + device.getName());
            String name = device.getName();
            boolean _isCar = false;
            //判断是否车载的设备
            try {
                // A hidden isCarKitDevice method, if present, is one of three signals; a missing
                // method or failed call is logged and leaves that signal false.
                Class<?> cls = Class.forName("android.bluetooth.BluetoothDevice");
                Method isCarKitDevice = cls.getMethod("isCarKitDevice");
                LogUtils.v(tag, "the method is not null" + isCarKitDevice);
                if (isCarKitDevice != null) {
                    //invoke方法执行具体的某一类型的函数
                    isCar = (boolean) isCarKitDevice.invoke(device);
                    LogUtils.d(tag, "isCar " + isCar);
                }
            } catch (Exception e1) {
                LogUtils.e(tag, "Invoke method exception: ", e1);
            }
            // Second signal: the device name appears in the car-name list kept by CarBtUtils.
            boolean isCarBtInList = CarBtUtils.isCarDevice(device.getName());
            LogUtils.v(tag, "isCarBtIn List " + isCarBtInList);
            // Any one signal is enough: the car-audio device class, the hidden method or the name
            // list.
            if (bc.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                    isCar || isCarBtInList) {
                _isCar = true;
            }
            //名称包含HUAWEI的设备不视为车载设备
            if (name != null && name.contains("HUAWEI")) {
                _isCar = false;
            }
            // The name exclusion is applied after all three signals, so it overrides them, and the
            // combined result replaces the hidden-method value held in isCar.
            isCar = _isCar;
        }
        LogUtils.d(tag, "isCarKitDievice " + isCar);
        return isCar;
    }
}

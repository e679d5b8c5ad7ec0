/*
 * Loads a JSON asset of device groups once and answers whether a Bluetooth device's name or
 * address starts with any prefix listed for a given group. init reads the asset, and loadDataToMap
 * turns each top-level key into an IotDeviceEntry holding name, address and config prefix lists.
 * These entries go into a static map shared by all callers. The match methods look up that map by
 * key and compare prefixes case-insensitively. Until init has run with a readable asset the map is
 * empty and every match returns false.
 */
package com.vivo.agent.base.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.agent.base.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IoT设备名称/MAC地址匹配配置
 */
public class WatchListConfig {
    /**
     * Set after the first init attempt whether or not the asset was read, so a failed load is not
     * retried.
     */
    private volatile boolean loaded = false;
    /**
     * Raw asset text kept for loadDataToMap to parse; empty when the asset could not be read.
     */
    private String jsonConfig;

    /**
     * Static and public, so entries persist across callers; loadDataToMap adds or replaces by key
     * and never clears it.
     */
    public static HashMap<String, IotDeviceEntry> devices = new HashMap<>();

    public static WatchListConfig getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * synchronized together with the loaded flag makes the read and parse happen once even if
     * several threads call init at the same time.
     */
    public synchronized void init(Context context) {
        if (!loaded) {
            jsonConfig = readAssetsConfig(context);
            LogUtils.i("IotDeviceListServerProxy", "load loadAssetsConfig jsonString = " + jsonConfig);
            loadDataToMap();
            loaded = true;
        }
    }

    /**
     * 从assets目录读取配置文件
     */
    private String readAssetsConfig(Context context) {
        // A null context yields an empty string, which loadDataToMap treats as nothing to load.
        if (context == null) {
            LogUtils.e("IotDeviceListServerProxy", "loadAssetsConfig context == null");
            return "";
        }

        InputStream in = null;
        try {
            in = context.getApplicationContext().getAssets().open("iot_device.json");
            if (in == null) {
                return null;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 8 KB chunks into memory, then decodes the whole byte array as
            // UTF-8, so multi-byte characters split across chunks are not broken.
            byte[] buf = new byte[8 * 1024];
            int len = 0;
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
            byte[] bytes = out.toByteArray();
            if (bytes != null) {
                return new String(bytes, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // A read error is logged and falls through to return an empty string.
            LogUtils.e("IotDeviceListServerProxy", "loadAssetsConfig read iot_device.json error ", e);
        } finally {
            // Closed in finally so the stream is released on both the success and the error path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.e("IotDeviceListServerProxy", "loadAssetsConfig close InputStream error ", e);
                }
            }
        }
        return "";
    }

    public void loadDataToMap() {
        try {
            // Example: input {"band":[{"DeviceName":"AB"},{"DeviceAddr":"11:22"}]} gives an entry
            // "band" with nameList ["AB"], macList ["11:22"] and an empty configList.
            if (TextUtils.isEmpty(jsonConfig)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(jsonConfig);
            Iterator<String> deviceKey = jsonObject.keys();
            while (deviceKey.hasNext()) {
                String key = deviceKey.next();
                IotDeviceEntry deviceEntry = new IotDeviceEntry();
                ArrayList<IotNameRule> nameList = new ArrayList<>();
                ArrayList<IotNameRule> macList = new ArrayList<>();
                ArrayList<IotNameRule> configList = new ArrayList<>();
                // A key whose value is not an array is skipped with a warning instead of aborting
                // the other keys.
                JSONArray deviceArray = jsonObject.optJSONArray(key);
                if (deviceArray == null) {
                    LogUtils.w("IotDeviceListServerProxy","Can't find " + key + " in the file");
                    continue;
                }
                for (int i = 0; i < deviceArray.length(); i++) {
                    // An item may carry any of the three fields and adds one rule to each matching
                    // list; an item with none adds nothing. getJSONObject throws when an element
                    // is not an object, and the outer catch then stops all remaining keys while
                    // keeping entries already stored.
                    JSONObject item = deviceArray.getJSONObject(i);
                    IotNameRule deviceName = new IotNameRule();
                    IotNameRule deviceMac = new IotNameRule();
                    IotNameRule configInfo = new IotNameRule();
                    if (item.has("DeviceName")) {
                        deviceName.setPrefix(item.optString("DeviceName"));
                        nameList.add(deviceName);
                    }
                    if (item.has("DeviceAddr")) {
                        deviceMac.setPrefix(item.optString("DeviceAddr"));
                        macList.add(deviceMac);
                    }
                    if (item.has("ConfigInfo")) {
                        configInfo.setPrefix(item.optString("ConfigInfo"));
                        configList.add(configInfo);
                    }
                }
                deviceEntry.setKey(key);
                deviceEntry.setMacList(macList);
                deviceEntry.setNameList(nameList);
                deviceEntry.setConfigList(configList);
                // A key already present in the map is replaced by the new entry.
                devices.put(key, deviceEntry);
            }
        } catch (Exception e) {
            LogUtils.e("IotDeviceListServerProxy", "loadDataToMap: ", e);
        }
    }

    public boolean matchName(BluetoothDevice device, String key) {
        if (device == null) {
            LogUtils.e("IotDeviceListServerProxy", "iotDeviceMatchName device is null ! ");
            return false;
        }

        // Any null or empty input, unknown key, empty device name or empty name list gives false.
        if (TextUtils.isEmpty(key)) {
            LogUtils.e("IotDeviceListServerProxy", "iotDeviceMatchName key is invalid ! ");
            return false;
        }

        LogUtils.i("IotDeviceListServerProxy", "iotDeviceMatchName key: " + key);
        String deviceName = device.getName();
        LogUtils.i("IotDeviceListServerProxy", "iotDeviceMatchName deviceName: " + deviceName);
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }

        try {
            if (devices.get(key) == null) {
                LogUtils.e("IotDeviceListServerProxy", "iotDeviceMatchName No such key : " + key);
                return false;
            }
            // Rules with a null prefix are skipped and the first prefix hit ends the search.
            // Example: prefix "AB" matches both "ab-100" and "AB Watch", since both sides are
            // lowercased with the default locale.
            ArrayList<IotNameRule> names = devices.get(key).getNameList();
            if (names == null || names.isEmpty()) {
                LogUtils.e("IotDeviceListServerProxy", "iotDeviceMatchName names is null or Empty ! ");
                return false;
            }
            LogUtils.d("IotDeviceListServerProxy", "key " + devices.get(key).getKey() + " names size " + names.size());
            for (int index = 0; index < names.size(); index++) {
                IotNameRule iotNameRule = names.get(index);
                if (iotNameRule != null) {
                    if (iotNameRule.getPrefix() == null) {
                        continue;
                    } else if (deviceName.toLowerCase(Locale.getDefault())
                            .startsWith(iotNameRule.getPrefix().toLowerCase(Locale.getDefault()))) {
                        LogUtils.d("IotDeviceListServerProxy", "iotDeviceMatchName: iotDeviceNameList got matched!");
                        return true;
                    }
                }
            }
            LogUtils.d("IotDeviceListServerProxy", "iotDeviceMatchName: iotDeviceNameList not matched!");
        } catch (Exception e) {
            LogUtils.e("IotDeviceListServerProxy", "iotDeviceMatchName: ", e);
        }
        return false;
    }

    public boolean matchAddress(BluetoothDevice device, String key) {
        if (device == null) {
            LogUtils.e("IotDeviceListServerProxy", "iotDeviceMatchAddr device is null ! ");
            return false;
        }

        if (TextUtils.isEmpty(key)) {
            LogUtils.e("IotDeviceListServerProxy", "iotDeviceMatchAddr key is invalid ! ");
            return false;
        }
        LogUtils.d("IotDeviceListServerProxy", "iotDeviceMatchAddr key: " + key);
        // A null address makes the lowercase call below throw, and the catch turns that into
        // false.
        String deviceAddress = device.getAddress();

        try {
            if (devices.get(key) == null) {
                LogUtils.w("IotDeviceListServerProxy", "iotDeviceMatchAddr No such key : " + key);
                return false;
            }
            ArrayList<IotNameRule> macs = devices.get(key).getMacList();
            if (macs == null || macs.isEmpty()) {
                LogUtils.e("IotDeviceListServerProxy", "iotDeviceMatchAddr macs is null or Empty ! ");
                return false;
            }
            LogUtils.d("IotDeviceListServerProxy", "key " + devices.get(key).getKey() + " macs size " + macs.size());

            // Same prefix test as matchName applied to addresses: prefix "11:22" matches
            // "11:22:33:44:55:66" regardless of letter case.
            for (int index = 0; index < macs.size(); index++) {
                IotNameRule iotAddrRule = macs.get(index);
                if (iotAddrRule != null) {
                    if (iotAddrRule.getPrefix() == null) {
                        continue;
                    } else if (deviceAddress.toLowerCase(Locale.getDefault())
                            .startsWith(iotAddrRule.getPrefix().toLowerCase(Locale.getDefault()))) {
                        LogUtils.d("IotDeviceListServerProxy", "iotDeviceMatchAddr: iotDeviceAddrList got matched!");
                        return true;
                    }
                }
            }
            LogUtils.d("IotDeviceListServerProxy", "iotDeviceMatchAddr: iotDeviceAddrList got matched!");
        } catch (Exception e) {
            LogUtils.e("IotDeviceListServerProxy", "iotDeviceMatchAddr: ", e);
            return false;
        }
        return false;
    }

    /**
     * 设备名称一致或者MAC一致满足一个条件即可
     */
    public boolean matchNameOrAddress(BluetoothDevice device, String key) {
        // The address is tried first; the name is checked only when the address does not match,
        // because || stops at the first true.
        return matchAddress(device, key) || matchName(device, key);
    }

    /**
     * Inner, non-static class, so each instance belongs to a WatchListConfig; loadDataToMap
     * creates them from the singleton. The config list has a setter but no getter here.
     */
    public class IotDeviceEntry {
        private String key; // 当前项的标识，为字符串
        private ArrayList<IotNameRule> macList; // mac地址数组
        private ArrayList<IotNameRule> nameList; // 设备名数组
        private ArrayList<IotNameRule> configList; // 配置数组

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setMacList(ArrayList<IotNameRule> macList) {
            this.macList = macList;
        }

        public ArrayList<IotNameRule> getMacList() {
            return macList;
        }

        public void setNameList(ArrayList<IotNameRule> nameList) {
            this.nameList = nameList;
        }

        public ArrayList<IotNameRule> getNameList() {
            return nameList;
        }

        public void setConfigList(ArrayList<IotNameRule> configList) {
            this.configList = configList;
        }
    }

    /**
     * Holds one prefix string; the same type serves for name, address and config rules.
     */
    public class IotNameRule {
        private String prefix;

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * guarantees a single instance without explicit locking.
     */
    private static class SingletonHolder {
        private static final WatchListConfig instance = new WatchListConfig();
    }
}

/*
 * Answers spoken questions about the phone's hardware. handleCommand parses the JSON command and
 * reads the "device_property" and optional "screen_size" values from its payload. It picks a
 * branch that builds one reply string from localized templates, then always displays that string
 * and reports "success". The static and private helpers gather the facts for the reply: CPU text
 * from FtCpuInfo and the platform property, battery capacity by reflection on PowerProfile, the
 * screen diagonal from display metrics, and storage figures through StatFs. Only the lazily
 * created RamMemUtil is kept between calls.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FtBuild;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FtCpuInfo;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.PackageSecurityUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.util.ActionReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.RamMemUtil;

import java.util.Arrays;
import java.util.Map;

public class QueryDeviceInfoSettingHandler extends AbsSettingHandler {
    /**
     * Device names that are denied the " AIE " CPU wording in getCpuInfo, even when the CPU model
     * contains "660". They are compared with ActionReportUtil.getDeviceName().
     */
    private static final String[] EXCLUDED_MODELS = {"PD1709", "PD1710", "PD1721"};

    /**
     * Created on the first "storage" query from a device other than X20/X20A, then reused by later
     * queries on this handler instance.
     */
    private RamMemUtil storageInfo;

    public QueryDeviceInfoSettingHandler(Context c) {
        super(c);

    }

    @Override
    public void handleCommand(String json) {
        Gson gson = new Gson();
        IntentCommand voiceCommand = gson.fromJson(json, IntentCommand.class);
        // Starts as "" so the switch below never receives null, because a switch on a null String
        // throws. A missing payload or missing key therefore falls through to the default error
        // reply.
        String replyText = "";
        String screenSize = null;
        String nlgText = voiceCommand.getNlg();
        Map<String, String> payload = voiceCommand.getPayload();
        String nlu_intent = voiceCommand.getIntent();
        if (payload != null) {
            replyText = payload.get("device_property");
            // payload.get returns null for an absent key. Resetting to "" keeps the switch below
            // from throwing.
            if (replyText == null) {
                replyText = "";
            }
            // Stays null when there is no payload. In that case the screen branches compute the
            // size from the display instead.
            screenSize = payload.get("screen_size");

        }
        switch (replyText) {
            case "cpu":
                if (isMtkPlatform() && !PackageSecurityUtils.isSystemUid("com.vivo.base.agent")) { //除了非mt机，其余都需要判断是否为外部app
                    // Instead of reading the CPU, this opens the device info settings page in a
                    // new task, because it starts from the application context. Below Android R it
                    // opens nothing and only replies with the failure tip.
                    Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ActivityLauncher.startActivitySafely(appContext, intent);
                        nlgText = appContext.getString(R.string.search_task_tip);
                    } else {
                        nlgText = appContext.getString(R.string.setting_fail_tips);
                    }
                } else {
                    // Reply is the phone prefix followed by the CPU template filled with
                    // getCpuInfo. An example fill is "2.2GHz SDM660 AIE " plus the octa-core
                    // string.
                    nlgText = appContext.getString(R.string.phone_query_tips) + appContext.getString(R.string.cpu_query_tips, getCpuInfo(appContext));
                }
                break;
            case "model":
                nlgText = appContext.getString(R.string.phone_query_tips)
                        + appContext.getString(R.string.model_query_tips, ActionReportUtil.getDisplayName());
                break;
            case "screen_size":
                // A size supplied by NLU is preferred. Otherwise the measured diagonal, rounded to
                // two decimals (e.g. "6.58"), is spoken, followed by the
                // settings_screen_size_error text.
                if (!TextUtils.isEmpty(screenSize)) {
                    nlgText = appContext.getString(R.string.phone_query_tips)
                            + appContext.getString(R.string.screen_query_tips_4_nlu, screenSize);
                } else {
                    nlgText = appContext.getString(R.string.phone_query_tips)
                           + appContext.getString(R.string.screen_query_tips, getScreenSize() + "")
                           + appContext.getString(R.string.settings_screen_size_error);
                }
            break;
            case "battery":
                // For these four device names, battery capacity is not read, and an error string
                // is replied instead.
                if ("vivo X20".equals(ActionReportUtil.getDeviceName())
                        || "vivo X20A".equals(ActionReportUtil.getDeviceName())
                        || "vivo X21".equals(ActionReportUtil.getDeviceName())
                        || "vivo X21A".equals(ActionReportUtil.getDeviceName())) {
                    nlgText = appContext.getString(R.string.settings_battery_error);
                } else {
                    nlgText = appContext.getString(R.string.phone_query_tips)
                        + appContext.getString(R.string.battery_query_tips, getBatteryCapacity(appContext));
                }
                break;
            case "universal_info":
                // Uses the same condition as the "cpu" case. When the CPU can't be read, the CPU
                // part is left out. Otherwise it is followed by a full-width comma so the next
                // part joins cleanly.
                String cpuInfo = "";
                if (isMtkPlatform() && !PackageSecurityUtils.isSystemUid("com.vivo.base.agent")) { //除了非mt机，其余都需要判断是否为外部app
                    cpuInfo = "";
                } else {
                    cpuInfo = appContext.getString(R.string.cpu_query_tips, getCpuInfo(appContext)) + "，";
                }
                // Four combinations are handled. If NLU gave a size and the device is not one of
                // the four listed, the reply covers storage, free space, battery and that size. If
                // a size was given on a listed device, battery and free space are left out. If a
                // listed device gave no size, the reply uses the measured size. Any other device
                // with no size gets the full reply with the measured size.
                if (!TextUtils.isEmpty(screenSize)
                        && !"vivo X20".equals(ActionReportUtil.getDeviceName())
                        && !"vivo X20A".equals(ActionReportUtil.getDeviceName())
                        && !"vivo X21".equals(ActionReportUtil.getDeviceName())
                        && !"vivo X21A".equals(ActionReportUtil.getDeviceName())) {
                    nlgText = appContext.getString(R.string.phone_query_tips)
                            + cpuInfo
                            + appContext.getString(R.string.setting_storage_query_nlg, getStorageCapacityLabel()) + "，"
                            + appContext.getString(R.string.setting_storage_surplus_nlg, getAvailableStorageGb()) + "，"
                            + appContext.getString(R.string.battery_query_tips, getBatteryCapacity(appContext)) + "，"
                            + appContext.getString(R.string.screen_query_tips_4_nlu, screenSize);
                } else if (!TextUtils.isEmpty(screenSize)) {
                    nlgText = appContext.getString(R.string.phone_query_tips)
                        + cpuInfo
                        + appContext.getString(R.string.setting_storage_query_nlg, getStorageCapacityLabel()) + "，"
                        + appContext.getString(R.string.screen_query_tips_4_nlu, screenSize);
                } else if ("vivo X20".equals(ActionReportUtil.getDeviceName())
                    || "vivo X20A".equals(ActionReportUtil.getDeviceName())
                    || "vivo X21".equals(ActionReportUtil.getDeviceName())
                    || "vivo X21A".equals(ActionReportUtil.getDeviceName())) {
                    nlgText = appContext.getString(R.string.phone_query_tips)
                        + cpuInfo
                        + appContext.getString(R.string.setting_storage_query_nlg, getStorageCapacityLabel()) + "，"
                        + appContext.getString(R.string.screen_query_tips, getScreenSize() + "")
                        + appContext.getString(R.string.settings_screen_size_error);
                } else {
                    nlgText = appContext.getString(R.string.phone_query_tips)
                        + cpuInfo
                        + appContext.getString(R.string.setting_storage_query_nlg, getStorageCapacityLabel()) + "，"
                        + appContext.getString(R.string.setting_storage_surplus_nlg, getAvailableStorageGb()) + "，"
                        + appContext.getString(R.string.battery_query_tips, getBatteryCapacity(appContext)) + "，"
                        + appContext.getString(R.string.screen_query_tips, getScreenSize() + "")
                        + appContext.getString(R.string.settings_screen_size_error);
                }
                break;
            case "storage":
                // X20/X20A get only the total capacity label. Other devices get the RamMemUtil
                // memory text plus total capacity and free space in decimal GB.
                if ("vivo X20".equals(ActionReportUtil.getDeviceName())
                        || "vivo X20A".equals(ActionReportUtil.getDeviceName())) {
                    nlgText = appContext.getString(R.string.setting_storage_head_tips)
                            + appContext.getString(R.string.setting_storage_query_nlg, getStorageCapacityLabel());
                } else {
                    if (storageInfo == null) {
                        storageInfo = new RamMemUtil(appContext);
                    }
                    nlgText = storageInfo.getMemoryInfo()
                            + appContext.getString(R.string.rom_memery_totel,
                                    getStorageCapacityLabel(), getAvailableStorageGb());
                }
                break;
            default:
                // Reached for unknown properties and for the "" produced by a missing payload or
                // key.
                nlgText = appContext.getString(R.string.setting_error_tip);
                break;
        }

        // Reached by every branch, including the error default, so the caller is always told
        // "success" after the reply is shown.
        EventDispatcher.getInstance().requestDisplay(nlgText);
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommandWithPayload(String json, Map<String, String> payload) {

    }

    /**
     * Gets battery capacity.
     *
     * @return the battery capacity
     */
    public static String getBatteryCapacity(Context context) {
        // Builds the hidden com.android.internal.os.PowerProfile with the context by reflection,
        // then calls its getBatteryCapacity. Any failure is logged and the value stays 0, giving
        // "0.0 mAh". A capacity of 4000 gives "4000.0 mAh".
        double batteryCapacity = 0;
        try {
            Object powerProfile;
            Class powerProfileClass;
            powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            powerProfile = powerProfileClass.getConstructor(Context.class).newInstance(context);
            batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(powerProfile);
        } catch (Exception e) {
            LogUtils2.error("QueryPhoneInfoHandler", "", e);
        }
        return String.valueOf(batteryCapacity + " mAh");
    }

    /**
     * Gets cpu info.
     *
     * @param context the context
     * @return the cpu info
     */
    public String getCpuInfo(Context context) {
        String model = getCpuModel(context);
        String dRate = getCpuMaxFrequency();
        int coreNum = getCpuCoreNumber();
        int coreStringId;
        String cpuInfo;
        // Buckets the core count into a wording: 7 or more gives octa, 3–6 gives quad, 1–2 gives
        // dual, and 0 or less gives single. For example, 8 cores gives octa and 4 gives quad.
        if (coreNum >= 7) {
            coreStringId = R.string.cpu_info_octa_core;
        } else if (coreNum >= 3) {
            coreStringId = R.string.cpu_info_quad_core;
        } else if (coreNum >= 1) {
            coreStringId = R.string.cpu_info_dual_core;
        } else {
            coreStringId = R.string.cpu_info_single_core;
        }
        // On MTK the model name is shown only when it is non-empty and not just "mtk". Platform
        // MTK6771 swaps the core-count wording for its own fixed string.
        if (isMtkPlatform()) {
            boolean isNeedShowMtkModel = !TextUtils.isEmpty(model)
                    && !"mtk".equalsIgnoreCase(model);
            LogUtils2.debug("QueryPhoneInfoHandler", "isNeedShowMtkModel: " + isNeedShowMtkModel);
            if (getPlatform().equalsIgnoreCase("MTK6771")) {
                if (isNeedShowMtkModel) {
                    cpuInfo = dRate + "GHz " + model + " " + context.getString(R.string.cpu_info_for_6771);
                } else {
                    cpuInfo = dRate + "GHz " + context.getString(R.string.cpu_info_for_6771);
                }
            } else {
                if (isNeedShowMtkModel) {
                    cpuInfo = dRate + "GHz " + model + " " + context.getString(coreStringId);
                } else {
                    cpuInfo = dRate + "GHz " + context.getString(coreStringId);
                }
            }
        } else {
            // Platform checks run in this order, and the first match wins. QCOM8996 always shows
            // the model. QCOM8976 shows it only for models ending in "653" and otherwise uses a
            // fixed string. QCOM8937 always uses a fixed string. After the platform checks, the
            // model-based rules apply.
            if (getPlatform().equalsIgnoreCase("QCOM8996")) {
                cpuInfo = dRate + "GHz " + model + " " + context.getString(coreStringId);
            } else if (getPlatform().equalsIgnoreCase("QCOM8976")) {
                if (model != null && model.endsWith("653")) {
                    cpuInfo = dRate + "GHz " + model + " " + context.getString(coreStringId);
                } else {
                    cpuInfo = dRate + "GHz " + context.getString(R.string.cpu_info_for_8976);
                }
            } else if (getPlatform().equalsIgnoreCase("QCOM8937")) {
                cpuInfo = dRate + "GHz " + context.getString(R.string.cpu_info_for_8937);
            } else if (model != null && model.contains("660")
                    && !Arrays.asList(EXCLUDED_MODELS).contains(ActionReportUtil.getDeviceName())) {
                cpuInfo = dRate + "GHz " + model + " AIE " + context.getString(coreStringId);
            } else if (model != null && model.contains("450") && ("1.8").equals(dRate)) {
                cpuInfo = context.getString(R.string.cpu_info_for_450);
            } else {
                cpuInfo = dRate + "GHz " + model + " " + context.getString(coreStringId);
            }
        }
        LogUtils2.info("QueryPhoneInfoHandler", "getCpuInfo model:" + model + " dRate:" + dRate + " coreNum:" + coreNum + " cpuInfo:" + cpuInfo);
        return cpuInfo;
    }

    public static String getCpuModel(Context context) {
        return FtCpuInfo.getCpuModel(context);
    }

    public static int getCpuCoreNumber() {
        return FtCpuInfo.getCPUCoreNumber();
    }

    /**
     * Is mtk platform boolean.
     *
     * @return the boolean
     */
    public static boolean isMtkPlatform() {
        return FtBuild.isMTKPlatform();
    }

    public static String getPlatform() {
        // Falls back to "unknown" when the property is unset, so callers' equalsIgnoreCase never
        // runs on null.
        return SystemProperties.get("ro.vivo.product.platform",
                "unknown");
    }

    private String getCpuMaxFrequency() {
        // Below Android P the raw maximum rate is used when it is non-zero. A zero rate, and every
        // rate from P onward, use FtCpuInfo's ready-made display string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            long cpuRate = FtCpuInfo.getMaxCpuRate();
            LogUtils2.debug("QueryPhoneInfoHandler", "getMaxCpuRate: " + cpuRate);
            if (cpuRate == 0) {
                String result = FtCpuInfo.getDisplayMaxCpuRate();
                LogUtils2.debug("QueryPhoneInfoHandler", "getDisplayMaxCpuRate: " + result);
                return result;
            } else {
                // Divides by one million and rounds to one decimal. For example, 2208000 becomes
                // 2.208, then ×10 gives 22.08, which rounds to 22, and /10 gives "2.2".
                double result = Math.round(cpuRate / 1000000d * 10) / 10.0;
                return "" + result;
            }
        } else {
            String result = FtCpuInfo.getDisplayMaxCpuRate();
            LogUtils2.debug("QueryPhoneInfoHandler", "getDisplayMaxCpuRate: " + result);
            return result;
        }
    }

    private double getScreenSize() {
        // Uses real metrics, which include system bar areas, and divides pixels by the per-axis
        // physical dpi to get inches. For example, 1080×2400 at 400 dpi gives 2.7 and 6.0, and
        // sqrt(43.29) rounded to two decimals is 6.58.
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDPI = dm.densityDpi;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        float x = width / xdpi;
        float y = height / ydpi;
        return Math.round(sqrt(x * x + y * y) * 100) / 100.0;
    }

    private double sqrt(double s) {
        // Walks up from 0 in 0.1 steps until temp² exceeds s, which gives a start just above the
        // root (about 6.6 for 43.29). Ten Newton steps then refine that start. The loop time grows
        // with √s, which is small for screen sizes in inches.
        double dev = 0.1;
        // A negative input throws IllegalArgumentException out of the method. The empty finally
        // block does not catch it.
        if (s < 0) {
            try {
                throw new IllegalArgumentException("argument must be a positive!");// 负数抛异常
            } finally {
            }
        }
        double temp = 0;
        while (temp * temp <= s) {
            temp += dev;
        }
        for (int i = 0; i < 10; i++) {
            // Each step averages temp with s/temp. Starting above the root, this converges to √s.
            temp = (s / temp + temp) / 2.0; // 按Newton迭代公式计算
        }
        return temp;
    }


    private long getAvailableStorage(String path) {
        long externalStorage = 0;
        try {
            // Free bytes are the available blocks times the block size, both as long. Any
            // exception, such as for a bad path, is logged and 0 is returned.
            StatFs statFs = new StatFs(path);
            long available = statFs.getAvailableBlocksLong();
            long size = statFs.getBlockSizeLong();
            externalStorage = available * size;
        } catch (Exception e) {
            LogUtils2.error("QueryPhoneInfoHandler", e.getMessage());
        }
        return externalStorage;
    }

    private float getAvailableStorageGb() {
        // Divides by 10^9, so this gives decimal gigabytes. For example, 64,000,000,000 bytes
        // gives 64.0.
        long temp = getAvailableStorage("/storage/emulated/0");
        return (temp / 1000000000f);
    }

    private String getStorageCapacityLabel() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        // Integer division by 1024³ truncates to whole binary gigabytes. A volume of 119.7 GiB
        // gives 119.
        long total = blockSize * blockCount / 1024 / 1024 / 1024; //getGB
        // Rounds up to the next size label, because each test is strictly greater-than. For
        // example, 119 gives "128GB", exactly 128 also gives "128GB", and 129 gives "256GB". A
        // total of 1 or less gives "0GB".
        if (total > 512) {
            return "1TB";
        } else if (total > 256) {
            return "512GB";
        } else if (total > 128) {
            return "256GB";
        } else if (total > 64) {
            return "128GB";
        } else if (total > 32) {
            return "64GB";
        } else if (total > 16) {
            return "32GB";
        } else if (total > 8) {
            return "16GB";
        } else if (total > 4) {
            return "8GB";
        } else if (total > 2) {
            return "4GB";
        } else if (total > 1) {
            return "2GB";
        }
        return "0GB";
    }
}

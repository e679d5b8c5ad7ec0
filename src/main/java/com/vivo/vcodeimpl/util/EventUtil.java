/*
 * Caches device-wide request fields and per-module version data in static maps, then copies them
 * into outgoing request and event objects. init stores the two version numbers and fills
 * commonParams, measuring the screen first so the "p" entry is not "0*0". It then registers every
 * module id from AppInfo, building a VersionInfo and its JSON for each. Later lookups by module id
 * register a missing module lazily. The fill methods read commonParams, IdentifierManager and
 * ModuleConfigManager to decide which fields each request or event carries, so they only see real
 * values after init has run.
 */
package com.vivo.vcodeimpl.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class EventUtil {
    private static final String TAG = RuleUtil.genTag(EventUtil.class);

    /**
     * Device-wide values keyed by short field names such as "adro", "svs", "p" and "ec". They are
     * written only in initStaticParams and otherwise only read, so before init every get returns
     * null.
     */
    private static final HashMap<String, String> commonParams = new HashMap<>();
    /**
     * Maps a module id to the JSON form of that module's VersionInfo. An id whose JSON conversion
     * threw has an entry in versionInfos but none here.
     */
    private static final HashMap<String, String> moduleVersionJsons = new HashMap<>();
    /**
     * Maps a module id to the VersionInfo built by registerModule. fillCommonParams falls back to
     * this entry when the caller passes no VersionInfo.
     */
    private static final HashMap<String, VersionInfo> versionInfos = new HashMap<>();

    /**
     * Pixel size of the default display. A width of 0 means it has not been measured yet, which is
     * what lets initScreenSize run its measurement.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static long sdkVersion;
    private static long implVersion;


    /**
     * Copies system fields from commonParams plus a device id into the given request config. The
     * did is resolved anew on each call through getDeviceId rather than cached.
     */
    public static void fillRequestConfig(RequestConfigDto requestConfig){
        if (requestConfig == null){
            requestConfig = new RequestConfigDto();
        }
        requestConfig.setAdro(commonParams.get("adro"));
        requestConfig.setPrd(commonParams.get("prd"));
        requestConfig.setDid(getDeviceId());
        requestConfig.setCm(commonParams.get("cm"));
        requestConfig.setSvs(commonParams.get("svs"));
        requestConfig.setRom(commonParams.get("rom"));
        requestConfig.setdType(commonParams.get("dType"));
    }

    /**
     * Must run before the fill methods. sdkVersion and implVersion are assigned before
     * initStaticParams because that method writes them into commonParams as "sdk" and "implVer".
     */
    public static void init(long sdkVer, long implVer)throws NullPointerException {
        sdkVersion = sdkVer;
        implVersion = implVer;
        initStaticParams();

        LogUtil.d(TAG, "CommonParamsUtils init");
    }

    private static void initStaticParams() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        // Measured before the "p" entry below, since getScreenResolution formats the cached width
        // and height.
        initScreenSize(context);
        commonParams.put("adro", SystemUtil.getAndroidVer());
        commonParams.put("prd", SystemUtil.getPDName());
        commonParams.put("model", SystemUtil.getModelName());
        commonParams.put("cm", SystemUtil.getCountryCode(context));
        commonParams.put("svs", SystemUtil.getSoftwareVersion());
        commonParams.put("p", getScreenResolution());
        commonParams.put("rom", SystemUtil.getRomVersion());
        commonParams.put("custom", SystemUtil.getCustomName());

        // Read back through the getters, so the numbers passed to init are stored as strings; for
        // example, sdkVer 300 becomes "300".
        commonParams.put("sdk", String.valueOf(getSdkVersion()));
        commonParams.put("implVer", String.valueOf(getImplVersion()));
        commonParams.put("ps", SystemUtil.getProcessName(context));
        commonParams.put("tier", String.valueOf(SystemUtil.getTier()));
        commonParams.put("osn", SystemUtil.getOsName());
        commonParams.put("osv", SystemUtil.getOsVersion());
        commonParams.put("dType", SystemUtil.getDeviceType());
        commonParams.put("ec", SystemUtil.getExtCom());
        // Runs last because registerModule copies "svs", "sdk" and "implVer" out of commonParams,
        // so those entries must already be set.
        initModules();
    }

    /**
     * Registers every module id that AppInfo reports; a null list registers nothing.
     */
    private static void initModules(){
        List<String> mids = AppInfo.getModuleIds();
        if (mids != null){
            for (String mid : mids) {
                loadModule(mid);
            }
        }
    }

    /**
     * Combines the shared system, SDK and impl versions with the module's version name and code,
     * then stores the result and its JSON under the module id. Registering the same id again
     * overwrites both entries. A null moduleInfo stores nothing, so a later lookup for that id
     * stays empty and tries loading again.
     */
    public static void registerModule(ModuleInfo moduleInfo){
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setSys(commonParams.get("svs"));
        versionInfo.setSdk(commonParams.get("sdk"));
        versionInfo.setImplVer(commonParams.get("implVer"));
        if (moduleInfo != null){
            versionInfo.setMvn(moduleInfo.getVersionName());
            versionInfo.setMvc(moduleInfo.getVersionCode());
        }
        if (moduleInfo != null) {
            versionInfos.put(moduleInfo.getModuleId(), versionInfo);
            try {
                // If conversion throws, the VersionInfo stays registered while moduleVersionJsons
                // lacks the id, so getModuleVersionJson reloads the module on every call for that
                // id.
                String json = JsonUtil.versionInfo2json(versionInfo);
                moduleVersionJsons.put(moduleInfo.getModuleId(), json);
            } catch (Exception e) {
                LogUtil.e(TAG, "JsonJson parse error");

            }
        }
    }

    private static void loadModule(String mid){
        // AppInfo may return null for an unknown id; registerModule then stores nothing.
        ModuleInfo moduleInfo = AppInfo.getModuleInfo(mid);
        registerModule(moduleInfo);
    }
    /**
     * 获取当前application version json串
     */
    public static String getModuleVersionJson(String mid) {

        // An id missing from the cache is loaded from AppInfo first. If that still yields nothing,
        // the result is null.
        if (!moduleVersionJsons.containsKey(mid)) {
            loadModule(mid);
        }
        return moduleVersionJsons.get(mid);
    }

    public static VersionInfo getVersionInfo(String mid){
        if (!versionInfos.containsKey(mid)){
            loadModule(mid);
        }
        return versionInfos.get(mid);
    }
    /**
     * 获取当前屏幕分辨率
     */
    public static String getScreenResolution() {
        // Joins width and height with '*'; for example, 1080 and 2400 give "1080*2400". Before
        // initScreenSize has measured, this gives "0*0".
        return screenWidth + "*" + screenHeight;
    }

    private static void initScreenSize(Context context){
        // Measures only while the width is still 0, so later calls return at once. If the window
        // service or default display is missing, the fresh DisplayMetrics keeps both sizes at 0,
        // and the next call tries again.
        if (screenWidth == 0){
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display defaultDisplay = wm.getDefaultDisplay();
                if (defaultDisplay != null) {
                    defaultDisplay.getMetrics(dm);
                }
            }
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

    /**
     * did 优先级：境外 guid -> asid -> uuid
     *            境内 vaid -> uuid
     */
    public static String getDeviceId() {
        // Null and empty strings both count as missing. Every branch that finds no usable
        // identifier falls through to the UUID from SystemUtil at the end.
        if(SystemUtil.isOversea()) {
            String uuid = IdentifierManager.getInstance().getGuid();
            if (!TextUtils.isEmpty(uuid)) {
                LogUtil.d(TAG, "request did is guid");
                return uuid;
            }else{
                String ngid = IdentifierManager.getInstance().getAsid();
                if (!TextUtils.isEmpty(ngid)) {
                    LogUtil.d(TAG, "request did is NGuid");
                    return ngid;
                }
            }
        }else{
            String vaid = IdentifierManager.getInstance().getVaid();
            if (!TextUtils.isEmpty(vaid)) {
                LogUtil.d(TAG, "request did is vaid");
                return vaid;
            }
        }
        LogUtil.d(TAG, "request did is uuid");
        return SystemUtil.getUUID(TrackerConfigImpl.getInstance().getContext());
    }

    /**
     * Only the part after a single '|' is checked. "x|00003" gives "3", while "00003" alone or
     * "a|b|00003" splits into 1 or 3 parts and gives "1".
     */
    public static String getChannelType(String appLevel){
        //渠道级别: 00002 -> 2，00003 -> 3，00004/00041 -> 4，其他 -> 1
        if (TextUtils.isEmpty(appLevel)){
            return "1";
        }
        String[] ss = appLevel.split("\\|");
        if(ss.length == 2){
            switch (ss[1]){
                case "00002":
                    return "2";
                case "00003":
                    return "3";
                case "00004":
                case "00041":
                    return "4";
                default:
                    return "1";
            }
        }
        return "1";
    }

    /**
     * Gathers each non-empty identifier under a short key. It returns null, never "{}", when none
     * is present or when building the JSON throws.
     */
    public static String getIdentifiersJson(){
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getDid())) {
                jsonObject.put("did", IdentifierManager.getInstance().getDid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getEmmcid())) {
                jsonObject.put("e", IdentifierManager.getInstance().getEmmcid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getVaid())) {
                jsonObject.put("vaid", IdentifierManager.getInstance().getVaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getOaid())) {
                jsonObject.put("oaid", IdentifierManager.getInstance().getOaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getAaid())) {
                jsonObject.put("aaid", IdentifierManager.getInstance().getAaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getGaid())) {
                jsonObject.put("gaid", IdentifierManager.getInstance().getGaid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getGuid())) {
                jsonObject.put("guid", IdentifierManager.getInstance().getGuid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getAsid())) {
                jsonObject.put("asid", IdentifierManager.getInstance().getAsid());
            }
            if (!TextUtils.isEmpty(IdentifierManager.getInstance().getSn())) {
                jsonObject.put("sn", IdentifierManager.getInstance().getSn());
            }
            if (jsonObject.length() > 0){
                return jsonObject.toString();
            }
        }catch (Exception e){
            LogUtil.e(TAG, " identifier 2 json error");
        }
        return null;
    }

    /**
     * 填充上传事件的额外字段
     */
    public static void fillEventParams(PostEventDataDto.PostEvent event, String moduleId, String eventId){

        // Per-event identifiers are opt-in: only keys listed in the event's configured args are
        // copied. An unknown module or event leaves the event untouched.
        ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null){
            LogUtil.e(TAG, "setEventParams config is null!!");
            return;
        }
        ModuleConfig.EventConfig eConfig = config.getEvent(eventId);
        if (eConfig == null){
            LogUtil.e(TAG, "setEventParams eConfig is null!!");
            return;
        }
        ArrayList<String> params = eConfig.getEventArgs();
        if (params != null && !params.isEmpty()) {
            for (String key : params) {
                // Unrecognised keys fall through the switch and are ignored. A key listed twice
                // sets the same field again with the current value.
                switch (key) {
                    case "did":
                        event.setDid(IdentifierManager.getInstance().getDid());
                        break;
                    case "e":
                        event.setE(IdentifierManager.getInstance().getEmmcid());
                        break;
                    case "vaid":
                        event.setVaid(IdentifierManager.getInstance().getVaid());
                        break;
                    case "oaid":
                        event.setOaid(IdentifierManager.getInstance().getOaid());
                        break;
                    case "aaid":
                        event.setAaid(IdentifierManager.getInstance().getAaid());
                        break;
                    case "gaid":
                        event.setGaid(IdentifierManager.getInstance().getGaid());
                        break;
                    case "guid":
                        event.setGuid(IdentifierManager.getInstance().getGuid());
                        break;
                    case "asid":
                        event.setAsid(IdentifierManager.getInstance().getAsid());
                        break;
                    case "sn":
                        event.setSn(IdentifierManager.getInstance().getSn());
                        break;
                }
            }
        }
    }

    /**
     * 填充上传事件的公共字段
     */
    public static void fillCommonParams(PostEventDataDto event, String moduleId, VersionInfo versionInfo){
        LogUtil.d(TAG, "setCommonParams versionInfo:"+versionInfo);

        // A module without a config returns before any field is filled, including "ec".
        ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null){
            LogUtil.e(TAG, "setCommonParams config is null!!");
            return;
        }
        ModuleInfo moduleInfo = AppInfo.getModuleInfo(moduleId);
        // A missing ModuleInfo is only logged. Filling continues, and the mid and mpkg fields are
        // then left unset.
        if (moduleInfo == null){
            LogUtil.e(TAG, "setCommonParams moduleInfo is null!!");
        }
        ArrayList<String> args = config.getModule().getEventArgs();
        // A module with no arg list is given ["*ALL*"], and that list is written back into the
        // config. Later calls therefore find it set, and every common field is filled.
        if (args == null) {
            args = new ArrayList<>();
            args.add("*ALL*");
            config.getModule().setEventArgs(args);
        }

        // An explicit versionInfo wins over the cached one for this module. The cached one may
        // itself be null if the module was never registered.
        fillCommonParamsList(event, moduleInfo, versionInfo != null? versionInfo : versionInfos.get(moduleId), args);
    }

    public static void fillCommonParamsList( PostEventDataDto event, ModuleInfo moduleInfo,
                                             VersionInfo versionInfo, ArrayList<String> params){
        Context context = TrackerConfigImpl.getInstance().getContext();
        // Walks params in order and sets each named field. An "*ALL*" entry fills every common
        // field and returns at once, so keys after it are skipped, while fields set by keys before
        // it are simply written again.
        if (event == null) {
            event = new PostEventDataDto();
        }

        // Set for every call whatever the param list holds, even an empty list.
        event.setExtCom(commonParams.get("ec"));
        // A custom name that is empty or "unknown" is treated as absent and not sent.
        String custom = commonParams.get("custom");
        for (String key : params) {
            switch (key) {
                case "*ALL*":
                    //所有字段都填充
                    event.setAdro(commonParams.get("adro"));
                    event.setPrd(commonParams.get("prd"));
                    event.setModel(commonParams.get("model"));
                    event.setCm(commonParams.get("cm"));
                    // et, nr, tr and the SIM fields are read when the event is filled rather than
                    // cached, so each event gets current values.
                    event.setEt(SystemUtil.getElapsedTime());
                    event.setP(commonParams.get("p"));
                    event.setRom(commonParams.get("rom"));
                    if (!TextUtils.isEmpty(custom) && !"unknown".equals(custom)) {
                        event.setCustom(custom);

                    }
                    event.setS1Time(DeviceUtil.getSimTime1(context));
                    event.setS1Type(DeviceUtil.getSimId1(context));
                    event.setS2Time(DeviceUtil.getSimTime2(context));
                    event.setS2Type(DeviceUtil.getSimId2(context));
                    // Version fields come from the VersionInfo, so they can differ per module.
                    // With no VersionInfo they stay unset.
                    if (versionInfo != null){
                        event.setSvs(versionInfo.getSys());
                        event.setSdk(versionInfo.getSdk());
                        event.setImplVer(versionInfo.getImplVer());
                        event.setMvc(versionInfo.getMvc());
                        event.setMvn(versionInfo.getMvn());
                    }
                    event.setPs(commonParams.get("ps"));
                    event.setNr(String.valueOf(NetworkUtils.getNetWorkSubType()));
                    event.setTr(String.valueOf(System.currentTimeMillis()));
                    if (moduleInfo != null) {
                        event.setMid(moduleInfo.getModuleId());
                        event.setMpkg(moduleInfo.getPkgName());
                    }
                    event.setTier(commonParams.get("tier"));
                    event.setOsn(commonParams.get("osn"));
                    event.setOsv(commonParams.get("osv"));
                    event.setDType(commonParams.get("dType"));
                    // Returns rather than breaks, because the full set is already filled and any
                    // remaining keys would only repeat it.
                    return;
                case "adro":
                    event.setAdro(commonParams.get("adro"));
                    break;

                case "prd":
                    event.setPrd(commonParams.get("prd"));
                    break;
                case "model":
                    event.setModel(commonParams.get("model"));
                    break;
                case "cm":
                    event.setCm(commonParams.get("cm"));
                    break;
                case "svs":
                    // svs is taken from the VersionInfo's sys field, which registerModule copied
                    // from commonParams when the module was registered.
                    if (versionInfo != null) {
                        event.setSvs(versionInfo.getSys());
                    }
                    break;
                case "et":
                    event.setEt(SystemUtil.getElapsedTime());
                    break;
                case "p":
                    event.setP(commonParams.get("p"));
                    break;
                case "rom":
                    event.setRom(commonParams.get("rom"));
                    break;
                case "custom":
                    if (!TextUtils.isEmpty(custom) && !"unknown".equals(custom)) {
                        event.setCustom(custom);
                    }
                    break;
                case "s1Time":
                    event.setS1Time(DeviceUtil.getSimTime1(context));
                    break;
                case "s1Type":
                    event.setS1Type(DeviceUtil.getSimId1(context));
                    break;
                case "s2Time":
                    event.setS2Time(DeviceUtil.getSimTime2(context));
                    break;
                case "s2Type":
                    event.setS2Type(DeviceUtil.getSimId2(context));
                    break;
                case "sdk":
                    if (versionInfo != null) {
                        event.setSdk(versionInfo.getSdk());
                    }
                    break;
                case "implVer":
                    if (versionInfo != null) {
                        event.setImplVer(versionInfo.getImplVer());
                    }
                    break;
                case "ps":
                    event.setPs(commonParams.get("ps"));
                    break;
                case "mid":
                    if (moduleInfo != null) {
                        event.setMid(moduleInfo.getModuleId());
                    }
                    break;
                case "mpkg":
                    if (moduleInfo != null) {
                        event.setMpkg(moduleInfo.getPkgName());
                    }
                    break;
                case "mvc":
                    if (versionInfo != null) {
                        event.setMvc(versionInfo.getMvc());
                    }
                    break;
                case "mvn":
                    if (versionInfo != null) {
                        event.setMvn(versionInfo.getMvn());
                    }
                    break;
                case "nr":
                    event.setNr(String.valueOf(NetworkUtils.getNetWorkSubType()));
                    break;
                case "tr":
                    event.setTr(String.valueOf(System.currentTimeMillis()));
                    break;
                case "tier":
                    event.setTier(commonParams.get("tier"));
                    break;
                case "osn":
                    event.setOsn(commonParams.get("osn"));
                    break;
                case "osv":
                    event.setOsv(commonParams.get("osv"));
                    break;
                case "dType":
                    event.setDType(commonParams.get("dType"));
                    break;
            }
        }
    }

    /**
     * uuid生成器
     */
    public static String generateUuid(){
        // Returns a fresh random version-4 UUID string on each call, 36 characters including
        // hyphens.
        return UUID.randomUUID().toString();
    }

    /**
     * Returns 0 until init has run.
     */
    public static long getSdkVersion() {
        return sdkVersion;
    }

    public static long getImplVersion() {
        return implVersion;
    }
}

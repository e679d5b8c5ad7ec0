/*
 * Builds the rule request for one module and hands the response to ConfigResponseParser. The
 * module's type from AppInfo decides both the URL and the body. Types 3, 4 and 5 go to the FNK
 * rule URL and report every locally held config under the layer letter F, N or K. Types 1 and 2
 * use the plain rule URL and report their single config under "A". Each reported config carries
 * its stored times and version while it is still usable, or zeros to ask for a fresh rule set, and
 * the body is plain UTF-8 JSON, neither encrypted nor compressed.
 */
package com.vivo.vcodeimpl.config.request;

import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.http.BaseHttpRequest;
import com.vivo.vcodeimpl.http.JsonParser;
import com.vivo.vcodeimpl.http.RequestConfig;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.net.RequestConfigDto;
import com.vivo.vcodeimpl.util.EventUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ConfigRequest extends BaseHttpRequest<List<ModuleConfig>> {

    private static final String TAG = RuleUtil.genTag(ConfigRequest.class);

    public ConfigRequest(String moduleId, ResponseListener<List<ModuleConfig>> callBack) {
        super(moduleId, null, callBack);
    }

    @Override
    protected RequestConfig getParams() {
        return new RequestConfig.Builder()
                .setContentType("application/json;charset=utf-8")
                .setUrl(doRequest() ? ModuleConfigManager.getFnkRuleUrl() : ModuleConfigManager.getRuleUrl())
                .setEncrypt(false)
                .setCompress(false)
                .build();
    }

    @Override
    protected int getRequestType() {
        return 1;
    }

    @Override
    protected byte[] getBody() throws UnsupportedEncodingException {
        String jsonString = buildRequestJson();
        // A null or empty JSON string, as when AppInfo has no ModuleInfo for the module, yields a
        // null body rather than an empty byte array.
        return !TextUtils.isEmpty(jsonString) ? jsonString.getBytes("UTF-8") : null;
    }

    /**
     * True only for module types 3, 4 and 5; a missing ModuleInfo counts as false, which selects
     * the plain rule URL.
     */
    private boolean doRequest() {
        ModuleInfo moduleInfo = AppInfo.getModuleInfo(moduleId);
        if (null == moduleInfo) {
            return false;
        }
        int type = moduleInfo.getType();
        return 3 == type || 4 == type || 5 == type; // 分层模块单独请求
    }

    /**
     * 生成请求
     */
    private String buildRequestJson() {
        // 获取类型
        ModuleInfo moduleInfo = AppInfo.getModuleInfo(moduleId);
        LogUtil.i(TAG, "request config " + moduleInfo);
        if (moduleInfo == null) {
            LogUtil.e(TAG, "get sendEmptyMessageDelayed string error");
            return null;
        }
        // 获取模块ID
        String moduleId = moduleInfo.getModuleId();
        int type = moduleInfo.getType();
        List<ModuleConfig> configs = null;
        String requestType = "A";
        // Types outside 1 to 5 leave configs null and keep "A", and since the empty branch below
        // only fills a module entry for types 1 and 2, their request carries no module list.
        switch (type) {
            case 3: // F层
                configs = ModuleConfigManager.getInstance().getModuleConfigs(moduleId);
                requestType = "F";
                break;
            case 4: // N层
                configs = ModuleConfigManager.getInstance().getModuleConfigs(moduleId);
                requestType = "N";
                break;
            case 5: // K层
                configs = ModuleConfigManager.getInstance().getModuleConfigs(moduleId);
                requestType = "K";
                break;
            case 1:
            case 2: // 输入单个配置
                ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
                if (config != null) {
                    configs = new ArrayList<>(1);
                    configs.add(config);
                }
                break;
        }

        // 构建请求对象
        RequestConfigDto requestConfigDto = new RequestConfigDto();
        EventUtil.fillRequestConfig(requestConfigDto);

        // 设置请求
        requestConfigDto.setType(requestType);
        // 设置模块SDK版本
        String sdkVersion = moduleInfo.getVersionCode();
        requestConfigDto.setVs(sdkVersion);

        LogUtil.d(TAG, " local moduleConfigs = " + configs);
        if (configs == null || configs.size() == 0) {
            if (type == 1 || type == 2) {
                ArrayList<RequestConfigDto.RequestModuleDto> moduleDtos = new ArrayList<>(1);

                RequestConfigDto.RequestModuleDto module = new RequestConfigDto.RequestModuleDto();
                // Zero times with the module's own version ask the server for the whole rule set,
                // because no local config exists yet.
                module.setCtime(0);
                module.setPtime(0);
                module.setMid(moduleInfo.getModuleId());
                module.setMvs(moduleInfo.getVersionCode());
                moduleDtos.add(module);
                requestConfigDto.setMdls(moduleDtos);
            }
        } else {
            List<RequestConfigDto.RequestModuleDto> moduleDtos = new ArrayList<>();
            for (int i = 0; i < configs.size(); i++) {
                // 获取模块配置
                ModuleConfig config = configs.get(i);
                RequestConfigDto.RequestModuleDto module = new RequestConfigDto.RequestModuleDto();

                // 有效版本获取保存的时间
                if (TextUtils.equals(moduleInfo.getVersionCode(), config.getVersion())
                        && config.isValid()) {
                    module.setCtime(config.getUpdateTime());
                    module.setPtime(config.getRetryTime());
                    module.setMvs(config.getVersion());
                } else { // 当前版本与规则版本，长时间未更新时，都需要重头再来，ptime，ctime 置0
                    module.setCtime(0);
                    module.setPtime(0);
                    module.setMvs(moduleInfo.getVersionCode());
                }
                // The id comes from each config rather than from ModuleInfo, so a layered module
                // reports every sub-config under its own id.
                module.setMid(config.getModuleId());

                moduleDtos.add(module);
            }
            requestConfigDto.setMdls(moduleDtos);
        }

        String requestParams = JsonUtil.requestConfigDto2json(requestConfigDto);
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "moduleId = " + moduleId + " requestParams = " + requestParams);
        }
        return requestParams;
    }

    @Override
    protected JsonParser<List<ModuleConfig>> getParser() {
        return new ConfigResponseParser(moduleId);
    }

}

/*
 * Sends one config request for a module and turns the answer into config saves, failure counts and
 * quality-event codes. A success reports code 0 and saves each returned config. An error raises
 * the failure count and reports a code chosen from the error code.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.http.ResponseListener;

import java.util.List;

class ConfigRequest {
    private static final String TAG = RuleUtil.genTag("ConfigRequest");

    /**
     * execute starts the request; both callbacks use the module id captured here.
     */
    static void request(ModuleInfo info) {
        LogUtil.d(TAG, "request config:" + info.getModuleId());
        final String moduleId = info.getModuleId();
        com.vivo.vcodeimpl.config.request.ConfigRequest configRequest =
                new com.vivo.vcodeimpl.config.request.ConfigRequest(moduleId, new ResponseListener<List<ModuleConfig>>() {
            @Override
            public void onSuccess(List<ModuleConfig> data) {
                LogUtil.i(TAG, moduleId + " get config success.");
                // Code 0 is reported on every success, including an empty answer.
                QualityEventManager.getInstance().onConfigFailed(moduleId, 0);

                if (data == null || data.size() == 0) {
                    // no need update
                    LogUtil.i(TAG, "config not update!");
                    // An empty answer still calls saveConfig, with a null config, under the
                    // requested module id.
                    ConfigManager.getInstance().saveConfig(moduleId, (ModuleConfig) null);
                    return;
                }

                for (ModuleConfig config : data) {
                    if (config != null) {
                        // Each returned config is stamped with the requesting module's installed
                        // versionCode. It is then saved under its own module id, which may differ
                        // from the requested one.
                        config.setVersion(info.getVersionCode());
                        ConfigManager.getInstance().saveConfig(config.getModuleId(), config);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorTxt) {
                LogUtil.w(TAG, moduleId + " get config fail " + errorCode + ", " + errorTxt);
                ConfigManager.getInstance().incrementFailureCount(moduleId);

                // Example: error 400 reports code 2, while error 404 matches no case and reports
                // the default code 6.
                switch (errorCode) {
                    case 1:
                        QualityEventManager.getInstance().onConfigFailed(moduleId, 5);
                        break;
                    case 400:
                        QualityEventManager.getInstance().onConfigFailed(moduleId, 2);
                        break;
                    case 500:
                        QualityEventManager.getInstance().onConfigFailed(moduleId, 1);
                        break;
                    case 501:
                        QualityEventManager.getInstance().onConfigFailed(moduleId, 7);
                        break;
                    default:
                        QualityEventManager.getInstance().onConfigFailed(moduleId, 6);
                        break;
                }
            }
        });
        configRequest.execute();
    }
}

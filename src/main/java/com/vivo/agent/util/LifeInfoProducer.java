/*
 * Picks a default life-service app and reports it as a small JSON object. The default comes from
 * updateAppBeans, which takes the last whitelist bean of type 0 with the life_service intent, or
 * from an asynchronous ordered whitelist load that getDefaultAppJson starts. That load's callback
 * applies the same one-or-several selection as AppInstallChecker. The JSON is built right after
 * the load starts, so it carries the value from earlier updates or loads unless the callback has
 * already run.
 */
package com.vivo.agent.util;

import com.google.gson.JsonObject;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.model.bean.AppWhiteListBean;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;

import java.util.List;

public class LifeInfoProducer {
    private final String tag = "LifeInfoProducer";
    private String lifeIntent = "life_service";
    private String meituanPackage = "com.sankuai.meituan";
    private String dianpingPackage = "com.dianping.v1";
    /**
     * Read only by the fallbacks, which pick a package only when exactly one of the two is marked
     * available.
     */
    private boolean dianpingAvailable = false;
    private boolean meituanAvailable = false;
    private List<AppWhiteListBean> appBeans;
    private String defaultApp;

    public LifeInfoProducer() {
    }

    public void updateAppBeans(List<AppWhiteListBean> appBean) {
        appBeans = appBean;
        if (appBeans != null) {
            for (AppWhiteListBean bean : appBeans) {
                LogUtils2.debug(tag, "bean.getAppType(): " + bean.getAppType()+",bean.getIntent(): "+bean.getIntent());
                if (bean.getAppType() == 0 &&
                        lifeIntent.equals(bean.getIntent())) {
                    defaultApp = bean.getPackageName();
                }
            }
        }
        LogUtils2.debug(tag, "defaultApp " + defaultApp);
    }

    /**
     * One bean is chosen if installed; several are narrowed by AppSelectUtil to the only survivor
     * or the last with app type 0. Finding nothing leaves defaultApp unchanged.
     */
    private void loadDefaultAppAsync() {
        DataManager.getInstance().getAppWhiteListOrdered(lifeIntent, true, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T data) {
                LogUtils2.debug(tag, "data: " + data);
                if (data != null) {
                    appBeans = (List<AppWhiteListBean>) data;
                    int count = appBeans.size();
                    if (count == 1) {
                        AppWhiteListBean appWhiteListBean = appBeans.get(0);
                        if (AppIconManager.getInstance().isPackageInstalled(appWhiteListBean.getPackageName())) {
                            defaultApp = appWhiteListBean.getPackageName();
                        }
                    } else if (count > 1) {
                        List<String> packageNameList = AppSelectUtil.getAppAvilibleListFake(AgentApplication.getContext(), appBeans);
                        int appCount = packageNameList.size();
                        if (appCount == 1) {
                            defaultApp = packageNameList.get(0);
                        } else if (appCount > 1) {
                            // Example: available [A, B] with both beans of type 0 gives B.
                            for (String app : packageNameList) {
                                for (AppWhiteListBean bean : appBeans) {
                                    if (bean.getAppType() == 0 && app.equals(bean.getPackageName())) {
                                        defaultApp = app;
                                    }
                                }
                            }
                        }
                    }
                } else { // 兜底方案
                    if (dianpingAvailable && !meituanAvailable) {
                        defaultApp = dianpingPackage;
                    } else if (meituanAvailable && !dianpingAvailable) {
                        defaultApp = meituanPackage;
                    }
                }
                LogUtils2.debug(tag, "defaultApp " + defaultApp);
            }

            @Override
            public void onDataLoadFail() {
                if (dianpingAvailable && !meituanAvailable) {
                    defaultApp = dianpingPackage;
                } else if (meituanAvailable && !dianpingAvailable) {
                    defaultApp = meituanPackage;
                }
                LogUtils2.warn(tag, "defaultApp " + defaultApp + ", load wt list failed!");
            }
        });
    }


    private static volatile LifeInfoProducer instance;

    /**
     * Lazily creates the single instance with double-checked locking on the volatile field.
     */
    public static LifeInfoProducer getInstance() {
        if (instance == null) {
            synchronized (AppInstallChecker.class) {
                if (instance == null) {
                    instance = new LifeInfoProducer();
                }
            }
        }
        return instance;
    }

    /**
     * Returns defaultApp as an empty string while no default is known.
     */
    public String getDefaultAppJson() {
        loadDefaultAppAsync();
        JsonObject jj = new JsonObject();
        jj.addProperty("defaultApp", defaultApp == null ? "" : defaultApp);
        return jj.toString();
    }
}

// Stand-in for the map app's data-protocol client (com.autonavi.data.service, not served). No map
// app runs here: the service never connects, and a status query answers code -1 with no data.
package com.autonavi.data.service.manager;

import android.content.Context;

import com.autonavi.data.service.api.IProtocolCallBack;

public class DataProtocolManager {
    private static final DataProtocolManager INSTANCE = new DataProtocolManager();
    private final ServiceAPI serviceAPI = new ServiceAPI();

    public static DataProtocolManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void destory(Context context) {
    }

    public boolean isServiceConnected() {
        return false;
    }

    public void setDebug(boolean debug) {
    }

    public ServiceAPI getServiceAPI() {
        return serviceAPI;
    }

    public static class ServiceAPI {
        public void getCurrentStatus(IProtocolCallBack callBack) {
            if (callBack != null) {
                callBack.onJSONResult(-1, null);
            }
        }
    }
}

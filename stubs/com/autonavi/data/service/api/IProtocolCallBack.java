// Stand-in for the map app's data-protocol callback (com.autonavi.data.service, not served).
package com.autonavi.data.service.api;

public interface IProtocolCallBack {
    void onJSONResult(int code, String json);
}

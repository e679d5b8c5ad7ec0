package com.vivo.agent.display;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.agent.util.LogUtils2;
import com.vivo.vipc.databus.request.AsyncRequest;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's commuter addresses (1 home, 2 company) as the assistant app keeps them, read over the
 * VIPC data bus and kept up to date by listening to its changes. Responses are handled on the
 * given handler's thread.
 */
public class CommuterAddressVipcManager {
    private static final String TAG = "CommuterAddressVipcManager";
    private static final String ASSISTANT_PKG = "com.vivo.assistant";
    private static final String SCHEMA = "commuter_address";
    private static final long TIMEOUT_MS = 3000;

    private final SparseArray<String> addresses = new SparseArray<>();
    private AsyncRequest listenRequest;

    public void requestAddresses(Handler handler) {
        new Request(ASSISTANT_PKG, SCHEMA, "getAddress", Request.ACTION_CALL).newCall()
                .subscribe(TIMEOUT_MS, response -> handler.post(() -> onResponse(response)));
    }

    public void registerAddsChangeListener(Handler handler) {
        if (listenRequest != null) {
            listenRequest.cancel();
        }
        listenRequest = new Request(ASSISTANT_PKG, SCHEMA, "addressChanged", Request.ACTION_LISTEN).newCall();
        listenRequest.subscribe(0, response -> handler.post(() -> onResponse(response)));
    }

    public String getAddress2(int type) {
        return addresses.get(type);
    }

    private void onResponse(Response response) {
        if (response == null || !response.isSuccess()) {
            LogUtils2.d(TAG, "address response failed: " + response);
            return;
        }
        String data = response.getStringData();
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            addresses.put(1, json.optString("home", null));
            addresses.put(2, json.optString("company", null));
        } catch (JSONException e) {
            LogUtils2.e(TAG, "address parse error " + e);
        }
    }
}

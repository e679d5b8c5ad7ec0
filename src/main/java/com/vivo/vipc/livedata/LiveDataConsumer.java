package com.vivo.vipc.livedata;

import android.content.ContentValues;
import android.content.Context;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.internal.support.VipcLog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches live data from one producer app over the vipc data bus: each fetch names the business
 * and request code, with optional values (sent as a JSON body), and its listener hears the result
 * on a bus thread. A fetch that gets no answer within the timeout fails.
 */
public class LiveDataConsumer {
    private static final String TAG = "LiveDataConsumer";
    /** Time a fetch waits for the producer. */
    public static final long TIMEOUT_MS = 5000;

    private final String producerPkgName;

    private LiveDataConsumer(String producerPkgName) {
        this.producerPkgName = producerPkgName;
    }

    /** A consumer of the producer; sets up the bus with the context when that has not happened. */
    public static LiveDataConsumer create(Context context, String producerPkgName) {
        if (!BusConfig.isInitialized() && context != null) {
            BusConfig.init(context);
        }
        return new LiveDataConsumer(producerPkgName);
    }

    public void fetchData(String biz, int requestCode, LiveData.GetListener listener) {
        fetchData(biz, requestCode, null, listener);
    }

    public void fetchData(final String biz, final int requestCode, ContentValues values,
            final LiveData.GetListener listener) {
        Request request = new Request(producerPkgName, biz, String.valueOf(requestCode), Request.ACTION_CALL)
                .header("request_code", String.valueOf(requestCode));
        if (values != null && values.size() > 0) {
            JSONObject json = new JSONObject();
            try {
                for (Map.Entry<String, Object> e : values.valueSet()) {
                    json.put(e.getKey(), e.getValue());
                }
            } catch (Exception e) {
                VipcLog.errorWithCause(TAG, "values to json failed", e);
            }
            request.body(json.toString());
        }
        VipcLog.debug(TAG, "fetchData " + producerPkgName + "/" + biz + "/" + requestCode);
        request.newCall().subscribe(TIMEOUT_MS, response -> {
            LiveData liveData = new LiveData(producerPkgName, biz, requestCode, response);
            if (listener != null) {
                listener.onGet(liveData.isSuccess(), liveData);
            }
        });
    }
}

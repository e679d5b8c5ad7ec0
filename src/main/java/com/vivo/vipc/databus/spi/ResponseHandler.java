package com.vivo.vipc.databus.spi;

import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.internal.support.VipcLog;

/**
 * Receives the response of a bus request.
 */
public interface ResponseHandler {
    void handle(Response response);

    /** A handler that only logs the response. */
    static ResponseHandler getDefault() {
        return response -> VipcLog.debug("ResponseHandler", "default handle " + response);
    }
}

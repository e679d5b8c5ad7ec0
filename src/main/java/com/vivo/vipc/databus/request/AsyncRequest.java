/*
 * Adds a timeout to a BusHandler. subscribe starts an AsyncCall timer and then subscribes to the
 * handler through a wrapper that cancels the timer when a response arrives. A timeout is reported
 * as code -6 and a timer error as -3. In both cases the underlying call is cancelled first.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.spi.BusHandler;
import com.vivo.vipc.databus.spi.ResponseHandler;
import com.vivo.vipc.databus.util.DataBusUtils;
import com.vivo.vipc.internal.support.VipcLog;

public class AsyncRequest {
    private BusHandler asyncCall;

    AsyncRequest(BusHandler asyncCall) {
        DataBusUtils.checkNotNull(asyncCall, "asyncCall is null");
        this.asyncCall = asyncCall;
    }

    /**
     * 取消订阅
     */
    public void cancel() {
        // Delegates to the handler's start(); for AsyncCallImp that releases its CallProxy.
        asyncCall.start();
    }

    /**
     * 订阅请求响应数据
     * @param timeout 超时时间
     * @param subscriber 结果接收者
     */
    public void subscribe(final long timeout, final ResponseHandler subscriber) {
        // Zero passes this check; only negative values are rejected.
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0: " + timeout);
        }

        final AsyncCall call = new AsyncCall();
        call.setTimeout(timeout);

        VipcLog.debug("AsyncCallTimeoutExt", "onSubscribe--- subscriber= " + subscriber);
        // The timer is started before onSubscribe, so a response delivered inside onSubscribe
        // calls call.cancel() on a timer that is already running.
        call.start(new AsyncCall.AsyncCallback() {
            @Override
            public void onTimeout() {
                cancel();
                // With a null subscriber, the outcome is dropped after cancelling.
                if (subscriber != null)
                    subscriber.handle(Response.obtainError(-6, "request timeout"));
            }

            @Override
            public void onError(Exception e) {
                cancel();
                if (subscriber != null)
                    subscriber.handle(Response.obtainError(-3, "unknow error :" + e));
            }
        });

        asyncCall.onSubscribe(new ResponseHandler() {
            @Override
            public void handle(Response response) {
                // Stops the timer before forwarding, so a delivered response should not be
                // followed by the timeout callback.
                call.cancel();
                if (subscriber != null)
                    subscriber.handle(response);
            }
        });
    }
}

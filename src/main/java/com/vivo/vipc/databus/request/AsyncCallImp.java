/*
 * Bridges a Request to a CallProxy that delivers results to a ResponseHandler. onSubscribe builds
 * the proxy and checks that the target provider exists or that the package is in the request's
 * item list. If either holds, it registers the proxy and schedules it, unless the action only
 * registers. start() releases whatever proxy the latest onSubscribe created, so it has no effect
 * before a subscription.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.spi.BusHandler;
import com.vivo.vipc.databus.spi.ResponseHandler;
import com.vivo.vipc.internal.support.VipcLog;

import java.util.ArrayList;

public class AsyncCallImp implements BusHandler {

    /**
     * Null until onSubscribe runs; each later subscription replaces it without releasing the
     * previous one.
     */
    private CallProxy task;
    private Request config;

    AsyncCallImp(Request config) {
        this.config = config;
    }

    private void execute() {
        VipcLog.debug("AsyncCallImp", "execute");
        // Relies on task having been assigned; only onSubscribe calls this, after creating the
        // proxy.
        task.schedule();
    }

    @Override
    public void start() {
        // Reads the field once so the null check and the release act on the same proxy.
        CallProxy task = this.task;
        if (task != null) {
            task.release();
        }
    }


    @Override
    public void onSubscribe(ResponseHandler subscriber) {
        if (subscriber == null) {
            // The default handler replaces a null subscriber, so the error path below can call
            // handle without a null check.
            subscriber = ResponseHandler.getDefault();
            VipcLog.error("AsyncCallImp", "onSubscribe--- subscriber is not set ");
        }
        VipcLog.debug("AsyncCallImp", "onSubscribe--- subscriber= " + subscriber);
        task = new CallProxy(subscriber, config);
        ArrayList items = config.getItems();
        boolean inWhiteList = items != null && items.contains(config.getPkgName());
        boolean enable = task.isProviderExist();
        VipcLog.debug("AsyncCallImp", "onSubscribe--- inWhiteList=" + inWhiteList
                + ", enable=" + enable + ",schema=" + config.getSchema() + ",storage=" + config.getSign() + ",contentProviderPkgName=" + config.getPkgName());

        String authority = config.getPkgName() + ".vipc";
        // An error with code -1 is reported only when both checks fail; either one alone lets the
        // call proceed.
        if (!enable && !inWhiteList) {
            String errorMsg = "can't not find target VipcProvider: " + authority;
            VipcLog.debug("AsyncCallImp", "onSubscribe--- errorMsg= " + errorMsg);
            subscriber.handle(Response.obtainError(-1, errorMsg));
            return;
        }

        // Registration comes before the action check, so action 2 still registers even though
        // nothing is scheduled.
        task.register();

        // action 2 only registers, no request is executed
        if (getConfig().getAction() == 2) {
            VipcLog.debug("AsyncCallImp", "onSubscribe--- action= " + getConfig().getAction());
            return;
        }

        execute();
    }

    public Request getConfig() {
        return config;
    }

}

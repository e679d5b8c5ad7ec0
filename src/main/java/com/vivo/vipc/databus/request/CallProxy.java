package com.vivo.vipc.databus.request;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.spi.ResponseHandler;
import com.vivo.vipc.databus.util.DataBusUtils;
import com.vivo.vipc.databus.util.ExecutorFactory;
import com.vivo.vipc.internal.support.VipcLog;

/**
 * Runs a request against the producer's VipcProvider: ContentResolver.call on
 * "content://<producer>.vipc/<schema>/<sign>" with method "vipc_request", the Param under "param",
 * answered with a Response under "response". For a listening request it also watches that uri and
 * asks again on each change.
 */
class CallProxy {
    static final String METHOD = "vipc_request";
    static final String KEY_PARAM = "param";
    static final String KEY_RESPONSE = "response";
    private static final String TAG = "CallProxy";

    private final ResponseHandler subscriber;
    private final Request request;
    private final Uri uri;
    private ContentObserver observer;
    private volatile boolean released;

    CallProxy(ResponseHandler subscriber, Request request) {
        this.subscriber = subscriber;
        this.request = request;
        this.uri = DataBusUtils.buildUriBuilder(request.getPkgName() + ".vipc",
                String.valueOf(request.getSign()), String.valueOf(request.getSchema())).build();
    }

    private static Context context() {
        Context context = BusConfig.getContext();
        DataBusUtils.checkNotNull(context, "BusConfig.init has not run");
        return context;
    }

    boolean isProviderExist() {
        return context().getPackageManager().resolveContentProvider(request.getPkgName() + ".vipc", 0) != null;
    }

    void register() {
        if (request.getAction() != Request.ACTION_LISTEN) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                schedule();
            }
        };
        context().getContentResolver().registerContentObserver(uri, true, observer);
    }

    void schedule() {
        ExecutorFactory.getInstance().getExecutor().execute(() -> {
            if (released) {
                return;
            }
            subscriber.handle(call());
        });
    }

    private Response call() {
        try {
            ContentResolver resolver = context().getContentResolver();
            Bundle extras = new Bundle();
            extras.putParcelable(KEY_PARAM, request.toParam());
            Bundle result = resolver.call(uri, METHOD, request.getSchema(), extras);
            if (result == null) {
                return Response.obtainError(-4, "no result from " + uri.getAuthority());
            }
            result.setClassLoader(Response.class.getClassLoader());
            Response response = result.getParcelable(KEY_RESPONSE);
            return response == null ? Response.obtainError(-4, "empty result") : response;
        } catch (Exception e) {
            VipcLog.errorWithCause(TAG, "call " + uri + " failed", e);
            return Response.obtainError(-3, "call failed: " + e);
        }
    }

    void release() {
        released = true;
        if (observer != null) {
            context().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}

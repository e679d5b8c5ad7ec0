/*
 * Watches the register table URI of one producer package. When a change reports source type 0 for
 * that same package, it posts code 5103 with the package name to the handler, logged as needing to
 * poll producer info. create builds the URI once. observe registers only when the context, the URI
 * and the producer check all pass. dispose unregisters and then drops its references.
 */
package com.vivo.vipc.internal.consumer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.tables.RegisterTable;
import com.vivo.vipc.internal.support.PooledArgs;
import com.vivo.vipc.internal.support.VipcLog;

/**
 * RegisterObserver class for notify Consumer to listen notification for producer registered.
 */
public final class RegisterObserver extends ContentObserver {
    private static final String TAG = "RegisterObserver";

    private Context context = null;
    private String producerPkgName = null;
    private Uri producerUri = null;
    private Handler handler = null;

    private RegisterObserver(Context context, Handler handler, String pkgName) {
        // A null handler means onChange runs on a binder thread; the work is forwarded to the
        // supplied handler.
        super(null);
        this.context = context;
        this.producerPkgName = pkgName;
        this.handler = handler;
        this.producerUri = RegisterTable.buildTabUri(pkgName);
    }

    public static RegisterObserver create(Context context, Handler handler, String producerPkgName) {
        return new RegisterObserver(context, handler, producerPkgName);
    }

    public void observe() {
        VipcLog.debug(TAG, "observe");
        if (null == context) {
            VipcLog.debug(TAG, "observe context is null");
        } else if (null == producerUri) {
            VipcLog.debug(TAG, "observe uri is null");
        } else if (!VipcDbConstants.checkProducerExist(context, producerUri)) {
            VipcLog.debug(TAG, "observe invalid producer");
        } else {
            final ContentResolver resolver = context.getContentResolver();
            // Descendant URIs of the table are included, so row-level changes are delivered too.
            resolver.registerContentObserver(producerUri, true, this);
        }
    }

    public void unobserve() {
        VipcLog.debug(TAG, "unobserve");
        if (null == context) {
            VipcLog.debug(TAG, "unobserve context is null");
        } else {
            final ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(this);
        }
    }

    /**
     * unobserve must run before the context is cleared, since it unregisters through the context's
     * resolver.
     */
    public void dispose() {
        VipcLog.debug(TAG, "dispose");
        unobserve();
        if (null != context) {
            context = null;
        }

        if (null != handler) {
            handler = null;
        }

        if (null != producerUri) {
            producerUri = null;
        }
    }

    /**
     * The two-argument overload receives the platform's dispatches, so reaching this one is only
     * logged.
     */
    @Override
    public void onChange(boolean selfChange) {
        VipcLog.error(TAG, "Should never be reached.");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        VipcLog.debug(TAG, "onChange: selfChange=" + selfChange + ", uri=" + uri + ", mProducerPkgName=" + producerPkgName);
        String arg_source_type = uri.getQueryParameter("arg_source_type");
        String arg_pkg_name = uri.getQueryParameter("arg_pkg_name");
        // TextUtils.equals tolerates nulls, so a missing parameter simply falls to the ignore
        // branch. For example, arg_source_type=0 with this package posts the message, while
        // arg_source_type=1 is ignored.
        if (TextUtils.equals(arg_source_type, String.valueOf(0)) && TextUtils.equals(arg_pkg_name, producerPkgName)) {
            VipcLog.debug(TAG, "onChange: need poll producer info");
            PooledArgs args = PooledArgs.obtain();
            args.arg1 = producerPkgName;
            handler.obtainMessage(5103, args).sendToTarget();
        } else {
            VipcLog.debug(TAG, "onChange: ignore");
        }
    }
}

/*
 * Watches the notification URIs of one producer package and turns each change into a handler
 * message. observe builds one URI per module path, records it in a map and registers this observer
 * on it. onChange reads query parameters from the changed URI and picks a message code. It then
 * finds the module path whose registered URI is a path prefix of the changed one and posts pooled
 * arguments to the handler. unobserve unregisters and clears the map; dispose also drops the
 * context, handler and map.
 */
package com.vivo.vipc.internal.consumer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.internal.support.PooledArgs;
import com.vivo.vipc.internal.support.VipcLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Watcher for all of the notification pushed.
 */
public final class NotificationWorker extends ContentObserver {
    private static final String TAG = "NotificationObserver";

    private Context context = null;
    private String packageName = null;
    /**
     * Counts live-data notifications and is only used in a log line.
     */
    private AtomicInteger notifyCount = new AtomicInteger();
    /**
     * Maps each registered URI to its module path. A ConcurrentHashMap is used because onChange
     * may iterate it on the dispatch thread while observe writes from the caller's thread.
     */
    private Map<Uri, String> modulePaths = null;
    private Handler handler = null;

    private NotificationWorker(Context context, Handler handler, String packageName) {
        // With a null handler the platform calls onChange directly on a binder thread, so the real
        // work is handed to the handler passed in.
        super(null);
        this.context = context;
        this.packageName = packageName;
        this.handler = handler;
        modulePaths = new ConcurrentHashMap<>();
    }

    /**
     * Any parse failure, including a null string when the query parameter is missing, yields def.
     * For example, a URI with no dbver gives 0.
     */
    private int parseIntOrDefault(final String numberStr, final int def) {
        int number;
        try {
            number = Integer.parseInt(numberStr);
        } catch (Exception e) {
            number = def;
        }
        return number;
    }

    /**
     * A URI ending in /42 gives 42. A non-numeric or missing last segment gives -1, which onChange
     * treats as "no row id".
     */
    private static long parseIdFromUri(final Uri uri) {
        long id = -1;
        try {
            id = Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException ignore) {
        }
        return id;
    }

    public static NotificationWorker create(Context context, Handler handler, String packageName) {
        return new NotificationWorker(context, handler, packageName);
    }

    /**
     * Matches scheme and authority, then requires every prefix path segment to match in order; the
     * query is ignored. For example, prefix a/b matches a/b/7 but not a/c or a.
     */
    private boolean matchesUriPrefix(Uri uri, Uri prefix) {
        if (!Objects.equals(uri.getScheme(), prefix.getScheme())) {
            return false;
        }

        if (!Objects.equals(uri.getAuthority(), prefix.getAuthority())) {
            return false;
        }

        final List<String> seg = uri.getPathSegments();
        final List<String> prefixSeg = prefix.getPathSegments();
        final int prefixSize = prefixSeg.size();

        if (seg.size() < prefixSize) {
            return false;
        }

        for (int i = 0; i < prefixSize; i++) {
            if (!Objects.equals(seg.get(i), prefixSeg.get(i))) {
                return false;
            }
        }

        return true;
    }

    public void unobserve() {
        VipcLog.debug(TAG, "unobserve");
        if (null == context) {
            VipcLog.debug(TAG, "unobserve context is null");
            return;
        }

        context.getContentResolver().unregisterContentObserver(this);
        if (null != modulePaths) {
            modulePaths.clear();
        }
    }

    /**
     * Nothing is registered if the producer check fails. A null module path is still registered on
     * the resolver but not recorded in the map.
     */
    public void observe(String... modulePaths) {
        VipcLog.debug(TAG, "observe");
        if (null == context) {
            VipcLog.debug(TAG, "observe context is null");
        } else if (!VipcDbConstants.checkProducerExist(context, packageName)) {
            VipcLog.debug(TAG,"observe invalid producer");
        } else {
            final ContentResolver resolver = context.getContentResolver();
            for (String modulePath : modulePaths) {
                VipcLog.debug(TAG, "observe: modulePath=" + modulePath);
                Uri.Builder builder = NotificationTable.buildNotifyUriWithModulePathSegments(packageName, modulePath);
                Uri uri = builder.build();
                VipcLog.debug(TAG, "observe: uri=" + uri);
                if (null != this.modulePaths && null != modulePath) {
                    this.modulePaths.put(uri, modulePath);
                }
                // notifyForDescendants is true, so changes on row URIs below the module URI also
                // arrive here.
                resolver.registerContentObserver(uri, true, this);
            }
        }
    }

    /**
     * unobserve runs before the context is cleared because it needs the context to reach the
     * ContentResolver.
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

        if (null != modulePaths) {
            modulePaths = null;
        }
    }

    /**
     * The platform dispatches to the two-argument overload below, so this one only logs an error.
     */
    @Override
    public void onChange(boolean selfChange) {
        VipcLog.error(TAG, "Should never be reached.");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        VipcLog.debug(TAG, "onChange: selfChange=" + selfChange + ", uri=" + uri);
        Message msg;
        // A non-empty arg_livedata_action sends the raw URI and package under code 8103 and skips
        // the id and module-path work entirely.
        final String action = uri.getQueryParameter("arg_livedata_action");
        if (!TextUtils.isEmpty(action)) {
            VipcLog.warn(TAG, "onChange: selfChange=" + selfChange + ", uri=" + uri
                    + " , notifyCount=" + notifyCount.incrementAndGet());
            final PooledArgs poolArgs = PooledArgs.obtain();
            poolArgs.arg1 = uri;
            poolArgs.arg2 = packageName;
            msg = handler.obtainMessage(8103, poolArgs);
        } else {
            // 6110 stays when arg_trigger_action is missing or unrecognised. Each known action
            // picks one of two codes by whether an id parsed. For example,
            // .../15?arg_trigger_action=update gives 6107 with id 15, and no numeric id gives
            // 6106.
            int what = 6110;
            long id = parseIdFromUri(uri);
            final String trigger_action = uri.getQueryParameter("arg_trigger_action");

            if (!TextUtils.isEmpty(trigger_action)) {
                switch (trigger_action) {
                    case "insert": {
                        if (id != -1) {
                            what = 6105;
                        } else {
                            what = 6104;
                        }
                        break;
                    }
                    case "update": {
                        if (id != -1) {
                            what = 6107;
                        } else {
                            what = 6106;
                        }
                        break;
                    }
                    case "delete": {
                        if (id != -1) {
                            what = 6109;
                        } else {
                            what = 6108;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            String modulePath = null;
            // Copying the field to a local keeps the loop working on one map even if dispose nulls
            // the field meanwhile. The first matching entry wins, and if none matches the module
            // path stays null.
            final Map<Uri, String> paths = modulePaths;
            if (null != paths) {
                for (Map.Entry<Uri, String> entry : paths.entrySet()) {
                    VipcLog.debug(TAG, "onChange: key=" + entry.getKey() + ", value=" + entry.getValue());
                    if (matchesUriPrefix(uri, entry.getKey())) {
                        modulePath = entry.getValue();
                        break;
                    }
                }
            }

            String version = uri.getQueryParameter("dbver");
            int dbVer = parseIntOrDefault(version, 0);
            VipcLog.debug(TAG, "onChange: msgId=" + what
                    + ",mPkgName=" + packageName
                    + ",dbVer =" + dbVer
                    + ", id=" + id
                    + ", modulePath=" + modulePath);
            // The pooled arguments travel with the message; the handler side receives id, package,
            // module path and database version in arg1 to arg4.
            final PooledArgs poolArgs = PooledArgs.obtain();
            poolArgs.arg1 = id;
            poolArgs.arg2 = packageName;
            poolArgs.arg3 = modulePath;
            poolArgs.arg4 = dbVer;
            msg = handler.obtainMessage(what, poolArgs);
        }

        msg.sendToTarget();
    }
}

/*
 * Static helpers for the data bus. They build content URIs from authority, schema and sign, and
 * add the current user id through reflective calls into platform methods. Null and empty checks
 * log before throwing NullPointerException. The helpers also manage a marker file in the app's
 * files directory: createIoErrorRecord creates it, and deleteDbFile deletes the database file
 * under /data/bbkcore only while that marker exists, then removes the marker.
 */
package com.vivo.vipc.databus.util;

import android.content.ContentProvider;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.internal.support.VipcLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class DataBusUtils {
    private static final String TAG = "BusUtil";

    public static Uri.Builder buildUriBuilder(String authority, String sign, String schema) {
        String uriStr = "content://" + authority + "/" + schema + "/" + sign;
        return Uri.parse(uriStr).buildUpon();
    }

    /**
     * Looks up ContentProvider.maybeAddUserId and Context.getUserId by reflection. Any failure,
     * including a null context, is logged and the input URI is returned unchanged.
     */
    public static Uri addUserId(Uri uri) {
        Uri targetUri = uri;
        try {
            Method maybeAddUserId = ContentProvider.class.getMethod("maybeAddUserId", Uri.class, int.class);
            Method getUserId = Context.class.getMethod("getUserId");
            // getUserId is called on the bus context and its result unboxed; maybeAddUserId is
            // static, hence the null receiver below.
            int userId = (int)getUserId.invoke(BusConfig.getContext());
            targetUri = (Uri) maybeAddUserId.invoke(null, uri, userId);
        } catch (NoSuchMethodException e) {
            VipcLog.error(TAG, "maybeAddUserId" + e.getMessage());
        } catch (IllegalAccessException e) {
            VipcLog.error(TAG, "maybeAddUserId" + e.getMessage());
        } catch (InvocationTargetException e) {
            VipcLog.error(TAG, "maybeAddUserId" + e.getMessage());
        } catch (Exception e) {
            VipcLog.error(TAG, "maybeAddUserId" + e.getMessage());
        }
        return targetUri;
    }

    /**
     * Never returns null: a missing context or any exception falls back to an empty string.
     */
    public static String getPackageName() {
        String result = null;
        try {
            result = BusConfig.getContext().getPackageName();
        } catch (Exception e) {
            VipcLog.errorWithCause(TAG, "pkgName() fail!", e);
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static String appendUuid(String srcId) {
        // No separator is inserted: "req" gives "req" followed by a 36-character UUID.
        return srcId + UUID.randomUUID();
    }

    public static void createIoErrorRecord(Context context) {
        // The marker is an empty file, created only if absent; an IOException is logged and
        // ignored.
        File recordFolder = new File(context.getFilesDir(), "vipc_io_error_record.txt");
        if (!recordFolder.exists()) {
            try {
                VipcLog.debug(TAG, "create io error record File success?" + recordFolder.createNewFile());
            } catch (IOException e) {
                VipcLog.debug(TAG, "create io error record File error " + e.getMessage());
            }
        }
    }

    public static void checkNotNull(Object obj, String msg) {
        if (obj == null) {
            VipcLog.error(TAG, "checkNull--" + msg);
            // Both checks throw NullPointerException with the given message, including for an
            // empty string in checkNotEmpty.
            throw new NullPointerException(msg);
        }
    }

    public static void checkNotEmpty(String str, String msg) {
        if (TextUtils.isEmpty(str)) {
            VipcLog.error(TAG, "checkString--" + msg);
            throw new NullPointerException(msg);
        }
    }

    public static Uri parseUri(String authority, String schema) {
        // Builds a two-segment URI with no sign, then adds the user id as addUserId does.
        return DataBusUtils.addUserId(Uri.parse("content://" + authority + "/" + schema));
    }

    public static void deleteDbFile(Context context) {
        // Does nothing unless the marker exists.
        if (!hasIoErrorRecord(context)) return;
        String databaseName = VipcDbConstants.getDatabaseName(context);
        File dbFile = new File("/data/bbkcore", databaseName);
        // A missing database file leaves the marker in place, so a later call checks again.
        if (!dbFile.exists()) {
            VipcLog.debug(TAG, "dbFile " + databaseName + " not exists");
            return;
        }
        try {
            // The marker is removed after the delete call even when it returns false; only an
            // exception skips its removal.
            VipcLog.debug(TAG, "delete dbFile success?" + dbFile.delete());
            deleteIoErrorRecord(context);

        } catch (Exception e) {
            VipcLog.error(TAG, "delete dbFile error" + e.getMessage());
        }
    }

    private static void deleteIoErrorRecord(Context context) {
        File recordFolder = new File(context.getFilesDir(), "vipc_io_error_record.txt");
        if (!recordFolder.exists()) {
            return;
        } else {
            try {
                VipcLog.debug(TAG, "delete io error record File success?" + recordFolder.delete());
            } catch (Exception e) {
                VipcLog.debug(TAG, "delete io error record File error " + e.getMessage());
            }
        }
    }

    private static boolean hasIoErrorRecord(Context context) {
        File recordFolder = new File(context.getFilesDir(), "vipc_io_error_record.txt");
        if (recordFolder.exists()) {
            return true;
        }
        return false;
    }


}

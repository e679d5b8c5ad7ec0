package com.vivo.vipc.common.database.tables;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;

/**
 * The producer's table of card contents, notified per module path.
 */
public final class NotificationTable {
    private NotificationTable() {
    }

    /** "content://<producer>.vipc/notification/<module path segments>". */
    public static Uri.Builder buildNotifyUriWithModulePathSegments(String producerPkgName, String modulePath) {
        Uri.Builder builder = new Uri.Builder().scheme("content")
                .authority(VipcDbConstants.authority(producerPkgName))
                .appendPath(VipcDbConstants.TABLE_NOTIFICATION);
        if (!TextUtils.isEmpty(modulePath)) {
            for (String segment : modulePath.split("/")) {
                if (!segment.isEmpty()) {
                    builder.appendPath(segment);
                }
            }
        }
        return builder;
    }
}

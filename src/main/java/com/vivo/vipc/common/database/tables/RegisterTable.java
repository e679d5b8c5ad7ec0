package com.vivo.vipc.common.database.tables;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;

/**
 * The producer's table of registered cards.
 */
public final class RegisterTable {
    private RegisterTable() {
    }

    /** "content://<producer>.vipc/register", or null without a producer. */
    public static Uri buildTabUri(String producerPkgName) {
        if (TextUtils.isEmpty(producerPkgName)) {
            return null;
        }
        return Uri.parse("content://" + VipcDbConstants.authority(producerPkgName) + "/" + VipcDbConstants.TABLE_REGISTER);
    }
}

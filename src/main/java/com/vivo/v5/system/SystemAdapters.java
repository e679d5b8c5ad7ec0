package com.vivo.v5.system;

import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.InputStream;

/**
 * The numbered adapters answered by android.webkit when the V5 core is not in use. Ids without a
 * system counterpart (11101 core web view, 12201 icon database) give null.
 */
public final class SystemAdapters {

    private SystemAdapters() {
    }

    public static Object invoke(int id, Object... args) {
        switch (id) {
            case 10501:
                return new SystemMimeTypeMap();
            case 10502:
                return MimeTypeMap.getFileExtensionFromUrl((String) args[0]);
            case 10701:
                return URLUtil.guessUrl((String) args[0]);
            case 10702:
                return URLUtil.composeSearchUrl((String) args[0], (String) args[1], (String) args[2]);
            case 10703:
                return URLUtil.decode((byte[]) args[0]);
            case 10704:
                return URLUtil.isAssetUrl((String) args[0]);
            case 10705:
                return URLUtil.isResourceUrl((String) args[0]);
            case 10706:
                return URLUtil.isCookielessProxyUrl((String) args[0]);
            case 10707:
                return URLUtil.isFileUrl((String) args[0]);
            case 10708:
                return URLUtil.isAboutUrl((String) args[0]);
            case 10709:
                return URLUtil.isDataUrl((String) args[0]);
            case 10710:
                return URLUtil.isJavaScriptUrl((String) args[0]);
            case 10711:
                return URLUtil.isHttpUrl((String) args[0]);
            case 10712:
                return URLUtil.isHttpsUrl((String) args[0]);
            case 10713:
                return URLUtil.isNetworkUrl((String) args[0]);
            case 10714:
                return URLUtil.isContentUrl((String) args[0]);
            case 10715:
                return URLUtil.isValidUrl((String) args[0]);
            case 10716:
                return URLUtil.stripAnchor((String) args[0]);
            case 10717:
                return URLUtil.guessFileName((String) args[0], (String) args[1], (String) args[2]);
            case 10801:
                return new SystemWebResourceResponse((String) args[0], (String) args[1], (InputStream) args[2]);
            default:
                return null;
        }
    }
}

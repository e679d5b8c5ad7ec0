package com.vivo.v5.system;

import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.vivo.v5.interfaces.IMimeTypeMap;

/**
 * IMimeTypeMap over the platform MimeTypeMap.
 */
final class SystemMimeTypeMap implements IMimeTypeMap {

    @Override
    public boolean hasMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().hasMimeType(mimeType);
    }

    @Override
    public String getMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public boolean hasExtension(String extension) {
        return MimeTypeMap.getSingleton().hasExtension(extension);
    }

    @Override
    public String getExtensionFromMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * A generic type (text/plain, application/octet-stream) is replaced by the type of the file
     * name's extension, when that is known; any other type is kept.
     */
    @Override
    public String remapGenericMimeType(String mimeType, String url, String contentDisposition) {
        if ("text/plain".equals(mimeType) || "application/octet-stream".equals(mimeType)) {
            String fileName = URLUtil.guessFileName(url, contentDisposition, null);
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                String type = getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
                if (type != null) {
                    return type;
                }
            }
        }
        return mimeType;
    }
}

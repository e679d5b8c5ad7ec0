/*
 * Gives MIME type and file extension lookups through one shared instance whose delegate comes from
 * the adapter dispatcher. getSingleton builds the instance on its first call, and the constructor
 * stores the dispatcher's result in a static field that every lookup reads. If the dispatcher gave
 * null, boolean lookups return false and string lookups return an empty string.
 * getFileExtensionFromUrl skips the delegate and calls the dispatcher directly.
 */
package com.vivo.v5.webkit;

import com.vivo.v5.interfaces.IMimeTypeMap;

public class MimeTypeMap {

    private static MimeTypeMap sMimeTypeMap = null;

    private static IMimeTypeMap sVivoMimeTypeMap = null;

    /**
     * Private, so instances come from getSingleton; the delegate it fetches is static and shared
     * by all lookups.
     */
    private MimeTypeMap() {
        sVivoMimeTypeMap = (IMimeTypeMap) V5AdapterDispatcher.invokeAdapter(10501, new Object[0]);
    }

    public static String getFileExtensionFromUrl(String url) {
        return (String) V5AdapterDispatcher.invokeAdapter(10502, url);
    }

    public static MimeTypeMap getSingleton() {
        if (sMimeTypeMap == null) {
            sMimeTypeMap = new MimeTypeMap();
        }
        return sMimeTypeMap;
    }

    public boolean hasMimeType(String mimeType) {
        if (sVivoMimeTypeMap != null) {
            return sVivoMimeTypeMap.hasMimeType(mimeType);
        }
        return false;
    }

    public String getMimeTypeFromExtension(String extension) {
        if (sVivoMimeTypeMap != null) {
            return sVivoMimeTypeMap.getMimeTypeFromExtension(extension);
        }
        return "";
    }

    public boolean hasExtension(String extension) {
        if (sVivoMimeTypeMap != null) {
            return sVivoMimeTypeMap.hasExtension(extension);
        }
        return false;
    }

    public String getExtensionFromMimeType(String mimeType) {
        if (sVivoMimeTypeMap != null) {
            return sVivoMimeTypeMap.getExtensionFromMimeType(mimeType);
        }
        return "";
    }

    /**
     * Calls the same delegate method as remapGenericMimeType, so both return the same value for
     * the same arguments.
     */
    public String remapGenericMimeTypePublic(String mimeType, String url,
                                             String contentDisposition) {
        if (sVivoMimeTypeMap != null) {
            return sVivoMimeTypeMap.remapGenericMimeType(mimeType, url,
                    contentDisposition);
        }
        return "";
    }

    public String remapGenericMimeType(String mimeType, String url,
                                       String contentDisposition) {
        if (sVivoMimeTypeMap != null) {
            return sVivoMimeTypeMap.remapGenericMimeType(mimeType, url,
                    contentDisposition);
        }
        return "";
    }
}

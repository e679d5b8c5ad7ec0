/*
 * Static URL helpers with no logic of their own: each method passes its arguments to
 * V5AdapterDispatcher.invokeAdapter under a fixed numeric id and casts the returned object to the
 * declared type. String and byte-array results are returned as they come back, null included. The
 * boolean checks unbox a Boolean, so a null result there throws NullPointerException.
 */
package com.vivo.v5.webkit;

public final class URLUtil {

    public static String guessUrl(String url) {
        return (String) V5AdapterDispatcher.invokeAdapter(10701, url);
    }

    /**
     * The arguments reach the dispatcher in declared order: query, url, queryPlace.
     */
    public static String composeSearchUrl(String query, String url,
                                          String queryPlace) {
        return (String) V5AdapterDispatcher.invokeAdapter(10702, query, url, queryPlace);
    }

    /**
     * IllegalArgumentException is unchecked, so this throws clause only documents it and callers
     * need no catch block.
     */
    public static byte[] decode(byte[] url)
            throws IllegalArgumentException {
        return (byte[]) V5AdapterDispatcher.invokeAdapter(10703, url);
    }

    public static boolean isAssetUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10704, url);
    }

    public static boolean isResourceUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10705, url);
    }

    public static boolean isCookielessProxyUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10706, url);
    }

    public static boolean isFileUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10707, url);
    }

    public static boolean isAboutUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10708, url);
    }

    public static boolean isDataUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10709, url);
    }

    public static boolean isJavaScriptUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10710, url);
    }

    public static boolean isHttpUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10711, url);
    }

    public static boolean isHttpsUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10712, url);
    }

    public static boolean isNetworkUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10713, url);
    }

    public static boolean isContentUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10714, url);
    }

    public static boolean isValidUrl(String url) {
        return (Boolean) V5AdapterDispatcher.invokeAdapter(10715, url);
    }

    /**
     * Returns whatever string the dispatcher produces for url; no stripping happens in this class.
     */
    public static String stripAnchor(String url) {
        return (String) V5AdapterDispatcher.invokeAdapter(10716, url);
    }

    /**
     * Passes url, contentDisposition and mimeType in that order, and hands back a null result
     * unchanged.
     */
    public static String guessFileName(String url,
                                       String contentDisposition, String mimeType) {
        return (String) V5AdapterDispatcher.invokeAdapter(10717, url, contentDisposition, mimeType);
    }
}

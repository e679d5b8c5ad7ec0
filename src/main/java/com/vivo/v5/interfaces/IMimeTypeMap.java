package com.vivo.v5.interfaces;

public interface IMimeTypeMap {
    boolean hasMimeType(String mimeType);

    String getMimeTypeFromExtension(String extension);

    boolean hasExtension(String extension);

    String getExtensionFromMimeType(String mimeType);

    String remapGenericMimeType(String mimeType, String url, String contentDisposition);
}

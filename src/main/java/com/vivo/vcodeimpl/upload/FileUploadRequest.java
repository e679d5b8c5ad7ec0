/*
 * Describes one HTTP upload of raw file bytes for a module and event. The body is the given byte
 * array unchanged, sent as application/octet-stream to the configured upload URL with the file
 * name as a query parameter, with gzip and encryption switched off. The JSON response goes through
 * IdentityJsonParser, and FileUploader reads its data field.
 */
package com.vivo.vcodeimpl.upload;

import android.net.Uri;

import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.http.BaseHttpRequest;
import com.vivo.vcodeimpl.http.IdentityJsonParser;
import com.vivo.vcodeimpl.http.JsonParser;
import com.vivo.vcodeimpl.http.RequestConfig;
import com.vivo.vcodeimpl.http.ResponseListener;

import org.json.JSONObject;

public class FileUploadRequest extends BaseHttpRequest<JSONObject> {

    private final byte[] fileData;
    private final String fileName;

    public FileUploadRequest(String moduleId, String eventId,
                             byte[] fileData, String fileName,
                             ResponseListener<JSONObject> listener) {
        super(moduleId, eventId, listener);
        this.fileName = fileName;
        this.fileData = fileData;
    }

    @Override
    protected RequestConfig getParams() {
        // The file name is appended to the upload URL as the fn query parameter, percent-encoded.
        String url = ModuleConfigManager.getUploadUrl().concat("?fn=").concat(Uri.encode(fileName));
        return new RequestConfig.Builder()
                .setContentType("application/octet-stream")
                .setUrl(url).setGzip(false).setEncrypt(false).build();
    }

    @Override
    protected byte[] getBody() {
        // The stored array is returned itself, not a copy.
        return fileData;
    }

    @Override
    protected JsonParser<JSONObject> getParser() {
        return new IdentityJsonParser();
    }

    @Override
    protected int getRequestType() {
        return 3;
    }
}

/*
 * Checks upload input, sends it with a FileUploadRequest and turns the response listener's result
 * into UploadCallback calls: onSuccess with the URI from the response's data field, or onFailure
 * with an error code.
 */
package com.vivo.vcodeimpl.upload;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.http.ResponseListener;

import org.json.JSONObject;

public class FileUploader {

    public static void upload(String moduleId, String eventId,
                              byte[] fileData, String fileName,
                              final UploadCallback callback) {
        // Without a callback no request is sent, since its result could not be delivered.
        if (null == callback) {
            // nothing need to do, so return directly
            return;
        }

        // An illegal module id, null data or an illegal size fails with code 6 before any request
        // is built.
        if (!RuleUtil.isLegalModuleId(moduleId)
                || fileData == null
                || !RuleUtil.isLegalFileSize(fileData.length)) {
            callback.onFailure(6);
            return;
        }

        FileUploadRequest request = new FileUploadRequest(moduleId, eventId, fileData, fileName, new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null JSON body fails with -1 and a data value rejected by isLegalFileUri fails
                // with 1; request errors pass their own code through.
                if (jsonObject == null) {
                    callback.onFailure(-1);
                    return;
                }

                String uri = jsonObject.optString("data");
                if (RuleUtil.isLegalFileUri(uri)) {
                    callback.onSuccess(uri);
                } else {
                    callback.onFailure(1);
                }
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailure(errorCode);
            }
        });

        request.execute();
    }
}

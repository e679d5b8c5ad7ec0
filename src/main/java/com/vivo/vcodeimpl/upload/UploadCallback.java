package com.vivo.vcodeimpl.upload;

/**
 * FileUploader calls one of these per upload, and onSuccess only receives a URI that passed
 * isLegalFileUri.
 */
public interface UploadCallback {

    /**
     * 上传成功回调函数
     *
     * @param uri 上传成功后返回的文件uri
     */
    void onSuccess(String uri);

    /**
     * 上传失败回调函数
     *
     * @param errorCode 错误码
     */
    void onFailure(int errorCode);
}

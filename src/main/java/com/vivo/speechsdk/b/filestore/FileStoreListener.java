/*
 * Callbacks through which a store reports write progress, an error and the final outcome.
 */
package com.vivo.speechsdk.b.filestore;

public interface FileStoreListener {

    void onProgress(int progress);

    void onError(int errorCode, String word);

    void onComplete(boolean result);
}

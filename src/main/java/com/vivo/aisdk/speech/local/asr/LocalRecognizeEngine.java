/*
 * Public entry point for local speech recognition, kept as a single process-wide instance. Each
 * public call wraps its arguments in a LocalAsrRequest through makeRequest, which stamps a fresh
 * ID plus the caller's package and version, then forwards it to the LocalRecognizer created at
 * construction. If the first getInstance call received null params, no recognizer exists and the
 * calls do nothing beyond initEngine's listener check, returning 0 or false.
 */
package com.vivo.aisdk.speech.local.asr;

import com.vivo.aisdk.speech.local.asr.api.ILocalRecognizeListener;
import com.vivo.aisdk.speech.local.asr.ipc.IIpcConnListener;
import com.vivo.aisdk.speech.local.asr.recognizer.LocalRecognizer;
import com.vivo.aiservice.speech.asr.LocalAsrRequest;

/**
 * 外部使用者调用的本地语音识别入口
 */

public class LocalRecognizeEngine {

    private static final String TAG = "LocalRecognizeEngine";

    private LocalRecognizer mLocalRecognizer;

    private LocalAsrContext.Params mConnParams;

    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed engine from
     * another thread.
     */
    private static volatile LocalRecognizeEngine sInstance;

    private LocalRecognizeEngine(LocalAsrContext.Params params) {
        if (params != null) {
            mConnParams = params;
            mLocalRecognizer = LocalRecognizer.create(mConnParams.getContext());
            LocalAsrLog.logInfo(TAG, "localSpeechAsr sdkVersion: 1.0.0.0"
                    + ", userVer: " + params.getUserVer());
        }
    }

    /**
     * Only the first call's params take effect; later calls return the existing engine and ignore
     * their argument, even if it differs or the first one was null.
     */
    public static LocalRecognizeEngine getInstance(LocalAsrContext.Params params) {
        if (sInstance == null) {
            synchronized (LocalRecognizeEngine.class) {
                if (sInstance == null) {
                    sInstance = new LocalRecognizeEngine(params);
                }
            }
        }
        return sInstance;
    }


    /**
     * Rejects a null listener before anything else, even when there is no recognizer; the lexicon
     * travels in the request's data field with empty extras.
     */
    public void initEngine(String lexicon, ILocalRecognizeListener listener) {
        LocalAsrLog.logInfo(TAG, "initEngine");
        if (listener == null) {
            throw new RuntimeException("listener is null");
        }
        if (mLocalRecognizer != null) {
            LocalAsrRequest request = makeRequest("localAsr",
                    lexicon, "", null, 0, 0);
            mLocalRecognizer.initEngine(request, listener);
        }
    }

    /**
     * Unlike initEngine, this passes the listener on without a null check, and it returns 0
     * whatever the recognizer does.
     */
    public int startRecognize(String lexicon, ILocalRecognizeListener listener) {
        LocalAsrLog.logInfo(TAG, "startRecognize");
        if (mLocalRecognizer != null) {
            LocalAsrRequest request = makeRequest("localAsr",
                    lexicon, "", null, 0, 0);
            mLocalRecognizer.startRecognize(request, listener);
        }

        return 0;
    }

    public int stopRecognize() {
        LocalAsrLog.logInfo(TAG, "stopRecognize");
        if (mLocalRecognizer != null) {
            LocalAsrRequest request = makeRequest("localAsr",
                    "", "", null, 0, 0);
            mLocalRecognizer.stopRecognize(request);
        }

        return 0;
    }

    public int cancelRecognize() {
        LocalAsrLog.logInfo(TAG, "cancelRecognize");
        if (mLocalRecognizer != null) {
            LocalAsrRequest request = makeRequest("localAsr",
                    "", "", null, 0, 0);
            mLocalRecognizer.cancelRecognize(request);
        }

        return 0;
    }

    /**
     * Forwards the array with offset and len as given and unchecked, and skips the info log that
     * the other calls write.
     */
    public void feedAudioData(byte[] audioData, int offset, int len) {
        if (mLocalRecognizer != null) {
            LocalAsrRequest request = makeRequest("localAsr",
                    "", "", audioData, offset, len);
            mLocalRecognizer.writeAudioData(request);
        }
    }

    public void updateLexicon(String lexicon) {
        LocalAsrLog.logInfo(TAG, "updateLexicon");
        if (mLocalRecognizer != null) {
            LocalAsrRequest request = makeRequest("localAsr",
                    lexicon, "", null, 0, 0);
            mLocalRecognizer.updateLexicon(request);
        }
    }

    public void destroyEngine() {
        LocalAsrLog.logInfo(TAG, "destroyEngine");
        if (mLocalRecognizer != null) {
            LocalAsrRequest request = makeRequest("localAsr",
                    "", "", null, 0, 0);
            mLocalRecognizer.destroyEngine(request);
        }
    }

    /**
     * Reports whether the recognizer's engine is ready, and false when no recognizer was created.
     */
    public boolean isServiceConnected() {
        if (mLocalRecognizer != null) {
            return mLocalRecognizer.isEngineReady();
        }
        return false;
    }

    /**
     * Maps to resumeEngine on the recognizer; unbindService maps to pauseEngine.
     */
    public void bindService() {
        if (mLocalRecognizer != null) {
            mLocalRecognizer.resumeEngine();
        }
    }

    public void unbindService() {
        if (mLocalRecognizer != null) {
            mLocalRecognizer.pauseEngine();
        }
    }

    /**
     * Null listeners are ignored rather than passed to the recognizer.
     */
    public void addServiceConnListener(IIpcConnListener listener) {
        if (listener != null && mLocalRecognizer != null) {
            mLocalRecognizer.addConnListener(listener);
        }
    }

    public void removeServiceConnListener(IIpcConnListener listener) {
        if (listener != null && mLocalRecognizer != null) {
            mLocalRecognizer.removeConnListener(listener);
        }
    }

    /**
     * Each request gets a new random ID. The byte fields are set only for a non-null array:
     * feedAudioData(buf, 0, 320), for example, sets offset 0 and length 320, while other callers
     * leave them unset. mConnParams is non-null here because makeRequest is only reached when
     * mLocalRecognizer exists.
     */
    private LocalAsrRequest makeRequest(String type, String string, String extras, byte[] byteArray, int offset, int length) {
        LocalAsrRequest request = new LocalAsrRequest();
        request.setReqId(AsrConstants.generateId());
        request.setUserPkg(mConnParams.getUserPkg());
        request.setUserVer(mConnParams.getUserVer());
        request.setUserVerCode(mConnParams.getUserVerCode());
        request.setType(type);
        request.setData(string);
        request.setExtras(extras);
        if (byteArray != null) {
            request.setByteArray(byteArray);
            request.setByteOffset(offset);
            request.setByteLength(length);
        }
        return request;
    }

}

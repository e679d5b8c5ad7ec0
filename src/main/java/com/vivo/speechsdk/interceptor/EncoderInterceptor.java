/*
 * Encodes audio chunks before they travel on. On EVENT_PREPARE it takes an encoder from the "Opus"
 * coder factory if one exists, else keeps the one given to the constructor; a missing encoder or a
 * nonzero init result reports 106 and then 107 with 32. Each EVENT_DATA chunk is encoded according
 * to encodeMode, dispatched as EVENT_DATA and reported to the ASR session manager, and the raw
 * chunk is never forwarded. Stop and cancel send 107 with 32, release frees the encoder, and every
 * other event continues down the chain.
 */
package com.vivo.speechsdk.interceptor;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.ByteUtils;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.coder.ICoderFactory;
import com.vivo.speechsdk.module.api.coder.IEncoder;
import com.vivo.speechsdk.module.api.session.ISessionFactory;
import com.vivo.speechsdk.module.api.session.ISessionManager;

import java.util.Arrays;

/**
 * 音频编码拦截器
 */
public class EncoderInterceptor extends BaseInterceptor {

    private static final String TAG4 = "EncoderInterceptor";
    private IEncoder encoder;
    /**
     * 3 splits each chunk into two halves encoded apart, 4 passes a first-chunk flag to the
     * encoder, any other value encodes the chunk whole.
     */
    private final int encodeMode;
    private boolean firstChunk = true;
    private ISessionManager sessionManager;

    public EncoderInterceptor(IEncoder encoder, int mode) {
        this.encoder = encoder;
        encodeMode = mode;

        ISessionFactory factory = (ISessionFactory) ModuleManager.getInstance().getFactory("Session");
        if (factory != null) {
            sessionManager = factory.getASRSessionManager();
        }

    }

    private void dispatchSession(int sessionState, int audioState, Object param) {
        if (sessionManager != null) {
            sessionManager.event(sessionState, audioState, 0, param);
        }
    }


    @Override
    public void onProcess(int event, byte[] data, int arg1, int arg2) {
        switch (event) {
            case InterceptorEvent.EVENT_PREPARE:
                ICoderFactory factory = (ICoderFactory) ModuleManager.getInstance().getFactory("Opus");
                if (factory != null) {
                    // A factory encoder replaces the one given to the constructor; with no
                    // factory, the constructor's encoder is kept.
                    encoder = factory.createEncoderService(extras);
                }
                if (encoder == null) {
                    // 编码器不存在
                    sendWithArg(106, 11000);
                    sendWithArg(107, 32);
                } else {
                    int code = encoder.init(extras);
                    if (code != 0) {
                        sendWithArg(106, code);
                        sendWithArg(107, 32);
                    }
                }
                break;

            case InterceptorEvent.EVENT_DATA:
                if (data != null) {
                    if (encodeMode == 3) {
                        // Example: a 1280-byte chunk gives two 640-byte halves; with 1281 bytes,
                        // middle is 640, so left holds 640 and right 641. Results join left then
                        // right; if one half yields null the other is used alone, and if both do
                        // nothing is dispatched.
                        int middle = data.length / 2;
                        byte[] lBuffer = Arrays.copyOf(data, middle);
                        byte[] rBuffer = Arrays.copyOfRange(data, middle, data.length);
                        byte[] lEncoderResult = encoder.encode(lBuffer, lBuffer.length);
                        byte[] rEncoderResult = encoder.encode(rBuffer, rBuffer.length);
                        byte[] encoderResult = null;
                        if (lEncoderResult != null && rEncoderResult != null) {
                            encoderResult = ByteUtils.concat(lEncoderResult, rEncoderResult);
                        } else if (lEncoderResult != null) {
                            encoderResult = lEncoderResult;
                        } else {
                            encoderResult = rEncoderResult;
                        }
                        if (encoderResult != null) {
                            dispatch(InterceptorEvent.EVENT_DATA, encoderResult);
                            dispatchSession(3, 3, encoderResult);
                        }
                    } else if (encodeMode == 4) {
                        // The third argument is 0 for the first chunk and 1 for every later chunk
                        // on this instance, since firstChunk is never set back to true.
                        data = encoder.encode(data, data.length, firstChunk ? 0 : 1);
                        firstChunk = false;
                        dispatch(InterceptorEvent.EVENT_DATA, data);
                        dispatchSession(3, 3, data);
                    } else {
                        data = encoder.encode(data, data.length);
                        dispatch(InterceptorEvent.EVENT_DATA, data);
                        dispatchSession(3, 3, data);
                    }
                } else {
                    LogUtil.w(TAG4, "encoder audio result is null ");
                }
                break;

            case InterceptorEvent.EVENT_STOP:
            case InterceptorEvent.EVENT_CANCEL:
                sendWithArg(107, 32);
                break;

            case InterceptorEvent.EVENT_RELEASE:
                // PREPARE may have left no encoder.
                if (encoder != null) {
                    encoder.release();
                }
                break;
            default:
                break;
        }

        // Encoded data already left through dispatch above, so the raw chunk is kept out of the
        // chain.
        if (InterceptorEvent.EVENT_DATA != event) {
            continueChain(event, data, arg1, arg2);
        }
    }


}

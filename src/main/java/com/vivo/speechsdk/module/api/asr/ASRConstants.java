package com.vivo.speechsdk.module.api.asr;

/**
 * Events an ASR service sends to its listener.
 */
public class ASRConstants {

    public static final int EVENT_ERROR_INFO = 10001;
    public static final int EVENT_SID = 10002;
    public static final int EVENT_CLOSE_CODE = 10003;
    public static final int EVENT_END = 10004;
    public static final int EVENT_NET_QUALITY = 10008;
    public static final int EVENT_ENGINE_STARTED = 10009;
    public static final int EVENT_NET_REUSE = 10010;
    public static final int EVENT_FIRST_FRAME = 10011;
    public static final int EVENT_NET_INFO = 10014;

    public static String eventName(int event) {
        switch (event) {
            case EVENT_ERROR_INFO:
                return "ERROR_INFO";
            case EVENT_SID:
                return "SID";
            case EVENT_CLOSE_CODE:
                return "CLOSE_CODE";
            case EVENT_END:
                return "END";
            case 10007:
                return "EVENT_10007";
            case EVENT_NET_QUALITY:
                return "NET_QUALITY";
            case EVENT_ENGINE_STARTED:
                return "ENGINE_STARTED";
            case EVENT_NET_REUSE:
                return "NET_REUSE";
            case EVENT_FIRST_FRAME:
                return "FIRST_FRAME";
            case 10012:
                return "EVENT_10012";
            case 10013:
                return "EVENT_10013";
            case EVENT_NET_INFO:
                return "NET_INFO";
            default:
                return String.valueOf(event);
        }
    }
}

/*
 * Defines the integer codes for events passed along the interceptor chain and turns a code into a
 * log label. describeEvent appends the calling thread's id and name, so each label also shows
 * which thread handled the event; unknown codes become "unknow event".
 */
package com.vivo.speechsdk.interceptor;

/**
 * 拦截器链中传递的事件
 */
public final class InterceptorEvent {

    public static final int EVENT_PREPARE = 0;

    public static final int EVENT_START = 1;

    public static final int EVENT_STOP = 2;

    public static final int EVENT_CANCEL = 3;

    public static final int EVENT_DATA = 4;

    public static final int EVENT_RELEASE = 5;

    // 检测到声音
    public static final int EVENT_VOICE = 6;

    //拿到结果了，arg1为1表示由vad结束识别
    public static final int EVENT_RESULT = 7;

    public static final int EVENT_DONE = 8;

    /**
     * Example: EVENT_DATA handled on a thread with id 12 named "Cache_Thread" gives "event-data
     * tid:12 t:Cache_Thread".
     */
    public static String describeEvent(int event) {

        String name = "";

        switch (event) {

            case InterceptorEvent.EVENT_PREPARE:
                name = "event-prepare";
                break;

            case InterceptorEvent.EVENT_START:
                name = "event-start";
                break;

            case InterceptorEvent.EVENT_STOP:
                name = "event-stop";
                break;

            case InterceptorEvent.EVENT_CANCEL:
                name = "event-cancel";
                break;

            case InterceptorEvent.EVENT_DATA:
                name = "event-data";
                break;

            case InterceptorEvent.EVENT_RELEASE:
                name = "event-release";
                break;

            case InterceptorEvent.EVENT_VOICE:
                name = "event-voice";
                break;

            case InterceptorEvent.EVENT_RESULT:
                name = "event-result";
                break;

            case InterceptorEvent.EVENT_DONE:
                name = "event-done";
                break;
            default:
                name = "unknow event";
                break;
        }

        return name + " tid:" + Thread.currentThread().getId()
                + " t:" + Thread.currentThread().getName();
    }
}

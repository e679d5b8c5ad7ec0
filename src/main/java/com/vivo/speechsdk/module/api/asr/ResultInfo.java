package com.vivo.speechsdk.module.api.asr;

/**
 * One result packet of an ASR service: type (0 one-best, 1 text, 2 NLU), the JSON, and whether it
 * is the last one. Obtained from a small pool and recycled after delivery.
 */
public class ResultInfo {

    private static final Object POOL_LOCK = new Object();
    private static ResultInfo sPool;
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 10;

    public int mResType;
    public String mResultJson;
    public boolean mIsLast;
    public int mVadCode;
    public int mCode;
    public int mFrom;
    private ResultInfo next;

    public static ResultInfo obtain() {
        synchronized (POOL_LOCK) {
            if (sPool != null) {
                ResultInfo info = sPool;
                sPool = info.next;
                info.next = null;
                sPoolSize--;
                return info;
            }
        }
        return new ResultInfo();
    }

    public void recycle() {
        mResType = 0;
        mResultJson = null;
        mIsLast = false;
        mVadCode = 0;
        mCode = 0;
        mFrom = 0;
        synchronized (POOL_LOCK) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public String toString() {
        return "ResultInfo{type=" + mResType + ", last=" + mIsLast + ", vad=" + mVadCode
                + ", code=" + mCode + ", from=" + mFrom + ", json=" + mResultJson + "}";
    }
}

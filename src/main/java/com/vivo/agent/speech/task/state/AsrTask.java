/*
 * Tracks the flags, timestamps and latest text result of one speech recognition pass, on top of
 * the start time kept by TimedState. Callers report events through the mark and set methods. Every
 * terminal event (error, recording off, stop, cancel, ASR end, a last payload) clears
 * startRunning, so isStartRunning reads true only from markStartRunning until the first such
 * event. reset returns every field to its starting value. restart stamps a new start time but
 * clears only the handled, NLU-result, cancel and error flags, keeping the payload, stop, ASR-end
 * and time fields.
 */
package com.vivo.agent.speech.task.state;

import com.vivo.aisdk.net.payload.impl.TextPayload;

/**
 * 单次语音识别任务的状态
 */
public class AsrTask extends TimedState {

    // 是否正在运行的标记
    boolean startRunning = false;
    // 是否出现错误回调
    private boolean error;

    // 是否仍在录音
    private boolean onRecording;

    //内部nlu是否出结果
    private boolean hasNluResult;

    //是否收到识别结果
    private boolean hasAsrResult;
    /**
     * Set by markStop; only reset clears it, restart keeps it.
     */
    private boolean stop;
    /**
     * Set by markCancel; both reset and restart clear it.
     */
    private boolean cancel;

    //asr是否结束
    private boolean asrEnd;

    //最后一次解析结果
    private TextPayload textPayload;
    /**
     * Handled flags are set by their mark methods and cleared by both reset and restart, so a
     * restarted task can be handled again.
     */
    private boolean asrHandled;
    private boolean nluHandled;
    /**
     * Wall-clock milliseconds when a payload flagged isLast arrived, -1 until then; a later last
     * payload overwrites it.
     */
    private long lastTextTime;
    /**
     * Wall-clock milliseconds of the first receiveTextPayload call, -1 until then; it is stamped
     * even when that call passes null.
     */
    private long firstTextTime;
    /**
     * Set by markOnlineNluTimeout; only reset clears it, restart keeps it.
     */
    private boolean onlineNluTimeout;

    /**
     * Sets the same starting values as reset; the unlisted booleans start false by Java default
     * and the inherited start time starts at -1.
     */
    public AsrTask() {
        asrHandled = false;
        nluHandled = false;
        lastTextTime = -1;
        firstTextTime = -1;
        onlineNluTimeout = false;
    }

    @Override
    public void reset() {
        // Clears the inherited start time, so isStarted turns false until markStarted or restart
        // runs again.
        super.reset();

        startRunning = false;
        error = false;
        onRecording = false;
        hasAsrResult = false;
        hasNluResult = false;
        stop = false;
        cancel = false;
        asrEnd = false;
        textPayload = null;
        asrHandled = false;
        nluHandled = false;
        lastTextTime = -1;
        firstTextTime = -1;
        onlineNluTimeout = false;
    }

    public boolean isStartRunning() {
        return startRunning;
    }

    public void markStartRunning() {
        startRunning = true;
    }

    public void markError() {
        error = true;
        startRunning = false;
    }

    public boolean isError() {
        return error;
    }

    /**
     * Only a false value ends running; passing true leaves startRunning as it was.
     */
    public void setRecording(boolean recording) {
        if (!recording) {
            startRunning = false;
        }
        this.onRecording = recording;
    }

    public boolean isOnRecording() {
        return onRecording;
    }

    /**
     * A non-null payload replaces the previous one and marks an ASR result; null leaves both
     * untouched. For example, two partial payloads then one with isLast true leave the last one
     * stored, lastTextTime stamped and running cleared.
     */
    public void receiveTextPayload(TextPayload payload) {
        if (payload != null) {
            hasAsrResult = true;
            textPayload = payload;

            if (textPayload.isLast()){
                lastTextTime = System.currentTimeMillis();
                startRunning = false;
            }
        }
        // Runs outside the null check, so the first call of any kind fixes firstTextTime and later
        // calls never move it.
        if (firstTextTime == -1) {
            firstTextTime = System.currentTimeMillis();
        }
    }

    /**
     * Can clear hasAsrResult without dropping textPayload, so getTextPayload may still return a
     * value while hasAsrResult is false.
     */
    public void setAsrResult(boolean result) {
        this.hasAsrResult = result;
    }

    public long getLastTextTime() {
        return lastTextTime;
    }

    public long getFirstTextTime() {
        return firstTextTime;
    }

    public void markAsrHandled() {
        asrHandled = true;
    }

    public boolean isAsrHandled() {
        return asrHandled;
    }

    public boolean hasAsrResult() {
        return hasAsrResult;
    }

    public void markNluHandled() {
        this.nluHandled = true;
    }

    public boolean isNluHandled() {
        return nluHandled;
    }

    // 标记内部nlu有结果
    public void markNluResult() {
        this.hasNluResult = true;
    }

    /**
     * markStarted overwrites the start time with the current time, so getStartTime then measures
     * from the restart.
     */
    public void restart() {
        markStarted();
        asrHandled = false;
        nluHandled = false;
        hasNluResult = false;
        cancel = false;
        error = false;
    }

    public boolean hasNluResult() {
        return hasNluResult;
    }

    public void markStop() {
        stop = true;
        startRunning = false;
    }

    public boolean isStop() {
        return stop;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void markCancel() {
        startRunning = false;
        cancel = true;
    }

    public void markAsrEnd() {
        startRunning = false;
        asrEnd = true;
    }

    public boolean isAsrEnd() {
        return asrEnd;
    }

    public TextPayload getTextPayload() {
        return textPayload;
    }

    /**
     * False while no payload has been received.
     */
    public boolean isLocalPayload() {
        return textPayload != null && textPayload.isLocal();
    }

    public boolean isOnlineNluTimeout() {
        return onlineNluTimeout;
    }

    public void markOnlineNluTimeout() {
        onlineNluTimeout = true;
    }

    public String toString() {
        return "ASRTask{" +
                "startIsRunning=" + startRunning +
                ", isError=" + error +
                ", isOnRecording=" + onRecording +
                ", hasNLUResult=" + hasNluResult +
                ", hasASRResult=" + hasAsrResult +
                ", isStop=" + stop +
                ", isCancel=" + cancel +
                ", isAsrEnd=" + asrEnd +
                ", asrHandled=" + asrHandled +
                ", nluHandled=" + nluHandled +
                ", onlineNluTimeout=" + onlineNluTimeout +
                ", lastTextTime=" + lastTextTime +
                '}';
    }
}

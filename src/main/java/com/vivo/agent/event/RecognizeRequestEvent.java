package com.vivo.agent.event;

import com.vivo.agent.speech.RecognizeParam;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request to the speech engine to start or stop a recognition. type: 1 voice, 2 voice once the
 * current speech has been spoken (AgentService.sendRecognizeTtsStart), 4 a text query; action: 1
 * start, 2 cancel, 3 stop. A text request carries its command (the query text); a cancel carries
 * its reason. Each request gets its own audio session id, and a
 * start may carry the recognition parameters (NLU slots, sender).
 */
public class RecognizeRequestEvent {
    public static final int TYPE_VOICE = 1;
    public static final int TYPE_AFTER_TTS = 2;
    public static final int TYPE_TEXT = 4;
    public static final int ACTION_START = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_STOP = 3;

    private static final AtomicInteger NEXT_SESSION_ID = new AtomicInteger();

    private final int type;
    private boolean fromUser;
    private String source;
    private int action = ACTION_START;
    private String command;
    private int cancelReason;
    private int querySource;
    private RecognizeParam param;
    private final int audioSessionId = NEXT_SESSION_ID.incrementAndGet();

    public RecognizeRequestEvent(int type) {
        this.type = type;
    }

    public RecognizeRequestEvent(int type, boolean fromUser, Class<?> source) {
        this.type = type;
        this.fromUser = fromUser;
        this.source = source == null ? null : source.getName();
    }

    public int getType() {
        return type;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public String getSource() {
        return source;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(int cancelReason) {
        this.cancelReason = cancelReason;
    }

    public RecognizeParam getParam() {
        return param;
    }

    public void setParam(RecognizeParam param) {
        this.param = param;
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public int getQuerySource() {
        return querySource;
    }

    public void setQuerySource(int querySource) {
        this.querySource = querySource;
    }

    @Override
    public String toString() {
        return "RecognizeRequestEvent{type=" + type + ", action=" + action + ", command=" + command
                + ", querySource=" + querySource + ", cancelReason=" + cancelReason + "}";
    }
}

package com.vivo.agent.base.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A change of the speech engine's state (recognising, speaking, ended, errors...), posted on the
 * EventBus and handed to the speech status listeners (also across processes, hence Parcelable).
 * status is the state code; value carries a state's number (a service status, a volume...);
 * needNotify and needRestart tell the receiver whether to show the end and whether to listen
 * again.
 */
public class SpeechStatusEvent implements Parcelable {
    /** The network is fine: the failure was not a network problem. */
    public static final int STATUS_NOT_NETWORK_PROBLEM = 1003;

    private int status;
    private int value;
    private boolean needNotify = true;
    private boolean needRestart;
    private String source;
    private volatile boolean handled;

    public SpeechStatusEvent(int status) {
        this.status = status;
    }

    public SpeechStatusEvent(int status, int value) {
        this.status = status;
        this.value = value;
    }

    public SpeechStatusEvent(int status, Class<?> source) {
        this.status = status;
        this.source = source == null ? null : source.getName();
    }

    protected SpeechStatusEvent(Parcel in) {
        status = in.readInt();
        value = in.readInt();
        needNotify = in.readInt() != 0;
        needRestart = in.readInt() != 0;
        source = in.readString();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean getNeedNotify() {
        return needNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    public boolean isNeedRestart() {
        return needRestart;
    }

    public void setNeedRestart(boolean needRestart) {
        this.needRestart = needRestart;
    }

    public String getSource() {
        return source;
    }

    /** True until a receiver marks it handled, so a delivered-again event is not acted on twice. */
    public boolean checkValid() {
        return !handled;
    }

    public void handle() {
        handled = true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(value);
        dest.writeInt(needNotify ? 1 : 0);
        dest.writeInt(needRestart ? 1 : 0);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeechStatusEvent> CREATOR = new Creator<SpeechStatusEvent>() {
        @Override
        public SpeechStatusEvent createFromParcel(Parcel in) {
            return new SpeechStatusEvent(in);
        }

        @Override
        public SpeechStatusEvent[] newArray(int size) {
            return new SpeechStatusEvent[size];
        }
    };

    @Override
    public String toString() {
        return "SpeechStatusEvent{status=" + status + ", value=" + value + ", needNotify=" + needNotify
                + ", needRestart=" + needRestart + ", source=" + source + "}";
    }
}

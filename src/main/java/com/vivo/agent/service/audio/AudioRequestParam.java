/*
 * Carries one focus request: mute, requester, duck mode, and whether to cancel a pending release.
 * AudioFocusManager builds it and reads it in handleRequest. It can be sent through a Parcel using
 * a fixed field order that the Parcel constructor and writeToParcel share.
 */
package com.vivo.agent.service.audio;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioRequestParam implements Parcelable {
    private boolean isMute = false;
    private int mRequester = 0;
    private boolean isDuck = false;
    /**
     * When true, handleRequest cancels any pending abandon task before posting the request.
     */
    private boolean removeAbandanMsg = false;

    public AudioRequestParam(boolean isMute, int requester, boolean isDuck, boolean removeAbandanMsg) {
        this.isMute = isMute;
        this.mRequester = requester;
        this.isDuck = isDuck;
        this.removeAbandanMsg = removeAbandanMsg;
    }

    /**
     * Every convenience constructor sets removeAbandanMsg true.
     */
    public AudioRequestParam(boolean isMute) {
        this(isMute, 0, false, true);
    }

    public AudioRequestParam(boolean isMute, boolean isDuck) {
        this(isMute, 0, isDuck, true);
    }

    public AudioRequestParam(boolean isMute, int requester, boolean isDuck) {
        this(isMute, requester, isDuck, true);
    }

    /**
     * The requester-only and no-argument forms default mute to true, duck to false.
     */
    public AudioRequestParam(int requester) {
        this(true, requester, false, true);
    }

    public AudioRequestParam() {
        this(true, 0, false, true);
    }

    /**
     * The read order must match writeToParcel exactly: byte, int, byte, byte.
     */
    protected AudioRequestParam(Parcel in) {
        isMute = in.readByte() != 0;
        mRequester = in.readInt();
        isDuck = in.readByte() != 0;
        removeAbandanMsg = in.readByte() != 0;
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isDuck() {
        return isDuck;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public int getRequester() {
        return mRequester;
    }

    public boolean isRemoveAbandanMsg() {
        return removeAbandanMsg;
    }

    public void setRequester(int requester) {
        this.mRequester = requester;
    }

    public void setRemoveAbandanMsg(boolean removeAbandanMsg) {
        this.removeAbandanMsg = removeAbandanMsg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as bytes 1/0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isMute ? 1 : 0));
        dest.writeInt(mRequester);
        dest.writeByte((byte) (isDuck ? 1 : 0));
        dest.writeByte((byte) (removeAbandanMsg ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so 0.
        return 0;
    }

    public static final Creator<AudioRequestParam> CREATOR = new Creator<AudioRequestParam>() {
        @Override
        public AudioRequestParam createFromParcel(Parcel in) {
            return new AudioRequestParam(in);
        }

        @Override
        public AudioRequestParam[] newArray(int size) {
            return new AudioRequestParam[size];
        }
    };

    @Override
    public String toString() {
        // Printed by handleRequest's log line.
        return "isMute: " + isMute + ", requester " + mRequester + ", isDuck " + isDuck + ", remove " + removeAbandanMsg;
    }
}

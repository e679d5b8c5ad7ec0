/*
 * Carries one spoken-prompt request between components as a Parcelable: the text to voice, whether
 * recognition follows, the caller's package, a type (normal or in-call), a string payload and
 * playback settings. The Parcel constructor and writeToParcel handle the same fields in the same
 * order. speakTimesCount and createTime are not parcelled, so a request rebuilt from a parcel
 * starts with both at zero until setCreateTime is called. The manager counts each playback with
 * countSpeakTimes and then asks shouldRepeatSpeak whether to play it again.
 */
package com.vivo.agent.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.util.AudioHelper;

import java.util.HashMap;
import java.util.Map;

public class AgentRequest implements Parcelable {

    public static final int REQUEST_TYPE_NORMAL = 0;
    public static final int REQUEST_TYPE_INCALL = 1;

    private int id;
    private int requestType;  //0: normal  1:incall
    private String packageName;
    private String nlgText;
    private boolean needRecognize = false;
    /**
     * Starts as an empty map rather than null so that readMap in the Parcel constructor has a map
     * to fill; setPayload replaces it outright.
     */
    private Map<String, String> payload = new HashMap<>();

    private boolean speak = true;   // 请求内容是否需要播报
    private int speakTimes = 1;     // 播报次数
    private int speakTimesCount = 0;    // 已播报次数

    private boolean background;     // 后台请求，不显示卡片

    /**
     * Milliseconds since the epoch, used by shouldRepeatSpeak as the start of its 60-second repeat
     * window; while it is still 0, a normal request never repeats.
     */
    private long createTime;

    /**
     * Reads must stay in exactly the order writeToParcel writes, or values land in the wrong
     * fields.
     */
    protected AgentRequest(Parcel in) {
        id = in.readInt();
        requestType = in.readInt();
        packageName = in.readString();
        nlgText = in.readString();
        needRecognize = in.readByte() != 0;
        speak = in.readByte() != 0;
        speakTimes = in.readInt();
        background = in.readByte() != 0;
        in.readMap(payload, String.class.getClassLoader());
    }

    /**
     * speak stays true, speakTimes 1 and background false from the field initialisers; id,
     * createTime and payload are set separately.
     */
    public AgentRequest(String nlgText, boolean needRecognize, String packageName,
                        int requestType) {
        setNlgText(nlgText);
        setNeedRecognize(needRecognize);
        setPackageName(packageName);
        setRequestType(requestType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(requestType);
        dest.writeString(packageName);
        dest.writeString(nlgText);
        dest.writeByte((byte) (needRecognize ? 1 : 0));
        dest.writeByte((byte) (speak ? 1 : 0));
        dest.writeInt(speakTimes);
        dest.writeByte((byte) (background ? 1 : 0));
        dest.writeMap(payload);
    }

    public static final Creator<AgentRequest> CREATOR = new Creator<AgentRequest>() {
        @Override
        public AgentRequest createFromParcel(Parcel in) {
            return new AgentRequest(in);
        }

        @Override
        public AgentRequest[] newArray(int size) {
            return new AgentRequest[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getNlgText() {
        return nlgText;
    }

    public void setNlgText(String nlgText) {
        this.nlgText = nlgText;
    }

    public boolean isNeedRecognize() {
        return needRecognize;
    }

    public void setNeedRecognize(boolean needRecognize) {
        this.needRecognize = needRecognize;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public void setPayload(Map<String, String> payload) {
        this.payload = payload;
    }

    public boolean isSpeak() {
        return speak;
    }

    public void setSpeak(boolean speak) {
        this.speak = speak;
    }

    public int getSpeakTimes() {
        return speakTimes;
    }

    /**
     * Resetting the count makes a new limit start from zero plays.
     */
    public void setSpeakTimes(int speakTimes) {
        this.speakTimes = speakTimes;
        speakTimesCount = 0;
    }

    /**
     * The manager calls this each time it handles a speaking request, so by the time
     * shouldRepeatSpeak runs the count already includes the current play.
     */
    public void countSpeakTimes() {
        ++speakTimesCount;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    /**
     * In-call requests ignore counts and age and repeat only while AudioHelper reports the phone
     * as ringing.
     */
    public boolean shouldRepeatSpeak() {
        if (requestType == REQUEST_TYPE_INCALL) {
            // 电话请求若用户掐断电话后，不重复播报
            return AudioHelper.isPhoneRinging(AgentApplication.getContext());
        } else {
            // && binds tighter than ||, so playback stops once the count reaches a non-negative
            // limit, or after six plays whatever the limit; a negative speakTimes therefore allows
            // up to six plays. With speakTimes 3, the check passes after plays 1 and 2 and returns
            // false after play 3.
            if (speakTimesCount >= speakTimes && speakTimes >= 0 || speakTimesCount >= 6) {
                return false;
            }
            // Otherwise a repeat is allowed only within 60 000 ms of createTime; older requests
            // fall through to false.
            if (System.currentTimeMillis() - createTime < 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "AgentRequest:{id: " + id
                + ",requestType:" + requestType
                + ",packageName:" + packageName
                + ",nlgText:" + nlgText
                + ",needRecognize:" + needRecognize
                + ",speak:" + speak
                + ",speakTimes:" + speakTimes
                + ",speakTimesCount:" + speakTimesCount
                + ",background:"+ background
                + ",createTime:" + createTime
                + ",payload:" + payload
                + "}";
    }
}

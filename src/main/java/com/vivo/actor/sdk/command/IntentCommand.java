package com.vivo.actor.sdk.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A parsed voice command for an executor: the intent name, its slots (payload), the text to say
 * (nlg), the target app, and how it is to be run (executType -1 means not executable).
 */
public class IntentCommand implements Parcelable {
    private int executType;
    private int sessionType;
    private String nlg;
    private int nlgType;
    private String intent;
    private Map<String, String> payload;
    private String packageName;
    private String appName;
    private boolean local;
    private String content;

    public IntentCommand() {
    }

    public IntentCommand(int executType, int sessionType, String nlg, String intent, Map<String, String> payload,
                         String packageName, String appName, boolean local) {
        this.executType = executType;
        this.sessionType = sessionType;
        this.nlg = nlg;
        this.intent = intent;
        this.payload = payload;
        this.packageName = packageName;
        this.appName = appName;
        this.local = local;
    }

    public IntentCommand(IntentCommand other) {
        this(other.executType, other.sessionType, other.nlg, other.intent,
                other.payload == null ? null : new HashMap<>(other.payload), other.packageName, other.appName, other.local);
        this.nlgType = other.nlgType;
        this.content = other.content;
    }

    protected IntentCommand(Parcel in) {
        executType = in.readInt();
        sessionType = in.readInt();
        nlg = in.readString();
        nlgType = in.readInt();
        intent = in.readString();
        int size = in.readInt();
        if (size >= 0) {
            payload = new HashMap<>();
            for (int i = 0; i < size; i++) {
                payload.put(in.readString(), in.readString());
            }
        }
        packageName = in.readString();
        appName = in.readString();
        local = in.readInt() != 0;
        content = in.readString();
    }

    public static final Creator<IntentCommand> CREATOR = new Creator<IntentCommand>() {
        @Override
        public IntentCommand createFromParcel(Parcel in) {
            return new IntentCommand(in);
        }

        @Override
        public IntentCommand[] newArray(int size) {
            return new IntentCommand[size];
        }
    };

    public int getExecutType() {
        return executType;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getNlg() {
        return nlg;
    }

    public int getNlgType() {
        return nlgType;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    /**
     * The slots; empty, never null.
     */
    public Map<String, String> getPayload() {
        if (payload == null) {
            payload = new HashMap<>();
        }
        return payload;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isLocal() {
        return local;
    }

    public String getContent() {
        return content;
    }

    public String getSlot(String key) {
        return getPayload().get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(executType);
        dest.writeInt(sessionType);
        dest.writeString(nlg);
        dest.writeInt(nlgType);
        dest.writeString(intent);
        if (payload == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(payload.size());
            for (Map.Entry<String, String> entry : payload.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeInt(local ? 1 : 0);
        dest.writeString(content);
    }

    @Override
    public String toString() {
        return "IntentCommand{intent=" + intent + ", executType=" + executType + ", nlg=" + nlg
                + ", payload=" + payload + ", packageName=" + packageName + "}";
    }
}

package com.vivo.actor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * What an executor answers for a command: its result ("success", "failure", "progress",
 * "nosupport", ...), the text to say (nlg), how to show it (uxType; actionType 2 runs the payload
 * as an intent), the payload and local extras.
 */
public class Response implements Parcelable {
    private String res;
    private String nlg;
    private int actionType;
    private int uxType;
    private String failureReason;
    private boolean showRecCmd = true;
    private boolean localNlg;
    private boolean broadcastNlg = true;
    private String intent;
    private String appName;
    private Map<String, String> payload = new HashMap<>();
    private transient Map<String, Object> extras = new HashMap<>();

    public Response() {
    }

    protected Response(Parcel in) {
        res = in.readString();
        nlg = in.readString();
        actionType = in.readInt();
        uxType = in.readInt();
        failureReason = in.readString();
        showRecCmd = in.readInt() != 0;
        localNlg = in.readInt() != 0;
        broadcastNlg = in.readInt() != 0;
        intent = in.readString();
        appName = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            payload.put(in.readString(), in.readString());
        }
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    public static Builder builder(String res) {
        return new Builder(res);
    }

    public String getRes() {
        return res;
    }

    public String getNlg() {
        return nlg;
    }

    public int getActionType() {
        return actionType;
    }

    public int getUxType() {
        return uxType;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public boolean isShowRecCmd() {
        return showRecCmd;
    }

    public boolean isLocalNlg() {
        return localNlg;
    }

    public boolean isBroadcastNlg() {
        return broadcastNlg;
    }

    public String getIntent() {
        return intent;
    }

    public String getAppName() {
        return appName;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    /**
     * Values for this process only; they are not parcelled.
     */
    public Map<String, Object> getExtras() {
        if (extras == null) {
            extras = new HashMap<>();
        }
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(res);
        dest.writeString(nlg);
        dest.writeInt(actionType);
        dest.writeInt(uxType);
        dest.writeString(failureReason);
        dest.writeInt(showRecCmd ? 1 : 0);
        dest.writeInt(localNlg ? 1 : 0);
        dest.writeInt(broadcastNlg ? 1 : 0);
        dest.writeString(intent);
        dest.writeString(appName);
        dest.writeInt(payload.size());
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @Override
    public String toString() {
        return "Response{res=" + res + ", nlg=" + nlg + ", actionType=" + actionType + ", uxType=" + uxType
                + ", failureReason=" + failureReason + ", payload=" + payload + "}";
    }

    public static final class Builder {
        private final Response response = new Response();

        Builder(String res) {
            response.res = res;
        }

        public Builder setNlg(String nlg) {
            response.nlg = nlg;
            return this;
        }

        /** The text, and whether it is spoken (broadcast) as well as shown. */
        public Builder setNlg(String nlg, boolean broadcastNlg) {
            response.nlg = nlg;
            response.broadcastNlg = broadcastNlg;
            return this;
        }

        /** As above; localNlg speaks it with the local (offline) voice. */
        public Builder setNlg(String nlg, boolean broadcastNlg, boolean localNlg) {
            setNlg(nlg, broadcastNlg);
            response.localNlg = localNlg;
            return this;
        }

        public Builder setActionType(int actionType) {
            response.actionType = actionType;
            return this;
        }

        public Builder setUxType(int uxType) {
            response.uxType = uxType;
            return this;
        }

        public Builder setFailureReason(String failureReason) {
            response.failureReason = failureReason;
            return this;
        }

        public Builder setShowRecCmd(boolean showRecCmd) {
            response.showRecCmd = showRecCmd;
            return this;
        }

        public Builder setLocalNlg(boolean localNlg) {
            response.localNlg = localNlg;
            return this;
        }

        public Builder setBroadcastNlg(boolean broadcastNlg) {
            response.broadcastNlg = broadcastNlg;
            return this;
        }

        public Builder setIntent(String intent) {
            response.intent = intent;
            return this;
        }

        public Builder setAppName(String appName) {
            response.appName = appName;
            return this;
        }

        public Builder appendPayload(String key, String value) {
            response.payload.put(key, value);
            return this;
        }

        public Builder appendPayloadAll(Map<String, String> values) {
            if (values != null) {
                response.payload.putAll(values);
            }
            return this;
        }

        public Builder putExtra(String key, Object value) {
            response.getExtras().put(key, value);
            return this;
        }

        public Builder appendExtras(String key, Object value) {
            return putExtra(key, value);
        }

        public Response build() {
            return response;
        }
    }
}

package com.vivo.agent.interact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What the assistant says and shows to ask the user.
 */
public class Prompt implements Parcelable {
    private final CharSequence voicePrompt;
    private final CharSequence visualPrompt;

    public Prompt(CharSequence voicePrompt, CharSequence visualPrompt) {
        this.voicePrompt = voicePrompt;
        this.visualPrompt = visualPrompt;
    }

    protected Prompt(Parcel in) {
        voicePrompt = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        visualPrompt = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    public CharSequence getVoicePrompt() {
        return voicePrompt;
    }

    public CharSequence getVisualPrompt() {
        return visualPrompt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(voicePrompt, dest, flags);
        TextUtils.writeToParcel(visualPrompt, dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Prompt> CREATOR = new Creator<Prompt>() {
        @Override
        public Prompt createFromParcel(Parcel in) {
            return new Prompt(in);
        }

        @Override
        public Prompt[] newArray(int size) {
            return new Prompt[size];
        }
    };
}

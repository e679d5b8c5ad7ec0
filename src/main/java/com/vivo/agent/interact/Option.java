package com.vivo.agent.interact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One choice offered to the user, with its position.
 */
public class Option implements Parcelable {
    private final CharSequence label;
    private final int index;

    public Option(CharSequence label, int index) {
        this.label = label;
        this.index = index;
    }

    protected Option(Parcel in) {
        label = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        index = in.readInt();
    }

    public CharSequence getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(label, dest, flags);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}

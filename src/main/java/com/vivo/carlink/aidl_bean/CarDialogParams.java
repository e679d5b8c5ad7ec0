package com.vivo.carlink.aidl_bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The texts of a dialog the car screen shows for the phone: title, message, the three button
 * texts, and whether it can be cancelled.
 */
public class CarDialogParams implements Parcelable {
    private String mTitle = "";
    private String mMessage = "";
    private String mPositiveButtonText = "";
    private String mNegativeButtonText = "";
    private String mNeutralButtonText = "";
    private boolean mCancelable = true;

    public CarDialogParams() {
    }

    protected CarDialogParams(Parcel in) {
        mTitle = in.readString();
        mMessage = in.readString();
        mPositiveButtonText = in.readString();
        mNegativeButtonText = in.readString();
        mNeutralButtonText = in.readString();
        mCancelable = in.readInt() != 0;
    }

    public static final Creator<CarDialogParams> CREATOR = new Creator<CarDialogParams>() {
        @Override
        public CarDialogParams createFromParcel(Parcel in) {
            return new CarDialogParams(in);
        }

        @Override
        public CarDialogParams[] newArray(int size) {
            return new CarDialogParams[size];
        }
    };

    public void setmTitle(String title) {
        mTitle = title;
    }

    public void setmMessage(String message) {
        mMessage = message;
    }

    public void setmPositiveButtonText(String text) {
        mPositiveButtonText = text;
    }

    public void setmNegativeButtonText(String text) {
        mNegativeButtonText = text;
    }

    public void setmNeutralButtonText(String text) {
        mNeutralButtonText = text;
    }

    public void setmCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmMessage() {
        return mMessage;
    }

    public boolean ismCancelable() {
        return mCancelable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mMessage);
        dest.writeString(mPositiveButtonText);
        dest.writeString(mNegativeButtonText);
        dest.writeString(mNeutralButtonText);
        dest.writeInt(mCancelable ? 1 : 0);
    }

    @Override
    public String toString() {
        return "CarDialogParams{title=" + mTitle + ", message=" + mMessage + ", positive=" + mPositiveButtonText
                + ", negative=" + mNegativeButtonText + ", neutral=" + mNeutralButtonText + ", cancelable=" + mCancelable + "}";
    }
}

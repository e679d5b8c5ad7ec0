/*
 * Parcelable card data passed between the two sides of these Binder interfaces. The card type,
 * written and read first, decides the rest of the layout: after the ten scalar fields come either
 * up to three app icons, for type 1, or one background bitmap. Whether an icon is on the wire is
 * signalled by its command string being non-empty, so writeToParcel blanks a command whose icon is
 * missing, and the Parcel constructor reads an icon only when its command is non-empty. Read and
 * write order must stay identical.
 */
package com.vivo.agent.negativeentrance.model.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.agent.util.LogUtils2;

public class CardBean implements Parcelable {
    private static final String TAG = "CardBean";

    /**
     * Required by Parcelable; creates cards through the Parcel constructor so reading follows the
     * same layout writeToParcel uses.
     */
    public static final Creator<CardBean> CREATOR = new Creator<CardBean>() {

        @Override
        public CardBean createFromParcel(Parcel source) {
            return new CardBean(source);
        }

        @Override
        public CardBean[] newArray(int size) {
            return new CardBean[size];
        }
    };

    /**
     * 消息卡片类型
     * 1:携带三个功能项应用icon，其他类型携带背景图
     */
    private int mCardType;

    /**
     * 消息卡片id
     */
    private String mCardId;

    /**
     * 卡片标题
     */
    private String mCardTitle;

    /**
     * 按钮一功能项配置
     */
    private String mFirstCommand;

    /**
     * 按钮二功能项配置
     */
    private String mSecondCommand;

    /**
     * 按钮三功能项配置
     */
    private String mThirdCommand;

    /**
     * 第一个功能项对应的应用包名
     */
    private String mFirstPkgName;

    /**
     * 第二个功能项对应的应用包名
     */
    private String mSecondPkgName;

    /**
     * 第三个功能项对应的应用包名
     */
    private String mThirdPkgName;

    /**
     * 外链地址
     */
    private String mUrl;

    /**
     * 背景图
     */
    private Bitmap mBitmap;

    /**
     * 第一个功能项应用icon
     */
    private Bitmap mFirstAppIcon;

    /**
     * 第二个功能项应用icon
     */
    private Bitmap mSecondAppIcon;

    /**
     * 第三个功能项应用icon
     */
    private Bitmap mThirdAppIcon;

    public CardBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to either must be
     * mirrored in the other or every later field shifts.
     */
    protected CardBean(Parcel in) {
        mCardType = in.readInt();
        mCardId = in.readString();
        mCardTitle = in.readString();
        mFirstCommand = in.readString();
        mSecondCommand = in.readString();
        mThirdCommand = in.readString();
        mFirstPkgName = in.readString();
        mSecondPkgName = in.readString();
        mThirdPkgName = in.readString();
        mUrl = in.readString();
        // Type 1 carries icons only, so mBitmap stays null; other types carry only the background
        // bitmap and leave the three icons null.
        if (mCardType == 1) {
            // A non-empty command means the sender wrote this icon; an empty or null one means no
            // icon bytes follow, so the next read belongs to the next icon.
            if (!TextUtils.isEmpty(mFirstCommand)) {
                try {
                    mFirstAppIcon = Bitmap.CREATOR.createFromParcel(in);
                } catch (Exception e) {
                    LogUtils2.i(TAG, "mFirstAppIcon is null");
                }
            }
            if (!TextUtils.isEmpty(mSecondCommand)) {
                try {
                    mSecondAppIcon = Bitmap.CREATOR.createFromParcel(in);
                } catch (Exception e) {
                    LogUtils2.i(TAG, "mSecondAppIcon is null");
                }
            }
            if (!TextUtils.isEmpty(mThirdCommand)) {
                try {
                    mThirdAppIcon = Bitmap.CREATOR.createFromParcel(in);
                } catch (Exception e) {
                    LogUtils2.i(TAG, "mThirdAppIcon is null");
                }
            }
        } else {
            // The read is always attempted for non-type-1 cards; if it throws, mBitmap stays null
            // and only a log line records it.
            try {
                mBitmap = Bitmap.CREATOR.createFromParcel(in);
            } catch (Exception e) {
                LogUtils2.i(TAG, "mBitmap is null");
            }
        }
    }

    /**
     * Reports no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCardType);
        dest.writeString(mCardId);
        dest.writeString(mCardTitle);
        // Commands pass through commandToWrite so the reader's icon checks match which icons are
        // actually written below.
        dest.writeString(commandToWrite(mFirstCommand, mFirstAppIcon));
        dest.writeString(commandToWrite(mSecondCommand, mSecondAppIcon));
        dest.writeString(commandToWrite(mThirdCommand, mThirdAppIcon));
        dest.writeString(mFirstPkgName);
        dest.writeString(mSecondPkgName);
        dest.writeString(mThirdPkgName);
        dest.writeString(mUrl);
        // An icon is written only when both it and its command are present; commandToWrite has
        // already emptied the command in the other case, keeping both sides in step.
        if (mCardType == 1) {
            if (mFirstAppIcon != null && !TextUtils.isEmpty(mFirstCommand)) {
                mFirstAppIcon.writeToParcel(dest, 0);
            }
            if (mSecondAppIcon != null && !TextUtils.isEmpty(mSecondCommand)) {
                mSecondAppIcon.writeToParcel(dest, 0);
            }
            if (mThirdAppIcon != null && !TextUtils.isEmpty(mThirdCommand)) {
                mThirdAppIcon.writeToParcel(dest, 0);
            }
        } else if (mBitmap != null) {
            mBitmap.writeToParcel(dest, 0);
        }
    }

    /**
     * Returns an empty string for a type-1 command whose icon is null, else the command unchanged.
     * Example: type 1, command "open", icon null gives "", so the reader skips that icon; with an
     * icon it gives "open"; for any other type it gives "open".
     */
    private String commandToWrite(String command, Bitmap icon) {
        return mCardType == 1 && icon == null && !TextUtils.isEmpty(command) ? "" : command;
    }


    public void setCardType(int cardType) {
        mCardType = cardType;
    }

    public void setCardId(String cardId) {
        mCardId = cardId;
    }

    public void setFirstCommand(String firstCommand) {
        mFirstCommand = firstCommand;
    }

    public void setSecondCommand(String secondCommand) {
        mSecondCommand = secondCommand;
    }

    /**
     * The parameter shares the field's name, so this. is needed to reach the field.
     */
    public void setThirdCommand(String mThirdCommand) {
        this.mThirdCommand = mThirdCommand;
    }

    public void setFirstPkgName(String firstPkgName) {
        mFirstPkgName = firstPkgName;
    }

    public void setSecondPkgName(String secondPkgName) {
        mSecondPkgName = secondPkgName;
    }

    public void setThirdPkgName(String mThirdPkgName) {
        this.mThirdPkgName = mThirdPkgName;
    }

    public void setCardTitle(String cardTitle) {
        mCardTitle = cardTitle;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setFirstAppIcon(Bitmap firstAppIcon) {
        mFirstAppIcon = firstAppIcon;
    }

    public void setSecondAppIcon(Bitmap secondAppIcon) {
        mSecondAppIcon = secondAppIcon;
    }

    public void setThirdAppIcon(Bitmap mThirdAppIcon) {
        this.mThirdAppIcon = mThirdAppIcon;
    }

    public int getCardType() {
        return mCardType;
    }

    public String getCardId() {
        return mCardId;
    }

    /**
     * After a parcel round trip this is empty for a type-1 card whose sender had no first icon.
     */
    public String getFirstCommand() {
        return mFirstCommand;
    }

    public String getSecondCommand() {
        return mSecondCommand;
    }

    public String getThirdCommand() {
        return mThirdCommand;
    }

    public String getFirstPkgName() {
        return mFirstPkgName;
    }

    public String getSecondPkgName() {
        return mSecondPkgName;
    }

    public String getThirdPkgName() {
        return mThirdPkgName;
    }

    public String getCardTitle() {
        return mCardTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Bitmap getFirstAppIcon() {
        return mFirstAppIcon;
    }

    public Bitmap getSecondAppIcon() {
        return mSecondAppIcon;
    }

    public Bitmap getThirdAppIcon() {
        return mThirdAppIcon;
    }
}

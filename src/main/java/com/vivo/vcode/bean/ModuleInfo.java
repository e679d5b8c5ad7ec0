/*
 * Holds one module's id, version code, version name, package name and type, and lets it travel
 * through an Android Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, four strings then one int, or values land in the wrong fields. Equality and
 * hashing look only at moduleId and versionCode, so two objects that differ only in version name,
 * package or type count as equal.
 */
package com.vivo.vcode.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Module Info.
 */
public class ModuleInfo implements Parcelable {

    /**
     * Values meant for the type field; neither the constructor nor setType checks that a given int
     * is one of them.
     */
    public static final int TYPE_NET = 1;
    public static final int TYPE_NO_NET = 2;
    public static final int TYPE_FRAMEWORK = 3;
    public static final int TYPE_NATIVE = 4;
    public static final int TYPE_KERNEL = 5;

    private String moduleId;
    private String versionCode;
    private String versionName;
    private String pkgName;
    private int type;

    public ModuleInfo() {

    }

    /**
     * ModuleInfo Des.
     *
     * @param moduleId    moduleId (string)
     * @param versionCode version code of app (string)
     * @param versionName version name of app (string)
     * @param pkgName     package name of app (string)
     * @param type        type of module (like TYPE_* in this class)
     */
    public ModuleInfo(String moduleId, String versionCode, String versionName, String pkgName,
            int type) {
        this.moduleId = moduleId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.pkgName = pkgName;
        this.type = type;
    }

    /**
     * Reads moduleId, versionCode, versionName, pkgName and then type, the same order
     * writeToParcel writes them.
     */
    protected ModuleInfo(Parcel in) {
        moduleId = in.readString();
        versionCode = in.readString();
        versionName = in.readString();
        pkgName = in.readString();
        type = in.readInt();
    }

    /**
     * Parcelable needs this to rebuild instances; newArray returns an array of the given size
     * filled with nulls.
     */
    public static final Creator<ModuleInfo> CREATOR = new Creator<ModuleInfo>() {
        @Override
        public ModuleInfo createFromParcel(Parcel in) {
            return new ModuleInfo(in);
        }

        @Override
        public ModuleInfo[] newArray(int size) {
            return new ModuleInfo[size];
        }
    };

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Zero means the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleId);
        dest.writeString(versionCode);
        dest.writeString(versionName);
        dest.writeString(pkgName);
        dest.writeInt(type);
    }

    /**
     * Compares moduleId and versionCode with TextUtils.equals, which treats two nulls as equal.
     * For any object that is not a ModuleInfo, Object.equals compares identity, and since this is
     * a ModuleInfo the result is false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ModuleInfo) {
            ModuleInfo moduleInfo = (ModuleInfo) obj;
            return TextUtils.equals(moduleId, moduleInfo.moduleId)
                    && TextUtils.equals(versionCode, moduleInfo.versionCode);
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null counting as 0; for example, both fields
        // null gives 31 * 0 + 0 = 0.
        int result = moduleId != null ? moduleId.hashCode() : 0;
        result = 31 * result + (versionCode != null ? versionCode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ModuleInfo[moduleId = "
                + moduleId
                + ", vc = "
                + versionCode
                + ", vn = "
                + versionName
                + ", pkgName = "
                + pkgName
                + ", type = "
                + type;
    }
}

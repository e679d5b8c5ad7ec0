package com.vivo.vipc.common.database.entity;

/**
 * A row of the producer's register table: a card and where its layout is.
 */
public class RegisterTableEntity {
    public long mId;
    public String mPackageName;
    public String mModulePath;
    public String mNuwaLayoutPath;
}

package com.vivo.vipc.common.database.entity;

/**
 * A row of the producer's notification table: the content of a card.
 */
public class NotificationTableEntity {
    public long mId;
    public String mPackageName;
    public String mModulePath;
    public String mNuwaJsonContent;
}

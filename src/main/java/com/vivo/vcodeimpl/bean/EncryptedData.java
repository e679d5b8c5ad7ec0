/*
 * Carries either an encrypted key and data pair or a file URI, depending on which constructor
 * built it; the fields that constructor does not set stay null.
 */
package com.vivo.vcodeimpl.bean;

public class EncryptedData {
    private String fileUri;
    private byte[] encryptedKey;
    private byte[] encryptedData;

    public EncryptedData(byte[] key, byte[] data) {
        encryptedKey = key;
        encryptedData = data;
    }

    public EncryptedData(String fileUri) {
        this.fileUri = fileUri;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public String getFileUri() {
        return fileUri;
    }
}

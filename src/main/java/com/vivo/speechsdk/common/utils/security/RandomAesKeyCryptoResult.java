package com.vivo.speechsdk.common.utils.security;

/**
 * Data encrypted with a random AES key, that key encrypted with RSA, and the flag (the AES IV).
 */
public class RandomAesKeyCryptoResult {

    private byte[] encryptedData;
    private byte[] encryptedKey;
    private byte[] flag;

    public RandomAesKeyCryptoResult(byte[] encryptedData, byte[] encryptedKey, byte[] flag) {
        this.encryptedData = encryptedData;
        this.encryptedKey = encryptedKey;
        this.flag = flag;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public byte[] getFlag() {
        return flag;
    }
}

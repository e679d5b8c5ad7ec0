/*
 * Pairs an encrypted key with encrypted data, both fixed at construction, alongside a return code.
 */
package com.vivo.vcodeimpl.bean;

public class CryptoResult {
    private final byte[] encryptedKey;
    private final byte[] encryptedData;
    /**
     * No setter exists here, so retCode keeps the int default of 0.
     */
    private int retCode;

    public CryptoResult(byte[] encryptedKey, byte[] encryptedData) {
        this.encryptedKey = encryptedKey;
        this.encryptedData = encryptedData;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public int getRetCode() {
        return retCode;
    }
}

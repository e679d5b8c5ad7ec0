package com.vivo.speechsdk.module.api.security;

public interface ISignTool {

    /** A random string of the given length. */
    String nonce(int length);

    /** The signature of the sorted "k=v" fields with the app key. */
    String sign(String[] fields, String appKey);

    /** HMAC-SHA256 of data with key. */
    byte[] generateSignature(String key, String data);
}

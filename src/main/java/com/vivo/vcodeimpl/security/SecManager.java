package com.vivo.vcodeimpl.security;

import android.util.Base64;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.bean.EncryptedData;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of request bodies and stored ids. Mode 1 (the default) is AES/CBC with the process
 * key of SecUtils and a fresh iv: the result holds the cipher text as key and the iv as data.
 * Mode 0 leaves the bytes as they are (no iv).
 */
public final class SecManager {
    private static final String TAG = RuleUtil.genTag(SecManager.class);
    public static final int MODE_NONE = 0;
    public static final int MODE_AES = 1;
    private static volatile int sMode = MODE_AES;

    private SecManager() {
    }

    /** Key of the SDK's encrypted databases. */
    public static byte[] getDatabaseKey() {
        return SecUtils.getKey();
    }

    public static int getResolvedMode() {
        return sMode;
    }

    public static void setMode(int mode) {
        sMode = mode;
    }

    public static EncryptedData encryptBytes(byte[] data, String moduleId) {
        if (sMode == MODE_NONE || data == null) {
            return new EncryptedData(data, null);
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecUtils.getKey(), "AES"), new IvParameterSpec(iv));
            return new EncryptedData(cipher.doFinal(data), iv);
        } catch (Exception e) {
            LogUtil.e(TAG, "encrypt error " + moduleId, e);
            return new EncryptedData(data, null);
        }
    }

    public static EncryptedData encryptString(String text) {
        if (text == null) {
            return null;
        }
        return encryptBytes(text.getBytes(StandardCharsets.UTF_8), null);
    }

    /** Reverses encryptString for a Base64 cipher text and Base64 iv; null when it fails. */
    public static String decryptString(String base64Text, String base64Iv) {
        if (base64Text == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(base64Text, Base64.DEFAULT);
            if (base64Iv == null || base64Iv.isEmpty()) {
                return new String(data, StandardCharsets.UTF_8);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SecUtils.getKey(), "AES"),
                    new IvParameterSpec(Base64.decode(base64Iv, Base64.DEFAULT)));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(TAG, "decrypt error", e);
            return null;
        }
    }

    /** Logs a failure of the secure store (type, key, data). */
    public static void reportEvent(String type, String key, String data) {
        LogUtil.w(TAG, "security event type " + type);
    }
}

/*
 * Encrypts and decrypts strings with an AES-GCM key held in the Android Keystore under a fixed
 * alias. Construction loads the keystore and creates the key if it is absent, and both encrypt and
 * decrypt repeat these steps as needed before fetching the key entry. Encrypted output is the
 * 12-byte IV followed by the ciphertext and tag, Base64-encoded without line wraps, which is the
 * layout decrypt splits apart.
 */
package com.vivo.agent.base.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class StepCodec {

    private static volatile StepCodec sInstance;
    /**
     * GCM IV size in bytes; decrypt relies on the IV produced during encryption having exactly
     * this length.
     */
    private static int IV_LENGTH = 12;
    private KeyStore keyStore;
    /**
     * Invoked on keystore, key or cipher failures when non-null.
     */
    private Runnable errorCallback;

    public static StepCodec getInstance() {
        if (sInstance == null) {
            synchronized (StepCodec.class) {
                if (sInstance == null) {
                    sInstance = new StepCodec();
                }
            }
        }
        return sInstance;
    }

    public StepCodec() {
        initKeyStore();
        generateAesKey();
    }

    private void generateAesKey() {
        try {
            // The key is created only when the alias is absent, so later calls reuse the same key.
            // A failure is logged and leaves no key, which encrypt and decrypt then meet as a null
            // entry or an exception.
            if (keyStore != null && !keyStore.containsAlias("AndroidKeyStore")) {
                LogUtils.debug("AESUtilesKeyStore", "generateKeyStore");
                KeyGenerator mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                KeyGenParameterSpec mKeyGenParameterSpec = new KeyGenParameterSpec.Builder("AndroidKeyStore",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build();
                mKeyGenerator.init(mKeyGenParameterSpec);
                mKeyGenerator.generateKey();
            }
        } catch (Exception e) {
            LogUtils.error("AESUtilesKeyStore", "generate aes keys error", e);
            if (errorCallback != null) errorCallback.run();
        }
    }

    private void initKeyStore(){
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) must run before the Android Keystore can be queried. A failure is logged,
            // and encrypt and decrypt retry initialization while keyStore is null.
            keyStore.load(null);
        } catch (Exception e) {
            LogUtils.error("AESUtilesKeyStore", "init keystore error", e);
            if (errorCallback != null) errorCallback.run();
        }
    }

    public String encrypt(String plainText) {
        try {
            if (keyStore == null) {
                LogUtils.error("AESUtilesKeyStore", "encrypt keystore is null");
                initKeyStore();
            }
            if (keyStore == null) {
                if (errorCallback != null) errorCallback.run();
                return null;
            }
            generateAesKey();
            KeyStore.SecretKeyEntry secretKeyEntity = (KeyStore.SecretKeyEntry) keyStore.getEntry("AndroidKeyStore", null);
            if (secretKeyEntity != null) {
                SecretKey secretkey = secretKeyEntity.getSecretKey();
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is supplied, so the cipher generates a fresh one on each call and getIV
                // returns it. Any failure, including a null plainText, ends in null.
                cipher.init(Cipher.ENCRYPT_MODE, secretkey);
                byte[] encryption = cipher.doFinal(plainText.getBytes("UTF-8"));
                byte[] iv = cipher.getIV();
                if (iv != null) {
                    byte[] resultBytes = concatBytes(iv, encryption);
                    return Base64.encodeToString(resultBytes, Base64.NO_WRAP);
                }
                if (errorCallback != null) errorCallback.run();
            } else {
                if (errorCallback != null) errorCallback.run();
            }
        } catch (Exception e) {
            LogUtils.error("AESUtilesKeyStore", "encrypt error", e);
            if (errorCallback != null) errorCallback.run();
        }
        return null;
    }

    public String decrypt(String str) {
        try {
            if (keyStore == null) {
                LogUtils.info("AESUtilesKeyStore", "decrypt keystore is null");
                initKeyStore();
            }
            if (keyStore == null) {
                return str;
            }
            generateAesKey();
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("AndroidKeyStore", null);
            if (secretKeyEntry != null) {
                SecretKey secretKey = secretKeyEntry.getSecretKey();
                //需要解密的字符串
                byte[] resultBytes = Base64.decode(str, Base64.NO_WRAP);
                // Assumes the encrypt layout: the first 12 bytes are the IV, and the rest is
                // ciphertext plus the 128-bit tag. A wrong key, altered data or non-Base64 input
                // throws, and the original string comes back unchanged.
                byte[] ivBytes = Arrays.copyOfRange(resultBytes, 0, IV_LENGTH);
                byte[] encryption = Arrays.copyOfRange(resultBytes, IV_LENGTH, resultBytes.length);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                GCMParameterSpec spec = new GCMParameterSpec(128, ivBytes);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);//设置为解密模式
                byte[] decryption = cipher.doFinal(encryption);
                return new String(decryption, "utf-8");
            } else {
                return str;
            }
        } catch (Exception e) {
            LogUtils.error("AESUtilesKeyStore", "devrypt error", e);
            if (errorCallback != null) errorCallback.run();
        }
        return str;
    }

    /**
     * Copies iv and then data into one array. For a 12-byte IV and 20 bytes of ciphertext, the
     * result is 32 bytes: positions 0 to 11 come from iv, and positions 12 to 31 come from data[i
     * - 12].
     */
    private byte[] concatBytes(byte[] iv, byte[] data) {
        int n1 = iv.length;
        int n2 = data.length;
        byte[] result = new byte[n1 + n2];
        for (int i = 0; i < n1 + n2; i++) {
            result[i] = i < n1 ? iv[i] : data[i - n1];
        }
        return result;
    }
}

package com.vivo.speechsdk.common.utils.security;

import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class RandomAesKeyCryptoUtil {

    /**
     * AES/CBC with a fresh 128-bit key and IV; the key is RSA-encrypted with the public key. On any
     * failure the result holds nulls.
     */
    public static RandomAesKeyCryptoResult encrypt(byte[] data, PublicKey publicKey) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            SecretKey key = generator.generateKey();
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encryptedData = aes.doFinal(data);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedKey = rsa.doFinal(key.getEncoded());
            return new RandomAesKeyCryptoResult(encryptedData, encryptedKey, iv);
        } catch (Exception e) {
            return new RandomAesKeyCryptoResult(null, null, null);
        }
    }
}

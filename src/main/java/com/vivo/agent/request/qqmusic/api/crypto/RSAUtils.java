/*
 * RSA helpers: one signs bytes with a Base64 PKCS#8 private key using SHA256withRSA, the other
 * encrypts bytes with a Base64 X.509 public key under PKCS#1 v1.5 padding, one block at a time,
 * and concatenates the results.
 */
package com.vivo.agent.request.qqmusic.api.crypto;

import android.util.Base64;

import com.vivo.agent.util.LogUtils2;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    /**
     * 描述：使用私钥对内容生成签名
     */
    public static String sign(byte[] dataBytes, String base64PrivateKey) {
        // Any failure, such as a malformed Base64 string or key, is logged and turns into a null
        // return, so callers must check for null.
        try {
            byte[] decodeBytes = Base64.decode(base64PrivateKey, Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(decodeBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(priKey);
            signature.update(dataBytes);
            // Base64.DEFAULT wraps the output into lines and ends it with a newline.
            return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
        } catch (Exception e) {
            LogUtils2.error("RSAUtils", "", e);
        }
        return null;
    }

    /**
     * Unlike sign, this method lets every error propagate to the caller.
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        // Base64解码公钥
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);

        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);

        // RSA密钥工厂
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        // 取公钥匙对象
        PublicKey publicK = keyFactory.generatePublic(x509EncodedKeySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, publicK);

        // PKCS#1 v1.5 padding takes 11 bytes of every RSA block, so each plaintext chunk can be at
        // most the key length in bytes minus 11; 117 stays within that limit for keys of 1024 bits
        // or more.
        int MAX_ENCRYPT_BLOCK = 117;
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offset > 0) {
            // For 300 input bytes, the chunks are 117, 117 and 66 bytes at offsets 0, 117 and 234,
            // each encrypted separately and appended in order; empty input skips the loop and
            // returns an empty array.
            if (inputLen - offset > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offset, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            offset = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();

        return encryptedData;
    }
}

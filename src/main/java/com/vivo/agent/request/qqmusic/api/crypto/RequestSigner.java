package com.vivo.agent.request.qqmusic.api.crypto;

import android.text.TextUtils;

import com.vivo.agent.base.prefs.AgentPreferences;

import java.nio.charset.StandardCharsets;

/**
 * Signs the caller-identity request to the QQ Music app with the assistant's RSA private key
 * (Base64 PKCS#8, from the "qqmusic_private_key" setting). Without a configured key nothing is
 * signed: the empty signature is refused by the music app.
 */
public class RequestSigner {
    static final String KEY_SETTING = "qqmusic_private_key";

    public static String sign(String data) {
        String key = (String) AgentPreferences.getDefaultValue(KEY_SETTING, "");
        if (TextUtils.isEmpty(key) || data == null) {
            return "";
        }
        String sign = RSAUtils.sign(data.getBytes(StandardCharsets.UTF_8), key);
        return sign == null ? "" : sign;
    }
}

/*
 * Decides whether an open websocket can be reused for a new request by comparing the old and new
 * URIs. Scheme, authority and path must match once every "-ali" is removed, so a default host and
 * its backup count as one endpoint. After that, engineid, the appid (or business_name when neither
 * URI has an appid) and the asr, tts and nlu flags must all match. An absent value and an empty
 * value count as equal.
 */
package com.vivo.speechsdk.module.asronline.network;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.IConnectionPolicy;

/**
 * 网络连接策略，上一个websocket和下一个websocket的地址及参数一致时才复用上一个socket的连接
 */
public class AsrConnectionPolicy implements IConnectionPolicy {

    private final static String LOG_TAG = "ASR_Policy";

    private final static String ALI_SUFFIX = "-ali";

    @Override
    public boolean isAvailable(Uri newUri, Uri oldUri) {
        // The query string is left out here and only the chosen parameters are compared below, so
        // differences such as system_time or nonce_str do not block reuse.
        String newUrl = newUri.getScheme() + newUri.getAuthority() + newUri.getPath();
        String oldUrl = oldUri.getScheme() + oldUri.getAuthority() + oldUri.getPath();
        newUrl = newUrl.replace(ALI_SUFFIX, "");
        oldUrl = oldUrl.replace(ALI_SUFFIX, "");
        if (!newUrl.equals(oldUrl)) {
            LogUtil.i(LOG_TAG, "url not same");
            return false;
        }

        // 保证engineid相同
        String newEngineid = newUri.getQueryParameter("engineid");
        String oldEngineid = oldUri.getQueryParameter("engineid");
        // A missing and an empty engineid are treated alike; otherwise the match is exact and
        // case-sensitive.
        if (TextUtils.isEmpty(newEngineid)) {
            if (!TextUtils.isEmpty(oldEngineid)) {
                LogUtil.i(LOG_TAG, "engineid not same");
                return false;
            }
        } else {
            if (!newEngineid.equals(oldEngineid)) {
                LogUtil.i(LOG_TAG, "engineid not same");
                return false;
            }
        }

        // 保证appid相同，都没有appid时比较业务名称
        boolean isAppIdEqual = false;
        String newAppid = newUri.getQueryParameter("appid");
        String oldAppid = oldUri.getQueryParameter("appid");
        // business_name only decides when both appids are empty. If the new URI has an appid, the
        // old business_name is ignored.
        if (TextUtils.isEmpty(newAppid)) {
            isAppIdEqual = TextUtils.isEmpty(oldAppid);
            if (isAppIdEqual) {
                String newBusinessName = newUri.getQueryParameter("business_name");
                String oldBusinessName = oldUri.getQueryParameter("business_name");
                if (TextUtils.isEmpty(newBusinessName)) {
                    isAppIdEqual = TextUtils.isEmpty(oldBusinessName);
                } else {
                    isAppIdEqual = newBusinessName.equals(oldBusinessName);
                }
            }
        } else {
            isAppIdEqual = newAppid.equals(oldAppid);
        }
        if (!isAppIdEqual) {
            LogUtil.i(LOG_TAG, "appid not same");
            return false;
        }

        String newAsr = newUri.getQueryParameter(AsrProtocol.ASR_VALUE);
        String newTts = newUri.getQueryParameter(AsrProtocol.TTS_VALUE);
        String newNlu = newUri.getQueryParameter(AsrProtocol.NLU_VALUE);
        String oldAsr = oldUri.getQueryParameter(AsrProtocol.ASR_VALUE);
        String oldTts = oldUri.getQueryParameter(AsrProtocol.TTS_VALUE);
        String oldNlu = oldUri.getQueryParameter(AsrProtocol.NLU_VALUE);
        LogUtil.i(LOG_TAG, "new | "+ newUrl +" "+AsrProtocol.ASR_VALUE+"="+newAsr+" "+AsrProtocol.TTS_VALUE+"="+newTts+" "+AsrProtocol.NLU_VALUE+"="+newNlu+
                " old | "+ oldUrl +" "+AsrProtocol.ASR_VALUE+"="+oldAsr+" "+AsrProtocol.TTS_VALUE+"="+oldTts+" "+AsrProtocol.NLU_VALUE+"="+oldNlu);
        // 所有模块参数都一致才复用连接
        return isSameOrBothEmpty(newAsr, oldAsr) && isSameOrBothEmpty(newTts, oldTts)
                && isSameOrBothEmpty(newNlu, oldNlu);
    }

    /**
     * Null and "" count as the same, so a flag missing from one URI and empty in the other still
     * allows reuse.
     */
    private boolean isSameOrBothEmpty(String newValue, String oldValue) {
        if (TextUtils.isEmpty(newValue)) {
            return TextUtils.isEmpty(oldValue);
        }
        return newValue.equals(oldValue);
    }
}

/*
 * Builds the request data for an online ASR websocket session from a Bundle of "key_*" settings.
 * buildWsUrl assembles the connection URL in three steps. buildQueryParams writes the device and
 * app query. Short connections with both an appid and an appkey get a nonce and sign from the
 * Security service. The base URL is then prefixed and the result passed through
 * StringUtils.asciiSort and filterSpecialCharacters. generateAuthHeaders signs gateway headers for
 * the same date, getStartAsrParams builds the JSON "started" message from getAsrInfo's recognition
 * options, and resolveHost extracts a host name with a fallback.
 */
package com.vivo.speechsdk.module.asronline.network;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.security.ISignTool;
import com.vivo.speechsdk.worker.SpeechContext;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数构造工具
 */
public class AsrProtocol {
    /**
     * Characters that join query pairs; SEPARATOR joins the lines of the gateway signing string.
     */
    private static final class CharUtil {
        public static final char SEPARATOR = '\n';
        public static final char EQUAL = '=';
        public final static char AND = '&';
        public final static char QUESTION = '?';
    }

    /**
     * Query parameter names for the websocket URL. buildWsUrl reuses APPID, PACKAGE_KEY,
     * SYSTEM_TIME_KEY and USER_ID_KEY for the signed pairs, so the signed names equal the names
     * sent.
     */
    private static final class OptionUtil {
        public final static String ANDROID_VERSION = "android_version";
        public final static String APPID = "appid";
        public final static String CLIENT_VERSION = "client_version";
        public final static String ENGINEID_KEY = "engineid";
        public final static String IMEI = "imei";
        public final static String MODEL = "model";
        public final static String NET_TYPE = "net_type";
        public final static String PACKAGE_KEY = "package";
        public final static String PRODUCT_KEY = "product";
        public final static String ROM_KEY = "rom";
        public final static String SDK_VERSION_KEY = "sdk_version";
        public final static String SYSTEM_TIME_KEY = "system_time";
        public final static String SYSTEM_VERSION_KEY = "system_version";
        public final static String USER_ID_KEY = "user_id";
        public final static String VERSION_V2_OPT_ASR = "asr";
        public final static String VERSION_V2_OPT_NLU = "nlu";
        public final static String VERSION_V2_OPT_TTS = "tts";

    }

    public static final String CODE_KEY = "code";
    public static final String DATA_KEY = "data";
    public static final String NLU_INFO_KEY = "nlu_info";
    public static final String DESC_KEY = "desc";
    public static final String REQUEST_ID_KEY = "request_id";

    /**
     * ASR_VALUE, TTS_VALUE and NLU_VALUE equal the asr, tts and nlu query names written by
     * buildQueryParams; AsrConnectionPolicy reads these names back to compare connections.
     */
    public final static String ASR_VALUE = "asr";

    /**
     * 是否最后一包的字段
     */
    public static final String IS_LAST_KEY = "is_last";

    /**
     * 是否结束的字段
     */
    public static final String IS_FINISH_KEY = "is_finish";

    public static final String NLU_VALUE = "nlu";
    public static final String TTS_VALUE = "tts";
    public static final String SPACE = " ";

    public static final String SID_KEY = "sid";
    public static final String TEXT_KEY = "text";
    public static final String VAD_CODE_KEY = "vad_code";

    private static final String LOG_TAG = "Protocol";
    /**
     * ASR协议生成及解析常用标记
     */
    public static final String START_MARKER = "--start--";
    /**
     * ASR协议生成及解析常用标记
     */
    public static final String END_MARKER = "--end--";
    /**
     * 关闭连接标记
     */
    public static final String CLOSE_MARKER = "--close--";
    /**
     * 关闭VAD时使用的后端点时间
     */
    public static final int NO_END_VAD_TIME = 36000000;

    public static final String ASR_INFO_KEY = "asr_info";
    public static final String NLU_INFO_FIELD = "nlu_info";
    public static final String BUSINESS_INFO_KEY = "business_info";

    public final static String TYPE_KEY = "type";
    public final static String REQUEST_ID_FIELD = "request_id";
    public final static String MODE_KEY = "mode";
    public final static String AUDIO_TYPE_KEY = "audio_type";
    public final static String FRONT_VAD_TIME_KEY = "front_vad_time";
    public final static String END_VAD_TIME_KEY = "end_vad_time";
    public final static String CHINESE2DIGITAL_KEY = "chinese2digital";
    public final static String PUNCTUATION_KEY = "punctuation";
    public final static String ENG_PGSNUM_KEY = "eng_pgsnum";
    public final static String PINYIN_KEY = "pinyin";
    public final static String LANG_KEY = "lang";
    public final static String CHINESE_TYPE_KEY = "chinese_type";
    public final static String NBEST_KEY = "nbest";
    public final static String ACTION_KEY = "action";
    /**
     * 开始请求的type取值
     */
    public static final String STARTED_VALUE = "started";
    public static final String RESULT_VALUE = "result";
    public static final String ERROR_VALUE = "error";

    public final static String TYPE_VALUE = "type";

    public static String resolveHost(String requestHost, String defaultHost) {
        String host = TextUtils.isEmpty(requestHost) ? defaultHost : requestHost;
        String realHost = Uri.parse(host).getHost();
        // host解析不到时使用默认地址
        if (TextUtils.isEmpty(realHost)) {
            realHost = Uri.parse(defaultHost).getHost();
        }
        return realHost;
    }

    /**
     * key_request_mode defaults to 1. asr_info is added only when getAsrInfo succeeds.
     * JSONObject.put with a null value removes the key, so a missing nlu_info or business_info
     * simply does not appear.
     */
    public static String getStartAsrParams(Bundle param) {
        JSONObject jsonObject;
        try {
            String requestId = param.getString("key_request_id");
            int requestMode = param.getInt("key_request_mode", 1);
            String businessInfo = param.getString("key_business_info");
            String nluInfo = param.getString("key_nlu_info");

            jsonObject = new JSONObject();
            jsonObject.put("type", "started");
            jsonObject.put("mode", requestMode);
            jsonObject.put("request_id", requestId);
            JSONObject asrInfo = getAsrInfo(param);
            if(asrInfo != null) {
                jsonObject.put("asr_info", asrInfo);
            }
            jsonObject.put("nlu_info", nluInfo);
            jsonObject.put("business_info", businessInfo);

            LogUtil.i(LOG_TAG, "startAsrParams = " + jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            // Callers get "" rather than null on a JSON error.
            LogUtil.e(LOG_TAG, "getStartAsrParams error e =" + e.toString());
            return "";
        }
    }

    /**
     * 构建websocket请求地址
     */
    public static String buildWsUrl(Bundle param, String date, boolean isLongConnect) {
        // The user id is fetched once, so the query's user_id and imei and the signed user_id
        // share one value, even when getUserId falls back to a random UUID.
        String userId = getUserId();
        String appId = param.getString("key_appid");
        String appKey = param.getString("key_appkey");
        StringBuilder optionBuilder = buildQueryParams(param, userId, date, isLongConnect);
        // 长连接不传sign参数
        if (optionBuilder != null && !isLongConnect && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            ISignTool iSignTool = (ISignTool) ModuleManager.getInstance().getService("Security", param);
            String pkg = param.getString("key_package");
            // The same raw nonce goes into the signed pairs and, URL-encoded, into the query.
            String nonceStr = iSignTool.nonce(16);
            // Only these five pairs, in this order and keyed with appKey, are signed; the other
            // query fields are not.
            String sign = iSignTool.sign(new String[] {
                OptionUtil.APPID + CharUtil.EQUAL + appId,
                "nonce_str" + CharUtil.EQUAL + nonceStr,
                OptionUtil.PACKAGE_KEY + CharUtil.EQUAL + pkg,
                OptionUtil.SYSTEM_TIME_KEY + CharUtil.EQUAL + date,
                OptionUtil.USER_ID_KEY + CharUtil.EQUAL + userId
            }, appKey);
            String encode = urlEncode(nonceStr);
            String nonceParams = String.format("&nonce_str=%s&sign=%s", encode, sign);
            optionBuilder.append(nonceParams);
        }

        // If buildQueryParams returned null, the URL has no query at all.
        String queryUrl = optionBuilder != null ? optionBuilder.toString() : "";
        // Bundle.getString returns the default only when key_ws_host is absent or null; a present
        // value replaces the whole base URL, path included.
        String defaultWs = isLongConnect ? AsrHostSelector.ASR_URL : AispeechHostSelector.AISPEECH_URL;
        // Sorting and filtering run on the full URL after the sign was computed.
        String url = StringUtils.asciiSort(param.getString("key_ws_host", defaultWs) + queryUrl);
        LogUtil.v(LOG_TAG, url);
        return StringUtils.filterSpecialCharacters(url);
    }

    /**
     * Returns an empty map, never null, when appid, appkey or requestHost is missing, so the
     * caller then gets no gateway headers.
     */
    public static LinkedHashMap<String, String> generateAuthHeaders(Bundle bundle, String requestHost, String date) {
        final LinkedHashMap<String, String> authHeaders = new LinkedHashMap<String, String>();

        String appId = bundle.getString("key_appid");
        String appKey = bundle.getString("key_appkey");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(requestHost)) {
            return authHeaders;
        }
        ISignTool iSignTool = (ISignTool) ModuleManager.getInstance().getService("Security", bundle);

        // The signed path and method are constants, independent of key_ws_host.
        final String authUrl = "/asr/v2";
        final String method = "GET";
        final String nonce = iSignTool.nonce(8);
        // The canonical header lines use the same date and nonce as the X-AI-GATEWAY headers put
        // below, and SIGNED-HEADERS lists these names in the same order.
        final String aigCanonicalHeaders = String.format("x-ai-gateway-app-id:%s\n"
            + "x-ai-gateway-timestamp:%s\n" + "x-ai-gateway-nonce:%s", appId, date, nonce);

        final String[] signParam = new String[] { method, authUrl, requestHost, appId, date, aigCanonicalHeaders };
        StringBuilder stringBuilder = new StringBuilder(96);
        // The six parts are joined with '\n', and a null part leaves an empty line:
        // "GET\n/asr/v2\n<host>\n<appid>\n<date>\nx-ai-gateway-app-id:...". Only date can be null
        // here, since the other parts are checked or constant.
        for (int i = 0, len = signParam.length; i < len; i++) {
            if (i > 0) {
                stringBuilder.append(CharUtil.SEPARATOR);
            }
            if (signParam[i] != null) {
                stringBuilder.append(signParam[i]);
            }
        }

        final String signBuf = stringBuilder.toString();
        authHeaders.put("X-AI-GATEWAY-APP-ID", appId);
        authHeaders.put("X-AI-GATEWAY-TIMESTAMP", date);
        authHeaders.put("X-AI-GATEWAY-NONCE", nonce);
        authHeaders.put("X-AI-GATEWAY-SIGNED-HEADERS", "x-ai-gateway-app-id;x-ai-gateway-timestamp;x-ai-gateway-nonce");

        // The signature bytes from generateSignature are Base64-encoded with NO_WRAP so the header
        // value holds no line breaks.
        final String signature = Base64.encodeToString(iSignTool.generateSignature(appKey, signBuf), Base64.NO_WRAP);
        authHeaders.put("X-AI-GATEWAY-SIGNATURE", signature);

        SpeechContext speechContext = ModuleManager.getInstance().getSpeechContext();
        // The headers and signing buffer are logged only once a speech context exists and is
        // ready.
        if (speechContext != null && speechContext.isReady()) {
            LogUtil.i(LOG_TAG, "generateAuthHeaders = " + authHeaders + "\n" + "buf = " + signBuf);
        }
        return authHeaders;
    }

    /**
     * 构建通用的请求参数
     */
    private static StringBuilder buildQueryParams(Bundle param, String userId, String date, boolean isLongConnect) {
        StringBuilder queryBuilder = new StringBuilder();
        String appId = param.getString("key_appid");
        String model = param.getString("key_model");
        String rom = param.getString("key_rom");
        String systemVersion = param.getString("key_system_version");
        String product = param.getString("key_product");
        String clientVersion = param.getString("key_client_version");
        String packageName = param.getString("key_package");
        String sdkVersionCode = param.getString("key_sdk_version");
        String androidVersion = param.getString("key_android_version");
        String engineId = param.getString("key_engine_type");
        // net_type stays "1" unless a Net factory exists and reports Wi-Fi not connected; with no
        // factory it stays "1".
        String netType = "1";
        INetFactory netFactory = (INetFactory)ModuleManager.getInstance().getFactory("Net");
        if(netFactory != null) {
            if(!netFactory.createNetworkState().isWifiConnected()) {
                netType = "0";
            }
        }

        try {
            queryBuilder.append(CharUtil.QUESTION)
                .append(OptionUtil.ANDROID_VERSION).append(CharUtil.EQUAL).append(urlEncode(androidVersion))
                .append(CharUtil.AND).append(OptionUtil.CLIENT_VERSION).append(CharUtil.EQUAL).append(urlEncode(clientVersion))
                .append(CharUtil.AND).append(OptionUtil.ENGINEID_KEY).append(CharUtil.EQUAL).append(urlEncode(engineId));

            // key_url_did_remove defaults to true. imei, carrying the user id, is therefore added
            // only for short connections whose bundle sets it to false.
            boolean removeImei = param.getBoolean("key_url_did_remove", true);
            if (!isLongConnect && !removeImei) {
                queryBuilder.append(CharUtil.AND).append(OptionUtil.IMEI).append(CharUtil.EQUAL).append(urlEncode(userId));
            }
            queryBuilder.append(CharUtil.AND).append(OptionUtil.MODEL).append(CharUtil.EQUAL).append(urlEncode(model))
                .append(CharUtil.AND).append(OptionUtil.NET_TYPE).append(CharUtil.EQUAL).append(urlEncode(netType))
                .append(CharUtil.AND).append(OptionUtil.PACKAGE_KEY).append(CharUtil.EQUAL).append(urlEncode(packageName))
                .append(CharUtil.AND).append(OptionUtil.PRODUCT_KEY).append(CharUtil.EQUAL).append(urlEncode(product))
                .append(CharUtil.AND).append(OptionUtil.ROM_KEY).append(CharUtil.EQUAL).append(urlEncode(rom))
                .append(CharUtil.AND).append(OptionUtil.SDK_VERSION_KEY).append(CharUtil.EQUAL).append(urlEncode(sdkVersionCode))
                .append(CharUtil.AND).append(OptionUtil.SYSTEM_TIME_KEY).append(CharUtil.EQUAL).append(urlEncode(date))
                .append(CharUtil.AND).append(OptionUtil.SYSTEM_VERSION_KEY).append(CharUtil.EQUAL).append(urlEncode(systemVersion))
                .append(CharUtil.AND).append(OptionUtil.USER_ID_KEY).append(CharUtil.EQUAL).append(urlEncode(userId));

            // Long connections send only the device fields. Short ones also identify the caller
            // and ask for ASR only (asr=1, tts=0, nlu=0), which AsrConnectionPolicy compares
            // later.
            if (!isLongConnect) {
                // business_name is the same field AsrConnectionPolicy compares when neither URI
                // has an appid.
                if (TextUtils.isEmpty(appId)) {// 没有appid时使用业务名称
                    String businessName = param.getString("key_business_name");
                    queryBuilder.append(CharUtil.AND).append("business_name").append(CharUtil.EQUAL).append(businessName);
                } else {
                    queryBuilder.append(CharUtil.AND).append(OptionUtil.APPID).append(CharUtil.EQUAL).append(urlEncode(appId));
                }
                queryBuilder.append(CharUtil.AND).append(OptionUtil.VERSION_V2_OPT_ASR).append(CharUtil.EQUAL).append("1")
                        .append(CharUtil.AND).append(OptionUtil.VERSION_V2_OPT_TTS).append(CharUtil.EQUAL).append("0")
                        .append(CharUtil.AND).append(OptionUtil.VERSION_V2_OPT_NLU).append(CharUtil.EQUAL).append("0");
            }

            return queryBuilder;
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "encode url error", e);
            return null;
        }
    }

    /**
     * Missing int keys read as 0 and missing booleans as false unless a default is given. The
     * defaults here are VAD on, opus audio, chinese2digital on, language cn and chinese_type 0.
     * Booleans are sent as 1 or 0.
     */
    private static JSONObject getAsrInfo(Bundle param) {
        try {
            JSONObject jsonObject = new JSONObject();
            boolean isVadEnable = param.getBoolean("key_vad_enable", true);
            jsonObject.put(FRONT_VAD_TIME_KEY, param.getInt("key_vad_front_time"));
            // With VAD disabled, key_vad_end_time is ignored and NO_END_VAD_TIME is sent instead.
            jsonObject.put(END_VAD_TIME_KEY, isVadEnable ? param.getInt("key_vad_end_time") : NO_END_VAD_TIME);
            jsonObject.put(AUDIO_TYPE_KEY, param.getString("key_audio_stream_type", "opus"));
            jsonObject.put(CHINESE2DIGITAL_KEY, param.getBoolean("key_chinese_to_digital", true) ? 1 : 0);
            jsonObject.put(PUNCTUATION_KEY, param.getInt("key_punctuation"));
            // eng_pgsnum and nbest are sent only when positive: key_nbest_num 3 adds "nbest":3,
            // while 0 or a negative value omits the field.
            if (param.containsKey("key_eng_pgsnum")) {
                int engPgs = param.getInt("key_eng_pgsnum");
                if (engPgs > 0) {
                    jsonObject.put(ENG_PGSNUM_KEY, engPgs);
                }
            }
            jsonObject.put(PINYIN_KEY, param.getBoolean("key_pinyin") ? 1 : 0);
            jsonObject.put(LANG_KEY, param.getString("key_language", "cn"));
            jsonObject.put(CHINESE_TYPE_KEY, param.getBoolean("key_traditional_cn", false) ? 1 : 0);
            int nBestNum = param.getInt("key_nbest_num", 0);
            if (nBestNum >= 1) {
                jsonObject.put(NBEST_KEY, nBestNum);
            }
            return jsonObject;
        } catch (JSONException e) {
            LogUtil.e(LOG_TAG, "getAsrInfo error e =" + e.toString());
            // A null here makes getStartAsrParams omit asr_info.
            return null;
        }
    }

    /**
     * With a speech context, the stored key_user_id is used even when empty. Only without a
     * context is a new 32-character hex UUID made, so each such call gives a different id.
     */
    private static String getUserId() {
        SpeechContext speechContext = ModuleManager.getInstance().getSpeechContext();
        if (speechContext != null) {
            return speechContext.getStringOr("key_user_id", "");
        }
        String userId = UUID.randomUUID().toString().replace("-", "");
        LogUtil.e(LOG_TAG, "userId is ramdom !!!! " + userId);
        return userId;
    }

    /**
     * Spaces are removed before encoding, so "Android 12" becomes "Android12". Null, empty or
     * all-space input yields "". UTF-8 encoding escapes other reserved characters as %XX, and if
     * encoding throws, the original text is returned with its spaces.
     */
    private static String urlEncode(String content) {
        if(TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            String noSpaceContent = content.replaceAll(" ", "");
            if(TextUtils.isEmpty(noSpaceContent)) {
                return "";
            }
            return URLEncoder.encode(noSpaceContent, "UTF-8");
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "UnsupportedEncoding  | " + (content == null ? "null" : content));
        }
        return content;
    }
}

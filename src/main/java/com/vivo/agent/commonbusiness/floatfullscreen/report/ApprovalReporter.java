/*
 * Builds a feedback report from the caller's query values plus details of the current vertical
 * scene, then schedules it through DataReportUtil under a fixed trace id. The scene's action
 * string supplies the drooping and intent fields. Its slot map supplies second-level values, a
 * matched query and a card id, and network status is added last. getRpkCard extracts the card id
 * source from nested JSON inside the aiCardInfo slot.
 */
package com.vivo.agent.commonbusiness.floatfullscreen.report;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈上报
 */
public class ApprovalReporter {

    public static void reportApprovalData(Map<String, String> queryMap) {

        LocalSceneItem localSceneItem = EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear();

        // 分类
        String category;
        if (localSceneItem != null) {
            category = localSceneItem.getAction();
        } else {
            category = null;
        }

        int lastIndex;
        String drooping = null;
        String intent = null;
        if (category != null && !TextUtils.isEmpty(category)) {
            // The action is split at its first dot, so "qa.general_qa" gives drooping "qa" and
            // intent "general_qa"; an action without a dot leaves both null.
            lastIndex = category.indexOf(".");
            if (lastIndex >= 0) {
                drooping = category.substring(0, lastIndex);
                intent = category.substring(lastIndex + 1);
            }
        }

        Map<String, String> map = new HashMap<>();
        // A reason forces type 3 and wins over any caller-supplied type; keys whose values are
        // null are left out of the map.
        if (queryMap.get("reason") != null) {
            map.put("type", "3");
            map.put("reason", queryMap.get("reason"));
        } else if (queryMap.get("type") != null) {
            map.put("type", queryMap.get("type"));
        }
        if (queryMap.get("content") != null) {
            map.put("content", queryMap.get("content"));
        }

        if (queryMap.get("query") != null) {
            map.put("query", queryMap.get("query"));
        }

        map.put("pro_id", AppIdManager.getInstance().getProId());
        map.put("drooping", drooping);
        map.put("intent", intent);
        map.put("query_source", AgentSessionInfo.getAppName());
        // Second-level fields depend on the split action: general_qa and baidu_qa read named
        // slots, other qa intents repeat the intent, and a non-qa drooping sets neither field.
        if (TextUtils.equals("qa", drooping) && TextUtils.equals("general_qa", intent)) {
            map.put("drooping_2", localSceneItem != null ? localSceneItem.getSlot().get("service_scene") : null);
            map.put("intent_2", localSceneItem != null ? localSceneItem.getSlot().get("service_intent") : null);
        } else if (TextUtils.equals("qa", drooping) && TextUtils.equals("baidu_qa", intent)) {
            map.put("drooping_2", localSceneItem != null ? localSceneItem.getSlot().get("srcIntentKey") : null);
            map.put("intent_2", localSceneItem != null ? localSceneItem.getSlot().get("srcIntentKey") : null);
        } else if (TextUtils.equals("qa", drooping)) {
            map.put("drooping_2", intent);
            map.put("intent_2", intent);
        }
        String extraInfo;
        if (localSceneItem != null) {
            extraInfo = localSceneItem.getSlot().get("extra_info");
        } else {
            extraInfo = null;
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            Map extraMap = null;
            // extra_info is parsed as JSON into a Map; a parse failure is logged and matched_query
            // is simply omitted.
            try {
                extraMap = new Gson().fromJson(extraInfo, Map.class);
            } catch (Exception e) {
                LogUtils2.e("ApprovalReportVivoData", "DataReportLikeState: extraInfo err", e);
            }
            if (extraMap != null && extraMap.containsKey("matched_query")) {
                map.put("matched_query", (String) extraMap.get("matched_query"));
            }
        }

        String aiCardInfo;
        if (localSceneItem != null) {
            aiCardInfo = localSceneItem.getSlot().get("aiCardInfo");
        } else {
            aiCardInfo = null;
        }
        // A JSONException from aiCardInfo or the nested card JSON is logged and only card_id is
        // skipped; the report is still scheduled.
        try {
            if (!TextUtils.isEmpty(aiCardInfo)) {
                JSONObject rpkCard = getRpkCard(new JSONObject(aiCardInfo));
                if (rpkCard != null) {
                    map.put("card_id", rpkCard.optString("cardId"));
                }
            }
        } catch (JSONException e) {
            LogUtils2.e("ApprovalReportVivoData", "", e);
        }
        map.put("is_online", NetworkUtils.isOnline() ? "1" : "0");
        DataReportUtil.getInstance().scheduleTraceReport("075|003|01|032", map);
    }

    /**
     * Reads the card string from extra, parses it, takes the first cardList entry as its own JSON
     * string and returns that entry's rpk_card object. A missing or empty list yields null, while
     * a missing card field or rpk_card throws JSONException.
     */
    private static JSONObject getRpkCard(JSONObject extra) throws JSONException {
        String data = extra.optString("card");
        JSONObject obj = new JSONObject(data);
        JSONArray cardListArray = obj.optJSONArray("cardList");
        JSONObject rpkCard = null;
        if (cardListArray != null && cardListArray.length() > 0 && !TextUtils.isEmpty(cardListArray.getString(0))) {
            LogUtils2.d("ApprovalReportVivoData", "cardList :" + cardListArray.getString(0));
            rpkCard = new JSONObject(cardListArray.getString(0)).getJSONObject("rpk_card");
        }
        return rpkCard;
    }

}

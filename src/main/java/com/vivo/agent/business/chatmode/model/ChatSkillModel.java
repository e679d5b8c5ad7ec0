/*
 * Fetches chat skill data from the server and caches it locally, returning each result as an
 * RxJava Observable that does its work when subscribed. Three flows share one shape: build the
 * common request params, call an ApiClient endpoint, then check the response "code", where 0 means
 * success. They serve the skill bar home list, the topic guide list and the playground lists.
 * Skill lists are cached as JSON text in preferences keyed by screen mode. Topic guides are merged
 * with a preference cache and guarded by a server timestamp. Playground responses are stored whole
 * in a CommonKeyValueModel. Cursor rows map to ChatSkill through the AbsModel extractData hook.
 */
package com.vivo.agent.business.chatmode.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.chat.ChatSkill;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.content.model.AbsModel;
import com.vivo.agent.content.model.bean.CommonKeyValueBean;
import com.vivo.agent.model.command.CommonKeyValueModel;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatSkillModel extends AbsModel {

    private final String tag = "ChatSkillModel";

    /**
     * Key-value store for raw playground responses, one entry per module type key.
     */
    private CommonKeyValueModel cacheModel = new CommonKeyValueModel();

    public ChatSkillModel() {
        super();
    }

    @Override
    public Object extractData(Context context, Cursor cursor) {
        // Each cursor row becomes one ChatSkill via readChatSkill.
        return readChatSkill(context, cursor);
    }

    public Observable<List<ChatSkill>> fetchChatSkills() {
        LogUtils2.d(tag, "getChatSkillFromServer!");
        // Nothing runs until subscription; the caller picks the scheduler, as ChatCatGameViewModel
        // does with its IO scheduler.
        return Observable.fromCallable(ChatSkillModel::buildChatSkillParams)
                .flatMap(ChatSkillModel::requestChatSkills)
                .map(this::parseChatSkillsResponse);
    }

    private static Map buildChatSkillParams() throws Exception {
        return CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), true);
    }

    private static ObservableSource<JsonObject> requestChatSkills(Map params) throws Exception {
        // foldableState is "1" on the fold inner screen and "2" otherwise, telling the server
        // which screen mode the list is for.
        if (!DeviceUtils.isFoldInnerScreen()) {
            params.put("foldableState", "2");
        } else {
            params.put("foldableState", "1");
        }
        return ApiClient.getInstance().getApiService().getSkillBarHomepage(params);
    }

    private List parseChatSkillsResponse(JsonObject jsonObject) throws Exception {
        LogUtils2.d(tag, "getChatSkillHome : " + jsonObject);
        // A code other than 0 yields null; in RxJava 2 a null from map ends the stream with a
        // NullPointerException, so the subscriber's error path runs instead of onNext.
        if (jsonObject.get("code").getAsInt() == 0) {
            return parseAndCacheChatSkills(jsonObject);
        } else {
            LogUtils2.d(tag, "getChatSkillHome error : code = " + jsonObject.get("code"));
        }
        return null;
    }

    public List<ChatSkill> getCachedChatSkills() {
        LogUtils2.d(tag, "getChatSkillFromCache!");
        String data;
        // The key depends on screen mode: "chat_skill_list_fold" when not on the inner screen,
        // "chat_skill_list" when on it, the same keys parseAndCacheChatSkills writes.
        if (!DeviceUtils.isFoldInnerScreen()) {
            data = (String) AgentPreferences.getDefaultValue("chat_skill_list_fold", "");
        } else {
            data = (String) AgentPreferences.getDefaultValue("chat_skill_list", "");
        }
        List<ChatSkill> list = new ArrayList<ChatSkill>();
        // Empty or missing text gives an empty list; a JSONException is logged and the list built
        // up to that point is returned.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray json = new JSONArray(data);
                for (int i = 0; i < json.length(); i++) {
                    Gson gson = new Gson();
                    LogUtils2.d(tag, "getChatSkillFromCache: " + gson.fromJson(json.get(i).toString(), ChatSkill.class));
                    list.add(gson.fromJson(json.get(i).toString(), ChatSkill.class));
                }
            } catch (JSONException e1) {
                LogUtils2.e(tag, "error is :" + e1.getMessage());
            }
        }
        return list;
    }

    private List<ChatSkill> parseAndCacheChatSkills(JsonObject jsonObject) {
        List<ChatSkill> skillHome = new ArrayList<ChatSkill>();
        // Without a "data" member the list stays empty, and that empty list is still written to
        // the cache below, replacing the earlier entry.
        if (jsonObject.has("data")) {
            JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
            LogUtils2.d(tag, "data" + jsonArray.toString());
            for (int i = 0; i < jsonArray.size(); i++) {
                skillHome.add(new Gson().fromJson(jsonArray.get(i).toString(), ChatSkill.class));
                LogUtils2.d(tag, "add" + jsonArray.get(i).toString());
            }
        }
        // The list is stored as its toString text, which getCachedChatSkills later parses back as
        // a JSON array.
        if (!DeviceUtils.isFoldInnerScreen()) {
            AgentPreferences.putDefaultValue("chat_skill_list_fold", skillHome.toString());
        } else {
            AgentPreferences.putDefaultValue("chat_skill_list", skillHome.toString());
        }
        return skillHome;
    }

    //ChatTopicGuide
    public Observable<List<ChatTopicGuideBean>> fetchChatTopicGuide() {
        LogUtils2.d(tag, "getChatTopicGuideData !");
        Observable<List<ChatTopicGuideBean>> cachedTopicGuide = fetchCachedTopicGuide();
        // zip pairs the single server result with the single cached result, so one merged list is
        // emitted once both finish; an error from either ends the stream.
        return Observable.zip(fetchTopicGuideFromServer(), cachedTopicGuide, ChatSkillModel::mergeTopicGuides);
    }

    private static List mergeTopicGuides(List serverGuideList, List cachedGuideList) throws Exception {
        // An empty server list, as parseTopicGuideList returns when the timestamp is not newer,
        // makes the cached guides the result unchanged.
        if (serverGuideList.size() <= 0) {
            return cachedGuideList;
        }
        // Each server guide equal to a cached guide takes over that guide's state, and the cached
        // match is removed so it cannot match a second server guide; e.g. server [A, B] with cache
        // [A(state 1), C] gives [A(state 1), B].
        for (ChatTopicGuideBean chatTopicGuideBean : (List<ChatTopicGuideBean>) serverGuideList) {
            for (ChatTopicGuideBean topicGuideBean : (List<ChatTopicGuideBean>) cachedGuideList) {
                if (chatTopicGuideBean.equals(topicGuideBean)) {
                    chatTopicGuideBean.setState(topicGuideBean.getState());
                    cachedGuideList.remove(topicGuideBean);
                    break;
                }
            }
        }
        return serverGuideList;
    }

    private Observable<List<ChatTopicGuideBean>> fetchCachedTopicGuide() {
        return Observable.fromCallable(this::getCachedTopicGuideData);
    }

    private List getCachedTopicGuideData() throws Exception {
        // Reads cached guides from "chat_topic_guide_update_date"; empty text gives an empty list
        // and a JSONException leaves only the entries parsed so far.
        String data = (String) AgentPreferences.getDefaultValue("chat_topic_guide_update_date", "");
        LogUtils2.d(tag, "getChatTopicGuideDataFromCache data = " + data);
        List<ChatTopicGuideBean> list = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray json = new JSONArray(data);
                for (int i = 0; i < json.length(); i++) {
                    Gson gson = new Gson();
                    ChatTopicGuideBean chatTopicGuideBean = gson.fromJson(json.get(i).toString(), ChatTopicGuideBean.class);
                    list.add(chatTopicGuideBean);
                }
            } catch (JSONException e) {
                LogUtils2.e(tag, "error is :" + e.getMessage());
            }
        }
        return list;
    }

    private Observable<List<ChatTopicGuideBean>> fetchTopicGuideFromServer() {
        return Observable.fromCallable(ChatSkillModel::buildTopicGuideParams)
                .flatMap(ChatSkillModel::requestTopicGuide)
                .map(this::parseTopicGuideResponse);
    }

    private static Map buildTopicGuideParams() throws Exception {
        return CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), true);
    }

    private static ObservableSource<JsonObject> requestTopicGuide(Map params) throws Exception {
        return ApiClient.getInstance().getApiService().getTopicGuidance(params);
    }

    private List parseTopicGuideResponse(JsonObject jsonObject) throws Exception {
        if (jsonObject.get("code").getAsInt() == 0) {
            // On success "data" must be an object carrying its own "timestamp" and "data" array; a
            // non-zero code returns null, which ends the stream in error as in the skill list
            // flow.
            return parseTopicGuideList(jsonObject.get("data").getAsJsonObject());
        } else {
            LogUtils2.d(tag, "getChatTopicGuideDataFromService error : code = " + jsonObject.get("code"));
        }
        return null;
    }

    private List<ChatTopicGuideBean> parseTopicGuideList(JsonObject obj) {
        long timestamp = obj.get("timestamp").getAsLong();
        // The stored timestamp defaults to -1, so the first response with a timestamp of 0 or more
        // is accepted.
        long cached_timestamp = (long) AgentPreferences.getDefaultValue("chat_topic_guide_update_time", (long) -1);
        List<ChatTopicGuideBean> list = new ArrayList<>();
        // Example: cached 100 and server 100 give an empty list, which mergeTopicGuides turns into
        // the cached guides; server 101 parses the list and records 101.
        if (timestamp <= cached_timestamp) {
            return list;
        }
        if (obj.has("data")) {
            JsonArray jsonArray = obj.get("data").getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                ChatTopicGuideBean gson = new Gson().fromJson(jsonArray.get(i), ChatTopicGuideBean.class);
                list.add(gson);
            }
            // The timestamp is saved only when a "data" array was present, so a response without
            // one does not mark that timestamp as seen.
            AgentPreferences.putDefaultValue("chat_topic_guide_update_time", timestamp);
        }
        return list;
    }

    public ChatSkill readChatSkill(Context context, Cursor cursor) {
        ChatSkill chatSkill = new ChatSkill();
        // Columns are looked up by name, so the cursor must include _id, skillName, imgUrl,
        // skillDescription, userQuery, position and state.
        chatSkill.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        chatSkill.setSkillName(cursor.getString(cursor.getColumnIndex("skillName")));
        chatSkill.setImageUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
        chatSkill.setSkillDescription(cursor.getString(cursor.getColumnIndex("skillDescription")));
        chatSkill.setUserQuery(cursor.getString(cursor.getColumnIndex("userQuery")));
        chatSkill.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        chatSkill.setState(cursor.getInt(cursor.getColumnIndex("state")));
        return chatSkill;
    }

    public Observable<ArrayList<PlayGroundSkill>> fetchPlayGroundSkills(int moduleType) throws IllegalArgumentException {
        // Both lambdas capture moduleType: it becomes a request param, and it picks the cache key
        // once the response arrives.
        return Observable.fromCallable(() -> buildPlayGroundParams(moduleType))
                .flatMap(ChatSkillModel::requestPlayGroundSkills)
                .map((dataJsonObject) -> this.parseAndCachePlayGroundSkills(moduleType, dataJsonObject));
    }

    private static Map buildPlayGroundParams(int moduleType) throws Exception {
        Map params = CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), true);
        params.put("moduleType", String.valueOf(moduleType));
        return params;
    }

    private static ObservableSource<JsonObject> requestPlayGroundSkills(Map params) throws Exception {
        return ApiClient.getInstance().getApiService().getSkillBarMore(params);
    }

    private ArrayList parseAndCachePlayGroundSkills(int moduleType, JsonObject dataJsonObject) throws Exception {
        LogUtils2.d(tag, "getChatSkillHomeMore : " + dataJsonObject);
        // A non-zero code throws IllegalArgumentException, ending the stream in error before the
        // cache is touched.
        if (dataJsonObject.get("code").getAsInt() != 0) {
            throw new IllegalArgumentException("dataJsonArray is null");
        }
        // moduleType 1 maps to the game cache key and any other value to the skill cache key; the
        // key is the string resource id as decimal text, not the resource's string.
        String cacheKey = moduleType == 1
                ? String.valueOf(R.string.playground_game_cache)
                : String.valueOf(R.string.playground_skill_cache);
        // The whole response, code included, is cached, so parseCachedPlayGroundSkills can read
        // "data" from it the same way.
        cacheModel.addOrUpdate(cacheKey, dataJsonObject.toString());
        return toPlayGroundSkills(dataJsonObject.get("data").getAsJsonArray());
    }

    private CommonKeyValueBean getCachedPlayGroundBean(int moduleType) throws Exception {
        String cacheKey = moduleType == 1
                ? String.valueOf(R.string.playground_game_cache)
                : String.valueOf(R.string.playground_skill_cache);
        return cacheModel.findValueByKey(cacheKey);
    }

    public Observable<ArrayList<PlayGroundSkill>> getCachedPlayGroundSkills(int moduleType) {
        return Observable.fromCallable(() -> getCachedPlayGroundBean(moduleType))
                .map(this::parseCachedPlayGroundSkills);
    }

    private ArrayList parseCachedPlayGroundSkills(CommonKeyValueBean cacheBean) throws Exception {
        // Re-parses the stored response text and takes its "data" array, mirroring what
        // parseAndCachePlayGroundSkills stored.
        JsonObject dataObject = new JsonParser().parse(cacheBean.getValue()).getAsJsonObject();
        return toPlayGroundSkills(dataObject.get("data").getAsJsonArray());
    }

    private ArrayList<PlayGroundSkill> toPlayGroundSkills(JsonArray dataArray) {
        ArrayList<PlayGroundSkill> list = new ArrayList<>();
        // A null or empty array gives an empty list rather than an error.
        if (dataArray != null && dataArray.size() > 0) {
            for (int i = 0; i < dataArray.size(); i++) {
                PlayGroundSkill skill = new Gson().fromJson(dataArray.get(i), PlayGroundSkill.class);
                list.add(skill);
            }
        } else {
            LogUtils2.d(tag, "dataJsonArray is null ");
        }
        return list;
    }
}

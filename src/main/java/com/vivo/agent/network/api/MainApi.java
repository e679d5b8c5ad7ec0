/*
 * Declares a broad set of backend calls as a single Retrofit service. Each abstract method binds
 * one HTTP request to a path resolved against the Retrofit base URL; most are POSTs that send a
 * caller-supplied parameter map as form fields. Results come back in three forms: an RxJava Single
 * or Observable, which sends the request only when subscribed, or a Retrofit Call, which the
 * caller executes or enqueues once. The default methods at the end build no requests of their own.
 * Each forwards to an abstract method, so callers that use a different name share one request
 * definition.
 */
package com.vivo.agent.network.api;

import com.google.gson.JsonObject;
import com.vivo.agent.base.web.json.bean.AccountJsonBean;
import com.vivo.agent.base.web.json.bean.AppellationJsonBean;
import com.vivo.agent.base.web.json.bean.AppinfoJsonBean;
import com.vivo.agent.base.web.json.bean.CardJsonBean;
import com.vivo.agent.base.web.json.bean.CdnJsonBean;
import com.vivo.agent.base.web.json.bean.CreatQuickCommandJsonBean;
import com.vivo.agent.base.web.json.bean.DownloadAppInfoJsonBean;
import com.vivo.agent.base.web.json.bean.FunnyChatJsonBean;
import com.vivo.agent.base.web.json.bean.FunnyChatQuesDataJsonBean;
import com.vivo.agent.base.web.json.bean.GlobalQuery;
import com.vivo.agent.base.web.json.bean.OfficialHotJsonBean;
import com.vivo.agent.base.web.json.bean.PersonalSkillCreatJsonBean;
import com.vivo.agent.base.web.json.bean.PlazaDetailJsonBean;
import com.vivo.agent.base.web.json.bean.PluginUpdateJsonBean;
import com.vivo.agent.base.web.json.bean.PointJsonBean;
import com.vivo.agent.base.web.json.bean.QuickCommandJsonBean;
import com.vivo.agent.base.web.json.bean.RecommendQuickCommandDataJsonBean;
import com.vivo.agent.base.web.json.bean.UpdateJsonBean;
import com.vivo.agent.base.web.json.bean.UpdateTimeJsonBean;
import com.vivo.agent.base.web.json.bean.funnychat.FunnyChatItemBean;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Paths with a leading slash, such as /plaza/hot, resolve from the host root and drop any path the
 * base URL carries. Paths without one, such as plugin/get, are appended to the base URL's path, so
 * a base URL that has a path moves the two groups differently. The Single and Observable methods
 * need an RxJava call adapter registered on the Retrofit instance. Some endpoints appear twice:
 * /recommend/content/getV2 backs both getRecommendContentV2 and the Sorted variant, which adds int
 * type and sort fields, and extra/appinfo/get is also declared in AppInfoApi.
 */
public interface MainApi {

    /**
     * 删除技能
     */
    @FormUrlEncoded
    @POST("personalskill/learned/delete")
    Single<UpdateJsonBean> deleteLearnedSkill(@FieldMap Map<String, String> params, @Field("skillId") String skillId);

    /**
     * 上传头像
     */
    @Multipart
    @POST("user/avatar/update")
    Single<AccountJsonBean> uploadAvatar(@QueryMap Map<String, String> params, @Part("description") RequestBody description, @Part MultipartBody.Part multipartFiles);

    /**
     * 上传音频文件获取结果
     */
    @Multipart
    @POST("/activity/vivoaudio")
    Single<JsonObject> uploadVivoAudio(@Part MultipartBody.Part file, @Query("roleType") String roleType, @Query("requestId") String requestId);

    /**
     * 上报用户应用记录
     */
    @POST("/userapp/record")
    @Headers({"Content-Type:application/json"})
    Single<JsonObject> recordUserApp(@Body RequestBody requestBody);

    /**
     * 获取广场最热接口
     */
    @FormUrlEncoded
    @POST("/plaza/hot")
    Observable<JsonObject> getPlazaHot(@FieldMap Map<String, String> params);

    /**
     * 升级插件
     */
    @FormUrlEncoded
    @POST("plugin/get")
    Single<PluginUpdateJsonBean> getPlugin(@FieldMap Map<String, String> params, @Field("list") String apps);

    /**
     * 广场最新接口
     */
    @FormUrlEncoded
    @POST("/plaza/new")
    Observable<JsonObject> getPlazaNew(@FieldMap Map<String, String> params);

    /**
     * 删除聊天记录
     *
     * @param params 请求参数
     * @param ids    要删除的id
     */
    @FormUrlEncoded
    @POST("chat/delete")
    Single<Response> deleteChat(@FieldMap Map<String, String> params, @Field("") String ids);

    /**
     * 获取用户基本信息
     */
    @FormUrlEncoded
    @POST("user/basicinfo/get")
    Single<AccountJsonBean> getUserBasicInfo(@FieldMap Map<String, String> params);

    /**
     * 检测敏感数据
     *
     * @param params 请求参数
     * @param text   需要检测的文本
     */
    @FormUrlEncoded
    @POST("/personalskill/sensitive/word")
    Single<JsonObject> checkSensitiveWord(@FieldMap Map<String, String> params, @Field("text") String text);

    /**
     * 全链路上报
     *
     * @param headerParams 请求参数
     * @param jsonObject   上报json内容
     */
    @FormUrlEncoded
    @POST("/datacollect/fulllinkdata")
    Observable<JsonObject> reportFullLinkData(@FieldMap Map<String, String> headerParams, @Field("data") String jsonObject);

    /**
     * 更新用户基本信息
     */
    @FormUrlEncoded
    @POST("user/basicinfo/update")
    Single<AccountJsonBean> updateUserBasicInfo(@FieldMap Map<String, String> params);

    /**
     * 创建学习技能
     */
    @FormUrlEncoded
    @POST("personalskill/learned/create")
    Single<PersonalSkillCreatJsonBean> createLearnedSkill(@FieldMap Map<String, String> params);

    /**
     * 广场详情接口
     */
    @FormUrlEncoded
    @POST("plaza/detail/get")
    Single<PlazaDetailJsonBean> getPlazaDetail(@FieldMap Map<String, String> params);

    /**
     * 获取官方热门技能
     */
    @FormUrlEncoded
    @POST("officialskill/hot/get")
    Single<OfficialHotJsonBean> getOfficialSkillHot(@FieldMap Map<String, String> params);

    /**
     * 获取应用信息详情
     */
    @FormUrlEncoded
    @POST("extra/appinfo/get")
    Single<AppinfoJsonBean> getAppInfoDetail(@FieldMap Map<String, String> params);

    /**
     * 获取用户昵称设置
     */
    @FormUrlEncoded
    @POST("user/setting/get")
    Single<AppellationJsonBean> getUserSetting(@FieldMap Map<String, String> params);

    /**
     * 更新用户昵称设置
     */
    @FormUrlEncoded
    @POST("user/setting/update")
    Single<AppellationJsonBean> updateUserSetting(@FieldMap Map<String, String> params);


    /**
     * 获取维度信息列表
     */
    @FormUrlEncoded
    @POST("extra/point/get")
    Single<PointJsonBean> getPoint(@FieldMap Map<String, String> params);

    /**
     * 获取接口更新列表的最新时间
     */
    @FormUrlEncoded
    @POST("extra/list/mtime")
    Observable<UpdateTimeJsonBean> getListUpdateTime(@FieldMap Map<String, String> params);

    /**
     * 获取cdn信息
     */
    @FormUrlEncoded
    @POST("cdn/meta/get")
    Single<CdnJsonBean> getCdnMeta(@FieldMap Map<String, String> params);

    /**
     * 获取自定义技能（快捷指令）列表
     */
    @FormUrlEncoded
    @POST("custom/get")
    Call<Response<QuickCommandJsonBean.QuickCommandData>> getQuickCommands(@FieldMap Map<String, String> params);

    /**
     * 创建快捷指令
     */
    @FormUrlEncoded
    @POST("custom/create")
    Single<CreatQuickCommandJsonBean> createQuickCommand(@FieldMap Map<String, String> params);

    /**
     * 删除快捷指令接口
     */
    @FormUrlEncoded
    @POST("custom/delete")
    Single<UpdateJsonBean> deleteQuickCommand(@FieldMap Map<String, String> params);

    /**
     * 获取自定义快捷指令推荐列表
     */
    @FormUrlEncoded
    @POST("recommend/command/detail")
    Single<RecommendQuickCommandDataJsonBean> getRecommendCommandDetail(@FieldMap Map<String, String> params);

    /**
     * 卡片数据获取
     */
    @FormUrlEncoded
    @POST("extra/cardtitle/get")
    Single<CardJsonBean> getCardTitle(@FieldMap Map<String, String> params);

    /**
     * 获取开关配置
     */
    @FormUrlEncoded
    @POST("extra/switch/get")
    Single<JsonObject> getSwitch(@FieldMap Map<String, String> params);

    /**
     * 获取app下载信息
     * Request:application/x-www-form-urlencoded
     */
    @FormUrlEncoded
    @POST("autodownload/encryptparam")
    Single<DownloadAppInfoJsonBean> getEncryptParam(@FieldMap Map<String, String> params);

    /**
     * 获取推荐的搞笑模式对话
     *
     * @param params 公参
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("chat/recommend")
    Observable<Response<FunnyChatJsonBean>> getRecommendChats(@FieldMap Map<String, String> params);

    /**
     * 获取热门的搞笑模式对话
     *
     * @param params 公参
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("chat/hot")
    Observable<Response<FunnyChatJsonBean>> getHotChats(@FieldMap Map<String, String> params);

    /**
     * 获取最新的搞笑模式对话
     *
     * @param params 公参
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("chat/new")
    Observable<Response<FunnyChatJsonBean>> getNewChats(@FieldMap Map<String, String> params);

    /**
     * 获取搞笑模式对话
     *
     * @param params 公参
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("chat/get")
    Call<Response<FunnyChatJsonBean>> getChat(@FieldMap Map<String, String> params);

    /**
     * 获取搞笑模式对话(优先获取是否有用户收藏的)
     *
     * @param params 公参
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("chat/get/user")
    Observable<Response<FunnyChatJsonBean>> getUserChat(@FieldMap Map<String, String> params);

    /**
     * 获取搞笑模式对话
     *
     * @param params 公参
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("chat/get/other")
    Call<Response<FunnyChatJsonBean>> getOtherChat(@FieldMap Map<String, String> params);

    /**
     * 创建搞笑模式对话
     *
     * @param headerParams 请求参数
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("chat/create")
    Single<Response<FunnyChatItemBean>> createChat(@FieldMap Map<String, String> headerParams);

    /**
     * 获取搞笑模式对话请求query
     *
     * @param params 请求参数
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("chat/getquery")
    Single<FunnyChatQuesDataJsonBean> getChatQuery(@FieldMap Map<String, String> params);

    /**
     * 更新搞笑模式对话
     *
     * @param headerParams 请求参数
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("chat/update")
    Observable<Response<Object>> updateChat(@FieldMap Map<String, String> headerParams);

    /**
     * 搞笑模式热门收藏点赞
     *
     * @param headerParams 请求参数
     * @return Response数据
     */
    @FormUrlEncoded
    @POST("chat/addLikeCount")
    Call<Response<Boolean>> addLikeCount(@FieldMap Map<String, String> headerParams);

    /**
     * 发布搞笑模式对话
     */
    @FormUrlEncoded
    @POST("chat/publish")
    Single<JsonObject> publishChat(@FieldMap Map<String, String> headerParams);


    /**
     * 校验访问令牌
     */
    @FormUrlEncoded
    @POST("/access/token/validate")
    Single<JsonObject> validateAccessToken(@FieldMap Map<String, String> headerParams);

    /*
     * 获取话题指引
     */
    @FormUrlEncoded
    @POST("/chatmode/topic/guidance")
    Observable<JsonObject> getTopicGuidance(@FieldMap Map<String, String> headerParams);

    /*
     * 获取技能栏首页消息
     */
    @FormUrlEncoded
    @POST("/chatmode/skillbar/homepage")
    Observable<JsonObject> getSkillBarHomepage(@FieldMap Map<String, String> headerParams);

    /*
     * 获取技能栏更多消息
     */
    @FormUrlEncoded
    @POST("/chatmode/skillbar/more")
    Observable<JsonObject> getSkillBarMore(@FieldMap Map<String, String> headerParams);

    /**
     * 获取悬浮窗信息
     *
     * @param headerParams 请求参数
     */
    @FormUrlEncoded
    @POST("/open/float/get")
    Single<JsonObject> getOpenFloat(@FieldMap Map<String, String> headerParams);

    /**
     * 获取兜底音乐接口
     * @param params 公参
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("/imusic/default/sort")
    Call<Response> getImusicDefaultSort(@FieldMap Map<String, String> params);

    /**
     * 获取兜底音乐接口（v2）
     * @param params 公参
     * @return JSON数据
     */
    @FormUrlEncoded
    @POST("/imusic/default/sort/v2")
    Call<Response> getImusicDefaultSortV2(@FieldMap Map<String, String> params);

    /**
     * Response is generic here over List<GlobalQuery>, and Retrofit hands its converter the full
     * parameterized return type, so the list items can be built as GlobalQuery objects. As a
     * Single, it emits exactly one converted body or one error. Nothing is sent until something
     * subscribes, and each new subscription sends the POST again. The path has no leading slash,
     * so it is appended to the base URL's path.
     */
    @FormUrlEncoded
    @POST("push/query/get")
    Single<Response<List<GlobalQuery>>> getPushQuery(@FieldMap Map<String, String> params);

    /**
     * The body is returned as a raw Gson JsonObject, so no bean checks its shape. Callers read
     * values by key, and JsonObject.get returns null for any key the server left out. Like the
     * other Single methods, the POST to self/study/asrandtts is sent only on subscription and
     * repeated on each new one. Its path has no leading slash, so it sits under the base URL's
     * path.
     */
    @FormUrlEncoded
    @POST("self/study/asrandtts")
    Single<JsonObject> getSelfStudyAsrTts(@FieldMap Map<String, String> params);

    /**
     * 本地推送获取基本信息
     */
    @FormUrlEncoded
    @POST("/local/push/base/info")
    Observable<JsonObject> getLocalPushBaseInfo(@FieldMap Map<String, String> params);

    /**
     * 本地推送获取二级标签信息
     */
    @FormUrlEncoded
    @POST("/local/push/label/details")
    Observable<JsonObject> getLocalPushLabelDetails(@FieldMap Map<String, String> params);

    /**
     * 外部应用查询与推荐
     */
    @FormUrlEncoded
    @POST("/external/app/queryandrecommend")
    Observable<JsonObject> getQueryAndRecommend(@FieldMap Map<String, String> params);

    /**
     * 获取推荐内容（V2）
     */
    @FormUrlEncoded
    @POST("/recommend/content/getV2")
    Observable<JsonObject> getRecommendContentV2(@FieldMap Map<String, String> params);

    /**
     * 完成活动任务
     */
    @FormUrlEncoded
    @POST("doubledawn/finishTask")
    Single<JsonObject> finishDoubleDawnTask(@FieldMap Map<String, String> params);

    /**
     * 上报asr错误码
     */
    @FormUrlEncoded
    @POST("/datacollect/asr/errorcode")
    Observable<JsonObject> reportAsrErrorCode(@FieldMap Map<String, String> params);


    /**
     * 获取访问令牌
     */
    @FormUrlEncoded
    @POST("/access/token/get")
    Observable<JsonObject> getAccessToken(@FieldMap Map<String, String> params);

    /**
     * 获取用户推荐内容
     */
    @FormUrlEncoded
    @POST("/recommend/content/user")
    Observable<JsonObject> getRecommendContentUser(@FieldMap Map<String, String> params);

    /**
     * 卸载可选配置
     */
    @FormUrlEncoded
    @POST("setting/config/optional/uninstall")
    Single<JsonObject> uninstallOptionalConfig(@FieldMap Map<String, String> params);

    /**
     * 获取世界杯气泡
     *
     * @param params 请求参数
     * @return 气泡消息
     */
    @FormUrlEncoded
    @POST("worldcup/bubble")
    Observable<JsonObject> getWorldCupBubble(@FieldMap Map<String, String> params);

    /**
     * 获取广场应用
     *
     * @param params 请求参数
     * @return 广场应用消息
     */
    @FormUrlEncoded
    @POST("/plaza/apps/get")
    Observable<JsonObject> getPlazaApps(@FieldMap Map<String, String> params);

    /**
     * 按类型和排序获取推荐内容（V2）
     */
    @FormUrlEncoded
    @POST("/recommend/content/getV2")
    Observable<JsonObject> getRecommendContentV2Sorted(@FieldMap Map<String,String> params, @Field("type")int type, @Field("sort")int sort);

    /**
     * 下载数据流
     */
    @GET
    @Streaming
    Single<ResponseBody> getStreamByUrl(@Url String url);

    /**
     * 悬浮窗的ext数据: 提示语和指令列表
     */
    @FormUrlEncoded
    @POST("extra/float/get")
    Single<JsonObject> getExtFloatData(@FieldMap Map<String, String> params, @Field("cmd") String cmd);

    /**
     * Reports a click on a recommended command (the "query" parameter).
     */
    @FormUrlEncoded
    @POST("recommend/click")
    Observable<JsonObject> reportClick(@FieldMap Map<String, String> params);

    /**
     * Speech engine configuration (which engines and modes to use).
     */
    @FormUrlEncoded
    @POST("extra/speechengine/get")
    Single<JsonObject> getSpeechEngineConfig(@FieldMap Map<String, String> params);

    /**
     * 上报会话数据
     */
    @FormUrlEncoded
    @POST("/datacollect/sessiondata")
    Observable<JsonObject> reportSessionData(@FieldMap Map<String, String> params, @Field("data") String data);

    /**
     * 下载文件
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    /** The same download under the name the image loader uses. */
    default Observable<ResponseBody> download(String url) {
        // Forwards unchanged to downloadFile, so the GET goes to exactly the url given, either
        // absolute or resolved against the base URL. The @Streaming annotation on downloadFile
        // leaves the body unbuffered instead of reading it all into memory. The subscriber owns
        // the emitted ResponseBody and must read and close it, or the connection stays open. Each
        // new subscription starts a new download, and a non-2xx reply arrives as onError rather
        // than as a body.
        return downloadFile(url);
    }

    /** uploadVivoAudio under the name the push page uses. */
    default Single<JsonObject> uploadAudioFile(MultipartBody.Part file, String roleType, String requestId) {
        // Passes its three arguments, in order, to uploadVivoAudio. There, file goes out as a
        // multipart part, while roleType and requestId go as URL query parameters, not form
        // fields; Retrofit leaves a null query value out of the URL. The target path,
        // /activity/vivoaudio, begins with a slash, so it resolves from the host root and ignores
        // any path in the base URL. The result is a raw JsonObject that the caller reads by key.
        return uploadVivoAudio(file, roleType, requestId);
    }

    /** getSkillBarHomepage under the name the chat mode uses. */
    default Observable<JsonObject> getChatSkillHome(Map<String, String> params) {
        // Delegates to getSkillBarHomepage, which posts params as form fields to
        // /chatmode/skillbar/homepage. The alias adds nothing, so both names send identical
        // requests and return the same untyped JsonObject. As an Observable, the request fires
        // when subscribed and again for each new subscriber, so sharing one result across
        // observers needs an operator such as share or cache on the caller's side.
        return getSkillBarHomepage(params);
    }

    /** getSkillBarMore under the name the chat mode uses. */
    default Observable<JsonObject> getChatSkillHomeMore(Map<String, String> params) {
        // Same delegation as getChatSkillHome, but to getSkillBarMore at /chatmode/skillbar/more.
        // Neither method adds fields, so every value the server expects must already be in params.
        return getSkillBarMore(params);
    }

    /** getTopicGuidance under the name the chat mode uses. */
    default Observable<JsonObject> getChatTopicGuide(Map<String, String> params) {
        // Forwards to getTopicGuidance, which posts to /chatmode/topic/guidance. The JsonObject
        // result is untyped, so callers read fields by key. A field renamed on the server surfaces
        // only where it is read, as a null from JsonObject.get.
        return getTopicGuidance(params);
    }

    /** getPlazaHot under the name the hot-command page uses. */
    default Observable<JsonObject> getHotCommands(Map<String, String> params) {
        // Forwards to getPlazaHot, so hot commands and the plaza's hottest list come from one
        // /plaza/hot POST, and changing that declaration changes both. The request is sent only on
        // subscription, and because the path starts with a slash it is resolved from the host
        // root.
        return getPlazaHot(params);
    }
}

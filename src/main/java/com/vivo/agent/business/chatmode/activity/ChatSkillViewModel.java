/*
 * Feeds the chat mode screens through MutableLiveData: chat skill lists, a rotating topic guide
 * line, an atmosphere bitmap, a "skill centre seen" flag and two playground skill lists. Each load
 * runs a ChatSkillModel query or a preference read on the IO scheduler and hands the result back
 * as a LiveData post. Network loads give up after 5 seconds. Chat skills then fall back to the
 * model's cache or built-in defaults, and playground lists fall back to the database and then to a
 * StatusCallback status. Many public fields are extra names for the same LiveData or list objects,
 * so observing any alias sees the same values. setStatusCallback must run before a playground load
 * can reach its database handlers, which call the callback directly.
 */
package com.vivo.agent.business.chatmode.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.chat.ChatSkill;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.business.chatmode.model.ChatSkillModel;
import com.vivo.agent.business.chatmode.model.ChatTopicGuideBean;
import com.vivo.agent.business.chatmode.model.PlayGroundSkill;
import com.vivo.agent.model.initdata.ContactCacheWriter;
import com.vivo.agent.util.BitmapUtil;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 聊天模式的技能、话题引导及技能广场数据
 */
public class ChatSkillViewModel extends ViewModel {
    /**
     * Log tag used by every LogUtils2 call in this class.
     */
    private final String tag = "ChatSkillViewModel";

    /**
     * Receives chat skill lists from a fresh fetch, the local caches or the defaults;
     * skillsLiveData and skillList point to this same object.
     */
    public MutableLiveData<List<ChatSkill>> chatSkillsLiveData;
    /**
     * Mirrors the "skill_center_had_showed" preference; skillNewLiveData and skillNew are the same
     * object.
     */
    public MutableLiveData<Boolean> skillCenterShowedLiveData;
    /**
     * Holds the topic guide text chosen by onTopicGuideLoaded; topicText is the same object.
     */
    public MutableLiveData<String> topicGuideLiveData;
    /**
     * Holds the downloaded atmosphere bitmap; topicImage is the same object.
     */
    public MutableLiveData<Bitmap> atmosphereImageLiveData;
    /**
     * skillDetailShown is the same object as this one.
     */
    public MutableLiveData<Boolean> chatSkillCenterLiveData;
    /**
     * playgroundLiveData, playgroundInfo and skillRequestData are three names for this single
     * object.
     */
    public MutableLiveData<HashMap<String, String>> paramsLiveData;
    /**
     * atmosphereEnabled is the same object as this one.
     */
    public MutableLiveData<Boolean> isShowLiveData;

    // 非内屏 / 内屏的技能列表缓存
    public List<ChatSkill> cachedChatSkills;
    /**
     * onChatSkillsLoaded clears and refills these two lists in place rather than replacing them,
     * so the normalSkills and foldedSkills aliases keep pointing at live data.
     */
    public List<ChatSkill> innerScreenChatSkills;

    // 数据模型
    private ChatSkillModel chatSkillModel;

    // 状态回调接口
    private StatusCallback statusCallback;

    /**
     * Type 1 playground list (groupListLiveData is the same object); it is set with setValue, so
     * writes must happen on the main thread.
     */
    public MutableLiveData<ArrayList<PlayGroundSkill>> skillsTypeOneLiveData;

    /**
     * Type 2 playground list (skillListLiveData is the same object); it is also set with setValue
     * on the main thread.
     */
    public MutableLiveData<ArrayList<PlayGroundSkill>> skillsTypeTwoLiveData;

    // The names the chat screens read the LiveData above under; each is the same object.
    public MutableLiveData<List<ChatSkill>> skillsLiveData;
    public MutableLiveData<List<ChatSkill>> skillList;
    public MutableLiveData<Boolean> skillNewLiveData;
    public MutableLiveData<Boolean> skillNew;
    public MutableLiveData<String> topicText;
    public MutableLiveData<Bitmap> topicImage;
    public MutableLiveData<Boolean> atmosphereEnabled;
    public MutableLiveData<HashMap<String, String>> playgroundLiveData;
    public MutableLiveData<HashMap<String, String>> playgroundInfo;
    public MutableLiveData<HashMap<String, String>> skillRequestData;
    public MutableLiveData<Boolean> skillDetailShown;
    public MutableLiveData<ArrayList<PlayGroundSkill>> groupListLiveData;
    public MutableLiveData<ArrayList<PlayGroundSkill>> skillListLiveData;
    // The skill whose detail is open (null: none).
    public MutableLiveData<ChatSkill> skillDetail;
    // The same lists as cachedChatSkills (outer screen) and innerScreenChatSkills (folded).
    public List<ChatSkill> normalSkills;
    public List<ChatSkill> foldedSkills;

    // The playground page type set by setup (1: games, 2: skills).
    private int playgroundType;

    /**
     * Every original LiveData and list is created before any alias is assigned, because an alias
     * assigned earlier would copy a null reference.
     */
    public ChatSkillViewModel() {
        chatSkillModel = new ChatSkillModel();
        chatSkillsLiveData = new MutableLiveData<>();
        skillCenterShowedLiveData = new MutableLiveData<>();
        topicGuideLiveData = new MutableLiveData<>();
        skillsTypeOneLiveData = new MutableLiveData<>();
        skillsTypeTwoLiveData = new MutableLiveData<>();
        atmosphereImageLiveData = new MutableLiveData<>();
        chatSkillCenterLiveData = new MutableLiveData<>();
        paramsLiveData = new MutableLiveData<>();
        isShowLiveData = new MutableLiveData<>();
        cachedChatSkills = new ArrayList<>();
        innerScreenChatSkills = new ArrayList<>();
        skillsLiveData = chatSkillsLiveData;
        skillList = chatSkillsLiveData;
        skillNewLiveData = skillCenterShowedLiveData;
        skillNew = skillCenterShowedLiveData;
        topicText = topicGuideLiveData;
        topicImage = atmosphereImageLiveData;
        atmosphereEnabled = isShowLiveData;
        playgroundLiveData = paramsLiveData;
        playgroundInfo = paramsLiveData;
        skillRequestData = paramsLiveData;
        skillDetailShown = chatSkillCenterLiveData;
        groupListLiveData = skillsTypeOneLiveData;
        skillListLiveData = skillsTypeTwoLiveData;
        // The only field in the alias group that gets its own LiveData instead of sharing one.
        skillDetail = new MutableLiveData<>();
        normalSkills = cachedChatSkills;
        foldedSkills = innerScreenChatSkills;
    }

    /**
     * Both loadSkills and observeSkills start a new lifecycle-bound fetch on every call.
     */
    public void loadSkills(LifecycleOwner lifecycleOwner) {
        getChatSkills(lifecycleOwner);
    }

    public void observeSkills(LifecycleOwner lifecycleOwner) {
        getChatSkills(lifecycleOwner);
    }

    public void loadTopic(LifecycleOwner lifecycleOwner) {
        getShowChatTopicGuideData(lifecycleOwner);
    }

    /** Reads whether the skill centre was seen, into skillNew. */
    public void loadGuide(LifecycleOwner lifecycleOwner) {
        // The value arrives asynchronously; skillNew changes only after the preference read
        // finishes.
        isChatSkillCenterHadShow(lifecycleOwner);
    }

    public void loadAtmosphere(LifecycleOwner lifecycleOwner, String url) {
        showAtmosphereImage(lifecycleOwner, url);
    }

    /**
     * Posts the skills of the current screen mode, from the cache unless a refresh is asked for
     * or the cache is empty; then they are fetched (not bound to a lifecycle).
     */
    public void loadData(boolean refresh) {
        // The cache is picked by the screen mode at call time. For example, on the inner screen
        // with 3 cached skills and refresh false, a copy of those 3 is posted and no fetch runs.
        List<ChatSkill> cached = DeviceUtils.isFoldInnerScreen() ? innerScreenChatSkills : cachedChatSkills;
        if (!refresh && !cached.isEmpty()) {
            // A copy is posted so observers never hold the cache list that a later
            // onChatSkillsLoaded clears.
            chatSkillsLiveData.postValue(new ArrayList<>(cached));
            return;
        }
        // This fetch is not bound to a lifecycle, so it runs until it succeeds, fails or hits the
        // 5-second timeout. Each of those outcomes goes through the same handlers as
        // getChatSkills.
        chatSkillModel.fetchChatSkills()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .timeout(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(this::onChatSkillsLoaded, this::onChatSkillsError);
    }

    public void setup(LifecycleOwner lifecycleOwner, int type) {
        // Only records the type for getPlaygroundType; no load starts here.
        playgroundType = type;
    }

    public int getPlaygroundType() {
        return playgroundType;
    }

    public void addStatusCallback(StatusCallback callback) {
        // Replaces any callback set earlier; only one is kept.
        setStatusCallback(callback);
    }

    /** Loads the playground list of the page type: groups for type 1, skills otherwise. */
    public void subscribe(LifecycleOwner lifecycleOwner, int type) {
        // Type 1 requests list 1, and any other value, such as 0 or 3, requests list 2.
        getPlaygroundSkillDataOnline(lifecycleOwner, type == 1 ? 1 : 2);
    }

    /**
     * Called while offline. The loads are bound to the owner's lifecycle and end with it, and the
     * page keeps its observers for the next subscribe, so nothing is held here to release.
     */
    public void unsubscribe(LifecycleOwner lifecycleOwner, int type) {
        LogUtils2.debug(tag, "unsubscribe type " + type);
    }

    // 获取聊天技能数据
    public MutableLiveData<List<ChatSkill>> getChatSkills(LifecycleOwner lifecycleOwner) {
        // Returns the LiveData right away; the list is posted later. A TimeoutException after 5 s
        // goes to onChatSkillsError. The delayError flag on observeOn lets an item that was
        // already emitted be delivered before the error.
        chatSkillModel.fetchChatSkills()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .timeout(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle())
                .subscribe(
                        this::onChatSkillsLoaded,
                        this::onChatSkillsError
                );

        return chatSkillsLiveData;
    }

    /**
     * Posts the list unchanged, then stores it in the cache for the screen mode current when the
     * result arrives, which may differ from the mode when the request was made.
     */
    private void onChatSkillsLoaded(List<ChatSkill> chatSkills) throws Exception {
        // 数据获取成功后，更新 LiveData
        chatSkillsLiveData.postValue(chatSkills);

        // 更新缓存或内屏的数据
        if (!DeviceUtils.isFoldInnerScreen()) {
            cachedChatSkills.clear();
            cachedChatSkills.addAll(chatSkills);
        } else {
            innerScreenChatSkills.clear();
            innerScreenChatSkills.addAll(chatSkills);
        }
    }

    private void onChatSkillsError(Throwable ignored) throws Exception {
        // Any error, including the timeout, lands here; the model's stored list is preferred and
        // the built-in defaults are used only when it is empty.
        final List<ChatSkill> chatSkillList = chatSkillModel.getCachedChatSkills();
        if (!chatSkillList.isEmpty()) {
            chatSkillsLiveData.postValue(chatSkillList);
        } else {
            List<ChatSkill> defaultSkills = ContactCacheWriter.getDefaultChatSkills(AgentApplication.getContext());
            chatSkillsLiveData.postValue(defaultSkills);
        }
    }

    // 展示氛围图
    public void showAtmosphereImage(LifecycleOwner lifecycleOwner, String url) {
        LogUtils2.debug(tag, "showAtmosphereImage");

        // An empty or null URL returns without posting, so any earlier image stays in the
        // LiveData.
        if (TextUtils.isEmpty(url)) {
            LogUtils2.debug(tag, "url:" + url);
            return;
        }

        // The download runs on the IO scheduler with no timeout; the bitmap is delivered on the
        // main thread and dropped if the owner's lifecycle ends first.
        Single.just(url)
                .map(ChatSkillViewModel::downloadBitmap)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle())
                .subscribe(
                        this::onAtmosphereImageLoaded,
                        this::onAtmosphereImageError
                );
    }

    private static Bitmap downloadBitmap(String url) throws Exception {
        // Runs inside map on the IO scheduler; an exception thrown here reaches
        // onAtmosphereImageError.
        return BitmapUtil.downloadBitmap(url);
    }

    private void onAtmosphereImageLoaded(Bitmap bitmap) throws Exception {
        // 请求成功并将数据传递回主线程
        atmosphereImageLiveData.postValue(bitmap);
    }

    private void onAtmosphereImageError(Throwable e) throws Exception {
        // 错误处理
        LogUtils2.debug(tag, "showAtmosphereImage error: " + e.getMessage());
    }

    public void getShowChatTopicGuideData(LifecycleOwner lifecycleOwner) {
        LogUtils2.debug(tag, "getShowChatTopicGuideData");

        chatSkillModel.fetchChatTopicGuide()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .timeout(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle())
                .subscribe(
                        this::onTopicGuideLoaded,
                        this::onTopicGuideError
                );
    }

    /**
     * Walks the guides in order and shows the first one with state 0, marks it 1, saves the whole
     * list and stops. Example: states [1,1,0] post the third guide and save [1,1,1]. If no guide
     * has state 0, every guide is copied with state 0, the first copy is set to 1 and posted, and
     * that reset list is saved. So [1,1] posts the first guide and saves states [1,0], which
     * restarts the rotation.
     */
    private void onTopicGuideLoaded(List<ChatTopicGuideBean> result) throws Exception {
        List<ChatTopicGuideBean> resultList = new ArrayList<>();
        for (ChatTopicGuideBean bean : result) {
            if (bean.getState() == 0) {
                topicGuideLiveData.postValue(bean.getTopicContent());
                bean.setState(1);
                AgentPreferences.putDefaultValue("chat_topic_guide_update_date", result.toString());
                return;
            } else {
                // These reset copies matter only when no state-0 guide is found, because the early
                // return discards them.
                ChatTopicGuideBean mBean = new ChatTopicGuideBean(bean);
                mBean.setState(0);
                resultList.add(mBean);
            }
        }

        // resultList is non-empty here exactly when the result was non-empty; an empty result
        // posts nothing but still saves the empty list's string.
        if (resultList.size() > 0) {
            ChatTopicGuideBean mBean = resultList.get(0);
            mBean.setState(1);
            topicGuideLiveData.postValue(mBean.getTopicContent());
        }

        AgentPreferences.putDefaultValue("chat_topic_guide_update_date", resultList.toString());
    }

    private void onTopicGuideError(Throwable throwable) throws Exception {
        // Only logs, so the previous topic text stays.
        LogUtils2.error(tag, "getShowChatTopicGuideData error : " + throwable.getMessage());
    }

    // 判断技能中心是否已经显示过
    private static Boolean isChatSkillCenterShowed() throws Exception {
        // 从存储中获取数据
        return (boolean) AgentPreferences.getDefaultValue("skill_center_had_showed", false);
    }

    public MutableLiveData<Boolean> isChatSkillCenterHadShow(LifecycleOwner lifecycleOwner) {
        // No observeOn is applied, so the handlers run on the IO thread; that is why
        // onSkillCenterShowedLoaded uses postValue.
        Observable.fromCallable(ChatSkillViewModel::isChatSkillCenterShowed)
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle())
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .subscribe(
                        this::onSkillCenterShowedLoaded,
                        this::onSkillCenterShowedError
                );
        return skillCenterShowedLiveData;
    }

    private void onSkillCenterShowedLoaded(Boolean isShowed) throws Exception {
        // 请求成功并返回 true 或 false
        skillCenterShowedLiveData.postValue(isShowed);
    }

    private void onSkillCenterShowedError(Throwable throwable) throws Exception {
        // 错误处理
        LogUtils2.debug(tag, "isChatSkillCenterHadShow: " + throwable.getMessage());
    }

    public void getPlaygroundSkillDataOnline(LifecycleOwner lifecycleOwner, final int skillType) {

        // An empty online list and any error, including the 5-second timeout, both fall through to
        // getPlaygroundSkillDataFromDB.
        chatSkillModel.fetchPlayGroundSkills(skillType)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .timeout(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle())
                .subscribe(
                        list -> onPlaygroundSkillsOnline(lifecycleOwner, skillType, list),
                        throwable -> onPlaygroundSkillsOnlineError(lifecycleOwner, skillType, throwable)
                );
    }

    private void onPlaygroundSkillsOnline(LifecycleOwner lifecycleOwner, int skillType, ArrayList<PlayGroundSkill> list) throws Exception {
        // A non-empty list with a type other than 1 or 2 sets nothing.
        if (CollectionUtils.isEmpty(list)) {
            LogUtils2.debug(tag, "list == null || list.size <1");
            getPlaygroundSkillDataFromDB(lifecycleOwner, skillType);
        } else {
            LogUtils2.debug(tag, "online list");
            if (skillType == 1) {
                // setValue is allowed here because observeOn delivers on the main thread.
                skillsTypeOneLiveData.setValue(list);
            } else if (skillType == 2) {
                skillsTypeTwoLiveData.setValue(list);
            }
        }
    }

    private void onPlaygroundSkillsOnlineError(LifecycleOwner lifecycleOwner, int skillType, Throwable throwable) throws Exception {
        LogUtils2.error(tag, "getPlaygroundSkillDataOnline error, ", throwable);
        getPlaygroundSkillDataFromDB(lifecycleOwner, skillType);
    }

    public void getPlaygroundSkillDataFromDB(LifecycleOwner lifecycleOwner, final int skillType) {
        // The 5-second timeout is timed on the main thread. subscribeOn still moves the database
        // read to the IO scheduler even though it comes last in the chain.
        chatSkillModel.getCachedPlayGroundSkills(skillType)
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle())
                .timeout(5000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .subscribe(
                        list -> onPlaygroundSkillsFromDB(skillType, list),
                        this::onPlaygroundSkillsFromDBError
                );
    }

    private void onPlaygroundSkillsFromDB(int skillType, ArrayList<PlayGroundSkill> list) throws Exception {
        if (CollectionUtils.isEmpty(list)) {
            LogUtils2.debug(tag, "list == null || list.size <1");
            // An empty database result is reported as "noData"; statusCallback must be non-null by
            // this point.
            statusCallback.onStatusChanged("noData");
        } else {
            LogUtils2.debug(tag, "online list");
            if (skillType == 1) {
                skillsTypeOneLiveData.setValue(list);
            } else if (skillType == 2) {
                skillsTypeTwoLiveData.setValue(list);
            }
        }
    }

    private void onPlaygroundSkillsFromDBError(Throwable throwable) throws Exception {
        LogUtils2.error(tag, "getPlaygroundSkillDataFromDB error, ", throwable);
        // Any database failure or timeout is reported as "netError".
        statusCallback.onStatusChanged("netError");
    }

    public void setSkillCenterShowed(boolean isShowed) {
        // Updates observers immediately and persists the flag, so a later isChatSkillCenterHadShow
        // reads the same value.
        skillCenterShowedLiveData.postValue(isShowed);
        AgentPreferences.putDefaultValue("skill_center_had_showed", isShowed);
    }


    // 状态回调接口
    public interface StatusCallback {
        /**
         * The statuses sent by this class are "noData" and "netError".
         */
        void onStatusChanged(String status);
    }

    public void setStatusCallback(StatusCallback callback) {
        this.statusCallback = callback;
    }
}

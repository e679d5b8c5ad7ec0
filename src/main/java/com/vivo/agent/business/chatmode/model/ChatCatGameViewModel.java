/*
 * Holds the chat skill bar state for the UI: whether the skill center has been shown, and the list
 * of chat skills, each exposed as LiveData. The shown flag is persisted in preferences and read
 * back on the IO scheduler. The skill list is fetched through ChatSkillModel with a five second
 * timeout and kept in memory per screen mode, folded inner screen versus normal. On any error it
 * is replaced by the model's preference cache or, when that is empty, the built-in defaults.
 * Values are published with postValue, so any thread may deliver them.
 */
package com.vivo.agent.business.chatmode.model;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.chat.ChatSkill;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.model.initdata.ContactCacheWriter;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatCatGameViewModel extends ViewModel {

    private final String tag = "ChatCatGameViewModel";

    private ChatSkillModel skillModel = new ChatSkillModel();

    public MutableLiveData<Boolean> skillCenterShown = new MutableLiveData<>();
    public MutableLiveData<List<ChatSkill>> chatSkills = new MutableLiveData<>();
    /**
     * In-memory copies of the last server result for each screen mode; loadData serves from them
     * and onChatSkillsLoaded replaces them.
     */
    public List<ChatSkill> normalSkills = new ArrayList<>();
    public List<ChatSkill> foldedSkills = new ArrayList<>();

    public void setSkillCenterShown(boolean shown) {
        // Posts the value at once and persists it under the key readSkillCenterShown reads, so a
        // later observeSkillCenterShown sees it.
        skillCenterShown.postValue(shown);
        AgentPreferences.putDefaultValue("skill_center_had_showed", shown);
    }

    public MutableLiveData<Boolean> observeSkillCenterShown(LifecycleOwner lifecycleOwner) {
        // The preference is read on the IO scheduler and posted into skillCenterShown, with the
        // subscription disposed along with the owner's lifecycle; the LiveData is returned before
        // the read finishes.
        Observable.fromCallable(ChatCatGameViewModel::readSkillCenterShown)
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle())
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .subscribe(this::onSkillCenterShownLoaded, this::logSkillCenterShownError);
        return skillCenterShown;
    }

    private static Boolean readSkillCenterShown() throws Exception {
        return (boolean) AgentPreferences.getDefaultValue("skill_center_had_showed", false);
    }

    private void onSkillCenterShownLoaded(Boolean shown) throws Exception {
        skillCenterShown.postValue(shown);
    }

    private void logSkillCenterShownError(Throwable throwable) throws Exception {
        LogUtils2.d(tag, "isChatSkillCenterHadShow: " + throwable.getMessage());
    }

    public MutableLiveData<List<ChatSkill>> observeChatSkills(LifecycleOwner lifecycleOwner) {
        // A fetch slower than 5000 ms ends in an error that routes to the fallback; observeOn with
        // delayError true delivers any queued items before the error.
        skillModel.fetchChatSkills()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .timeout(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle())
                .subscribe(this::onChatSkillsLoaded, this::loadChatSkillsFallback);
        return chatSkills;
    }

    /**
     * Posts the skills of the current screen mode, from normalSkills or foldedSkills unless a
     * refresh is asked for or that list is empty; then they are fetched (not bound to a
     * lifecycle).
     */
    public void loadData(boolean refresh) {
        List<ChatSkill> cached = DeviceUtils.isFoldInnerScreen() ? foldedSkills : normalSkills;
        if (!refresh && !cached.isEmpty()) {
            // Posting a copy keeps the observer's list apart from the cache that
            // onChatSkillsLoaded clears and refills.
            chatSkills.postValue(new ArrayList<>(cached));
            return;
        }
        skillModel.fetchChatSkills()
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .timeout(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(this::onChatSkillsLoaded, this::loadChatSkillsFallback);
    }

    private void onChatSkillsLoaded(List list) throws Exception {
        chatSkills.postValue(list);
        // Screen mode is checked when the result arrives, so the list is stored under the mode
        // current at that moment.
        if (DeviceUtils.isFoldInnerScreen()) {
            foldedSkills.clear();
            foldedSkills.addAll(list);
        } else {
            normalSkills.clear();
            normalSkills.addAll(list);
        }
    }

    private void loadChatSkillsFallback(Throwable throwable) throws Exception {
        // Fallback order: the preference cache for the current screen mode first, then the
        // defaults from ContactCacheWriter when that cache is empty.
        List<ChatSkill> cachedSkills = skillModel.getCachedChatSkills();
        if (!cachedSkills.isEmpty()) {
            chatSkills.postValue(cachedSkills);
        } else {
            chatSkills.postValue(ContactCacheWriter.getDefaultChatSkills(AgentApplication.getContext()));
        }
    }
}

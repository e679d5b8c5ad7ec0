/*
 * Answers a question about the user's account level by filling the reply template with the
 * account's level, experience and the experience still needed for the next level. handleCommand
 * saves the template in nlg and, if the user is logged in, loadAccount asks DataManager for the
 * account; the callback takes the first account, builds the text with buildGradeText and displays
 * it. Every path, including not logged in, an empty list and a load failure, reports success; only
 * a loaded account shows a grade.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.util.LogUtils2;

import java.util.List;
import java.util.Map;

/**
 * 类名称：SearchJoviGradeSettingHandler
 * 类用途：查询账号等级处理器
 */
public class SearchJoviGradeSettingHandler extends AbsSettingHandler {

    private final String tag = "DemandGradeHandler";
    /**
     * Reply template with three "s%" placeholders, kept in a field so the callback in loadAccount
     * can read it.
     */
    private String nlg;
    /**
     * Account from the most recent successful load.
     */
    private AccountBean account;

    public SearchJoviGradeSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.i(tag, "DemandGradeHandler:handleCommand");
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        nlg = intentCommand.getNlg();
        if (isLoggedIn()) {
            loadAccount();
        } else {
            EventDispatcher.getInstance()
                    .requestDisplay(AgentApplication.getContext().getString(R.string.count_not_login));
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {
    }

    private void loadAccount() {
        DataManager.getInstance().getAccount(new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T data) {
                LogUtils2.i(tag, "handler Callback data = " + data);
                if (data instanceof List) {
                    if (((List) data).isEmpty()) {
                        LogUtils2.i(tag, "getAccount data is empty !");
                    } else {
                        // Only the first element of the list is used.
                        account = (AccountBean) ((List) data).get(0);
                        LogUtils2.i(tag, "DemandGradeHandler:onDataLoaded = " + account);
                        String content = buildGradeText(account, nlg);
                        EventDispatcher.getInstance().requestDisplay(content);
                    }
                } else {
                    LogUtils2.i(tag, "getAccount data is null !");
                }
                // Sent after both the list and non-list branches, so the agent always gets a
                // response once data arrives.
                EventDispatcher.getInstance().onRespone("success");
            }

            @Override
            public void onDataLoadFail() {
                LogUtils2.i(tag, "DemandGradeHandler:onDataLoadFail");
                EventDispatcher.getInstance().onRespone("success");
            }
        });
    }

    private boolean isLoggedIn() {
        return AccountUtils.isLoggedIn(appContext);
    }

    private String buildGradeText(AccountBean account, String nlg) {
        String comNlg = "";
        String slevel = "";
        String sExperience = "";
        String sNextExperience = "";
        // Without an account id, all three values stay empty and the template comes back with no
        // substitution.
        if (null != account && !TextUtils.isEmpty(account.getId())) {
            slevel = String.valueOf(account.getLevel());
            int experience = account.getExperience();
            sExperience = String.valueOf(experience);
            int nextExperience = account.getNextExperience();
            // Remaining experience: experience 120 with next-level experience 200 gives 80.
            sNextExperience = String.valueOf(nextExperience - experience);
        }
        if (!TextUtils.isEmpty(nlg)) {
            StringBuilder strBuilder = new StringBuilder(nlg);
            if (!TextUtils.isEmpty(slevel)) {
                // Each replace fills the first remaining "s%", so the template must list level,
                // experience and remaining in that order. Example: "Level s%, s% points, s% to go"
                // with 3, 120 and 80 gives "Level 3, 120 points, 80 to go". The placeholder is two
                // characters wide, hence the +2.
                strBuilder.replace(findPlaceholderIndex(strBuilder), findPlaceholderIndex(strBuilder) + 2,
                        slevel);
            } else {
                LogUtils2.i(tag, "slevel = null !");
            }
            if (!TextUtils.isEmpty(sExperience)) {
                strBuilder.replace(findPlaceholderIndex(strBuilder), findPlaceholderIndex(strBuilder) + 2,
                        sExperience);
            } else {
                LogUtils2.i(tag, "sExperience = null !");
            }
            if (!TextUtils.isEmpty(sNextExperience)) {
                strBuilder.replace(findPlaceholderIndex(strBuilder), findPlaceholderIndex(strBuilder) + 2,
                        sNextExperience);
            } else {
                LogUtils2.i(tag, "sNextExperience = null !");
            }
            comNlg = strBuilder.toString();
        } else {
            LogUtils2.i(tag, "nlg is null !");
        }
        return comNlg;
    }

    // 返回占位符"s%"的位置，找不到时返回0
    private int findPlaceholderIndex(StringBuilder builder) {
        int index = builder.indexOf("s%");
        // Returning 0 means the caller overwrites the first two characters of the text when no
        // placeholder is left.
        if (index == -1 || index < 0) {
            LogUtils2.i(tag, "There is no s%, the nlu text is error !");
            return 0;
        }
        return index;
    }

}

/*
 * Turns learned-skill commands into the payload sent onward, and into the readable step list shown
 * for a skill, and adds helpers used while replaying one on screen. A stored CommandBean's action
 * JSON is parsed into a Skill. recordAndBuildPayload then raises its use count, saves it, and
 * calls buildSkillPayload, which packs the sentence, the reply texts and the action into one scene
 * item. Before packing, replaceInputWord and matchInputWord swap in any spoken input word.
 * buildSkillSteps walks the skill's actions in order and inserts open-app steps through
 * buildOpenAppStep when the package changes. The input-method list is kept in static state, so
 * loadInputMethodList must run before isInstalledInputMethod can return true.
 */
package com.vivo.agent.executor.skill;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.model.bean.AppInfo;
import com.vivo.agent.base.model.bean.CommandBean;
import com.vivo.agent.base.model.bean.skill.ListViewInfo;
import com.vivo.agent.base.model.bean.skill.Skill;
import com.vivo.agent.base.model.bean.skill.SkillStep;
import com.vivo.agent.base.util.BaseLogUtils;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.content.CommandDataManager;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行器相关的工具类
 */

public class PayloadBuilder {

    /**
     * Cached input methods shared by all callers; null until loadInputMethodList runs, and
     * replaced as a whole on each reload.
     */
    private static List<InputMethodInfo> inputMethods;

    /**
     * 启动调到主界面
     */
    public static Intent getLaunchIntent(String packageName){
        // The package manager returns null when the package has no launch intent; that null passes
        // through addNewTaskFlags untouched, so callers must check for it.
        Intent intent = AgentApplication.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            LogUtils2.i("SkillHelper", "intent : " + intent.getAction() + " ; " + intent.getExtras() + " ; " +
                    intent.getData() + " ; " + intent.getFlags());
        }
        return addNewTaskFlags(intent);
    }


    /**
     * Adds the flags in place and returns the same intent object; null gives null.
     * FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so together
     * they make the launch replace the app's existing task.
     */
    public static Intent addNewTaskFlags(Intent intent) {
        if(intent != null ) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }


    /**
     * 构建SkillPayload
     */
    public static VerticalsPayload buildSkillPayload(String sentance, CommandBean commandBean, String responseId) {
        // packageName and skillpkg come from the same getter; only skillpkg goes into the slots,
        // and packageName is just logged.
        String packageName = commandBean.getPackageName();
        String skillpkg = commandBean.getPackageName();
        String skillVersion = commandBean.getAppVersion();
        String skillStart = commandBean.getReplyStart();
        String skillFinish = commandBean.getReplyFinish();
        LogUtils2.i("SkillHelper", "packageName : " + packageName + " ; skill pkg : " + skillpkg
                + " ; version : " + skillVersion);
        List<SceneItem> sceneList = new ArrayList<SceneItem>();
        // params carries the heard sentence plus a reply text; when the command has no finish
        // reply, the generic success string is used instead.
        Map params = new HashMap();
        params.put("asr", sentance);
        if (!TextUtils.isEmpty(skillFinish)) {
            params.put("text", skillFinish);
        } else {
            params.put("text", AgentApplication.getContext().getString(R.string.study_skill_execute_success));
        }
        Map slots = new HashMap();
        // The action slot holds the skill's action JSON. When a word is matched in this sentence,
        // it replaces the recorded input text.
        String skillAction = replaceInputWord(sentance, commandBean);
        slots.put("action", skillAction);
        slots.put("app", skillpkg);
        slots.put("app_name", commandBean.appName);
        slots.put("reply_start", skillStart);
        slots.put("reply_finish", skillFinish);
        // Without a server response id, a local one is made from the command id and the current
        // time; for example, id 12 gives "12#" followed by the current milliseconds.
        if (TextUtils.isEmpty(responseId)) {
            slots.put("agent_server_id", commandBean.getId() + "#" + System.currentTimeMillis());
        } else {
            slots.put("agent_server_id", responseId);
        }
        // The payload always holds exactly this one scene item, and its message id is fixed at -1
        // below.
        SceneItem sceneItem = new SceneItem("skill_learning.order", "0", "0", "", "", params, slots);
        sceneList.add(sceneItem);
        VerticalsPayload payload = new VerticalsPayload();
        payload.setMsgId(-1);
        payload.setSceneList(sceneList);
        return payload;
    }

    /**
     * 根据传递的参数是否满足条件返回SkillPayload
     */
    public static <T> VerticalsPayload buildSkillPayloadFromObject(String sentence, T obj, String responseId) {
        boolean isGenerate = false;
        CommandBean commandBean = null;
        try {
            // The cast is unchecked, so any of these throws inside the try and ends in a null
            // return: a null obj, a non-list obj, or a list whose first element is not a
            // CommandBean.
            List<CommandBean> commandBeans = (List<CommandBean>) obj;
            LogUtils2.i("SkillHelper", "generateSkillCommandPayload : " + commandBeans.size());
            if (commandBeans.size() > 0) {
                isGenerate = true;
                commandBean = commandBeans.get(0);
            }
        } catch (Exception e) {
            //肯定不是技能
        }

        // Only the first command of a non-empty list is used; an empty list returns null.
        if (isGenerate && commandBean != null) {
            //记录次数
            return recordAndBuildPayload(sentence, commandBean, responseId);
        }
        return null;
    }

    /**
     * 记录次数并构建payload
     */
    public static VerticalsPayload recordAndBuildPayload(String sentence, CommandBean commandBean, String responseId) {
        VerticalsPayload payload = null;
        if (commandBean != null) {
            String skillAction = commandBean.getAction();
            Gson gson = new Gson();
            Skill skill = null;
            try {
                // A parse failure is logged and leaves skill null. Then nothing is recorded and
                // null is returned, so the action JSON must parse before the count is touched.
                skill = gson.fromJson(skillAction, Skill.class);
            } catch (Exception e) {
                LogUtils2.i("SkillHelper", e.getLocalizedMessage(), e);
            }
            if (skill != null) {
                // Use count and last-use time change on the caller's bean itself before it is
                // saved, so the caller sees the new values too.
                commandBean.setNum(commandBean.getNum() + 1);
                commandBean.setUpdateTime(System.currentTimeMillis());
                // A command without an openid is marked FLAG_OLD and saved with true; any other
                // command is saved with false.
                if (TextUtils.isEmpty(commandBean.getOpenid())) {
                    //openid为空说明是旧版本的指令
                    commandBean.setFlag(CommandBean.FLAG_OLD);
                    CommandDataManager.getInstance().updateCommand(commandBean, true);
                } else {
                    CommandDataManager.getInstance().updateCommand(commandBean, false);
                }
                // The payload is built from the bean after its count and time were updated.
                payload = buildSkillPayload(sentence, commandBean, responseId);
            }
        }
        return payload;
    }

    /**
     * Looks up pkg only in the list cached by loadInputMethodList; if that has not run, or the
     * list is empty, the answer is false.
     */
    public static boolean isInstalledInputMethod(String pkg, Context context) {
        if (inputMethods != null && inputMethods.size() > 0) {
            for (InputMethodInfo info : inputMethods) {
                if (TextUtils.equals(pkg, info.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void loadInputMethodList(Context context) {
        // Replaces the shared cache with the system's current list of input methods; it must be
        // called again to see later changes.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethods = imm.getInputMethodList();
    }

    /**
     * Depth-first, parent before children, appending each non-empty node text to the caller's list
     * in that order. Null children end at the check at the top.
     */
    public static void collectNodeTexts(AccessibilityNodeInfo nodeInfo, List<String> texts) {
        if (nodeInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(nodeInfo.getText())) {
            texts.add(nodeInfo.getText().toString());
        }
        for (int i = 0, count = nodeInfo.getChildCount(); i < count; ++i) {
            collectNodeTexts(nodeInfo.getChild(i), texts);
        }
    }

    /**
     * Exact, case-sensitive match against a fixed set of six package names; null or any other
     * value gives false.
     */
    public static boolean isMusicApp(String pkg) {
        return "com.tencent.qqmusic".equals(pkg)
                || "com.netease.cloudmusic".equals(pkg)
                || "cn.kuwo.player".equals(pkg)
                || "com.kugou.android".equals(pkg)
                || "fm.xiami.main".equals(pkg)
                || "com.android.bbksoundrecorder".equals(pkg);
    }

    /**
     * Walks up from currentNode, at most 50 levels, to the nearest list container, and finds which
     * direct child of it leads back to the start. Example: a label inside the row at position 3
     * gives child = that row and index 3. index is -1 when currentNode is itself the container,
     * and stays -2 when the row is not among the children. The found flag is true for any index
     * above -2. Null when the ancestor chain ends before a container.
     */
    public static ListViewInfo findListItemTarget(AccessibilityNodeInfo currentNode) {
        if (currentNode == null) { return null; }
        // 通过parent向上寻找列表容器，并记录当前节点所在的子项位置
        int MAX = 50;
        AccessibilityNodeInfo parent = currentNode;
        AccessibilityNodeInfo child = null;
        int index = -2;
        for (int i = 0; i < MAX && parent != null; ++i) {
            if (parent.getClassName() != null && isListContainer(parent)) {
                if (child == null) {
                    index = -1;
                    break;
                }
                for (int j = 0, count = parent.getChildCount(); j < count; ++j) {
                    if (child.equals(parent.getChild(j))) {
                        index = j;
                        break;
                    }
                }
                break;
            }
            // child is obtained from the level just left, so after the loop it is the container's
            // direct child on the path to currentNode.
            child = AccessibilityNodeInfo.obtain(parent);
            parent = parent.getParent();
        }
        return parent != null ? new ListViewInfo(parent, child, index > -2, index) : null;
    }

    /**
     * ListView and support RecyclerView class names count at once. Any other node counts only if
     * its collection info has exactly one column and at least one row, so grids and empty
     * collections are rejected.
     */
    private static boolean isListContainer(AccessibilityNodeInfo nodeInfo) {
        final String className = String.valueOf(nodeInfo.getClassName());
        if ("android.widget.ListView".equals(className)
                || "android.support.v7.widget.RecyclerView".equals(className)) {
            return true;
        }
        AccessibilityNodeInfo.CollectionInfo collectionInfo = nodeInfo.getCollectionInfo();
        // 其他控件只有单列且有行的集合才判定为列表容器
        return collectionInfo != null
                && collectionInfo.getColumnCount() == 1
                && collectionInfo.getRowCount() > 0;
    }
    /**
     * 解析技能
     */
    public static List<SkillStep> parseSkillSteps(String content) {
        List<SkillStep> skillStepList = null;
        // Returns null for text that is neither a JSON object nor a JSON array; otherwise the text
        // is parsed as a Skill and converted with no app version.
        if (isJson(content)) {
            Gson gson = new Gson();
            Skill skill = gson.fromJson(content, Skill.class);
            skillStepList = toSkillSteps(skill);
        }
        return skillStepList;
    }

    /**
     * 转化为SkillStep
     */
    public static List<SkillStep> toSkillSteps(Skill skill) {
        return buildSkillSteps(skill, null);
    }

    /**
     * 构建SkillSteps
     */
    public static List<SkillStep> buildSkillSteps(Skill skill, String appVersion) {
        // Steps follow action order, and each keeps its action index i. lastOpenPkg holds the app
        // opened by the latest open step, so a run of actions in one app does not repeat that
        // step. Returns null when the skill or its action list is null or empty.
        String lastOpenPkg = null;
        List<SkillStep> skillSteps = null;
        if (skill != null && skill.getActions() != null &&
                skill.getActions().size() > 0) {
            skillSteps = new ArrayList<SkillStep>();
            int count = skill.getActions().size();
            for (int i = 0; i < count; i++) {
                Skill.SkillAction action = skill.getActions().get(i);
                // Type 0: adds an open step when the package differs from the last one opened,
                // then a click step.
                if (action.actionType == 0) {
                    //单击
                    if (!TextUtils.equals(action.packageName, lastOpenPkg)) {
                        SkillStep openActionStep = buildOpenAppStep(skill, action, i, appVersion);
                        if (openActionStep != null) {
                            skillSteps.add(openActionStep);
                            lastOpenPkg = action.packageName;
                        }
                    }
                    // The label is taken from viewText, else the first viewTexts entry, else
                    // contentDesc. Labels longer than four characters are cut to four plus "...",
                    // so "Settings" becomes "Sett...".
                    String clickTxt = "";
                    if (!TextUtils.isEmpty(action.viewText)) {
                        clickTxt = action.viewText;
                    } else if (action.viewTexts != null && action.viewTexts.size() > 0) {
                        clickTxt = action.viewTexts.get(0);
                    } else if (!TextUtils.isEmpty(action.contentDesc)) {
                        clickTxt = action.contentDesc;
                    }
                    // With no label at all, the step uses the generic click-button text.
                    if (TextUtils.isEmpty(clickTxt)) {
                        SkillStep clickStep = new SkillStep(0, action.packageName, -1,
                                AgentApplication.getContext().getString(R.string.click_button), null, i);
                        skillSteps.add(clickStep);
                    } else {
                        if (clickTxt.length() > 4) {
                            clickTxt = clickTxt.substring(0, 4) + "...";
                        }
                        SkillStep clickStep = new SkillStep(0, action.packageName, -1,
                                AgentApplication.getContext().getString(R.string.click) + "【" + clickTxt + "】", null, i);
                        skillSteps.add(clickStep);
                    }
                } else if (action.actionType == 1) {
                    // 不生成步骤

                } else if (action.actionType == 2) {
                    // Input steps carry no package and keep the typed text both in the label and
                    // as the step's extra value.
                    SkillStep inputStep = new SkillStep(2, null, -1,
                            AgentApplication.getContext().getString(R.string.input) + "【" + action.inputText + "】", action.inputText, i);
                    skillSteps.add(inputStep);
                } else if (action.actionType == 3) {
                    //启动
                    SkillStep openActionStep = buildOpenAppStep(skill, action, i, appVersion);
                    if (openActionStep != null) {
                        skillSteps.add(openActionStep);
                        lastOpenPkg = action.packageName;
                    }
                } else if (action.actionType == 4) {
                    if (!TextUtils.isEmpty(action.packageName) && !TextUtils.equals(action.packageName, lastOpenPkg)) {
                        SkillStep openActionStep = buildOpenAppStep(skill, action, i, appVersion);
                        if (openActionStep != null) {
                            skillSteps.add(openActionStep);
                            lastOpenPkg = action.packageName;
                        }
                    }
                    // Same label rules as type 0, but an open step is only tried for a non-empty
                    // package. A labelled step gets type 4, while an unlabelled one is built with
                    // type 0.
                    String clickTxt = "";
                    if (!TextUtils.isEmpty(action.viewText)) {
                        clickTxt = action.viewText;
                    } else if (action.viewTexts != null && action.viewTexts.size() > 0) {
                        clickTxt = action.viewTexts.get(0);
                    } else if (!TextUtils.isEmpty(action.contentDesc)) {
                        clickTxt = action.contentDesc;
                    }
                    if (TextUtils.isEmpty(clickTxt)) {
                        SkillStep clickStep = new SkillStep(0, action.packageName, -1,
                                AgentApplication.getContext().getString(R.string.skill_desc_touch), null, i);
                        skillSteps.add(clickStep);
                    } else {
                        if (clickTxt.length() > 4) {
                            clickTxt = clickTxt.substring(0, 4) + "...";
                        }
                        SkillStep clickStep = new SkillStep(4, action.packageName, -1,
                                AgentApplication.getContext().getString(R.string.skill_desc_touch) + "【" + clickTxt + "】", null, i);
                        skillSteps.add(clickStep);
                    }
                } else if (action.actionType == 5) {

                } else if (action.actionType == 6) {
                    // Only key codes 4, 66 and 3 produce steps, labelled with the back, enter and
                    // home key strings; any other key code adds nothing.
                    if (action.keycode == 4) {
                        SkillStep clickStep = new SkillStep(6, action.packageName, -1,
                                AgentApplication.getContext().getString(R.string.skill_desc_back_key), null, i);
                        skillSteps.add(clickStep);
                    } else if (action.keycode == 66) {
                        SkillStep clickStep = new SkillStep(6, action.packageName, -1,
                                AgentApplication.getContext().getString(R.string.skill_desc_enter_key), null, i);
                        skillSteps.add(clickStep);
                    } else if (action.keycode == 3) {
                        SkillStep clickStep = new SkillStep(6, action.packageName, -1,
                                AgentApplication.getContext().getString(R.string.skill_desc_home_key), null, i);
                        skillSteps.add(clickStep);
                    }
                } else if (action.actionType == 7) {

                }
            }
        }

        return skillSteps;
    }

    /**
     * Returns null when the package is empty or is "android". The version shown falls back to
     * appVersion (or empty) and the skill's own version code only when the action has neither a
     * usable version name nor a positive version code. The literal "null" counts as missing.
     */
    public static SkillStep buildOpenAppStep(Skill skill, Skill.SkillAction action, int viewIndex, String appVersion) {
        SkillStep openActionStep = null;
        String pkg = action.packageName;
        String skillV = action.versionName;
        int skillC = action.versionCode;
        if ((TextUtils.isEmpty(skillV) || TextUtils.equals("null", skillV)) && skillC <= 0) {
            skillV = appVersion == null ? "" : appVersion;
            skillC = skill.getVersion();
        }
        if (!TextUtils.isEmpty(pkg) && !"android".equals(pkg)) {
            String appName = action.app;
            // The name is resolved in order: the action's own value, then the installed app's
            // name, then an online lookup, then a bundled string for one package.
            if (TextUtils.isEmpty(appName) || TextUtils.equals("null", appName)) {
                appName = AppLaunchUtil2.getAppName(AgentApplication.getContext(), pkg);
            }
            if (TextUtils.isEmpty(appName) || TextUtils.equals("null", appName)) {
                // The online lookup is a synchronous network call, so it is only made off the main
                // thread; on the main thread an unresolved name stays as it is.
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    List<AppInfo> appInfos = IconApi.getOnlineIconSync(pkg, "name",
                            "zh_CN", CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), false));
                    if (appInfos != null && appInfos.size() > 0) {
                        appName = appInfos.get(0).getAppName();
                    }
                }
            }
            if (TextUtils.isEmpty(appName) && "com.sie.mp".equals(pkg)) {
                appName = AgentApplication.getContext().getString(R.string.app_name_v_msg);
            }
            LogUtils2.i("SkillHelper", "appName : " + appName + " ; pkg : " + pkg);
            // Name and version are joined with no separator inside quotes after the open text; for
            // example, "Notes" and "2.1" give "Notes2.1" in quotes.
            openActionStep = new SkillStep(3, pkg, skillC,
                    AgentApplication.getContext().getString(R.string.alarm_operation_open) + "\"" + appName + skillV + "\"", null, viewIndex);
        }
        return openActionStep;
    }

    /**
     * Accepts text that parses as a JSON object, or failing that as a JSON array; anything else
     * gives false.
     */
    public static boolean isJson(String content) {
        try {
            JSONObject jsonStr = new JSONObject(content);
            return true;
        } catch (JSONException e) {
            try {
                JSONArray jsonAry = new JSONArray(content);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }

    /**
     * 获取指定activity的ActivityInfo，找不到时返回null
     */
    public static ActivityInfo getActivityInfo2(ComponentName componentName) {
        PackageManager pm = AgentApplication.getContext().getPackageManager();
        try {
            // Flags 0 asks only for the basic activity info.
            return pm.getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 获取指定包名的PackageInfo，找不到时返回null
     */
    public static PackageInfo getPackageInfo2(String packageName) {
        PackageManager pm = AgentApplication.getContext().getPackageManager();
        try {
            // Flags 0 asks only for the basic package info.
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }


    public static String replaceInputWord(String sentence, CommandBean commandBean) {
        // With an empty sentence the stored action JSON is returned unchanged; with no command, the
        // sentence itself.
        if (TextUtils.isEmpty(sentence) || commandBean == null) {
            return commandBean == null ? sentence : commandBean.action;
        }
        // Unless a spoken input word is found, the stored action JSON is returned as it is.
        String skillAction = commandBean.action;
        // The sentence, like each stored phrase in matchInputWord, is stripped of punctuation and
        // lower-cased first, so case and punctuation do not affect matching.
        String inputTxt = matchInputWord(IoUtils.removePunctuationToLowerCase(sentence), commandBean);
        if (!TextUtils.isEmpty(inputTxt)) {
            Gson gson = new Gson();
            Skill skill = gson.fromJson(commandBean.getAction(), Skill.class);
            int count = skill.getActions().size();
            //查找到对应inputaction的位置替换***
            for (int i = 0; i < count; i++) {
                Skill.SkillAction action = skill.getActions().get(i);
                // Only the first recorded slot word is used. The target is the input action (type
                // 2) at that slot's action index whose text still equals the recorded word.
                // Example: recorded "coffee" at index 2 and a sentence matching "tea" turn that
                // action's text into "tea". If no action qualifies, the skill is still serialized
                // again with no text changed.
                if (action.actionType == 2
                        && i == commandBean.getSlotInputWords().get(0).getActionIdex()
                        && TextUtils.equals(action.inputText, commandBean.getSlotInputWords().get(0).getInputWord())) {
                    action.inputText = inputTxt;
                    break;
                }
            }
            skillAction = gson.toJson(skill);
        }
        return skillAction;
    }

    /**
     * Returns null when there are no slot words or no phrase matches. Each normalized stored
     * phrase becomes a regex through the command bean, and phrases giving null are skipped. The
     * first pattern found anywhere in asr wins, and its whole match, not a capture group, is
     * returned.
     */
    private static String matchInputWord(String asr, CommandBean commandBean) {
        if (commandBean == null || CollectionUtils.isEmpty(commandBean.getSlotInputWords())) {
            return null;
        }
        BaseLogUtils.d("SkillHelper", "asr is " + asr);
        String inputWord = null;
        for (String content : commandBean.contents) {
            String line = commandBean.buildRegex(IoUtils.removePunctuationToLowerCase(content));
            if (line != null) {
                Matcher matcher = Pattern.compile(line).matcher(asr);
                if (matcher.find()) {
                    inputWord = matcher.group();
                    BaseLogUtils.d("SkillHelper", "inputWord is " + inputWord);
                    break;
                }
            }
        }
        return inputWord;
    }
}

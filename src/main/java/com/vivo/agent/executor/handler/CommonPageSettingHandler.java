/*
 * Turns a command's "page_params" JSON into an Android Intent, launches it as an activity or a
 * service, and reports the result through the event dispatcher. handleCommand parses the command
 * and checks the optional install and version rules. It then sets the intent's target by jump
 * type, adds flags, extras, action and package, and hands off to startPageActivity or
 * startPageService. Failures before that hand-off go through showFailure, which reads the
 * errorText and storeHintShown values set earlier in the same call. Activities are not started
 * here: the intent is stored in a static field and an "open_intent" payload is dispatched.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.util.ActivityJumpUtils;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.ActionReportUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

public class CommonPageSettingHandler extends AbsSettingHandler {
    /**
     * Reply text from the command; after a successful launch it is either displayed or spoken,
     * depending on displayOnly.
     */
    private String nlgText;
    /**
     * Failure message; cleared at the start of each command, then possibly set from "error_text"
     * or the app-store hint, with a string resource as fallback when still empty.
     */
    private String errorText;
    /**
     * True when the command's nlg type is 1; on success the text is then only displayed, and the
     * min float window is not dismissed.
     */
    private boolean displayOnly;
    /**
     * Taken from page_params for each command and null when absent, so the pull-event report never
     * carries the previous command's id.
     */
    private String sessionId;
    /**
     * Set when errorText was replaced by the app-store hint; it makes showFailure also dismiss the
     * min float window.
     */
    private boolean storeHintShown;

    public CommonPageSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.debug("CommonPageHandler", "handle command: " + command);
        errorText = null;

        // Any runtime exception below ends in showFailure with the exception message, for example
        // a missing "uri", "action" or "activity_class" (Gson's get returns null, so getAsString
        // throws) or an int extra that does not parse.
        try {
            IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
            nlgText = intentCommand.getNlg();
            Intent intent = new Intent();
            // The payload value is itself a JSON string, so it is parsed a second time into an
            // object.
            JsonObject pageParams = new JsonParser().parse(intentCommand.getPayload().get("page_params")).getAsJsonObject();

            storeHintShown = false;
            if (pageParams.has("error_text")) {
                errorText = pageParams.get("error_text").getAsString();
            }

            if (1 == intentCommand.getNlgType()) {
                displayOnly = true;
            } else {
                displayOnly = false;
            }

            // A named support package that is not installed always fails the command; only when an
            // app name is also given does the message become a store hint, reported by package
            // record if one exists, else by app name.
            if (pageParams.has("compatible_support_pkg")) {
                String supportPackage = pageParams.get("compatible_support_pkg").getAsString();
                if (!TextUtils.isEmpty(supportPackage)
                        && !AppSelectUtil.isAppInstalled(appContext, supportPackage)) {
                    if (pageParams.has("compatible_support_app_name")) {
                        String appName = pageParams.get("compatible_support_app_name").getAsString();
                        if (!TextUtils.isEmpty(appName)) {
                            errorText = appContext.getString(R.string.app_to_store, appName);
                            storeHintShown = true;
                            if (ActionReportUtil.hasPackageRecord(supportPackage)) {
                                ActionReportUtil.reportPackage(supportPackage);
                            } else {
                                ActionReportUtil.reportAppName(appContext, appName, "04", "1");
                            }
                        }
                    }

                    // Reached with or without an app name; without one, errorText keeps
                    // "error_text" or falls back to the generic message.
                    showFailure("target app is not install");
                    return;
                }
            }

            if (pageParams.has("version_package")) {
                String pkg = pageParams.get("version_package").getAsString();
                if (!TextUtils.isEmpty(pkg)) {
                    String minVersion = null;
                    String maxVersion = null;
                    if (pageParams.has("min_version")) {
                        minVersion = pageParams.get("min_version").getAsString();
                    }

                    if (pageParams.has("max_version")) {
                        maxVersion = pageParams.get("max_version").getAsString();
                    }

                    // -1 means no bound, so an absent, empty or unparsable limit is skipped.
                    // Example: min_version "300" with installed code 250 fails as low version,
                    // while max_version "abc" stays -1 and no upper check runs.
                    int minVersionCode = -1, maxVersionCode = -1;
                    if (!TextUtils.isEmpty(minVersion)) {
                        try {
                            minVersionCode = Integer.parseInt(minVersion);
                        } catch (Exception e) {
                            LogUtils2.error("CommonPageHandler", "parse minVersion error", e);
                        }
                    }

                    if (!TextUtils.isEmpty(maxVersion)) {
                        try {
                            maxVersionCode = Integer.parseInt(maxVersion);
                        } catch (Exception e) {
                            LogUtils2.error("CommonPageHandler", "parse maxVersion error", e);
                        }
                    }

                    int code = AppSelectUtil.getAppVersion(appContext, pkg);
                    LogUtils2.debug("CommonPageHandler", pkg + " version code: " + code);
                    if (minVersionCode != -1 && code < minVersionCode) {
                        showFailure("target app is low version");
                        return;
                    }

                    if (maxVersionCode != -1 && code > maxVersionCode) {
                        showFailure("target app is high version");
                        return;
                    }
                }
            }

            // Both keys are required even though "type" is only examined at the end, so a
            // malformed command fails before any reflection or class loading.
            if (!pageParams.has("type") || !pageParams.has("jump_type")) {
                showFailure("jumpType or type is null");
                return;
            }

            String type = pageParams.get("type").getAsString();
            String jumpType = pageParams.get("jump_type").getAsString();
            if (pageParams.has("sessionId")) {
                sessionId = pageParams.get("sessionId").getAsString();
            } else {
                sessionId = null;
            }

            int mJumpType;
            boolean isNetDeepLink = false;
            boolean isSupportDeepLink = false;
            // Maps the jump_type string to a code; an unknown string becomes -1 and falls into the
            // second switch's default branch.
            switch (jumpType) {
                case "component":
                    mJumpType = 0;
                    break;
                case "deeplink":
                    mJumpType = 1;
                    break;
                case "action":
                    mJumpType = 2;
                    break;
                case "agent":
                    mJumpType = 3;
                    break;
                default:
                    mJumpType = -1;
                    break;
            }

            switch (mJumpType) {
                case 0:
                    // A component jump needs both package and class names; either one missing
                    // fails the command.
                    if (pageParams.has("pkg") && pageParams.has("cls")) {
                        intent.setComponent(new ComponentName(pageParams.get("pkg").getAsString(), pageParams.get("cls").getAsString()));
                    } else {
                        showFailure("pkg or cls is null");
                        return;
                    }

                    break;
                case 1:
                    String deepLink = pageParams.get("uri").getAsString();
                    // Together these two checks decide canStart below: a networking deep link is
                    // only started if it is supported, while any other deep link always is.
                    isNetDeepLink = DisplayManager.getInstance().isNetworkingDeepLink(deepLink);  // 是否为网络类的 deeplink
                    isSupportDeepLink = DisplayManager.getInstance().isDeepLinkSupported(deepLink);
                    intent.setData(Uri.parse(deepLink));
                    break;
                case 2:
                    intent.setAction(pageParams.get("action").getAsString());
                    break;
                case 3:
                    try {
                        // The class name is loaded by reflection and targeted within this app's
                        // context; an unknown name fails with "activity_class error".
                        intent.setClass(appContext, Class.forName(pageParams.get("activity_class").getAsString()));
                    } catch (ClassNotFoundException e) {
                        LogUtils2.error("CommonPageHandler", "", e);
                        showFailure("activity_class error");
                        return;
                    }
                    break;
                default:
                    showFailure("jumpType error");
                    return;
            }

            // Each entry names a public static int field of Intent, such as
            // "FLAG_ACTIVITY_CLEAR_TOP", read by reflection with a null receiver and OR-ed into
            // the flags; one unknown name aborts the whole command.
            if (pageParams.has("flags")) {
                JsonArray flagArr = pageParams.getAsJsonArray("flags");
                Iterator flagIterator = flagArr.iterator();
                while (flagIterator.hasNext()) {
                    JsonElement flagObj = (JsonElement) flagIterator.next();
                    try {
                        Field flagField = Intent.class.getField(flagObj.getAsString());
                        flagField.setAccessible(true);
                        intent.addFlags(flagField.getInt(null));
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        showFailure("flags error");
                        LogUtils2.error("CommonPageHandler", "", e);
                        return;
                    }
                }
            }

            // An entry lacking key, value or type is skipped, and types other than string, int and
            // boolean are ignored; Boolean.valueOf yields false for any text except "true" in any
            // case.
            if (pageParams.has("extras")) {
                JsonArray extraArr = pageParams.getAsJsonArray("extras");
                Iterator extraIterator = extraArr.iterator();
                while (extraIterator.hasNext()) {
                    JsonElement extraObj = (JsonElement) extraIterator.next();
                    JsonObject extra = extraObj.getAsJsonObject();
                    if (extra.has("key") && extra.has("value") && extra.has("type")) {
                        String key = extra.get("key").getAsString();
                        String value = extra.get("value").getAsString();
                        String valueType = extra.get("type").getAsString();
                        switch (valueType) {
                            case "string":
                                intent.putExtra(key, value);
                                break;
                            case "int":
                                intent.putExtra(key, Integer.valueOf(value));
                                break;
                            case "boolean":
                                intent.putExtra(key, Boolean.valueOf(value));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // Applied after the jump-type branch, so it overrides an action set by an "action"
            // jump.
            if (pageParams.has("default_action")) {
                intent.setAction(pageParams.get("default_action").getAsString());
            }

            if (pageParams.has("package")) {
                intent.setPackage(pageParams.get("package").getAsString());
            }

            // Example: a networking deep link that is not supported gives canStart false, so
            // startPageActivity reports a start failure without trying to resolve the intent.
            if ("activity".equals(type)) {
                startPageActivity(intent, !isNetDeepLink || isSupportDeepLink, isSupportDeepLink);
            } else if ("service".equals(type)) {
                startPageService(intent);
            } else {
                showFailure("type is error");
                return;
            }
        } catch (Exception e) {
            showFailure(e.getMessage());
        }

    }

    /**
     * Logs the reason, displays errorText (the generic parameter-error string if empty), dismisses
     * the min float window only after a store hint, and reports "no_support".
     */
    private void showFailure(String msg) {
        LogUtils2.error("CommonPageHandler", "init intent failure " + msg);
        if (TextUtils.isEmpty(errorText)) {
            errorText = appContext.getString(R.string.msg_param_error);
        }

        EventDispatcher.getInstance().requestDisplay(errorText);

        if (storeHintShown) {
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        }

        EventDispatcher.getInstance().onResponseForFailure("no_support");
    }

    /**
     * Success requires canStart and an intent that resolves to an activity; in every other case,
     * including exceptions, the finally block displays the error text and reports
     * "err_intent_start_failure".
     */
    private void startPageActivity(Intent intent, boolean canStart, boolean isSupportDeepLink) {
        boolean isSuccess = false;
        try {
            if (canStart) {
               if (ActivityFlagUtil.shouldAddNewTaskFlag()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                prepareForJump();
                // An intent that cannot be resolved is treated as a failure instead of being
                // dispatched.
                if (ActivityJumpUtils.INSTANCE.canResolveActivity(intent)) {
                    // The launch is carried by the intent stored in this static field plus the
                    // "open_intent" payload, not by a direct startActivity call; the animating
                    // flag is set before the payload is sent.
                    GlobalCommandBuilder.mActivityIntent = intent;
                    VerticalsPayload vp = PayloadBuilder.buildVerticalsPayload("open_intent", null, "", "1", "1");
                    FullScreenStateHolder.getInstance().setAnimating(true);
                    PayloadSender.dispatch((VivoPayload) vp);
                    isSuccess = true;
                } else {
                    isSuccess = false;
                    LogUtils2.info("CommonPageHandler", "not support intent ");
                }
            }
        } catch (Exception e) {
            LogUtils2.error("CommonPageHandler", "startPageActivity: " + e);
        } finally {
            if (isSuccess) {
                // For a supported deep link no reply text is shown or spoken; only the min float
                // window is dismissed.
                if (!isSupportDeepLink) {
                   if (displayOnly) {
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                    } else {
                        EventDispatcher.getInstance().requestNlg(nlgText, true);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    }
                } else {
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                }

                EventDispatcher.getInstance().onRespone("success");
                DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", "setting.common_page", true);
            } else {
                // The fallback text here differs from showFailure's, so a start failure shows the
                // utterance error rather than the parameter error.
                if (TextUtils.isEmpty(errorText)) {
                    errorText = appContext.getString(R.string.utterance_error_nlg);
                }

                EventDispatcher.getInstance().requestDisplay(errorText);
                EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
            }

        }

    }

    /**
     * Starts the service from the application context; on success the reply follows the same
     * displayOnly rule as activities, and on failure the pull event is also reported with false.
     */
    private void startPageService(Intent intent) {
        boolean isSuccess = false;
        try {
            appContext.startService(intent);
            isSuccess = true;
        } catch (Exception e) {
            LogUtils2.error("CommonPageHandler", "startPageService: " + e);
        } finally {
           if (isSuccess) {
                if (displayOnly) {
                    EventDispatcher.getInstance().requestDisplay(nlgText);
                } else {
                    EventDispatcher.getInstance().requestNlg(nlgText, true);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                }

                EventDispatcher.getInstance().onRespone("success");
                DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", this.sessionId, "2", "setting.common_page", true);
            } else {
                if (TextUtils.isEmpty(errorText)) {
                    errorText = appContext.getString(R.string.msg_param_error);
                }

                EventDispatcher.getInstance().requestDisplay(errorText);
                EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
                DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", this.sessionId, "2", "setting.common_page", false);
            }

        }

    }

    /**
     * No-op; this handler does all of its work in handleCommand.
     */
    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {
    }
}

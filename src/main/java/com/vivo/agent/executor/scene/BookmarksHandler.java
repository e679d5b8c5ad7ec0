/*
 * Carries out a favorites voice command: the JSON command is parsed with Gson, and its payload
 * "operation" picks between opening the favorites list and opening the favorites settings screen.
 * The result is reported through EventDispatcher. Both launch helpers are static and read the
 * shared appContext set in the LocalSceneHandler constructor, so some handler must have been
 * constructed before they are called. Unlike the other scene handlers here, no version check or
 * status-bar setting check runs first.
 */
package com.vivo.agent.executor.scene;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class BookmarksHandler extends LocalSceneHandler {
    public BookmarksHandler(Context context) {
        super(context);
    }
    private final String tag3 = "OpenCollectHandler";

    @Override
    public void handle(String content) {
        LogUtils2.info(tag3 ,"OpenCollectHandler"+ content);
        IntentCommand intentCommand = new Gson().fromJson(content, IntentCommand.class);
        Map<String, String> payload = intentCommand.getPayload();
        String nlg = intentCommand.getNlg();
        String operation = "";
        // A null payload or a missing "operation" key both leave operation as the empty string.
        // The switch therefore never sees null; it falls to default, where nothing is displayed
        // and no response is sent.
        if (payload != null) {
            operation = payload.get("operation") != null ? payload.get("operation") : "";
        }
        switch (operation) {
            case "open":
                // On success the command's nlg is spoken, the minimized float window is hidden and
                // "success" is reported. On failure a fixed failure text is shown with the
                // intent-start error code.
                if (openFavoritesPage()) {
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                    EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
                }
                break;
            case "set"://打开收藏设置页
                boolean set = openFavoriteSettings();
                if (set) {
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                    EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开收藏设置页面
     */
    public static boolean openFavoriteSettings() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.favorite", "com.vivo.favorite.ui.SettingActivity"));
        intent.setAction(Intent.ACTION_VIEW);
        // CLEAR_TASK takes effect only together with NEW_TASK, which is also required because the
        // launch goes through the application context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        EventDispatcher.getInstance().notifyAgent(0);
        return ActivityLauncher.startActivitySafely(appContext, intent);
    }

    /**
     * 打开我的收藏夹页面
     */
    public static boolean openFavoritesPage() {
        // Targets the favorites page by data URI alone, with no component, so the system resolves
        // the handling activity. The settings helper above names its activity explicitly.
        Intent intent = new Intent();
        Uri data = Uri.parse("favorite://vivo.favorite.com/favorites");
        intent.setData(data);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        EventDispatcher.getInstance().notifyAgent(0);
        return ActivityLauncher.startActivitySafely(appContext, intent);
    }
}

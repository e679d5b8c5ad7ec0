/*
 * Handles jump items by building an Intent from the item's CommonPageData and launching an
 * activity, a service or a web page. handle() copies the scene, content and flags into fields that
 * the private helpers read, so each call overwrites the previous item's state. handleData() checks
 * type and jumpType and verifies any required package. It then maps jumpType to a mode, applies
 * action, flags and extras, and launches. On success the display is shown with a 500 ms pending
 * time. On failure an error text is requested and false is returned, which makes DisplayDispatcher
 * reset.
 */
package com.vivo.agent.executor.display;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.intentparser.DisplayContent;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.intentparser.model.CommonPageData;
import com.vivo.agent.pushview.view.PushViewActivity;
import com.vivo.agent.util.ActionReportUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.Field;
import java.util.List;

public class JumpDisplayHandler extends BaseDisplayHandler<CommonPageData> {

    /**
     * Per-item state set in handle() and read by handleData, showError and the launch helpers; it
     * describes only the item currently being handled.
     */
    private LocalSceneItem sceneItem;
    private DisplayContent<CommonPageData> displayContent;
    private boolean executable;
    private boolean isLast;
    private boolean autoSpeak;
    private CommonPageData pageData;

    public JumpDisplayHandler(Context context) {
        super(context);
    }

    @Override
    public boolean handle(LocalSceneItem sceneItem, DisplayContent<CommonPageData> displayContent,
                          boolean autoSpeak, boolean isLast) {
        // The third argument comes from DisplayDispatcher as recognizeEnabled and is stored here
        // as autoSpeak.
        LogUtils2.debug("JumpDisplayHandler", "handle: " + sceneItem);
        this.sceneItem = sceneItem;
        this.displayContent = displayContent;
        pageData = displayContent.getDisplayData();
        executable = "1".equals(sceneItem.getExecutable());
        this.isLast = isLast;
        this.autoSpeak = autoSpeak;
        return handleData(pageData);
    }

    private boolean handleData(CommonPageData pageData) {
        boolean toDisplay = true;
        // Without page data the item is shown as a plain display, but false is returned, so the
        // dispatcher resets afterwards.
        if (pageData == null) {
            showDisplay(displayContent, autoSpeak, executable, isLast);
            return false;
        }
        String type = pageData.getType();
        String jumpType = pageData.getJumpType();
        // A missing type or jumpType shows an error yet returns true, so the dispatcher does not
        // reset on this path.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(jumpType)) {
            showError("jumpType or type is null");
            return toDisplay;
        }
        Intent intent = new Intent();
        // When a package is named but not installed, an app-store jump is made and false is
        // returned. Otherwise the Intent is pinned to that package.
        if (!TextUtils.isEmpty(pageData.getCompatibleSupportPkg())) {
            boolean isAppInstalled = AppSelectUtil.isAppInstalled(context, pageData.getCompatibleSupportPkg());
            if (!isAppInstalled) {
                ActionReportUtil.jumpAppStoreWithoutSign(pageData.getCompatibleSupportPkg(), context, context.getString(R.string.app_is_not_installed_tips), "03", "2");
                return false;
            }
            intent.setPackage(pageData.getCompatibleSupportPkg());
        }
        // Maps jumpType to an int. An unknown string leaves -1, which reaches the default error
        // branch.
        int mode = -1;
        switch (jumpType) {
            case "component":
                mode = 0;
                break;
            case "deeplink":
                mode = 1;
                break;
            case "h5":
                mode = 2;
                break;
            case "action":
                mode = 3;
                break;
            case "agent":
                mode = 4;
                break;
        }
        switch (mode) {
            case 0:
                if(TextUtils.isEmpty(pageData.getComponentPkg())||TextUtils.isEmpty(pageData.getCls())){
                    showError("pkg or cls is null");
                    return false;
                }
                intent.setComponent(new ComponentName(pageData.getComponentPkg(), pageData.getCls()));
                break;
            case 1:
                // Deeplink falls through to case 3's break, so deeplink and action both go on to
                // the shared action, flag and extra setup below.
                intent.setData(Uri.parse(pageData.getUri()));
                if (pageData.getUri().startsWith("hap://")) {
                    intent.setPackage("com.vivo.hybrid");
                }
            case 3:
                break;
            case 4:
                try {
                    // Agent mode loads the class by name and targets it within this app's context.
                    // An unknown name shows an error and returns false.
                    intent.setClass(context, Class.forName(pageData.getCls()));
                } catch (ClassNotFoundException e) {
                    LogUtils2.debug("JumpDisplayHandler", "handleData: err:", e);
                    showError("activity_class error");
                    return false;
                }
                break;
            case 2:
                // H5 launches and returns here, skipping action, flags, extras and the type check.
                // On failure only a parameter-error text is shown, with no failure response.
                toDisplay = openUri(pageData.getUri(), pageData.isInBrowser());
                if (toDisplay) {
                    showDisplay(displayContent, autoSpeak, executable, isLast, 500);
                } else {
                    EventDispatcher.getInstance().requestDisplay(
                            context.getString(R.string.msg_param_error));
                }
                DataReportUtil.getInstance().reportPullEvent(pageData.getUri(), "H5",
                        sceneItem.getSessionId(), "2", sceneItem.getAction(), toDisplay);
                return toDisplay;
            default:
                showError("jumpType error");
                return false;
        }
        if (!TextUtils.isEmpty(pageData.getAction())) {
            intent.setAction(pageData.getAction());
        }
        // Each flag name is resolved by reflection against Intent's public static fields; for
        // example, "FLAG_ACTIVITY_NEW_TASK" adds that constant. A single unknown name aborts the
        // jump with false.
        List<String> flags = pageData.getFlags();
        if (!CollectionUtils.isEmpty(flags)) {
            for (String flag : flags) {
                try {
                    Field field = Intent.class.getField(flag);
                    field.setAccessible(true);
                    intent.addFlags(field.getInt(null));
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    showError("flags error");
                    LogUtils2.debug("JumpDisplayHandler", "handleData: err:", e);
                    return false;
                }
            }
        }
        List<CommonPageData.Extra> extras = pageData.getExtras();
        if (!CollectionUtils.isEmpty(extras)) {
            for (CommonPageData.Extra extra : extras) {
                String key = extra.getKey();
                String value = extra.getValue();
                String valueType = extra.getType();
                // Only the string, int and boolean types are copied, and others are skipped. A
                // non-numeric value for int throws NumberFormatException out of handle.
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
                }
            }
        }
        // The reported target is the URI for deeplink and the component package otherwise. H5
        // never gets here because it returned earlier.
        if ("activity".equals(type)) {
            toDisplay = startActivityForIntent(intent);
            String comPkg = "";
            String reAction = "";
            if ("h5".equals(jumpType)) {
                comPkg = pageData.getUri();
                reAction = "H5";
            } else if ("deeplink".equals(jumpType)) {
                comPkg = pageData.getUri();
                reAction = "app";
            } else {
                comPkg = pageData.getComponentPkg();
                reAction = "app";
            }
            DataReportUtil.getInstance().reportPullEvent(comPkg, reAction, sceneItem.getSessionId(), "2",
                    sceneItem.getAction(), toDisplay);
        } else if ("service".equals(type)) {
            toDisplay = startPageService(intent);
            DataReportUtil.getInstance().reportPullEvent(pageData.getComponentPkg(), "app",
                    sceneItem.getSessionId(), "2", sceneItem.getAction(), toDisplay);
        } else {
            toDisplay = true;
            showError("type is error");
        }
        return toDisplay;
    }

    /**
     * Reads pageData, so it needs handle() to have set it first. The item's own errorText takes
     * precedence over the generic parameter-error string.
     */
    private void showError(String err) {
        LogUtils2.error("JumpDisplayHandler", "init intent failure " + err);
        if (TextUtils.isEmpty(pageData.getErrorText())) {
            EventDispatcher.getInstance().requestDisplay(
                    context.getString(R.string.msg_param_error));
        } else {
            EventDispatcher.getInstance().requestDisplay(pageData.getErrorText());
        }
        EventDispatcher.getInstance().onResponseForFailure("system_loss_data");
    }

    private boolean openUri(String uri, boolean isWebOpen) {
        Intent intent = new Intent();
        // In-app viewing hands the URL to PushViewActivity through its static pendingUrl before
        // the start; browser viewing uses a VIEW intent. NEW_TASK is needed because the context is
        // the application context.
        if (!isWebOpen) {
            PushViewActivity.pendingUrl = uri;
            intent.setClass(context, PushViewActivity.class);
        } else {
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return ActivityLauncher.startActivitySafely(context, intent);
    }

    private boolean startActivityForIntent(Intent intent) {
        // NEW_TASK is added only when ActivityFlagUtil reports that it is needed.
        if (ActivityFlagUtil.needNewTask()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        boolean isSuc = ActivityLauncher.startActivitySafely(context, intent);
        // Success shows the display with pending time 500, which lets the base callback dismiss
        // the mini float window on a last, non-executable item.
        if (isSuc) {
            showDisplay(displayContent, autoSpeak, executable, isLast, 500);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            if (TextUtils.isEmpty(pageData.getErrorText())) {
                EventDispatcher.getInstance().requestDisplay(
                        context.getString(R.string.msg_param_error));
            } else {
                EventDispatcher.getInstance().requestDisplay(pageData.getErrorText());
            }
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
        }
        return isSuc;
    }

    private boolean startPageService(Intent intent) {
        boolean isSuc = true;
        // Any Exception from startService, such as SecurityException or IllegalStateException,
        // becomes a false result.
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtils2.error("JumpDisplayHandler", "startPageService: " + e);
            isSuc = false;
        } finally {
            // runs on success and also when a non-Exception throwable propagates
            if (isSuc) {
                showDisplay(displayContent, autoSpeak, executable, isLast, 500);
                EventDispatcher.getInstance().onRespone("success");
            }
        }
        // Failure handling runs after the finally block, so the error text and failure response
        // are sent only when the start threw.
        if (!isSuc) {
            if (TextUtils.isEmpty(pageData.getErrorText())) {
                EventDispatcher.getInstance().requestDisplay(
                        context.getString(R.string.msg_param_error));
            } else {
                EventDispatcher.getInstance().requestDisplay(pageData.getErrorText());
            }
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
        }
        return isSuc;
    }
}

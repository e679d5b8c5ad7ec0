/*
 * Handles push-SDK callbacks. Most of them only log or do nothing, while the two notification
 * callbacks parse the message's custom content into PushData and turn it into navigation. On
 * arrival, onNotificationMessageArrived builds an Intent and returns it wrapped in a b object. On
 * click, onNotificationMessageClicked starts a service or activity itself. Both callbacks check
 * privacy confirmation first, report title and content, derive a query_source of 30 or 31, branch
 * on type "1" (deep link) or "2" (web page), and send a page report from a finally block for type
 * 2.
 */
package com.vivo.agent.push;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.pushview.view.PushViewActivity;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.push.i.b;
import com.vivo.push.i.d;
import com.vivo.push.i.e;
import com.vivo.push.sdk.BasePushMessageReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vivo.app.report.ReportBuilder;

public class PushMessageReceiverImpl extends BasePushMessageReceiver {
    public static final String TAG = "PushMessageReceiverImpl";

    @Override
    public void onTransmissionMessage(Context context, e message) {
        super.onTransmissionMessage(context, message);
        LogUtils2.info(TAG, "onTransmissionMessage message=\"" + message);
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
    }

    @Override
    public void onLog(Context context, String s, int i, boolean b) {
        super.onLog(context, s, i, b);
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        LogUtils2.info(TAG, "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags +
                " failTags=" + failTags + " requestId=" + requestId);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        LogUtils2.info(TAG, "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags +
                " failTags=" + failTags + " requestId=" + requestId);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        LogUtils2.info(TAG, "onListTags errorCode=" + errorCode + " tags=" + tags +
                " requestId=" + requestId);
    }

    @Override
    public void onBind(Context context, int statusCode, String appId) {
        super.onBind(context, statusCode, appId);
        LogUtils2.info(TAG, "onBind statusCode=" + statusCode + " appId=" + appId);
        // Only status 0 is logged as success; any other code is logged as a failure and nothing
        // more is done.
        if (statusCode == 0) {
            LogUtils2.info(TAG, "turn on push success");
        } else {
            LogUtils2.info(TAG, "turn on push fail");
        }
    }

    @Override
    public void onSetAlias(Context context, int errorCode, List<String> sucessAlias, List<String> failAlias, String requestId) {
    }

    @Override
    public void onDelAlias(Context context, int errorCode, List<String> sucessAlias, List<String> failAlias, String requestId) {
    }

    @Override
    public void onUnBind(Context context, int statusCode, String appId) {
        super.onUnBind(context, statusCode, appId);
        LogUtils2.info(TAG, "onUnBind statusCode=" + statusCode + " appId=" + appId);
        if (statusCode == 0) {
            LogUtils2.info(TAG, "turn off push success");
        } else {
            LogUtils2.info(TAG, "turn off push fail");
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, d message) {
        // Until privacy is confirmed, a click only opens the first-use screen; nothing is parsed
        // or reported.
        if (!PushUtils.getUserPrivacyConfirmed()) {
            PushSdkUtils.startFirstUseActivity();
            return;
        }
        // This runs before the try block, so a failure while reading the custom content propagates
        // to the caller instead of being logged.
        String customContent = message.r().toString(); //自定义内容
        LogUtils2.info(TAG, "onNotificationMessageClicked msgId " + message + " ;customContent=" + customContent);
        Gson gson = new Gson();
        // type and url live outside the try so the finally block can see them; type stays 0 unless
        // the type "2" branch is entered.
        int type = 0;
        String url = "";
        boolean failed = false;
        try {
            // If Gson returns null (for example, for empty content), the next line throws; the
            // catch below logs it and sets failed.
            PushData data = gson.fromJson(customContent, PushData.class);
            LogUtils2.info(TAG, "data: " + data.toString());
            Map<String, String> map = new HashMap<>();
            map.put("title", message.t());
            map.put("content", message.l());
            DataReportUtil.getInstance().scheduleEventReport("118|001|01|032", map);
            Intent intent = new Intent();
            // A float command starts AgentService with it as the "command" extra, unless the URL
            // contains a recognize-command link. Either way, control continues to the type
            // branches; for example, floatCommand "x" with an https URL starts the service and
            // then also handles the URL.
            if (!TextUtils.isEmpty(data.getFloatCommand())) {
                if (TextUtils.isEmpty(data.getInternetUrl()) || (!TextUtils.isEmpty(data.getInternetUrl()) && !data.getInternetUrl().contains("agent://recognize?command"))) {
                    Context agentContext = AgentApplication.getContext();
                    Intent serviceIntent = new Intent(agentContext, AgentService.class);
                    serviceIntent.setAction("com.vivo.agent.action.vpush.CONTENT_CLICK");
                    serviceIntent.putExtra("command", data.getFloatCommand());
                    ActivityLauncher.startServiceSafely(AgentApplication.getContext(), serviceIntent);
                }
            }
            // 30: 语音指令, 31: 其他
            int querySource = 31;
            if (!TextUtils.isEmpty(data.getInternetUrl()) && data.getInternetUrl().contains("agent://recognize?command")) {
                querySource = 30;
            }
            // A missing type throws here, and the catch sets failed.
            if (data.getType().equals("1")) {
                // If the instruction dialog setting returns false, the user is sent to the
                // first-use screen instead of the link; isAllowNet checks the same setting.
                boolean isConfirm = AppSettings.getInstance().updateInstructionDialog();
                if (!isConfirm) {
                    PushSdkUtils.startFirstUseActivity();
                    return;
                }
                Uri.Builder builder = Uri.parse(data.getInternetUrl()).buildUpon();
                Uri uri = builder.appendQueryParameter("query_source", String.valueOf(querySource)).build();
                intent.setData(uri);
                intent.setAction(Intent.ACTION_VIEW);
                // CLEAR_TASK together with NEW_TASK clears the target's existing task, so the link
                // opens in a fresh task. NEW_TASK is also required because the start uses the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // 记录是从push启动的Activity
                intent.putExtra("jumpByPush", true);
                try {
                    AgentApplication.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils2.info(TAG, e.getMessage(), e);
                    // Only an agent-scheme link with no handling activity leads to installAgentApk
                    // with the missing-function message; other schemes are only logged.
                    if ("agent".equalsIgnoreCase(uri.getScheme())) {
                        AppVersionUtils.installAgentApk(AgentApplication.getContext().getString(R.string.install_Jovi_miss_function));
                    }
                }
            } else if (data.getType().equals("2")) {
                // type and url are set before the call, so the finally block reports the page even
                // if startFromSlot throws, and in that case failed is also true.
                type = 2;
                url = data.getInternetUrl();
                PushViewActivity.startFromSlot(context, url,querySource);
            }
        } catch (Exception e) {
            LogUtils2.info(TAG, "type1: " + e);
            failed = true;
        } finally {
            // The finally block also runs after early returns, but type is still 0 on those paths;
            // for example, a type "1" click with the dialog unconfirmed sends no H5 report.
            if (type == 2) {
                Map<String, String> maph5 = new HashMap<>();
                // HashMap accepts the null value, so sessionid is sent with no value.
                maph5.put("sessionid", null);
                maph5.put("pull_target", "H5");
                maph5.put("pull_type", "5");
                maph5.put("intension", "push");
                maph5.put("page_url", url);
                // 出现异常时额外上报
                if (failed) {
                    // This extra report fires only when both conditions hold, which means the
                    // exception came after type was set to 2.
                    new ReportBuilder(10063,
                            AppVersionUtils.getVersionName(AgentApplication.getContext()),
                            3, 1)
                            .setPackageName("com.vivo.agent")
                            .setSourcePackage("com.vivo.agent")
                            .putValue(1, "push")
                            .putValue(2, url)
                            .putValue(3, "H5")
                            .setSubEventId("10063_10")
                            .report();
                }
                DataReportUtil.getInstance().scheduleEventReport("059|000|01|032", maph5);
            }
        }
    }

    @Override
    public b onNotificationMessageArrived(Context context, d message) {
        // The message is logged in full before the privacy check, so it is logged even when the
        // payload is ignored.
        LogUtils2.info(TAG, "notify arrive,"
                + "msgId:" + message.i()
                + "title:" + message.t()
                + "content:" + message.l()
                + "customContent:" + message.r()
                + "key-value:" + message.w());
        Intent intent = new Intent();
        // Without privacy confirmation, the notification always targets the home deep link in the
        // base agent package, whatever the payload says.
        if (!PushUtils.getUserPrivacyConfirmed()) {
            Uri uri = Uri.parse("agent://homeviewpager/home");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.vivo.base.agent");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            return new b(intent, false);
        }
        String customContent = message.r().toString(); //自定义内容
        LogUtils2.info(TAG, "onNotificationMessageArrived msgId " + message + " ;customContent=" + customContent);
        Gson gson = new Gson();
        PushData data = null;
        int type = 0;
        String url = "";
        boolean failed = false;
        try {
            data = gson.fromJson(customContent, PushData.class);
            LogUtils2.info(TAG, "data: " + data.toString());
            Map<String, String> map = new HashMap<>();
            map.put("title", message.t());
            map.put("content", message.l());
            DataReportUtil.getInstance().scheduleEventReport("118|001|01|032", map);
            // 30: 语音指令, 31: 其他
            int querySource = 31;
            // Unlike the click path, a float command without a recognize-command URL makes this
            // return a null intent before the type branches. The float command itself is only
            // acted on at click time, and finally sees type 0.
            if (!TextUtils.isEmpty(data.getFloatCommand())) {
                if (TextUtils.isEmpty(data.getInternetUrl()) || (!TextUtils.isEmpty(data.getInternetUrl()) && !data.getInternetUrl().contains("agent://recognize?command"))) {
                    return new b(null, false);
                }
            }
            if (!TextUtils.isEmpty(data.getInternetUrl()) && data.getInternetUrl().contains("agent://recognize?command")) {
                querySource = 30;
            }
            if (data.getType().equals("1")) {
                // When the dialog setting is unconfirmed, the intent points at the
                // privacy-permission deep link instead of the payload link.
                boolean isConfirm = AppSettings.getInstance().updateInstructionDialog();
                if (!isConfirm) {
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("agent://privacypermission");
                    intent.setData(uri);
                    return new b(intent, false);
                }
                Uri.Builder builder = Uri.parse(data.getInternetUrl()).buildUpon();
                Uri uri = builder.appendQueryParameter("query_source", String.valueOf(querySource)).build();
                intent.setData(uri);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // 记录是从push启动的Activity
                intent.putExtra("jumpByPush", true);
                // This returns before type is changed, so no H5 report is made for type "1".
                return new b(intent, false);
            } else if (data.getType().equals("2")) {
                // type is set before any check, so every return after this point, including the
                // empty-URL one, triggers the H5 report in finally; an empty URL reports page_url
                // "".
                type = 2;
                url = data.getInternetUrl();
                LogUtils2.error(TAG, "uri: " + url);
                if (TextUtils.isEmpty(url)) {
                    return new b(intent, false);
                }
                // The current foreground app decides whether jumpByPush is added: it is left out
                // when the base agent package is in front.
                String packageName = EventDispatcher.getInstance().getCurrentApp();
                LogUtils2.error(TAG, "uri: " + url.startsWith("https"));
                if (url.startsWith("https")) {
                    Uri uri = Uri.parse("pushview://com.vivo.agent/pushView?url=" + url);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!"com.vivo.base.agent".equals(packageName)) {
                        // 记录是从push启动的Activity
                        intent.putExtra("jumpByPush", true);
                    }
                    intent.putExtra("query_source", querySource);
                } else {
                    // Any other URL, including plain http, gets query_source as a URL parameter
                    // and is sent as a view intent to the base agent package.
                    Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("query_source", String.valueOf(querySource)).build();
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.vivo.base.agent");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                return new b(intent, false);
            }
        } catch (Exception e) {
            // After an exception, control falls through to the final return with whatever intent
            // had been built so far.
            LogUtils2.info(TAG, "type1: " + e);
            failed = true;
        } finally {
            if (type == 2) {
                Map<String, String> maph5 = new HashMap<>();
                maph5.put("sessionid", null);
                maph5.put("pull_target", "H5");
                maph5.put("pull_type", "5");
                maph5.put("intension", "push");
                maph5.put("page_url", url);
                // 出现异常时额外上报
                if (failed) {
                    new ReportBuilder(10063,
                            AppVersionUtils.getVersionName(AgentApplication.getContext()),
                            3, 1)
                            .setPackageName("com.vivo.agent")
                            .setSourcePackage("com.vivo.agent")
                            .putValue(1, "push")
                            .putValue(2, url)
                            .putValue(3, "H5")
                            .setSubEventId("10063_10")
                            .report();
                }
                DataReportUtil.getInstance().scheduleEventReport("059|000|01|032", maph5);
            }
        }
        // This is reached after a caught exception or when type is neither "1" nor "2"; for an
        // unknown type, it returns an empty Intent.
        return new b(intent, false);
    }


    @Override
    public boolean isAllowNet(Context context) {
        // Network use is allowed only when the same instruction-dialog setting that gates type "1"
        // links returns true.
        return AppSettings.getInstance().updateInstructionDialog();
    }
}

/*
 * Opens the phone's dial keypad on voice request, and only for the system user. executeCommand
 * sends other users to the call privacy prompt or to an unsupported message. isDeputyNumSupported
 * picks a launch path: the car phone app when a car display and the checked float view are both
 * showing, a flip-screen component when the flip state is 1, or a plain ACTION_DIAL intent aimed
 * at the dialer or contacts package. checkSecretPwdWait runs before launching, and its result
 * decides whether handleSecretPwdResult(true) is called afterwards. reportEvent is a static helper
 * that resolves an action to a launchable intent within one package.
 */
package com.vivo.agent.executor.call;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.app.MultiUserManager;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.privacy.PrivacyManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.IntentUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.List;

class KeypadActor extends PhoneBaseActor{
    public KeypadActor(String actionId) {
        super(actionId);
    }

    @Override
    protected void executeCommand() {
        // Non-system users never reach the keypad: with call privacy off they get the settings
        // prompt, otherwise an unsupported-sub-user message and a failure response.
        if (MultiUserManager.getInstance().isSystemUser()) {
            isDeputyNumSupported();
        } else {
            if (!PrivacyManager.isPrivacyEnabled("privacy_call")) {
                requestConfirmWithIntent(currentCommand.getIntent(), "", context.getString(R.string.privacy_setting_guide, context.getString(R.string.settings_privacy_call_title)), context.getString(R.string.goto_set), context.getString(R.string.cancel));
            } else {
                EventDispatcher.getInstance().requestDisplay(context.getString(R.string.sub_user_unsupport));
                EventDispatcher.getInstance().onResponseForFailure("failure");
            }
        }
    }

    private void isDeputyNumSupported() {
        EventDispatcher.getInstance().notifyAgent(0);

        Intent intent = new Intent();

        // Called before any launch; when it returns false, handleSecretPwdResult(true) runs at the
        // end, except on the flip fallback that returns early.
        boolean isNeedSetDefault = checkSecretPwdWait();

        // The car path needs both conditions: the car display is on and the float view checked by
        // isShowing is showing.
        boolean isCarProjectionOn = DisplayManager.getInstance().isCarDisplayOn() && FloatViewManager.getInstance().isShowing(5, null);
        if (isCarProjectionOn){
            Bundle bundle = new Bundle();
            bundle.putInt("phonePageId",2);
            boolean res = DisplayManager.getInstance().startCarApp("com.vivo.car.phone", bundle);
            LogUtils2.debug("KeypadActor","res: "+res);
            // If startCarApp fails, the car app's main activity is resolved by action and started
            // from a main-display context; the launch display id is set only on API 26 and later.
            if (!res){
                Intent carIntent = reportEvent("com.vivo.car.phone","ACTION_CAR_MAIN_ACTIVITY");
                if (carIntent!=null){
                    ActivityOptions options = ActivityOptions.makeBasic();
                   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        options.setLaunchDisplayId(DisplayManager.getInstance().getDisplayId());
                   }
                    Context carContext = DisplayManager.getInstance().createMainDisplayContext(AgentApplication.getContext());
                    ActivityLauncher.startActivityWithOptions(carContext, carIntent, options.toBundle());
                }
            }
        }else{

            // The new-task flag is added only when ActivityFlagUtil asks for it; car-path intents
            // get their own flag in reportEvent.
            if (ActivityFlagUtil.needNewTaskFlag()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (DeviceUtils.getFlipState() == 1) {
                String classPath = AgentApplication.getContext().getString(R.string.permission_name_phone);
                // The flip component arrives as a package and class pair; any result other than
                // exactly two entries falls back to a dial intent, which goes out as an
                // open-intent payload through PayloadSender instead of a direct start.
                String[] infos = IntentUtils.queryFlipComponent(classPath);

                if (infos != null && infos.length == 2) {
                    ComponentName name = new ComponentName(infos[0], infos[1]);
                    intent.setComponent(name);

                    ActivityLauncher.startActivitySafely(context, intent);
                } else {
                    setDialIntent(intent);
                    PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildIntentOpen(intent, ""));
                    // This return skips the handleSecretPwdResult call at the end.
                    return;
                }

            } else {
                setDialIntent(intent);
                ActivityLauncher.startActivitySafely(context, intent);
            }
        }
        if (!isNeedSetDefault) {
            handleSecretPwdResult(true);
        }
    }

    private void setDialIntent(Intent intent) {
        intent.setAction(Intent.ACTION_DIAL);
        // The dialer package is preferred; if it is not installed, the contacts package is
        // targeted without checking that it is installed.
        if (AppSelectUtil.isAppInstalled(context, "com.android.dialer")) {
            intent.setPackage("com.android.dialer");
        } else {
            intent.setPackage("com.android.contacts");
        }
    }

    /**
     * Returns a new-task intent for the activity of the given package that handles the action, or null.
     */
    public static Intent reportEvent(String packageName,String action){
        Intent intentEvent = new Intent(action);
        String pkgName = packageName;
        List<ResolveInfo> activitys = AgentApplication.getContext().getPackageManager().queryIntentActivities(intentEvent, 0);
        // Entries with no activity info or an empty package name are skipped, and the first entry
        // whose package matches is returned, so later entries from the same package are never
        // used.
        if (activitys != null && activitys.size() > 0) {
            for (ResolveInfo resolveInfo : activitys) {
                if (resolveInfo == null || resolveInfo.activityInfo == null || TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                    continue;
                }
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, pkgName)) {
                    Intent intent = new Intent(action);
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }
        } else {
            LogUtils2.debug("KeypadActor", "activity is null");

        }
        return null;
    }
}

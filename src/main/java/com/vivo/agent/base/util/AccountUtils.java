/*
 * Wraps the account SDK behind a gate built from two instruction dialog flags: each call that
 * reaches BBKAccountManager first checks isAccountEnabled, or isAccountEnabled-or-isAccountReady.
 * The flags come from local preferences when a secondary display is enabled and from multi-process
 * settings otherwise. SDK calls use the application context. Launches that need an Activity pass a
 * wrapper that holds only a weak reference to it. Open id and vivo token are cached in static
 * fields until clearTokenCache runs. The two account beans and the sign key are plain static slots
 * that callers set or clear.
 */
package com.vivo.agent.base.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bbk.account.base.BBKAccountManager;
import com.bbk.account.base.OnAccountInfoRemouteResultListener;
import com.bbk.account.base.OnAccountPhotoDataListener;
import com.bbk.account.base.OnBBKAccountsUpdateListener;
import com.vivo.agent.base.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.prefs.MultiProcessSpSettings;

import java.lang.ref.WeakReference;

/**
 * Account SDK
 */
public class AccountUtils {
    /**
     * Shared across threads without locking. Volatile only makes each assignment visible to other
     * threads, and clearAccountInfo resets both beans to null.
     */
    public static volatile AccountBean accountInfo;
    public static volatile AccountBean accountInfoExt;
    /**
     * Filled by getVivoToken and reset by clearTokenCache. fetchVivoToken never reads or writes
     * it.
     */
    private static String vivoToken;
    private static String openId;
    private static String signKey;

    /**
     * True when either flag is set. On the multi-process path, a flag that was never written comes
     * back null and forces false even if the other flag is true. On the preference path, a missing
     * flag defaults to false and the other flag still counts.
     */
    private static boolean isAccountEnabled() {
        if (BaseApplication.Companion.isDisplaySecondaryEnable()) {
            boolean saccountDialogShown = (boolean) AgentPreferences.getDefaultValue("base_instraction_dialog_show", false);
            boolean baccountDialogShown = (boolean) AgentPreferences.getDefaultValue("instraction_dialog_show", false);
            return saccountDialogShown || baccountDialogShown;
        } else {
            Object saccountDialogShown = MultiProcessSpSettings.getValueMultiProcess("instraction_dialog_show");
            Object baccountDialogShown = MultiProcessSpSettings.getValueMultiProcess("base_instraction_dialog_show");
            if (saccountDialogShown == null || baccountDialogShown == null) {
                return false;
            }
            return (boolean) saccountDialogShown || (boolean) baccountDialogShown;
        }
    }

    /**
     * Used as an either-or alternative to isAccountEnabled by the listener, open id, token and
     * checkLogin calls. On the multi-process path only an explicit Boolean.TRUE counts, so null or
     * any other value gives false.
     */
    private static boolean isAccountReady() {
        if (BaseApplication.Companion.isDisplaySecondaryEnable()) {
            return SpecialStateBaseUtil.isUserPrivacyDialogShown();
        } else {
            return Boolean.TRUE.equals(MultiProcessSpSettings.getValueMultiProcess("instraction_dialog_show"));
        }
    }

    public static boolean isLoggedIn(Context context) {
        if (context == null || !isAccountEnabled()) {
            return false;
        }
        // The security SDK is switched off before every login query; checkLogin does the same.
        BBKAccountManager.setSecuritySDKEnable(false);
        return BBKAccountManager.getInstance(context.getApplicationContext()).isLogin();
    }

    /**
     * Handed to the account SDK in place of the real Activity, so the SDK keeps only a weak
     * reference to it. The four overrides forward to the live activity. Once the activity is
     * collected, finishing or destroyed, startActivity drops the intent and the other three fall
     * back to the wrapper's own Activity implementation.
     */
    private static class WeakActivityWrapper extends Activity {

        private WeakReference<Activity> activityRef = null;

        WeakActivityWrapper(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void startActivity(Intent intent) {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ActivityLauncher.startActivitySafely(activity, intent);
        }

        @Override
        public Object getSystemService(String name) {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return super.getSystemService(name);
            }
            return activity.getSystemService(name);
        }

        @Override
        public String getPackageName() {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return super.getPackageName();
            }
            return activity.getPackageName();
        }

        @Override
        public ComponentName getComponentName() {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return super.getComponentName();
            }
            return activity.getComponentName();
        }
    }

    /**
     * Returns without effect for a null, finishing or destroyed activity, or when the gate is
     * closed. A logged-in user is sent to the account screen through toVivoAccount; otherwise
     * accountLogin starts login for this package.
     */
    public static void login(Activity activity) {
        if (null == activity || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (!isAccountEnabled()) {
            return;
        }
        if (AccountUtils.isLoggedIn(activity.getApplicationContext())) {
            BBKAccountManager.getInstance(activity.getApplicationContext()).toVivoAccount(new WeakActivityWrapper(activity));
        } else {
            BBKAccountManager.getInstance(activity.getApplicationContext()).accountLogin(activity.getPackageName(), "login", "1", new WeakActivityWrapper(activity));
        }
    }

    public static void openAccountMainScreen(Context context) {
        if (!isAccountEnabled()) {
            return;
        }
        Intent intent = new Intent("com.bbk.account.ACCOUNT_MAIN_SCREEN");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses enter animation 0 with the full_screen_unchanging exit animation. The two null
        // checks keep options non-null whether makeCustomAnimation or toBundle yields null.
        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(context, 0,
                R.anim.full_screen_unchanging);
        Bundle options = null == activityOptions ? new Bundle() : activityOptions.toBundle();
        if (null == options) {
            options = new Bundle();
        }
        // Both keys go into the options bundle passed to ActivityLauncher, not into the intent
        // extras.
        options.putString("from_detail", "login");
        options.putString("package_name", "com.vivo.agent");
        ActivityLauncher.startActivityWithOptions(context, intent, options);
    }

    public static void registerAccountsUpdateListener(Context context, OnBBKAccountsUpdateListener listener) {
        // Locked on the class, so registration and unregistration never interleave. The
        // enabled-or-ready gate here is looser than the one login uses.
        synchronized (AccountUtils.class) {
            if (context == null || listener == null) {
                return;
            }
            if (!isAccountEnabled() && !isAccountReady()) {
                return;
            }
            BBKAccountManager.getInstance(context.getApplicationContext()).registBBKAccountsUpdateListener(listener);
        }
    }

    public static void unregisterAccountsUpdateListener(Context context, OnBBKAccountsUpdateListener listener) {
        synchronized (AccountUtils.class) {
            if (context == null || listener == null) {
                return;
            }
            if (!isAccountEnabled() && !isAccountReady()) {
                return;
            }
            BBKAccountManager.getInstance(context.getApplicationContext()).unRegistBBKAccountsUpdateListener(listener);
        }
    }

    public static String getOpenId(Context context) {
        if (context == null || (!isAccountEnabled() && !isAccountReady())) {
            return null;
        }
        // Re-fetched whenever the cache is null or empty, so an empty SDK result is requested
        // again on the next call.
        if (TextUtils.isEmpty(openId)) {
            openId = BBKAccountManager.getInstance(context.getApplicationContext()).getOpenid();
        }
        return openId;
    }

    public static String getVivoToken(Context context) {
        if (context == null || (!isAccountEnabled() && !isAccountReady())) {
            return null;
        }
        // A token is fetched only when none is cached and checkLogin passes. Once cached, it is
        // returned unchanged until clearTokenCache runs, even after logout. The non-short-circuit
        // & still runs checkLogin on every call.
        if ((vivoToken == null) & checkLogin(context)) {
            vivoToken = BBKAccountManager.getInstance(context.getApplicationContext()).getvivoToken();
        }
        return vivoToken;
    }

    public static void clearTokenCache() {
        vivoToken = null;
        openId = null;
    }

    /**
     * Queries the SDK on every call and leaves the cached vivoToken untouched. It uses only the
     * stricter isAccountEnabled gate.
     */
    public static String fetchVivoToken(Context context) {
        if (context == null || !isAccountEnabled()) {
            return null;
        }
        return BBKAccountManager.getInstance(context.getApplicationContext()).getvivoToken();
    }

    public static String getUserName2(Context context) {
        if (context == null || !isAccountEnabled()) {
            return null;
        }
        return BBKAccountManager.getInstance(context.getApplicationContext()).getUserName();
    }

    public static String getPhoneNum(boolean needFilter) {
        if (!isAccountEnabled()) {
            return null;
        }
        // Uses the SDK instance obtained without a context, unlike the other calls here.
        return BBKAccountManager.getInstance().getPhonenum(needFilter);
    }

    /**
     * Returns the birthday stored under account_birthday_data, decrypted through StepCodec.
     * Returns an empty string when not logged in or when nothing is stored.
     */
    public static String getBirthday() {
        if (AccountUtils.isLoggedIn(BaseApplication.Companion.getAppContext())) {
            String birthData = (String) AgentPreferences.getDefaultValue("account_birthday_data", "");
            if (!TextUtils.isEmpty(birthData)) {
                return StepCodec.getInstance().decrypt(birthData);
            }
        }
        return "";
    }

    /**
     * Forwards photo callbacks only while the caller's listener is still reachable. A listener
     * with no other strong reference can be collected, and its callbacks are then dropped without
     * notice.
     */
    private static class WeakPhotoListener implements OnAccountPhotoDataListener {

        private WeakReference<OnAccountPhotoDataListener> listenerRef = null;

        WeakPhotoListener(OnAccountPhotoDataListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onPhotoLoad(int code, String msg) {
            OnAccountPhotoDataListener listener = listenerRef.get();
            if (listener != null) {
                listener.onPhotoLoad(code, msg);
            }
        }

        @Override
        public void onPhotoError(int code, String msg) {
            OnAccountPhotoDataListener listener = listenerRef.get();
            if (listener != null) {
                listener.onPhotoError(code, msg);
            }
        }
    }


    public static void registerRemoteResultListener(OnAccountInfoRemouteResultListener listener) {
        if (!isAccountEnabled()) {
            return;
        }
        // Any SDK exception is swallowed, so the caller gets no sign that registration failed.
        try {
            BBKAccountManager.getInstance(BaseApplication.Companion.getAppContext()).registeonAccountInfoRemouteResultListeners(listener);
        } catch (Exception e) {
        }
    }

    public static void unregisterRemoteResultListener(OnAccountInfoRemouteResultListener listener) {
        if (!isAccountEnabled()) {
            return;
        }
        try {
            BBKAccountManager.getInstance(BaseApplication.Companion.getAppContext()).unRegistonAccountInfoRemouteResultListeners(listener);
        } catch (Exception e) {
        }
    }

    public static void requestAccountInfo(boolean refresh, Activity activity) {
        if (!isAccountEnabled()) {
            return;
        }
        try {
            // The sign key is read from the SDK on each call, not from the signKey field that
            // setSignKey fills.
            String mKey = BBKAccountManager.getInstance(BaseApplication.Companion.getAppContext()).getSignKey();
            BBKAccountManager.getInstance(BaseApplication.Companion.getAppContext()).getAccountInfoForExternalApp(refresh, mKey, new WeakActivityWrapper(activity));
        } catch (Exception e) {
        }
    }

    public static void clearAccountInfo() {
        accountInfo = null;
        accountInfoExt = null;
    }

    public static void requestAccountPhoto(OnAccountPhotoDataListener listener) {
        if (!isAccountEnabled()) {
            return;
        }
        try {
            BBKAccountManager.getInstance(BaseApplication.Companion.getAppContext()).getAccountPhoto(new WeakPhotoListener(listener));
        } catch (Exception e) {
        }
    }


    /**
     * Returns whatever setSignKey last stored, or null before the first call.
     */
    public static String getSignKey2() {
        return signKey;
    }

    public static void setSignKey(String signKey2) {
        AccountUtils.signKey = signKey2;
    }

    /**
     * Same query as isLoggedIn, except the gate also passes when only isAccountReady holds.
     */
    public static boolean checkLogin(Context context) {
        if (context == null || (!isAccountEnabled() && !isAccountReady())) {
            return false;
        }
        BBKAccountManager.setSecuritySDKEnable(false);
        return BBKAccountManager.getInstance(context.getApplicationContext()).isLogin();
    }
}

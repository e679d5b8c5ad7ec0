// Stand-in for the vendor account SDK (com.bbk.account.base, not served): no account service on
// this machine, so nobody is signed in and sign-in requests do nothing.
package com.bbk.account.base;

import android.app.Activity;
import android.content.Context;

public class BBKAccountManager {
    private static final BBKAccountManager INSTANCE = new BBKAccountManager();

    public static BBKAccountManager getInstance() {
        return INSTANCE;
    }

    public static BBKAccountManager getInstance(Context context) {
        return INSTANCE;
    }

    public static void setSecuritySDKEnable(boolean enable) {
    }

    public boolean isLogin() {
        return false;
    }

    public String getOpenid() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getvivoToken() {
        return null;
    }

    public String getPhonenum(boolean needFilter) {
        return null;
    }

    public String getSignKey() {
        return null;
    }

    public void accountLogin(String packageName, String from, String type, Activity activity) {
    }

    public void toVivoAccount(Activity activity) {
    }

    public void getAccountInfoForExternalApp(boolean refresh, String key, Activity activity) {
    }

    public void getAccountPhoto(OnAccountPhotoDataListener listener) {
    }

    public void registBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener) {
    }

    public void unRegistBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener) {
    }

    public void registeonAccountInfoRemouteResultListeners(OnAccountInfoRemouteResultListener listener) {
    }

    public void unRegistonAccountInfoRemouteResultListeners(OnAccountInfoRemouteResultListener listener) {
    }
}

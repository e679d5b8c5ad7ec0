/*
 * Keeps the current account id and the time of the last account fetch in the private "account_sp"
 * preferences, opened afresh through the application context on each call; writes use apply(), so
 * they reach disk asynchronously.
 */
package com.vivo.agent.base.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;

public class AccountPrefs {
    private static boolean accountChanged;

    private static SharedPreferences getPrefs() {
        return BaseApplication.Companion.getAppContext().getSharedPreferences("account_sp", Context.MODE_PRIVATE);
    }

    public static void setAccountId(String accountId) {
        SharedPreferences prefs = getPrefs();
        // A missing id reads as "-1", so passing "-1" before any id is stored, or passing the
        // stored id again, returns without writing.
        String originAccount = prefs.getString("account_id", "-1");
        if (TextUtils.equals(accountId, originAccount)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("account_id", accountId);
        accountChanged = true;
        editor.apply();
    }

    public static long getLastGetAccountTime() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong("last_get_account_time", -1);
    }

    public static void setLastGetAccountTime(long time) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_get_account_time", time);
        editor.apply();
    }
}

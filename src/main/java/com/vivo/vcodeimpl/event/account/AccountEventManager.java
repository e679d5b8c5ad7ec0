/*
 * Records account sign-in and sign-out as tracking events. beginEvent encrypts the clear id,
 * stores the encrypted form and type in KeyStorage.AccountPrefs, and reports a sign-in. endEvent
 * reads that stored state back, decrypts the id, reports a sign-out, and then clears the stored
 * account. The stored account is the only link between the two calls, so a begin is dropped while
 * one is stored. Both methods are synchronized on the single instance, so they cannot interleave.
 */
package com.vivo.vcodeimpl.event.account;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.bean.EncryptedData;
import com.vivo.vcodeimpl.prefs.KeyStorage;
import com.vivo.vcodeimpl.security.SecManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public final class AccountEventManager {

    private AccountEventManager() {
    }

    private static class SingletonHolder {
        private static final AccountEventManager INSTANCE = new AccountEventManager();
    }
    public static AccountEventManager getInstance() {
       return SingletonHolder.INSTANCE;
    }

    //登录打点，需要对上报数据传输做加密
    public synchronized void beginEvent(String accountIdClear, int accountTypeClear, long timeStamp) {
        //校验参数合法性
        if (null == accountIdClear || accountTypeClear <= 0
                || timeStamp <=0) {
            LogUtil.e(TAG, "AccountEvent begin invalid params");
            return;
        }
        //判断是否登录状态，登录状态的打点可以忽略掉
        String accountId = KeyStorage.AccountPrefs.getAccountId();
        int accountType = KeyStorage.AccountPrefs.getAccountType();
        // Either an empty stored id or a type of 0 counts as signed out; only when both are
        // present is a new sign-in ignored.
        if (!TextUtils.isEmpty(accountId) && accountType != 0) {
            LogUtil.w(TAG, StringUtil.concat("AccountEvent has signed in [id:", accountId, ", type:",
                    accountType, "]"));
            return;
        }

        EncryptedData ed = SecManager.encryptString(accountIdClear);
        if (ed == null) {
            LogUtil.e(TAG, "encrypted Id error, discard");
            return;
        }
        // With no file URI, the Base64 of getEncryptedKey() goes in the id slot and the Base64 of
        // getEncryptedData() goes in the IV slot. endEvent later passes both slots to
        // decryptString.
        if (TextUtils.isEmpty(ed.getFileUri())) {
            try {
                KeyStorage.AccountPrefs.setAccountId(Base64.encodeToString(ed.getEncryptedKey(), Base64.DEFAULT));
                KeyStorage.AccountPrefs.setAccountType(accountTypeClear);
                KeyStorage.AccountPrefs.setAccountIv(Base64.encodeToString(ed.getEncryptedData(), Base64.DEFAULT)
                );
            } catch (Exception e) {
                LogUtil.e(TAG, " base error", e);
                if (ed != null) {
                    // On a storage failure, the raw encrypted bytes are reported through
                    // SecManager under code "2". Execution then continues, so the sign-in event
                    // below is still sent.
                    SecManager.reportEvent("2", new String(ed.getEncryptedKey(), StandardCharsets.UTF_8),
                            new String(ed.getEncryptedData(), StandardCharsets.UTF_8));
                }
            }
        } else {
            // When encryption yields a file URI, that URI is stored as the id and no IV is written
            // in this branch.
            KeyStorage.AccountPrefs.setAccountId(ed.getFileUri());
            KeyStorage.AccountPrefs.setAccountType(accountTypeClear);
        }
        reportEvent(accountIdClear, accountTypeClear, true, timeStamp);
    }

    //登出打点
    public synchronized void endEvent(long timeStamp) {
        //登出数据只能上报正确且已经登录状态的状态，校验accountType
        int accountType = KeyStorage.AccountPrefs.getAccountType();
        // A type of zero or less means no sign-in was stored, so nothing is reported and nothing
        // is cleared.
        if (accountType <= 0) {
            LogUtil.e(TAG, "AccountEvent end: ignore caused by got type is " + accountType);
            return;
        }

        //校验accountId状态
        String accountId = KeyStorage.AccountPrefs.getAccountId();
        if (TextUtils.isEmpty(accountId)) {
            LogUtil.e(TAG, "AccountEvent end: ignore caused by got id is empty");
            return;
        }

        //解密账号id
        String clearId = SecManager.decryptString(accountId, KeyStorage.AccountPrefs.getAccountIv());
        if (!TextUtils.isEmpty(clearId)) {
            reportEvent(clearId, accountType, false, timeStamp);
        } else {
            LogUtil.e(TAG, "AccountEvent end: ignore caused id decrypt fail");
        }

        // The account is cleared whether or not decryption succeeded, so a failed decrypt still
        // ends the stored sign-in.
        KeyStorage.AccountPrefs.clearAccount();
    }

    /**
     * Builds one event under the module's account event id with four fields: version "1", the
     * clear id, "in" as "1" for sign-in or "0" for sign-out, and the type. The timestamp is the
     * caller's, not the current time.
     */
    private void reportEvent(String id, int type, boolean inner, long timeStamp) {
        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
        String eventId = CommonEventUtil.getAccountEventId(moduleId);
        HashMap<String, String> dataMap = new HashMap<>(4);
        dataMap.put("v", "1");
        dataMap.put("id", id);
        dataMap.put("in", inner ? "1" : "0");
        dataMap.put("tp", String.valueOf(type));
        SingleEvent event = new SingleEvent(moduleId, eventId, timeStamp, 0, dataMap);
        TrackerImpl.getInstance().onSingleEvent(event);
    }

    private static final String TAG = RuleUtil.genTag(AccountEventManager.class);
}

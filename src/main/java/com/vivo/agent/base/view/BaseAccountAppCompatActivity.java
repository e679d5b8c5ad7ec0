/*
 * Finishes the activity when the account token differs from the one read at creation, through an
 * accounts-update listener registered in onCreate and removed in onDestroy.
 */
package com.vivo.agent.base.view;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;

import com.bbk.account.base.OnBBKAccountsUpdateListener;
import com.vivo.agent.base.util.AccountUtils;

public class BaseAccountAppCompatActivity extends BaseAppCompatActivity implements OnBBKAccountsUpdateListener {
    private boolean accountChanged;
    private String accountNameAtCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountNameAtCreate = AccountUtils.getVivoToken(getApplicationContext());
        AccountUtils.registerAccountsUpdateListener(getApplicationContext(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountUtils.unregisterAccountsUpdateListener(getApplicationContext(), this);
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Latch, so that after the first mismatch has finished the activity, later updates do not
        // call finish() again.
        if (accountChanged) {
            return;
        }
        // TextUtils.equals treats two null tokens as equal, so being signed out both times does
        // not finish.
        String accountNameAtNow = AccountUtils.fetchVivoToken(getApplicationContext());
        if (!TextUtils.equals(accountNameAtCreate, accountNameAtNow)) {
            finish();
            accountChanged = true;
        }
    }
}

package com.vivo.agent.view;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;

import com.bbk.account.base.OnBBKAccountsUpdateListener;
import com.vivo.agent.base.util.AccountUtils;

/**
 * A title-bar screen about the signed-in account: like BaseAccountAppCompatActivity, it finishes
 * when the account token changes after creation.
 */
public class BaseAccountActivity extends BaseActivity implements OnBBKAccountsUpdateListener {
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
        if (accountChanged) {
            return;
        }
        String accountNameAtNow = AccountUtils.fetchVivoToken(getApplicationContext());
        if (!TextUtils.equals(accountNameAtCreate, accountNameAtNow)) {
            finish();
            accountChanged = true;
        }
    }
}

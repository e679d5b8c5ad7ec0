// Stand-in for the vendor account SDK (com.bbk.account.base, not served).
package com.bbk.account.base;

import android.accounts.Account;

public interface OnBBKAccountsUpdateListener {
    void onAccountsUpdated(Account[] accounts);
}

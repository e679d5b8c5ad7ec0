// Stand-in for the vendor account SDK (com.bbk.account.base, not served).
package com.bbk.account.base;

public interface OnAccountInfoRemouteResultListener {
    void onAccountInfoResult(String result);
}

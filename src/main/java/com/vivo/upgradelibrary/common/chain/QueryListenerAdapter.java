/*
 * Routes one query result to up to two receivers chosen by flags: a ResultListener2 reporter,
 * which gets the AppUpdateInfo copied into a SessionInfo2, and the OnUpgradeQueryListener given at
 * construction, which gets the AppUpdateInfo itself. The reporter field starts null, so the first
 * branch runs only once it holds a listener.
 */
package com.vivo.upgradelibrary.common.chain;

import com.vivo.f.listener.ResultListener2;
import com.vivo.f.model.SessionInfo2;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeFlags;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public final class QueryListenerAdapter {

    /**
     * Receives the raw AppUpdateInfo; when null, the flag 2 branch is skipped.
     */
    private OnUpgradeQueryListener queryListener;
    private ResultListener2 reporter;

    public QueryListenerAdapter(OnUpgradeQueryListener onUpgradeQueryListener) {
        this.queryListener = onUpgradeQueryListener;
    }

    /**
     * Both checks run, reporter first, so flags carrying both 2 and 4 notify both receivers, and
     * flags with neither do nothing.
     */
    public final void notifyResult(int code, AppUpdateInfo appUpdateInfo, int flags) {
        // Flag 4 in flags selects the reporter. A null appUpdateInfo still reaches it, as a null
        // SessionInfo2.
        if (this.reporter != null && UpgradeFlags.hasFlag(Integer.valueOf(flags), Integer.valueOf(4))) {
            ResultListener2 resultListener2 = this.reporter;
            SessionInfo2 sessionInfo2 = null;
            if (appUpdateInfo != null) {
                // Each AppUpdateInfo field goes into a SessionInfo2 setter of an unrelated name
                // (level to request id, vercode to retry count, size to timeout, patch to error
                // message, patchSize to error code), so receivers must read it with this same
                // mapping.
                sessionInfo2 = new SessionInfo2();
                sessionInfo2.setRequestId(appUpdateInfo.level);
                sessionInfo2.setStatus(appUpdateInfo.allowSiUpdate);
                sessionInfo2.setRequestName(appUpdateInfo.getPkgName());
                sessionInfo2.setRetryCount(appUpdateInfo.vercode);
                sessionInfo2.setRequestTag(appUpdateInfo.vername);
                sessionInfo2.setTimeout(appUpdateInfo.size);
                sessionInfo2.setRequestUrl(appUpdateInfo.description);
                sessionInfo2.setErrorMessage(appUpdateInfo.patch);
                sessionInfo2.setData(appUpdateInfo.getPatchSha256());
                sessionInfo2.setErrorCode(appUpdateInfo.patchSize);
            }
            resultListener2.onResult(code, sessionInfo2);
        }
        // Flag 2 in flags selects the query listener, independently of flag 4.
        if (this.queryListener != null && UpgradeFlags.hasFlag(Integer.valueOf(flags), Integer.valueOf(2))) {
            this.queryListener.onUpgradeQueryResult(appUpdateInfo);
        }
    }
}

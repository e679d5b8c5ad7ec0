/*
 * Delivers one query result to a QueryListenerAdapter on the thread that runs it;
 * UpgradeTask.postResult posts it to the main looper. First, a non-null info that DeviceUtils2
 * flags for overseas level compliance has its level forced to -1, so the listener sees the changed
 * record.
 */
package com.vivo.upgradelibrary.common.request;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.chain.QueryListenerAdapter;
import com.vivo.upgradelibrary.common.utils.DeviceUtils2;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

final class ChainCallbackRunnable implements Runnable {
    final AppUpdateInfo info;
    final QueryListenerAdapter listener;
    final int code;
    final int flags;
    final UpgradeTask<?> outer;

    ChainCallbackRunnable(UpgradeTask<?> outer, AppUpdateInfo info, QueryListenerAdapter listener, int code, int flags){
        this.outer = outer;
        this.info = info;
        this.listener = listener;
        this.code = code;
        this.flags = flags;
    }

    @Override
    public final void run() {
        if (info != null && DeviceUtils2.needsOverseaLevelCompliance(info)) {
            UpgradeLogger.info("ChainManagerBase", "OverSeaLevelCompliance : " + info.level + " to -1");
            info.level = -1;
        }
        UpgradeLogger.info("ChainManagerBase", "callback from upgrade:callback info is " + (info == null ? "null " : info.toString()));
        // code passes through unchanged, and flags carries the requestType given to postResult.
        listener.notifyResult(code, info, flags);
    }
}

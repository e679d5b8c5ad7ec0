/*
 * Runs one update query as an ordered pass over the chain nodes. A fresh update record is created,
 * stamped with a package name, and handed to each node's check in list order. The pass ends as
 * soon as the task stops running or a node rejects the record. A rejection, a missing record or an
 * empty chain each calls onQueryFail on the callback, if one is set.
 */
package com.vivo.upgradelibrary.common.chain;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.modulebridge.AppContextProvider;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.common.chain.handler.QueryCallback;
import com.vivo.upgradelibrary.common.chain.handler.UpgradeChain;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public abstract class AppChainTask extends UpgradeTask<AppUpdateInfo> {
    protected boolean sequential;
    protected boolean active;

    protected AppChainTask(String name, QueryCallback<AppUpdateInfo> callback, boolean sequential) {
        super(name, callback);
        this.sequential = sequential;
        this.active = true;
    }

    @Override
    protected final void execute() {
        AppUpdateInfo info = ModuleManager.getInstance().createUpdateInfo();
        if (info == null || chainNodes.size() == 0) {
            if (callback != null) {
                callback.onQueryFail();
            }
            return;
        }
        // An empty task name falls back to the host app's own package.
        if (TextUtils.isEmpty(name)) {
            info.setPkgName(AppContextProvider.getInstance().getPackageName());
        } else {
            info.setPkgName(name);
        }
        for (UpgradeChain<AppUpdateInfo> node : chainNodes) {
            // stopTask clears running from another thread, so a cancel is seen between nodes and
            // ends the pass without onQueryFail.
            if (!isRunning()) {
                return;
            }
            if (!node.check(info, this)) {
                if (callback != null) {
                    callback.onQueryFail();
                }
                return;
            }
        }
    }
}

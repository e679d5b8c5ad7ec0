/*
 * Runs the update query through the BaseRequest from ModuleManager and checks any patch data in
 * the response. Before the query it calls the optional QueryCallback and clears the patch bit in
 * BaseRequest.flags when patching is off; after it, the task must still be running. An
 * inconsistent patch clears the patch bit and, for .patch filenames, empties the patch text, yet
 * still returns true; a null response is posted as stat 303 and returns false.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.net.BaseRequest;
import com.vivo.upgradelibrary.common.patch.PatchManager;
import com.vivo.upgradelibrary.common.modulebridge.AppContextProvider;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeFlags;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

// 查询请求
public final class QueryRequestChain implements UpgradeChain<AppUpdateInfo> {

    private QueryCallback<AppUpdateInfo> queryCallback;
    /**
     * Set true in the constructor and not changed in this class, so only patch mode "0" turns
     * patching off here.
     */
    private boolean allowPatch;

    public QueryRequestChain(QueryCallback<AppUpdateInfo> queryCallback) {
        this.queryCallback = queryCallback;
        this.allowPatch = true;
    }

    @Override
    public final boolean check(AppUpdateInfo appUpdateInfo, UpgradeTask<AppUpdateInfo> task) {
        AppUpdateInfo requestQuery;
        AppUpdateInfo appUpdateInfo2 = appUpdateInfo;
        BaseRequest<AppUpdateInfo> request = ModuleManager.getInstance().getRequest();
        if (request == null) {
            // Without a request object the task gets result 1 with argument 4 and the chain stops.
            task.postResult(1, appUpdateInfo2, 4);
            return false;
        }
        if (this.queryCallback != null) {
            this.queryCallback.onQuery(task);
        }
        // 不允许差分包时清除差分标志位
        if (!this.allowPatch || PatchManager.getInstance().getPatcher().getPatchMode().equals("0")) {
            if (BaseRequest.flags.get() != null) {
                // AND with -3 clears the bit of value 2 and keeps all others: flags 7 (binary 111)
                // become 5 (binary 101).
                BaseRequest.flags.set(Integer.valueOf(BaseRequest.flags.get().intValue() & -3));
            }
        }
        // The query runs before the running check, so a task stopped meanwhile still makes the
        // request but goes to the stopped branch below.
        requestQuery = request.query(appUpdateInfo2);
        if (task.isRunning()) {
            if (requestQuery != null) {
                boolean patchValid;
                // A response without patch text skips the patch checks and counts as valid.
                if (requestQuery == null || TextUtils.isEmpty(requestQuery.patch)) {
                    patchValid = true;
                } else {
                    long versionCode = AppContextProvider.getInstance().getVersionCode();
                    // Valid patch: positive size, a SHA-256, properties present, old version equal
                    // to the installed version code, new version above it and equal to vercode.
                    // Example: installed 100, patch 100 to 101, vercode 101 passes; vercode 102
                    // fails.
                    if (requestQuery.patchSize > 0 && !TextUtils.isEmpty(requestQuery.getPatchSha256()) && requestQuery.patchProperties != null && requestQuery.patchProperties.oldVersionCode == versionCode && requestQuery.patchProperties.newVersionCode > versionCode && requestQuery.patchProperties.newVersionCode == ((long) requestQuery.vercode)) {
                        patchValid = true;
                    } else {
                        UpgradeLogger.debug("QueryRequestChain", "checkUpdateInfo versionCode:" + versionCode + " appinfo.vercode:  " + requestQuery.vercode);
                        patchValid = false;
                    }
                }
                if (!patchValid) {
                    // Unlike the clear above, this one does not check for a null flags value, so
                    // it must be set by this point.
                    BaseRequest.flags.set(Integer.valueOf(BaseRequest.flags.get().intValue() & -3));
                    if (!TextUtils.isEmpty(requestQuery.filename) && requestQuery.filename.endsWith(".patch")) {
                        UpgradeLogger.debug("QueryRequestChain", " patch check error , change to full mode");
                        // A non-.patch filename keeps its patch text; either way the code falls
                        // through to the true return below.
                        requestQuery.patch = "";
                    }
                } else {
                    UpgradeLogger.debug("QueryRequestChain", " QueryRequestChain response " + requestQuery.toString());
                    return true;
                }
            }
            // Only a null response gets here; a rejected patch skips this block.
            if (requestQuery == null) {
                UpgradeLogger.debug("QueryRequestChain", "response is null  , query fail");
                if (UpgradeFlags.hasFlag(BaseRequest.flags.get(), Integer.valueOf(UpgradeFlags.FLAG_USER))) {
                    ModuleManager.getInstance().getNotifier().notify(ModuleManager.getInstance().getContext(), 34);
                }
                // The failure result is a newInstance of the input with stat 303, posted as result
                // 3 with argument 6, the same codes NetworkCheckChain uses for stat 302.
                AppUpdateInfo newInstance = appUpdateInfo2.newInstance();
                newInstance.stat = 303;
                task.postResult(3, newInstance, 6);
                return false;
            }
            UpgradeLogger.debug("QueryRequestChain", " QueryRequestChain response " + requestQuery.toString());
            return true;
        }
        UpgradeLogger.debug("QueryRequestChain", "this app request has been stop " + Thread.currentThread().getId());
        // A stopped task gets result 1 with argument 4, carrying whatever the query returned,
        // possibly null.
        task.postResult(1, requestQuery, 4);
        return false;
    }
}

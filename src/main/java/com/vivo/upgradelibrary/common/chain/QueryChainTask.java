package com.vivo.upgradelibrary.common.chain;

import com.vivo.upgradelibrary.common.chain.handler.CacheChain;
import com.vivo.upgradelibrary.common.chain.handler.ManualCacheChain;
import com.vivo.upgradelibrary.common.chain.handler.ManualDownloadChain;
import com.vivo.upgradelibrary.common.chain.handler.NetworkCheckChain;
import com.vivo.upgradelibrary.common.chain.handler.NotificationGuardChain;
import com.vivo.upgradelibrary.common.chain.handler.PreCallBackChain;
import com.vivo.upgradelibrary.common.chain.handler.PreInnerCallBackChain;
import com.vivo.upgradelibrary.common.chain.handler.QueryCallback;
import com.vivo.upgradelibrary.common.chain.handler.QueryRequestChain;
import com.vivo.upgradelibrary.common.chain.handler.ResponseChain;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * The checks of one version query, in order. An automatic query may answer from the one-minute
 * cache; a user query never does, and stops a silent download first. An upgrade query ends by
 * starting the upgrade instead of answering the listener.
 */
public final class QueryChainTask extends AppChainTask {
    private final boolean manual;
    private final boolean upgrade;

    /**
     * @param manual  the user asked (never from the cache)
     * @param upgrade start the upgrade with the answer
     */
    public QueryChainTask(String name, QueryCallback<AppUpdateInfo> callback, boolean manual, boolean upgrade) {
        super(name, callback, true);
        this.manual = manual;
        this.upgrade = upgrade;
    }

    /**
     * User and upgrade queries take priority over an automatic one.
     */
    @Override
    public boolean hasMoreNodes() {
        return manual || upgrade;
    }

    @Override
    protected void prepare() {
        chainNodes.clear();
        addNode(new NetworkCheckChain());
        addNode(manual || upgrade ? new ManualCacheChain() : new CacheChain());
        addNode(new NotificationGuardChain());
        if (manual) {
            addNode(new ManualDownloadChain());
        }
        addNode(new QueryRequestChain(callback));
        addNode(new ResponseChain());
        addNode(upgrade ? new PreInnerCallBackChain() : new PreCallBackChain());
    }
}

package com.vivo.v5.interfaces;

public interface IWebStorage {

    interface QuotaUpdater {
        void updateQuota(long newQuota);
    }
}

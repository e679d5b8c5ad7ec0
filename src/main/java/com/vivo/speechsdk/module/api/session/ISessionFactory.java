package com.vivo.speechsdk.module.api.session;

import com.vivo.speechsdk.worker.Factory;

public interface ISessionFactory extends Factory {

    ISessionManager getASRSessionManager();

    ISessionManager getTTSSessionManager();

    ISessionManager getVADSessionManager();

    ISessionManager getLASRSessionManager();
}

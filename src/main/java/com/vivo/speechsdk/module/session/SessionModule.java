/*
 * Eagerly loaded module whose factory hands out the shared ASR, TTS and VAD session manager
 * instances and returns null for the LASR manager. Releasing the module runs the base release and
 * then releases all three managers.
 */
package com.vivo.speechsdk.module.session;

import com.vivo.speechsdk.common.module.AbsModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.module.api.session.ISessionFactory;
import com.vivo.speechsdk.module.api.session.ISessionManager;
import com.vivo.speechsdk.worker.Factory;

@ModuleAnno(lazyLoad = false)
public class SessionModule extends AbsModule {

  private final ISessionFactory sessionFactory = new ISessionFactory() {

    @Override
    public ISessionManager getASRSessionManager() {
      return AsrSessionManager.getInstance();
    }

    @Override
    public ISessionManager getTTSSessionManager() {
      return TtsSessionManager.getInstance();
    }

    @Override
    public ISessionManager getVADSessionManager() {
      return VadSessionManager.getInstance();
    }

    // Callers asking for this manager get null and must handle it.
    @Override
    public ISessionManager getLASRSessionManager() {
      return null;
    }
  };

  /**
   * Every call returns the same factory; the cast is unchecked, so the caller must expect an
   * ISessionFactory.
   */
  @Override
  public <T extends Factory> T getFactory() {
    return (T) sessionFactory;
  }

  @Override
  public void release() {
    super.release();

    AsrSessionManager.getInstance().release();
    TtsSessionManager.getInstance().release();
    VadSessionManager.getInstance().release();
  }
}

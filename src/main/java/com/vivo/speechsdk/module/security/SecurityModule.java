/*
 * Supplies sign tools through a lazily loaded module. getFactory returns one shared ObjectFactory,
 * and each create call on it builds a new SignToolImpl, ignoring the Bundle and Looper it is
 * given.
 */
package com.vivo.speechsdk.module.security;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.AbsModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.module.api.security.ISignTool;
import com.vivo.speechsdk.worker.Factory;
import com.vivo.speechsdk.worker.ObjectFactory;

@ModuleAnno(lazyLoad = true)
public class SecurityModule extends AbsModule {

  private final ObjectFactory<ISignTool> signToolFactory = new ObjectFactory<ISignTool>() {

    @Override
    public ISignTool create(Bundle param, Looper looper) {
      return createSignTool(param, looper);
    }

    public ISignTool createSignTool(Bundle param, Looper looper) {
      return new SignToolImpl();
    }
  };

  @Override
  public <T extends Factory> T getFactory() {
    return (T) signToolFactory;
  }
}

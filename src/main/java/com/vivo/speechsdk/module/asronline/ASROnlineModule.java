/*
 * Registers a lazily loaded module whose factory builds online recognition services and picks a
 * result parser for them. init must run before create, because create reads the extras of the
 * stored SpeechContext. The factory keeps only the most recently created service. getParser looks
 * at that service's last request parameters to choose between the one-best parser and the plain
 * text parser.
 */
package com.vivo.speechsdk.module.asronline;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.IModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.common.utils.BundleUtils;
import com.vivo.speechsdk.module.api.IParser;
import com.vivo.speechsdk.module.api.asr.IASRFactory;
import com.vivo.speechsdk.module.api.asr.IASRService;
import com.vivo.speechsdk.worker.Factory;
import com.vivo.speechsdk.worker.SpeechContext;

@ModuleAnno(lazyLoad = true)
public class ASROnlineModule implements IModule {
    private SpeechContext moduleContext;

    /**
     * Holds a single service reference that each create call replaces, so getParser only ever
     * reflects the latest service and its latest start.
     */
    private final IASRFactory factory = new IASRFactory() {
        private OnlineAsrService service;

        @Override
        public Object create(Bundle bundle, Looper looper) {
            return createService(bundle, looper);
        }

        public IASRService createService(Bundle config, Looper looper) {
            service = new OnlineAsrService(moduleContext.getExtras(), looper);
            return service;
        }

        @Override
        public IParser<String> getParser() {
            if (service != null && service.getRequestParams() != null) {
                Bundle requestBundle = new Bundle();
                BundleUtils.merge(requestBundle, service.getRequestParams());
                // Mode 0 selects the one-best parser. Any other value, including the -1 default
                // when the key is absent, selects the text parser, as does a service that has not
                // yet been started.
                int requestMode = requestBundle.getInt("key_request_mode", -1);
                if (requestMode == 0) {
                    return new OneBestJsonParser();
                } else {
                    return new TextJsonParser();
                }
            } else {
                return new TextJsonParser();
            }
        }

        @Override
        public String getVersion() {
            return null;
        }
    };

    @Override
    public int init(SpeechContext context) {
        this.moduleContext = context;
        return 0;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public void release() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Factory> T getFactory() {
        return (T) factory;
    }
}

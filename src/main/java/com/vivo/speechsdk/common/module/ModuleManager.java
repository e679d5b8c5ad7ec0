/*
 * Keeps a process-wide registry of speech modules keyed by a short name, and creates each module
 * by reflection from a class name built from that name. register creates the module, reads its
 * ModuleAnno flags and calls init at once unless the module is lazy. getModule runs that deferred
 * init on first lookup, and getFactory and getService both go through getModule. The map is
 * static, but the SpeechContext passed to init is whatever setSpeechContext last stored, so the
 * context should be set before register or the first lookup.
 */
package com.vivo.speechsdk.common.module;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.worker.Factory;
import com.vivo.speechsdk.worker.ObjectFactory;
import com.vivo.speechsdk.worker.SpeechContext;
import com.vivo.speechsdk.common.utils.LogUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleManager {

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface ModuleName {

    }

    private static final String MODULE = "Module";
    private static final String TAG = "ModuleManager";
    private static final String MODULE_PKG = "com.vivo.speechsdk.module.";

    public static final String MODULE_NET = "Net";
    public static final String MODULE_YM = "Ym";
    public static final String MODULE_ASR_ONLINE = "ASROnline";
    public static final String MODULE_ASR_OFFLINE = "ASROffline";
    public static final String MODULE_VAD = "Vad";
    public static final String MODULE_SESSION = "Session";
    public static final String MODULE_TTS_ONLINE = "TTSOnline";
    public static final String MODULE_TTS_OFFLINE = "TTSOffline";
    public static final String MODULE_PLAYER = "Player";
    public static final String MODULE_RECORD = "Record";
    public static final String MODULE_LASR = "LASR";
    public static final String MODULE_SEC = "Security";
    public static final String MODULE_NLU = "Nlu";
    public static final String MODULE_TRACKER = "Tracker";
    public static final String MODULE_TTS_MIXER = "TTSMixer";
    public static final String MODULE_MIXER = "ASRMixer";
    public static final String MODULE_ASRIPC = "ASRIpc";
    public static final String MODULE_TTS_IPC = "TTSIpc";
    public static final String MODULE_SPEEX = "Speex";
    public static final String MODULE_OPUS = "Opus";
    public static final String MODULE_VOLUME = "Volume";
    /**
     * Static, so registrations are shared process-wide; keys are short names such as Net, not
     * class names.
     */
    private static final Map<String, ModuleInfo> MODULES = new ConcurrentHashMap<>();
    private static volatile ModuleManager sInstance = null;

    private SpeechContext mSpeechContext;

    /**
     * Without a ModuleAnno on the class, the defaults stay lazy and singleton; returns null only
     * for a null module.
     */
    private ModuleInfo getModuleInfo(IModule module) {
        ModuleInfo moduleInfo = null;
        if (null != module) {
            moduleInfo = new ModuleInfo();
            moduleInfo.mModule = module;

            Class<?> clazz = module.getClass();
            if (clazz.isAnnotationPresent(ModuleAnno.class)) {
                ModuleAnno anno = clazz.getAnnotation(ModuleAnno.class);
                moduleInfo.mLazyLoad = anno.lazyLoad();
                moduleInfo.mSingleTon = anno.singleTon();
            }
        }

        return moduleInfo;
    }

    /**
     * The whole check runs under the class lock, so concurrent first calls share one instance.
     */
    public static ModuleManager getInstance() {
        synchronized (ModuleManager.class) {
            if (sInstance == null) {
                sInstance = new ModuleManager();
            }
            return sInstance;
        }
    }

    public void register(String moduleName) {
        // A name that is already registered is ignored, so the first instance stays and is never
        // replaced or initialised again.
        if (!MODULES.containsKey(moduleName)) {
            // For moduleName Net this builds com.vivo.speechsdk.module.net.NetModule: the
            // lower-cased name as package segment, then the name with Module appended.
            String className = MODULE_PKG + moduleName.toLowerCase() + "." + moduleName + MODULE;
            try {
                // Needs a public no-argument constructor; a class that is not an IModule throws
                // ClassCastException, which is caught below as a load failure.
                IModule module = (IModule) Class.forName(className).newInstance();
                ModuleInfo moduleInfo = getModuleInfo(module);
                if (null != moduleInfo) {
                    MODULES.put(moduleName, moduleInfo);
                    LogUtil.i(TAG, "register module | " + moduleName);
                    // Non-lazy modules are initialised here with the current context, which is
                    // still null if setSpeechContext has not run.
                    if (!moduleInfo.mLazyLoad) {
                        moduleInfo.load(mSpeechContext);
                    }
                }
            } catch (ClassNotFoundException e) {
                // The name is not stored on this path, so a later register call for the same name
                // tries again.
                LogUtil.w(TAG, "module not found | " + className);
            } catch (Exception e1) {
                LogUtil.e(TAG, "module load failed | " + className);
            }
        }
    }

    public void unRegister(String moduleName) {
        // The entry is removed before release, so later lookups no longer find it; release runs
        // even if init never ran or failed.
        ModuleInfo moduleInfo = MODULES.remove(moduleName);
        if (null != moduleInfo) {
            LogUtil.i(TAG, "unRegister module | " + moduleName);
            moduleInfo.mModule.release();
        }
    }

    public <T extends Factory> T getFactory(String moduleName) {
        IModule module = getModule(moduleName);
        if (null != module) {
            return module.getFactory();
        }

        LogUtil.i(TAG, "factory " + moduleName + " not found ");
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(String moduleName, Bundle bundle) {
        return getService(moduleName, bundle, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(String moduleName, Bundle bundle, Looper looper) {
        // The factory is cast to ObjectFactory here, so a module whose factory is some other
        // Factory type throws ClassCastException.
        ObjectFactory factory = getFactory(moduleName);
        if (null != factory) {
            // The two-argument overload passes a null looper, and the factory decides how to
            // handle it.
            return (T) factory.create(bundle, looper);
        }
        LogUtil.i(TAG, "service " + moduleName + " not found ");
        return null;
    }

    public SpeechContext getSpeechContext() {
        return mSpeechContext;
    }

    /**
     * Returns the registered module, loading it first if it is lazy and not yet loaded.
     */
    public IModule getModule(String moduleName) {
        ModuleInfo moduleInfo = MODULES.get(moduleName);
        if (null != moduleInfo) {
            // Only lazy modules load here. A non-lazy module whose init failed at register is
            // returned unloaded, while a failed lazy module is retried on every lookup because
            // mIsLoad stays false.
            if (!moduleInfo.mIsLoad && moduleInfo.mLazyLoad) {
                moduleInfo.load(mSpeechContext);
            }

            return moduleInfo.mModule;
        }

        LogUtil.i(TAG, "module " + moduleName + " not found ");
        return null;
    }

    public Looper workLooper() {
        // Throws NullPointerException if no SpeechContext has been set.
        return mSpeechContext.getThreadLooper();
    }

    public void setSpeechContext(SpeechContext context) {
        mSpeechContext = context;
    }

    /**
     * Per-module record holding the instance, its annotation flags and whether init succeeded.
     */
    private static class ModuleInfo {
        public IModule mModule;
        public boolean mLazyLoad = true;
        public boolean mSingleTon = true;
        public boolean mIsLoad = false;

        public int load(SpeechContext context) {
            int ret = mModule.init(context);
            // Only a return of 0 counts as loaded; any other code leaves mIsLoad false, is logged,
            // and is returned to the caller.
            mIsLoad = ret == 0;
            if (!mIsLoad) {
                LogUtil.e(TAG, "module init failed | " + ret);
            }

            return ret;
        }

    }
}

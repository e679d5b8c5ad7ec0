/*
 * Dynamic-proxy handler that forwards interface calls to a method on a separate core object,
 * looked up by reflection from the method name and parameter types. Before forwarding, invoke
 * applies the @Requires gates (core version and host package). On @Exposed methods it also
 * converts @Injected arguments through ParamConverter and rejects null @NonNull ones. A failed
 * gate, a missing core, or a failed lookup or call gives ReflectFactory's value for the return
 * type instead of an exception. Interface-typed results are wrapped in a new handler, so objects
 * returned by the core are also reached through proxies.
 */
package com.vivo.v5.common.bridge;

import android.os.IBinder;

import com.vivo.v5.common.annotation.Exposed;
import com.vivo.v5.common.annotation.Injected;
import com.vivo.v5.common.bridge.annotation.NonNull;
import com.vivo.v5.common.bridge.annotation.Requires;
import com.vivo.v5.common.reflect.ProxyCallContext;
import com.vivo.v5.common.reflect.ReflectFactory;
import com.vivo.v5.common.reflect.ReflectUtil;
import com.vivo.v5.common.controls.VersionInfo;
import com.vivo.v5.common.DebugLog;
import com.vivo.v5.compat.extension.IExtensionWebViewUser;
import com.vivo.v5.interfaces.IExtensionClient;
import com.vivo.v5.webkit.V5Loader;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

import vivo.util.VLog;

/**
 * 代理调用v5系列的dispatch
 */
public class ExtensionInvocationHandler implements InvocationHandler {
    /**
     * Shared by all handlers: it holds one ReflectUtil per concrete core class, so lookups are
     * built once per class no matter how many proxies wrap instances of it.
     */
    private static ConcurrentHashMap<Class, ReflectUtil> adapterCache = new ConcurrentHashMap<>();
    /**
     * Built lazily from the declaring class of the first non-Object method called, then kept for
     * the life of this handler.
     */
    private MirrorPolicy mirrorPolicy;
    protected Object core;
    /**
     * Cleared by setCore so that the next call resolves it against the new core's class.
     */
    private ReflectUtil coreAdapter;

    public ExtensionInvocationHandler() {
    }

    public final void setCore(Object core) {
        this.core = core;
        this.coreAdapter = null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // 没有core对象时返回默认值
        if (core == null) {
            VLog.e("WebV5", "method " + method.getDeclaringClass().getSimpleName() + "."
                    + method.getName() + " can't use cause of null core-obj");
            return ReflectFactory.create(method.getReturnType());
        }
        // Object methods such as equals, hashCode and toString go straight to the core. equals
        // also returns true when the argument is the proxy itself, since the core does not know
        // its proxy.
        if (method.getDeclaringClass().equals(Object.class)) {
            if ("equals".equals(method.getName())) {
                Boolean result = (Boolean) method.invoke(core, args);
                return (proxy == args[0] || result);
            }
            return method.invoke(core, args);
        }
        if (mirrorPolicy == null) mirrorPolicy = new MirrorPolicy(method.getDeclaringClass());
        Requires requires = method.getAnnotation(Requires.class);
        if (requires != null) {
            // A value of -1 skips the version gate. Otherwise the V5 core must be loaded and its
            // version must be at least the value; for example, value 5 with core version 3 returns
            // the default.
            if (requires.value() != -1) {
                if (!V5Loader.useV5()) {
                    VLog.w("WebV5", "method " + method.getDeclaringClass().getSimpleName() + "."
                            + method.getName() + " ignore cause of v5 not loaded");
                    return ReflectFactory.create(method.getReturnType());
                }
                if (requires.value() > VersionInfo.getCoreVersionCode()) {
                    VLog.w("WebV5", "method " + method.getDeclaringClass().getSimpleName() + "."
                            + method.getName() + " ignore cause of limit version");
                    return ReflectFactory.create(method.getReturnType());
                }
            }
            // The host app's package must appear in the list. If no app context is set yet, no
            // package can match and the call is skipped.
            if (requires.packages() != null && requires.packages().length > 0) {
                boolean hasModule = false;
                if (VersionInfo.getAppContext() != null) {
                    String packageName = VersionInfo.getAppContext().getPackageName();
                    for (String modName : requires.packages()) {
                        if (packageName.equals(modName)) {
                            hasModule = true;
                            break;
                        }
                    }
                } else {
                    VLog.e("WebV5", "hasn't initialized!");
                }
                if (!hasModule) {
                    VLog.w("WebV5", "method " + method.getDeclaringClass().getSimpleName() + "."
                            + method.getName() + " ignore cause of limit host");
                    return ReflectFactory.create(method.getReturnType());
                }
            }
        } else if (mirrorPolicy.requiresCheck) {
            // When the class's MirrorPolicy demands checks, every proxied method must carry
            // @Requires, and a missing one throws instead of reaching the core.
            throw new RuntimeException(method.getDeclaringClass().getSimpleName() + "."
                    + method.getName() + " need @Requires");
        }
        Class[] paramTypes = method.getParameterTypes();
        if (method.getAnnotation(Exposed.class) != null) {
            Annotation[][] annotations = method.getParameterAnnotations();
            // @Injected swaps the parameter type used for the core lookup and converts the
            // argument to match, so the core method is found by the bound class rather than the
            // declared one.
            for (int i = 0; args != null && i < args.length; i++) {
                Annotation[] paraAaotations = annotations[i];
                for (int j = 0; j < paraAaotations.length; j++) {
                    if (Injected.class.equals(paraAaotations[j].annotationType())) {
                        Class bindClazz = ((Injected) paraAaotations[j]).value();
                        paramTypes[i] = bindClazz;
                        args[i] = ParamConverter.convert(bindClazz, args[i]);
                    } else if (NonNull.class.equals(paraAaotations[j].annotationType())) {
                        if (args[i] == null) {
                            VLog.w("WebV5", "method " + method.getDeclaringClass().getSimpleName() + "."
                                    + method.getName() + " ignore cause of null param");
                            return ReflectFactory.create(method.getReturnType());
                        }
                    }
                }
            }
        }

        // Resolved once per core. The core != null test always holds here, because a null core
        // already returned at the top.
        if (coreAdapter == null && core != null) {
            Class coreClazz = core.getClass();
            coreAdapter = adapterCache.get(coreClazz);
            if (coreAdapter == null) {
                coreAdapter = ReflectUtil.forClass(coreClazz);
                if (coreAdapter != null)
                    adapterCache.put(coreClazz, coreAdapter);
            }
        }
        ProxyCallContext ctx = coreAdapter.getMethod(method.getName(), paramTypes);
        if (ctx.isValid()) {
            DebugLog.d("WebV5", "core => " + method.getName());
            // Records the client for this web view user in WebViewExHelper before the core
            // receives it, so it can later be fetched with getClient.
            if ("setExtensionClient".equals(method.getName())
                    && proxy instanceof IExtensionWebViewUser) {
                WebViewExHelper.bindClient((IExtensionWebViewUser) proxy,
                        (IExtensionClient) args[0]);
            }

            // Interface results go through wrapReturnProxy. Other results, including primitives,
            // are returned directly, and a thrown exception becomes the default value.
            if (method.getReturnType().isInterface())
                return wrapReturnProxy(method, ctx, args);
            else {
                try {
                    return ctx.invoke(core, args);
                } catch (Exception e) {
                    VLog.w("WebV5", e.getMessage() + " " +
                            method.getDeclaringClass().getSimpleName() + "#" + method.getName());
                    return ReflectFactory.create(method.getReturnType());
                }
            }
        } else {
            VLog.e("WebV5", "method " + method.getDeclaringClass().getSimpleName() + "."
                    + method.getName() + " invalid something error?");
            return ReflectFactory.create(method.getReturnType());
        }
    }

    /**
     * Invokes the core method and wraps an interface-typed result in a fresh handler. A non-null
     * result is returned as-is when the return type is IBinder or a type IBinder can be assigned
     * to. A null or failed result is still wrapped, so the caller gets a proxy whose every call
     * returns defaults through the null-core branch.
     */
    public Object wrapReturnProxy(Method method, ProxyCallContext ctx, Object[] args) throws Throwable {
        Object retObj = null;
        try {
            retObj = ctx.invoke(core, args);
        } catch (Exception e) {
            VLog.w("WebV5", e.getMessage() + " " +
                    method.getDeclaringClass().getSimpleName() + "#" + method.getName());
        }
        if (retObj != null && method.getReturnType().isAssignableFrom(IBinder.class)) {
            return retObj;
        }
        // 其他接口类型的返回值再包一层代理转发给core
        ExtensionInvocationHandler handler = new ExtensionInvocationHandler();
        handler.setCore(retObj);
        return Proxy.newProxyInstance(ExtensionInvocationHandler.class.getClassLoader(),
                new Class[]{method.getReturnType()}, handler);
    }
}

package com.vivo.agent.testing;

import android.content.Context;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in for the system's media session service, which Robolectric leaves a do-nothing
 * proxy: a controller's play, pause, next and previous (its transport controls) reach the
 * session's registered callback, as the service routes them to the session on a device.
 */
@Implements(MediaSession.class)
public class ShadowMediaSessionRouting extends ShadowMediaSession {
    @RealObject private MediaSession session;

    @Implementation
    protected void __constructor__(Context context, String tag, Bundle sessionInfo) {
        Shadow.invokeConstructor(MediaSession.class, session, ClassParameter.from(Context.class, context),
                ClassParameter.from(String.class, tag), ClassParameter.from(Bundle.class, sessionInfo));
        MediaSession.Token token = session.getSessionToken();
        ISessionController service = ReflectionHelpers.getField(token, "mBinder");
        Object callback = ReflectionHelpers.getField(session, "mCbStub");
        ReflectionHelpers.setField(token, "mBinder", Proxy.newProxyInstance(
                ISessionController.class.getClassLoader(), new Class<?>[] {ISessionController.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("play") || name.equals("pause") || name.equals("next") || name.equals("previous")) {
                        callback.getClass().getMethod("on" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
                                String.class, int.class, int.class)
                                .invoke(callback, args[0], Process.myPid(), Process.myUid());
                        return null;
                    }
                    return method.invoke(service, args);
                }));
    }
}

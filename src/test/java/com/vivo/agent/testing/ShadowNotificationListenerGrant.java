package com.vivo.agent.testing;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host stand-in for the notification manager service's listener grant: as Android does, a granted listener is
 * listed in the secure setting enabled_notification_listeners (":"-separated components), where apps read it;
 * Robolectric's shadow keeps the grant to itself.
 */
@Implements(NotificationManager.class)
public class ShadowNotificationListenerGrant extends ShadowNotificationManager {

    @Implementation(minSdk = 27)
    @Override
    public void setNotificationListenerAccessGranted(ComponentName listener, boolean granted) {
        super.setNotificationListenerAccessGranted(listener, granted);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String flat = Settings.Secure.getString(resolver, "enabled_notification_listeners");
        List<String> listeners = new ArrayList<>(TextUtils.isEmpty(flat) ? List.of() : Arrays.asList(flat.split(":")));
        listeners.remove(listener.flattenToString());
        if (granted) {
            listeners.add(listener.flattenToString());
        }
        Settings.Secure.putString(resolver, "enabled_notification_listeners", String.join(":", listeners));
    }
}

package com.vivo.agent.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.interact.InteractController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 63 (third-party app voice interaction): an app binds the voice skill service and registers. */
@RunWith(RobolectricTestRunner.class)
public class VaVoicePresentServiceTest {

    @Test
    public void appWithAKnownAppIdGetsRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AgentPreferences.commitDefaultValue("instraction_dialog_show", true);
        ContentValues values = new ContentValues();
        values.put("pkg_name", "app-42");
        values.put("env_appid", "token-42");
        app.getContentResolver().insert(DatabaseProvider.tableInteractorAppidUri, values);
        Intent intent = new Intent("com.vivo.agent.action.VOICE_SKILL").setPackage("com.vivo.agent");
        IBinder binder = Robolectric.buildService(VaVoicePresentService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, VaVoicePresentService.class), binder);

        InteractController controller = InteractController.create(app, "app-42", 0);
        List<Integer> states = new CopyOnWriteArrayList<>();
        controller.setStateCallback(states::add);
        controller.start();
        long deadline = System.currentTimeMillis() + 10_000;
        while (controller.getState() != 1 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, controller.getState());
        assertTrue(states.contains(15));
    }
}

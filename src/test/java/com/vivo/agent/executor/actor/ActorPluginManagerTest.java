package com.vivo.agent.executor.actor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 35, actor plugin update: a second after the start AgentApplication runs
 * ActorPluginManager.init, which copies the plugins bundled under assets/actor into the app's
 * "actor" directory.
 */
@RunWith(RobolectricTestRunner.class)
public class ActorPluginManagerTest {

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void theStartCopiesTheBundledPlugins() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] bundled = read(app.getAssets().open("actor/sample.apk"));
        File plugin = new File(app.getDir("actor", Context.MODE_PRIVATE), "sample.apk");

        for (int i = 0; i < 100 && plugin.length() < bundled.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(ActorPluginManager.isPluginFileExists("sample.apk"));
        assertArrayEquals(bundled, Files.readAllBytes(plugin.toPath()));
        // The description file is not a plugin and stays in the assets.
        assertTrue(!new File(plugin.getParentFile(), "apksInfoJson.json").exists());
    }
}

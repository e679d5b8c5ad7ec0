package com.vivo.agent.executor.actor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.vivo.agent.testing.Privacy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.ApiServer;

/**
 * Actor plugin update: a second after the start AgentApplication runs
 * ActorPluginManager.init, which copies the plugins bundled under assets/actor into the app's
 * "actor" directory; with the user's consent the bundled white list (assets/db/white_list.txt) is
 * stored, and the plugins of the listed apps that are installed are checked with the server.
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

    @Test
    public void thePluginsOfTheWhiteListedAppsAreCheckedWithTheServer() throws Exception {
        ApiServer server = new ApiServer().otherwise("{\"code\":0,\"data\":[]}").start();
        try {
            ShadowSystemProperties.override("persist.vivo.agent.baseurl", server.base());
            Application app = RuntimeEnvironment.getApplication();
            // The app of the bundled white list's plugin is installed.
            PackageInfo target = new PackageInfo();
            target.packageName = "com.example.sample";
            target.applicationInfo = new ApplicationInfo();
            target.applicationInfo.packageName = target.packageName;
            shadowOf(app.getPackageManager()).installPackage(target);
            Privacy.agree(null);
            // The phone has been up a while when the plugin update starts, a second after the app.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));

            for (int i = 0; i < 1500 && !(asked(server, "/plugin/get") && asked(server, "/script/get")); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(server.requests.toString(), asked(server, "/plugin/get"));
            assertTrue(server.requests.toString(), asked(server, "/script/get"));
        } finally {
            server.stop();
        }
    }

    private static boolean asked(ApiServer server, String path) {
        for (String request : server.requests) {
            if (request.startsWith(path + "?")) {
                return true;
            }
        }
        return false;
    }
}

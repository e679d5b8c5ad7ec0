package com.vivo.agent.executor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.model.screen.bean.ScreenTtsBean;
import com.vivo.agent.executor.IntentExecutor;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.screen.ScreenFloatButton;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.vivo.contentcatcher.server.IContentCatcherListener;
import com.vivo.contentcatcher.server.IContentCatcherServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;

import vivo.contentcatcher.TtsParameter;

/**
 * Job 29, screen reading: a recognised "screen_read.start_read" command, dispatched on the bus
 * (PayloadSender) like every command, goes through IntentExecutor, IntentParserManager and the
 * screen_read command builder to ScreenManager. It shows the reading window's floating button as an
 * overlay window and binds the content catcher (a stand-in here); once the reading accessibility
 * service is up, the page text the catcher hands back becomes the reading-list item the player reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenReadCommandTest {

    private static final String PAGE_TEXT = "Chapter one\nThe rain fell all night on the quiet town.";

    private Application app;
    /** The page catches the stand-in catcher was asked for. */
    private final List<Bundle> grabbed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("vivo.content.catcher.server").setPackage("com.vivo.contentcatcher");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.vivo.contentcatcher", "com.vivo.contentcatcher.server.CatcherService"),
                new IContentCatcherServer.Stub() {
                    @Override
                    public void grabWholePage(Bundle bundle, IContentCatcherListener listener) throws RemoteException {
                        grabbed.add(bundle);
                        Bundle result = new Bundle();
                        result.putBoolean("succeed", true);
                        result.putString("content", PAGE_TEXT);
                        listener.onCallback(result);
                    }

                    @Override
                    public void findWidgetByWholePage(Bundle bundle, IContentCatcherListener listener) {
                    }

                    @Override
                    public void queryWebViewInfo(IContentCatcherListener listener) {
                    }

                    @Override
                    public void supportTtsBusiness(TtsParameter parameter, IContentCatcherListener listener) {
                    }

                    @Override
                    public void supportTtsBusinessV2(Bundle bundle, IContentCatcherListener listener) {
                    }
                });
        IntentExecutor.getInstance(null);
    }

    /** The app list the reading service keeps: the reader app's pages may be caught. */
    private void writeAppList() throws Exception {
        File file = ScreenTtsPropertiesUtil.getAppListFile();
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"version\":1,\"list\":[{\"packageName\":\"com.example.reader\","
                    + "\"label\":\"Reader\",\"inBlackList\":false}]}");
        }
    }

    private boolean catcherBound() {
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection instanceof ContentCatchConnection) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aStartReadCommandShowsTheFloatingButtonAndBindsTheCatcher() throws Exception {
        writeAppList();
        Map<String, String> slot = new HashMap<>();
        slot.put("currentPkg", "com.example.reader");
        slot.put("currentActivity", "com.example.reader.ArticleActivity");
        slot.put("from", "0");
        SceneItem scene = new SceneItem("screen_read.start_read", "0", "1", "{\"text\":\"\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-29");
        PayloadSender.dispatch(payload);
        for (int i = 0; i < 300 && (Windows.find(ScreenFloatButton.class) == null || !catcherBound()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(Windows.added(ScreenFloatButton.class));
        assertTrue("content catcher bound", catcherBound());

        // The system binds the reading accessibility service switched on for the page; with both
        // services up the catcher is asked for the page in front.
        Robolectric.buildService(ScreenTTSService.class).create().get().onServiceConnected();
        for (int i = 0; i < 300 && grabbed.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, grabbed.size());

        // The page text the catcher hands back becomes the item of the reading list (kept in the
        // database) that the player reads.
        List<ScreenTtsBean> list = new ArrayList<>();
        for (int i = 0; i < 300 && list.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            DataManager.getInstance().getAllScreenTtsListData(list);
        }
        assertEquals(1, list.size());
        assertEquals(PAGE_TEXT, list.get(0).getListContent());
    }
}

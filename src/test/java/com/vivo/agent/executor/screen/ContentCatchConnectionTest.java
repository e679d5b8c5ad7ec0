package com.vivo.agent.executor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.agent.content.model.screen.bean.ScreenTtsBean;
import com.vivo.agent.executor.screen.novel.ContentBean;
import com.vivo.contentcatcher.server.IContentCatcherListener;
import com.vivo.contentcatcher.server.IContentCatcherServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vivo.contentcatcher.TtsParameter;

/**
 * Screen reading: the text the content catcher (another app, bound through the action
 * vivo.content.catcher.server) hands over for the page on screen becomes a reading-list item,
 * given to ScreenManager's callback; empty pages and pages that are mostly not words are told apart.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentCatchConnectionTest {

    private Application app;
    /** The text the stand-in catcher reports for the whole page. */
    private String pageText;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("vivo.content.catcher.server").setPackage("com.vivo.contentcatcher");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.vivo.contentcatcher", "com.vivo.contentcatcher.server.CatcherService"),
                new IContentCatcherServer.Stub() {
                    @Override
                    public void grabWholePage(Bundle bundle, IContentCatcherListener listener) throws RemoteException {
                        Bundle result = new Bundle();
                        result.putBoolean("succeed", true);
                        result.putString("content", pageText);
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
    }

    private void catchWholePage(String text) throws InterruptedException {
        pageText = text;
        ContentCatchConnection connection = new ContentCatchConnection(app, recorder);
        recorder.connection = connection;
        connection.bindCatchService();
        // The config step runs on the io scheduler and answers on the main looper.
        for (int i = 0; i < 1500 && recorder.changedEmpty == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("catcher service connected", recorder.connected);
        assertNotNull("catch finished", recorder.changedEmpty);
    }

    @Test
    public void thePageTextBecomesAWholePageItemOfTheList() throws Exception {
        catchWholePage("Chapter one\nThe rain fell all night on the quiet town.");

        ScreenTtsBean bean = recorder.caught;
        assertNotNull(bean);
        assertEquals("Chapter one\nThe rain fell all night on the quiet town.", bean.getListContent());
        assertEquals("Chapter", bean.getListTitle());
        assertEquals(1, bean.getCatchType());
        assertEquals("com.example.reader", recorder.caughtPkg);
        assertEquals(Boolean.FALSE, recorder.changedEmpty);
        assertEquals(Boolean.FALSE, recorder.changedForeign);
    }

    @Test
    public void emptyAndSymbolOnlyPagesAreToldApart() throws Exception {
        catchWholePage("");
        assertNull(recorder.caught);
        assertEquals(Boolean.TRUE, recorder.changedEmpty);
        assertEquals(Boolean.FALSE, recorder.changedForeign);

        recorder.changedEmpty = null;
        catchWholePage("#### **** //// ++++ ==== @@@@");
        // Mostly symbols: still handed over, but reported like an empty, foreign page.
        assertNotNull(recorder.caught);
        assertEquals(Boolean.TRUE, recorder.changedEmpty);
        assertEquals(Boolean.TRUE, recorder.changedForeign);
    }

    /** ScreenManager's side: once connected, it asks for the whole page of the app in front. */
    private static class Recorder implements ScreenCallback {
        ContentCatchConnection connection;
        boolean connected;
        ScreenTtsBean caught;
        String caughtPkg;
        Boolean changedEmpty;
        Boolean changedForeign;

        @Override
        public void onCatcherConnected() {
            connected = true;
            connection.catchContent(false, true, false, "com.example.reader");
        }

        @Override
        public void onContentChanged(boolean isEmpty, boolean isForeign, String pkg, boolean sameTitle) {
            changedEmpty = isEmpty;
            changedForeign = isForeign;
        }

        @Override
        public void onCatcherDisconnected() {
        }

        @Override
        public void onFindWidgetCallback(String updateType, boolean find) {
        }

        @Override
        public void onContentCatched(ScreenTtsBean bean, boolean find, String pkg) {
            caught = bean;
            caughtPkg = pkg;
        }

        @Override
        public void onContentListCatched(ContentBean content, String pkg) {
        }

        @Override
        public void onHeadShown() {
        }

        @Override
        public void onTailShown() {
        }

        @Override
        public void onHeadHidden() {
        }

        @Override
        public void onTailHidden() {
        }

        @Override
        public void onCatchProgress() {
        }

        @Override
        public boolean containsArticle(String title, String url) {
            return false;
        }

        @Override
        public boolean isFromCatcher() {
            return false;
        }

        @Override
        public void onReportEvent(String where, boolean forImage, String isContinuous, boolean isNovel) {
        }
    }
}

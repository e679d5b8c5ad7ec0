package com.vivo.v5.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.V5SwitchServer;

/**
 * The V5 web view's entry calls as the app makes them: loading the engine, and a WebView that
 * loads a page and reports it to the app's clients.
 */
@RunWith(RobolectricTestRunner.class)
public class V5WebViewTest {

    @Test
    public void loadV5FallsBackToSystemAndStoresTheServerSwitch() throws Exception {
        V5SwitchServer server = new V5SwitchServer().answer(0, true, 7).start();
        try {
            System.setProperty("v5.kernelapi.url", server.url());
            Application app = RuntimeEnvironment.getApplication();

            assertFalse(V5Loader.loadV5(app));

            // No V5 core on this host: the system web view is used, and the reason is kept.
            assertFalse(V5Loader.useV5());
            assertNotEquals(0, V5Loader.getErrorCode());
            SharedPreferences prefs = app.getSharedPreferences("v5_config", 0);
            long end = System.currentTimeMillis() + 30_000;
            while (!prefs.getBoolean("v5_core_switch", false) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(prefs.getBoolean("v5_core_switch", false));
            assertEquals(7, prefs.getInt("v5_host_app_id", -1));
            assertTrue(server.queries.get(0).contains("code=BC0001"));
        } finally {
            System.clearProperty("v5.kernelapi.url");
            server.stop();
        }
    }

    @Test
    public void aFailedServerReplyLeavesTheCoreSwitchOff() throws Exception {
        V5SwitchServer server = new V5SwitchServer().answer(3, true, 7).start();
        try {
            System.setProperty("v5.kernelapi.url", server.url());
            Application app = RuntimeEnvironment.getApplication();

            V5Loader.loadV5(app);

            long end = System.currentTimeMillis() + 30_000;
            while (server.queries.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Thread.sleep(200);
            SharedPreferences prefs = app.getSharedPreferences("v5_config", 0);
            assertTrue(server.queries.get(0).contains("code=BC0001"));
            assertFalse(prefs.getBoolean("v5_core_switch", false));
            assertEquals(-1, prefs.getInt("v5_host_app_id", -1));
            assertEquals(-1L, prefs.getLong("last_update", -1L));
            assertFalse(V5Loader.useV5());
        } finally {
            System.clearProperty("v5.kernelapi.url");
            server.stop();
        }
    }

    @Test
    public void webViewLoadsThePageAndReportsItToTheAppsClients() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
        List<String> finished = new ArrayList<>();
        List<Object> views = new ArrayList<>();
        List<Integer> errors = new ArrayList<>();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return url.startsWith("agent://");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                views.add(view);
                finished.add(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errors.add(errorCode);
            }
        });
        String url = "http://127.0.0.1:8765/pushview/index.html";

        webView.loadUrl(url);

        android.webkit.WebView systemView = (android.webkit.WebView) webView.getChildAt(0);
        ShadowWebView shadow = shadowOf(systemView);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(systemView.getSettings().getJavaScriptEnabled());
        assertEquals(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN, systemView.getSettings().getLayoutAlgorithm());
        assertEquals(WebSettings.TextSize.LARGER, webView.getSettings().getTextSize());

        android.webkit.WebViewClient systemClient = shadow.getWebViewClient();
        systemClient.onPageFinished(systemView, url);
        systemClient.onReceivedError(systemView, -2, "host lookup", url);
        assertEquals(url, finished.get(0));
        assertSame(webView, views.get(0));
        assertEquals(Integer.valueOf(-2), errors.get(0));
        assertTrue(systemClient.shouldOverrideUrlLoading(systemView, "agent://command?text=hi"));
        assertFalse(systemClient.shouldOverrideUrlLoading(systemView, url));
    }

    @Test
    public void javascriptResultsReachTheAppsCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        List<String> results = new ArrayList<>();

        webView.evaluateJavascript("window.answer()", results::add);

        ShadowWebView shadow = shadowOf((android.webkit.WebView) webView.getChildAt(0));
        assertEquals("window.answer()", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        assertEquals("42", results.get(0));
    }

    @Test
    public void urlHelpersAnswerWithoutTheCore() {
        assertTrue(URLUtil.isHttpsUrl("https://127.0.0.1/a"));
        assertFalse(URLUtil.isHttpsUrl("http://127.0.0.1/a"));
        assertEquals("report.pdf", URLUtil.guessFileName("http://127.0.0.1/d?id=1", "attachment; filename=\"report.pdf\"", "application/pdf"));
    }
}

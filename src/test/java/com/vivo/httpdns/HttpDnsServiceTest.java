package com.vivo.httpdns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.HttpDnsServer;

/**
 * HttpDNS lookup (job of the vendored HttpDNS SDK): HttpDnsService.init, then getIpsByHostSync and
 * getIpsByHostAsync against a stand-in DNS server on 127.0.0.1, whose address the test puts into
 * the SDK's stored config ("httpServerIps").
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsServiceTest {
    private HttpDnsServer server;

    @Before
    public void startServer() throws Exception {
        server = new HttpDnsServer().answer(60, "10.1.2.3", "10.1.2.4").start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void looksUpHostsThroughTheConfiguredServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("http-dns-config", Context.MODE_PRIVATE).edit()
                .putString("httpServerIps", server.address())
                .putString("blackList", "[\"*.example.test\"]")
                .commit();

        assertTrue(HttpDnsService.init(context));
        String[] ips = new String[0];
        long deadline = System.currentTimeMillis() + 30_000;
        while (ips.length == 0 && System.currentTimeMillis() < deadline) {
            ips = HttpDnsService.getIpsByHostSync("api.example.test");
            if (ips.length == 0) {
                Thread.sleep(50);
            }
        }
        assertArrayEquals(new String[]{"10.1.2.3", "10.1.2.4"}, ips);
        assertTrue(server.askedHosts.contains("api.example.test"));

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String[]> asyncIps = new AtomicReference<>();
        HttpDnsService.getIpsByHostAsync("img.example.test", new Callback() {
            @Override
            public void succeed(String[] result) {
                asyncIps.set(result);
                done.countDown();
            }

            @Override
            public void failed(int reason, String msg) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(new String[]{"10.1.2.3", "10.1.2.4"}, asyncIps.get());
        assertEquals("img.example.test", server.askedHosts.get(server.askedHosts.size() - 1));

        // A second lookup of the same host is answered from the cache, without the server.
        int asked = server.askedHosts.size();
        assertArrayEquals(new String[]{"10.1.2.3", "10.1.2.4"}, HttpDnsService.getIpsByHostSync("api.example.test"));
        assertEquals(asked, server.askedHosts.size());

        // Hosts that are not names, and IP literals, are refused without a request.
        AtomicInteger reason = new AtomicInteger(-1);
        CountDownLatch refused = new CountDownLatch(1);
        HttpDnsService.getIpsByHostAsync("10.0.0.1", new Callback() {
            @Override
            public void succeed(String[] result) {
                refused.countDown();
            }

            @Override
            public void failed(int code, String msg) {
                reason.set(code);
                refused.countDown();
            }
        });
        assertTrue(refused.await(5, TimeUnit.SECONDS));
        assertEquals(Callback.CODE_INVALID_HOST, reason.get());
        assertEquals(0, HttpDnsService.getIpsByHostSync("not a host!").length);
        assertEquals(asked, server.askedHosts.size());
    }
}

package com.vivo.vipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataConsumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * vipc data bus (used by the app's ticket and red-pocket scenes): BusConfig.init, then a
 * LiveDataConsumer fetch from a stand-in producer provider ("com.vivo.assistant.vipc") that the
 * test registers; the fetch must carry the business, request code and values, and hand back the
 * producer's data.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDataConsumerTest {
    /** Stand-in producer: answers each call with what it was asked, as JSON. */
    public static class ProducerProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            try {
                extras.setClassLoader(Param.class.getClassLoader());
                Param param = extras.getParcelable("param");
                JSONObject answer = new JSONObject()
                        .put("method", method)
                        .put("biz", arg)
                        .put("code", param.getHeaders().get("request_code"))
                        .put("from", param.getHeaders().get("from_pkg"))
                        .put("body", param.getStringData() == null ? "" : param.getStringData())
                        .put("retcode", 200);
                Bundle result = new Bundle();
                result.putParcelable("response", Response.obtainData(answer.toString()));
                return result;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    private static LiveData fetch(LiveDataConsumer consumer, String biz, int code, ContentValues values)
            throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<LiveData> result = new AtomicReference<>();
        consumer.fetchData(biz, code, values, (success, liveData) -> {
            result.set(liveData);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void fetchesLiveDataFromTheProducer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BusConfig.init(context);
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.vivo.assistant.vipc";
        info.packageName = "com.vivo.assistant";
        info.name = ProducerProvider.class.getName();
        Robolectric.buildContentProvider(ProducerProvider.class).create(info);
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);

        ContentValues values = new ContentValues();
        values.put("set_switch", 1);
        LiveData data = fetch(LiveDataConsumer.create(context, "com.vivo.assistant"), "biz_train", 101, values);

        assertTrue(String.valueOf(data), data.isSuccess());
        JSONObject answer = new JSONObject(data.getDataAsString());
        assertEquals("biz_train", answer.getString("biz"));
        assertEquals("101", answer.getString("code"));
        assertEquals(context.getPackageName(), answer.getString("from"));
        assertEquals(1, new JSONObject(answer.getString("body")).getInt("set_switch"));
        assertEquals("com.vivo.assistant", data.getPackageName());
        assertEquals(101, data.getCmd());
    }

    @Test
    public void fetchFromAMissingProducerFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BusConfig.init(context);
        LiveData data = fetch(LiveDataConsumer.create(context, "com.example.absent"), "biz_general", 105000, null);
        assertFalse(data.isSuccess());
        assertEquals(-1, data.getCode());
    }
}

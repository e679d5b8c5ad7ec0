package com.vivo.speechsdk.module.net;

import android.os.Looper;

import com.vivo.speechsdk.common.module.AbsModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.common.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.Callback;
import com.vivo.speechsdk.module.api.net.IConnectionPolicy;
import com.vivo.speechsdk.module.api.net.IHostSelector;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.net.INetMonitor;
import com.vivo.speechsdk.module.api.net.INetworkState;
import com.vivo.speechsdk.module.api.net.IWebSocket;
import com.vivo.speechsdk.module.api.net.Req;
import com.vivo.speechsdk.module.api.net.Resp;
import com.vivo.speechsdk.module.net.utils.NetworkState;
import com.vivo.speechsdk.module.net.utils.RequestConverter;
import com.vivo.speechsdk.module.net.websocket.ConnectionPool;
import com.vivo.speechsdk.module.net.websocket.WebSocketProxy;
import com.vivo.speechsdk.worker.Factory;
import com.vivo.speechsdk.worker.SpeechContext;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's network: okhttp websockets from a shared connection pool (kept alive for
 * key_conn_pool_keep_time ms), and an okhttp HTTP client.
 */
@ModuleAnno(lazyLoad = true)
public class NetModule extends AbsModule {

    private static final String TAG = "NetModule";

    private OkHttpClient client;
    private ConnectionPool pool;

    private final INetFactory factory = new INetFactory() {
        @Override
        public IWebSocket createWebSocket(IConnectionPolicy policy, IHostSelector hostSelector,
                                          Looper looper, int type) {
            return new WebSocketProxy(pool, client, policy, hostSelector, looper);
        }

        @Override
        public IHttpClient createHttpClient() {
            return new IHttpClient() {
                @Override
                public void request(final Req req, final Callback callback) {
                    client.newCall(RequestConverter.toRequest(req)).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callback.onFailure(req, 0, e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            callback.onResponse(req, toResp(response));
                        }
                    });
                }

                @Override
                public Resp execute(Req req) {
                    try {
                        return toResp(client.newCall(RequestConverter.toRequest(req)).execute());
                    } catch (IOException e) {
                        LogUtil.w(TAG, "request failed | " + e.getMessage());
                        return null;
                    }
                }
            };
        }

        @Override
        public INetworkState createNetworkState() {
            return new INetworkState() {
                @Override
                public boolean isNetworkAvailable() {
                    return NetworkState.isNetworkAvailable();
                }

                @Override
                public boolean isWifiConnected() {
                    return NetworkState.isWifiConnected();
                }

                @Override
                public boolean isSignalStrengthGood() {
                    return NetworkState.isNetworkAvailable();
                }
            };
        }

        @Override
        public IDnsFinder getDnsFinder() {
            return new IDnsFinder() {
                @Override
                public void find(final String host) {
                    // Resolves ahead in the background, so the first connect finds the name cached.
                    DefaultThreadCachePool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InetAddress.getAllByName(host);
                            } catch (Exception e) {
                                LogUtil.d(TAG, "dns find failed | " + host);
                            }
                        }
                    });
                }
            };
        }

        @Override
        public INetMonitor getNetMonitor() {
            return null;
        }
    };

    private static Resp toResp(Response response) throws IOException {
        ResponseBody body = response.body();
        byte[] bytes = body == null ? null : body.bytes();
        String text = bytes == null ? null : new String(bytes, "UTF-8");
        response.close();
        return new Resp(response.code(), text, bytes);
    }

    @Override
    public int init(SpeechContext context) {
        super.init(context);
        client = new OkHttpClient.Builder()
                .connectTimeout(context.getIntValue("key_connect_time_out", 5000), TimeUnit.MILLISECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        pool = new ConnectionPool(context.getLongValue("key_conn_pool_keep_time",
                ConnectionPool.DEFAULT_KEEP_TIME_MS));
        pool.setPoolEnabled(true);
        return 0;
    }

    @Override
    public void release() {
        if (pool != null) {
            pool.clear();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Factory> T getFactory() {
        return (T) factory;
    }
}

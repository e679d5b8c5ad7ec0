package com.vivo.agent.network;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.LogUtils2;
import com.vivo.agent.base.web.WebClientManager;
import com.vivo.agent.content.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Static entry points for the app's server calls (icons, account, appellation, downloads).
 */
public class IconApi {

    private static final String TAG = "IconApi";

    /**
     * The process-wide OkHttp client, for callers that build their own Retrofit.
     */
    public static OkHttpClient getOKHttpClient() {
        return WebClientManager.getInstance().getOkHttpClient();
    }

    /**
     * Downloads url into dir, under the encoded url as file name. The callback gets the file path,
     * or onDataLoadFail.
     */
    public static void downloadFile(String url, String name, File dir, DataManager.LoadCallback callback) {
        download(url, new File(dir, Uri.encode(url)), null, callback);
    }

    /**
     * Downloads url into dir as name + suffix. When md5 is given, a file whose MD5 differs is
     * deleted and the download fails.
     */
    public static void downloadFile(String url, String md5, String name, String suffix, File dir,
            DataManager.LoadCallback callback) {
        download(url, new File(dir, name + suffix), md5, callback);
    }

    private static void download(String url, File target, String md5, DataManager.LoadCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            LogUtils2.e(TAG, "download bad url " + url);
            if (callback != null) {
                callback.onDataLoadFail();
            }
            return;
        }
        getOKHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils2.e(TAG, "download failed " + url);
                if (callback != null) {
                    callback.onDataLoadFail();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = false;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        File tmp = new File(target.getPath() + ".tmp");
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(IoUtils.getFileMd5(tmp))) {
                            LogUtils2.e(TAG, "download md5 mismatch " + url);
                            tmp.delete();
                        } else {
                            ok = tmp.renameTo(target);
                        }
                    }
                } catch (IOException e) {
                    LogUtils2.e(TAG, "download write failed " + target);
                }
                if (callback != null) {
                    if (ok) {
                        callback.onDataLoaded(target.getPath());
                    } else {
                        callback.onDataLoadFail();
                    }
                }
            }
        });
    }
}

/*
 * Downloads an image through the API client and decodes it on the IO scheduler. It then hands the
 * Bitmap, which may be null, to the callback on the main thread together with the given share
 * listener. Failures, including the 5 second timeout, are only logged, and the callback is not
 * invoked.
 */
package com.vivo.agent.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.pushview.presenter.SharePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * 图片下载工具类，负责网络请求与 Bitmap 解码。
 */
public class ImageDownloader {

    /**
     * Bitmap 下载完成回调接口。
     */
    public interface BitmapLoadCallback {
        void onBitmapLoaded(Bitmap bitmap, SharePresenter.ShareListener listener);
    }

    /**
     * 静态入口方法：下载远程图片并回调结果。
     */
    public static void loadImage(String url, BitmapLoadCallback callback, SharePresenter.ShareListener listener) {
        ApiClient.getInstance()
                .getApiService()
                .download(url)
                .timeout(5000, TimeUnit.MILLISECONDS)
                .map(body -> new Bitmap[]{decodeBody(body)})
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        holder -> deliverBitmap(callback, listener, holder[0]),
                        throwable -> logFailure(throwable)
                );
    }

    private static Bitmap decodeBody(ResponseBody body) throws Exception {
        if (body == null) {
            if (body != null) {
                body.close();
            }
            return null;
        }

        // decodeStream returns null for data it cannot decode, so the callback must handle a null
        // Bitmap. The finally block closes the body on every path.
        try {
            return BitmapFactory.decodeStream(body.byteStream());
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    private static void deliverBitmap(BitmapLoadCallback callback,
                                      SharePresenter.ShareListener listener,
                                      Bitmap bitmap) throws Exception {
        callback.onBitmapLoaded(bitmap, listener);
    }

    private static void logFailure(Throwable throwable) throws Exception {
        LogUtils2.i("DownloadUtil", "downloadImageResource onFailure : " + throwable.getMessage());
    }
}

/*
 * Declares the calls an app makes on the kernel's WebVideoView: window creation, download progress
 * and state notices, resume and pause, a fullscreen snapshot, clarity and episode settings, and
 * installing a client. @TypeBinding ties the interface to IExtensionWebVideoView. Each method
 * carries a @Scheduled number of 20801, 21000 or 21400.
 */
package com.vivo.v5.compat.extension;

import android.graphics.Bitmap;

import com.vivo.v5.common.annotation.Exposed;
import com.vivo.v5.common.annotation.Injected;
import com.vivo.v5.common.annotation.Scheduled;
import com.vivo.v5.common.annotation.TypeBinding;
import com.vivo.v5.extension.WebVideoViewClient;
import com.vivo.v5.interfaces.IWebVideoViewClient;
import com.vivo.v5.interfaces.IWebView;
import com.vivo.v5.interfaces.extension.IExtensionWebVideoView;

/**
 * Vivo Shell内核提供的扩展接口
 * 通过 {@link IExtensionUser#getWebVideoViewEx()}方法获取
 */
@TypeBinding(IExtensionWebVideoView.class)
public interface IExtensionWebVideoViewUser {
    /**
     * 如果持有的WebVideoView没有则创建一个
     */
    @Scheduled(20801)
    void createWindow(IWebView view);

    /**
     * 下载进度变化的时候通知更新
     */
    @Scheduled(21000)
    void onDownloadProgressChange(String url,int totalBytes,int curBytes);

    /**
     * Companion to onDownloadProgressChange, keyed by the same url; it carries a state code and an
     * error code instead of byte counts, and shares the 21000 number.
     */
    @Scheduled(21000)
    void onDownloadStateChange(String url, int state, int error_code);

    @Scheduled(21400)
    void onResumeVideo();

    /**
     * Returns a Bitmap of the fullscreen video; it shares the 21400 number with onResumeVideo.
     */
    @Scheduled(21400)
    Bitmap getFullscreenBitmap();

    /**
     * 设置是否更新视频清晰度
     */
    @Scheduled(20801)
    void setUpdateVideoClarity(boolean isUpdate);

    /**
     * Clarity level as an int, set next to the setUpdateVideoClarity switch.
     */
    @Scheduled(20801)
    void setCurrentVideoClarity(int level);

    @Scheduled(20801)
    void setIsSupportAlbums(boolean isSupport);

    /**
     * 通知内核选集信息
     * @param albumCount    总集数
     */
    @Scheduled(20801)
    void setAlbumsSumCount(int albumCount);

    /**
     * Current episode number, set alongside the total passed to setAlbumsSumCount.
     */
    @Scheduled(20801)
    void setCurrentAlbumNumber(int albumNum);

    @Scheduled(20801)
    void onPauseVideo(int pauseType);

    @Exposed
    @Scheduled(20801)
    void setVideoViewClient(@Injected(IWebVideoViewClient.class) WebVideoViewClient client);
}

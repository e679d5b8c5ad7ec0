/*
 * Fetches a zipped frame set and reports the folder that holds it through ResourceCallback.
 * downloadFrameResource accepts only type "2", builds a folder under the app cache from
 * frameAnimIndex or from asr and intentAttrId, rejects paths resolving outside the cache, and
 * answers with a notice card in landscape. A folder already holding 1.png or 1.webp is reported at
 * once; otherwise the folder is recreated, a 3-second timeout task is armed, and the zip is
 * downloaded and unpacked on the IO scheduler. A success is delivered on the main thread only
 * within the timeout, with downloadStartTime and downloadTimedOut linking it to the timeout task.
 */
package com.vivo.agent.specialanimation.frameanimation.viewmodel;

import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.ZipUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.specialanimation.frameanimation.callback.ResourceCallback;
import com.vivo.agent.specialanimation.SpecialAnimationReporter;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class FrameAnimationDownloader {

    // 缓存路径
    private String cacheDirPath;

    //下载最长耗时，超出耗时后不再显示帧动画
    private static final int DOWNLOAD_TIMEOUT_MILLIS = 3000;
    /**
     * Set when a download starts; while it is still -1, onDownloadSuccess treats the result as not
     * in time.
     */
    private long downloadStartTime = -1;
    /**
     * Set true when a download succeeds within the limit, so the pending timeout task returns
     * silently; reset on each new download.
     */
    private volatile boolean downloadTimedOut = false;
    private ResourceCallback callback;

    public FrameAnimationDownloader(ResourceCallback callback) {
        // The trailing slash lets folder names be appended directly.
        cacheDirPath = AgentApplication.getContext().getCacheDir().getAbsolutePath() + "/";
        this.callback = callback;
    }

    public void downloadFrameResource(HashMap params) {
        String asr = (String) params.get("asr");
        String intentAttrId = (String) params.get("intentAttrId");
        String type = (String) params.get("type");
        String imagesUrl = (String)params.get("imagesUrl");
        String frameAnimIndex = (String) params.get("frameAnimIndex");
        LogUtils2.i("FrameWinViewModel", "asr = " + asr + ", type = " + type + ", imagesUrl = " + imagesUrl + ", intentAttrId = " + intentAttrId);
        String filepath = "";
        String target = "";
        if (!"2".equals(type)) { // type 为2才是帧动画
            LogUtils2.i("FrameWinViewModel", "downloadFrameResource type is " + type);
            return;
        }

        String suffix = "";
        // Devices not on the inner fold screen use a separate "-fold" folder, so each screen kind
        // keeps its own cached frames.
        if (!DeviceUtils.isFoldInnerScreen()) {
            suffix = "-fold";
        }

        // Naming example: index "12" off the inner screen gives <cache>/12-fold/12.zip, while asr
        // "abc" with intentAttrId "7" on it gives <cache>/abc-7/abc-7.zip; asr and intentAttrId
        // are required only when no index is given.
        if (TextUtils.isEmpty(frameAnimIndex)) {
            if (TextUtils.isEmpty(asr)) {
                LogUtils2.i("FrameWinViewModel", "downloadFrameResource asr is null");
                return;
            }

            if (TextUtils.isEmpty(intentAttrId)) {
                LogUtils2.i("FrameWinViewModel", "downloadFrameResource intentAttrId is null");
                return;
            }

            filepath = cacheDirPath + asr + "-" + intentAttrId + suffix;
            target = filepath + "/" + asr + "-" + intentAttrId + ".zip";
        } else {
            filepath = cacheDirPath + frameAnimIndex + suffix;
            target = filepath + "/" + frameAnimIndex + ".zip";
        }

        File file = new File(filepath);
        // Both the folder and the zip must resolve inside the cache; an index of "../x", for
        // example, resolves outside and stops here.
        if (!isInCacheDir(file) || !isInCacheDir(new File(target))) {
            LogUtils2.e("FrameWinViewModel", "downloadFrameResource path is outside cache dir");
            return;
        }
        String imageFilePath = filepath + "/1.png";
        LogUtils2.d("FrameWinViewModel", "filepath : " + filepath);
        File firstImageFile = new File(imageFilePath);
        String imageFilePathWebp = filepath + "/1.webp";
        File firstImageFileWebp = new File(imageFilePathWebp);
        LogUtils2.i("FrameWinViewModel", "file.exists = " + file.exists() + ", file.isDirectory = " + file.isDirectory() + ", firstImageFile.exists = " + firstImageFile.exists() + ", firstImageFile.isDirectory = " + firstImageFile.isDirectory() + ", firstImageFileWebp.exists = " + firstImageFileWebp.exists() + ", firstImageFileWebp.isDirectory = " + firstImageFileWebp.isDirectory());

        // The start is reported before the landscape check, so landscape requests are counted too.
        SpecialAnimationReporter.reportFrameStart(asr, frameAnimIndex);
        if (AgentServiceManager.getInstance().isLandscape()) {
            LogUtils2.i("FrameWinViewModel", "landscape");
            String landscapeMsg = AgentApplication.getContext().getString(R.string.h5_anime_landscape_notice);
            // In landscape nothing is fetched: a card showing the notice with the asr as its
            // recommendation is sent, and the notice is requested as NLG text.
            AnswerCardData cardData = new AnswerCardData(landscapeMsg);
            ArrayList<String> dataList = new ArrayList<>();
            dataList.add(asr);
            cardData.setRecommendList(dataList);
            EventDispatcher.getInstance().requestCardView(cardData);
            EventDispatcher.getInstance().requestNlg(landscapeMsg, true);
            return;
        }

        try {
            // A cache hit needs the folder plus a first frame, 1.png or 1.webp, that is a regular
            // file and not a directory.
            if (file.exists() && file.isDirectory() && ((firstImageFile.exists() && !firstImageFile.isDirectory()) || (firstImageFileWebp.exists() && !firstImageFileWebp.isDirectory()))) {
                String finalFilepath = filepath;
                String finalTarget = target;
                // The callback runs later on the main thread, and any leftover zip is deleted now.
                TaskExecutor.getInstance().scheduleOnMain(() -> notifyCallback(asr, finalFilepath, frameAnimIndex));
                IoUtils.deleteFile(finalTarget);
            } else {
                // Anything partial at the folder path is removed first; a failed delete aborts,
                // and so does mkdir, which creates only the last path level.
                if (file.exists()) {
                    if (!deleteRecursively(file)) {
                        LogUtils2.e("FrameWinViewModel", "file.delete() failed");
                        return;
                    }
                }

                if (!file.mkdir()) {
                    LogUtils2.e("FrameWinViewModel", "file.mkdir() failed");
                    return;
                }
                downloadStartTime = System.currentTimeMillis();
                downloadTimedOut = false;
                String finalFilepath = filepath;
                String finalTarget = target;
                // The timeout task is always armed; only an in-time success silences it through
                // downloadTimedOut.
                TaskExecutor.getInstance().scheduleOnMainDelayed(() -> showDownloadTimeout(), DOWNLOAD_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

                startDownload(asr, finalFilepath, finalTarget, imagesUrl, frameAnimIndex);
            }
        } catch (SecurityException e) {
            // A SecurityException from the file checks is logged, and nothing is reported.
            LogUtils2.e("FrameWinViewModel", "file error", e);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the trailing separator keeps a sibling such
     * as <cache>X/ from passing, and the cache folder itself fails too. Any IOException counts as
     * outside.
     */
    private boolean isInCacheDir(File file) {
        try {
            String base = new File(cacheDirPath).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            LogUtils2.e("FrameWinViewModel", "getCanonicalPath failed", e);
            return false;
        }
    }

    /**
     * Returns only whether the top entry was deleted; a child that fails to delete leaves its
     * folder non-empty, so deleting that folder then fails.
     */
    private static boolean deleteRecursively(File file) {
        // A link (the unzip may create one) is deleted itself, never followed.
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    private void notifyCallback(String asr, String filepath, String index) {
        // Skipped only when the device is in landscape, landscape is not allowed and the inner
        // fold screen is in use; every other combination delivers.
        if (!AgentServiceManager.getInstance().isLandscape() || DeviceUtils.isLandscapeAllowed() || !DeviceUtils.isFoldInnerScreen()) {
            callback.onResourceReady(asr, filepath, index);
        }
    }

    /**
     * Runs 3 s after a download starts; unless a success set the flag, it shows a 2-second toast
     * and ends the frame animation in the float window.
     */
    private void showDownloadTimeout() {
        if (downloadTimedOut) {
            return;
        }

        LogUtils2.e("FrameWinViewModel", "frame anim show failed, download time than 3s.");
        String hintMsg = AgentApplication.getContext().getString(R.string.special_animation_download_timeout_tips);
        ToastUtils.showToast(AgentApplication.getContext(), hintMsg, 2000);
        FloatWindowManager.getInstance().onFrameAnimationEnd();
    }

    /**
     * 下载帧动画
     *
     * @param asr
     * @param filepath 缓存路径
     * @param target 全路径
     * @param imagesUrl
     */
    private void startDownload(String asr, String filepath, String target, String imagesUrl, String index) {
        LogUtils2.d("FrameWinViewModel", "realDownloadFrameResource");

        // The write and unzip in map run on the IO scheduler, both outcomes are handled on the
        // main thread, and any exception thrown in map goes to onDownloadFailure.
        ApiClient.getInstance().getApiService().downloadFile(imagesUrl)
                .map((responseBody -> {
                    return writeResponseToFile(target, responseBody);
                }))
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> onDownloadSuccess(asr, filepath, index, aBoolean), throwable -> onDownloadFailure(asr, index, target, throwable));
    }

    private static Boolean writeResponseToFile(String resFilePath, ResponseBody responseBody) throws Exception {
        LogUtils2.i("FrameWinViewModel", "realDownloadFrameResource onSuccess resFile = " + resFilePath);
        if (responseBody == null) {
            throw new IllegalArgumentException("responseBody is null");
        }

        LogUtils2.i("FrameWinViewModel", "realDownloadFrameResource 1");

        File resFile = new File(resFilePath);
        // A missing file is created; an existing directory at that path makes createNewFile return
        // false, which throws; an existing file is overwritten.
        if ((!resFile.exists() || resFile.isDirectory()) && !resFile.createNewFile()) {
            throw new IllegalArgumentException("file.createNewFile() failed");
        }

        LogUtils2.i("FrameWinViewModel", "realDownloadFrameResource 2");
        OutputStream output = null;
        InputStream is = responseBody.byteStream();
        try {
            LogUtils2.i("FrameWinViewModel", "realDownloadFrameResource 3");
            output = new FileOutputStream(resFile);

            // Copies in 1 KB chunks until read returns -1.
            byte[] data = new byte[1024];
            int count;
            while ((count = is.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            LogUtils2.i("FrameWinViewModel", "realDownloadFrameResource 4");

        } catch (IOException | SecurityException e) {
            LogUtils2.i("FrameWinViewModel", "realDownloadFrameResource e = " + e.getMessage());
            // Rethrown so the Rx chain reports a failure; finally still closes the body and both
            // streams.
            throw e;
        } finally {
            responseBody.close();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    LogUtils2.e("FrameWinViewModel", "", e);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils2.e("FrameWinViewModel", "", e);
                }
            }
            LogUtils2.i("FrameWinViewModel", "realDownloadFrameResource 5");
        }

        //解压帧动画压缩包并删除压缩文件
        LogUtils2.i("FrameWinViewModel", "realDownloadFrameResource zip start");
        ZipUtils.unzip(resFilePath, null);
        LogUtils2.i("FrameWinViewModel", "realDownloadFrameResource zip end");
        IoUtils.deleteFile(resFilePath);
        return true;
    }


    private void onDownloadSuccess(String asr, String filepath, String index, Boolean aBoolean) throws Exception {
        // Example: a success 2500 ms after the start delivers the callback and silences the
        // timeout; at 3500 ms the toast has already shown, and only reportFrameStep3 is sent.
        boolean earlyThan3s = (System.currentTimeMillis() - downloadStartTime) < DOWNLOAD_TIMEOUT_MILLIS;
        LogUtils2.d("FrameWinViewModel", "download time : " + earlyThan3s);
        // Being in landscape at completion also suppresses delivery.
        if (downloadStartTime > 0 && earlyThan3s && !AgentServiceManager.getInstance().isLandscape()) {
            downloadTimedOut = true;
            callback.onResourceReady(asr, filepath, index);
        } else {
            SpecialAnimationReporter.reportFrameStep3(asr, index); //下载超过3秒不回调
        }
    }

    private static void onDownloadFailure(String asr, String index, String target, Throwable throwable) throws Exception {
        LogUtils2.i("FrameWinViewModel", "realDownloadFrameResource onFailure : " + throwable.getMessage());
        SpecialAnimationReporter.reportFrameFailure(asr, index, throwable.getMessage());
        // Only the zip is deleted; the empty folder stays, and the next request deletes and
        // recreates it because it has no first frame.
        IoUtils.deleteFile(target);
    }

}

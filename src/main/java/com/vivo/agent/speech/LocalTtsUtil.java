/*
 * Keeps a lookup from speaker and spoken text to prerecorded mp3 clips unpacked under the app's
 * external files directory, and refreshes those clips in the background from zip archives listed
 * by a server. loadLocalTtsFiles scans each speaker folder's tts_db.txt into ttsPathCache, and
 * getLocalTtsPath answers from that map. updateTtsFilesAsync runs on an IO thread: it fetches the
 * list, skips archives named in ttslist.txt, downloads and MD5-checks the rest, unzips them, then
 * rebuilds the cache. All entry points share the lazily set agentDirectoryPath, and the
 * downloading flag under downloadLock keeps a second refresh from starting while one runs.
 */
package com.vivo.agent.speech;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.ZipUtils;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.network.api.StreamApi;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.web.json.TtsFileJsonBean;
import com.vivo.agent.web.myinterface.TtsFileInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocalTtsUtil {
    private static String logTag = "LocalTtsUtil";
    /**
     * Read once when the class loads; the property defaults to "yes", so local clips are on unless
     * the property is set to something else.
     */
    private static boolean localTtsEnabled = "yes".equals(ReflectionUnit.getSystemProperty("local.tts", "yes"));
    /**
     * Keys are speaker + "-" + text with punctuation removed, values are absolute mp3 paths; a
     * ConcurrentHashMap because the IO thread rebuilds it while other threads read it.
     */
    private static final ConcurrentHashMap<String, String> ttsPathCache = new ConcurrentHashMap<>();
    // 下载状态锁
    private static final Object downloadLock = new Object();
    /**
     * Set and cleared only inside downloadLock in downloadTtsIfNeeded and its callbacks, so a
     * second refresh returns at once instead of downloading the same archives again.
     */
    private static boolean downloading = false;
    /**
     * Reset at the start of downloadTtsFiles and set by downloadTtsZip when any archive fails,
     * then handed to the callback as the batch result.
     */
    private static boolean downloadFailed = false;
    private static boolean unusedFlag = false;
    // 内部存储路径
    private static String agentDirectoryPath = "";
    private static String localTtsDirName = "/local-tts";
    private static String ttsListFileName = "/ttslist.txt";
    private static String spokesmanTtsDirName = "/spokseman-tts";

    public static boolean isLocalTtsEnabled() {
        return localTtsEnabled;
    }

    /**
     * Rebuilds the cache from disk: each subfolder of local-tts holds a "speaker" file with the
     * speaker name and a tts_db.txt whose tab-separated lines give the text, a clip number and a
     * suffix.
     */
    public static void loadLocalTtsFiles() {
        try {
            if (TextUtils.isEmpty(agentDirectoryPath) && BaseApplication.Companion.getApplication() != null && BaseApplication.Companion.getApplication().getExternalFilesDir(null) != null) {
                agentDirectoryPath = BaseApplication.Companion.getApplication().getExternalFilesDir(null).getPath();
            }
            if (TextUtils.isEmpty(agentDirectoryPath)) {
                LogUtils2.e(logTag, "createLocalTts AGENT_DIRECTORY_PATH = null");
                return;
            }
            File ttsFiles = new File(agentDirectoryPath + localTtsDirName);
            if (ttsFiles.exists() && ttsFiles.isDirectory()) {
                File[] childFiles = ttsFiles.listFiles();
                if (childFiles != null) {
                    int childCount = childFiles.length;
                    if (childCount > 0) {
                        LogUtils2.i(logTag, "createLocalTts");
                        // Cleared only when the folder has at least one child, so an empty or
                        // missing folder leaves the old entries in place; stale paths are filtered
                        // later by the exists check in getLocalTtsPath.
                        ttsPathCache.clear();
                        for (int i = 0; i < childCount; i++) {
                            if (childFiles[i].isDirectory() && childFiles[i].getPath() != null) {
                                // Caught per folder so one unreadable speaker folder does not stop
                                // the others from loading.
                                try {
                                    String speakerPath = childFiles[i].getPath() + File.separator + "speaker";
                                    String speaker = IoUtils.readFileToString(speakerPath);
                                    ArrayList<String> ttsDesList = IoUtils.readFileLines(childFiles[i].getPath() + "/tts_db.txt");
                                    LogUtils2.i(logTag, "tts speaker : " + speaker);
                                    if (ttsDesList != null && ttsDesList.size() > 0) {
                                        for (String strDes : ttsDesList) {
                                            String[] arrDes = strDes.split("\t");
                                            if (arrDes != null && arrDes.length > 0) {
                                                String filePath = childFiles[i].getPath() + "/" + buildTtsFileName(arrDes);
                                                // Punctuation is stripped from the key here but not
                                                // in lookupCachedPath, so callers must pass text
                                                // that is already stripped to get a hit.
                                                String ttsText = IoUtils.removePunctuation(arrDes[0]);
                                                String speakerText = speaker + "-" + ttsText;
                                                ttsPathCache.put(speakerText, filePath);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtils2.e(logTag, "for error is ", e);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.e(logTag, "error is ", e);
        }
    }

    /**
     * Builds the clip file name from a tts_db.txt line: index 0 is the text and is not used, index
     * 1 is the number zero-padded to four digits, index 2 is appended after "--", and later fields
     * are ignored. For {"hello", "7", "x"} the result is the fixed prefix + "0007--x.mp3"; a null
     * or empty array gives "" with no extension.
     */
    public static String buildTtsFileName(String[] arrDes) {
        StringBuilder fileName = new StringBuilder();
        if (arrDes != null) {
            int len = arrDes.length;
            if (len > 0) {
                fileName.append("vivo_REC-vivo");
                for (int j = 1; j < len; j++) {
                    if (j == 1) {
                        if (arrDes[j].length() == 1) {
                            fileName.append("000");
                            fileName.append(arrDes[j]);
                        } else if (arrDes[j].length() == 2) {
                            fileName.append("00");
                            fileName.append(arrDes[j]);
                        } else if (arrDes[j].length() == 3) {
                            fileName.append("0");
                            fileName.append(arrDes[j]);
                        } else {
                            fileName.append(arrDes[j]);
                        }
                    } else if (j == 2) {
                        fileName.append("--");
                        fileName.append(arrDes[j]);
                    }
                }
            }
        }

        if (fileName.length() > 0) {
            fileName.append(".mp3");
        }
        return fileName.toString();
    }

    /**
     * Returns null when the feature is off, when no entry matches, or when the cached file has
     * since been removed from disk.
     */
    public static String getLocalTtsPath(String text, String speaker) {
        if (localTtsEnabled) {
            String filePath = lookupCachedPath(speaker, text);
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                return filePath;
            }
        }
        return null;
    }

    /**
     * Two caller-side speaker names are mapped to the names written in the speaker files, because
     * cache keys are built from those files.
     */
    private static String lookupCachedPath(String speaker, String content) {
        String speakerName = speaker;
        if (TextUtils.equals("vivoHelper", speaker)) {
            speakerName = "yiwen";
        } else if (TextUtils.equals("yunye", speaker)) {
            speakerName = "xiaoliang";
        }
        return ttsPathCache.get(speakerName + "-" + content);
    }

    /**
     * Runs the whole check and download on the IO executor; downloadTtsZip refuses to work on the
     * main thread, and so do the network calls it makes.
     */
    public static void updateTtsFilesAsync() {
        // 从网络获取tts文件下载地址
        TaskExecutor.getInstance().postIo(LocalTtsUtil::downloadTtsIfNeeded);
    }

    /**
     * Does nothing unless the need-update flag is set and the network type is 2. Every path after
     * downloading is set to true clears it again, either directly or through one of the download
     * callbacks.
     */
    private static void downloadTtsIfNeeded() {
        int networkType = NetworkUtils.getNetworkType(AgentApplication.getContext());
        boolean needUpdate = ExecutorStatus.isTtsFileNeedUpdate();
        LogUtils2.i(logTag, "needUpdate : " + needUpdate + " ; " + networkType);
        if (needUpdate && networkType == 2) {
            LogUtils2.i(logTag, "getTtsFilesInThread, isTtsDownloading : " + downloading);
            synchronized (downloadLock) {
                // The check and the set happen inside one lock so two threads cannot both pass.
                if (downloading) {
                    return;
                } else {
                    downloading = true;
                }
            }
            // 需要更新tts
            List<Map<String, String>> ttsDownloadLists = fetchTtsDownloadUrls();
            // A null list means the request failed, was made on the main thread, or the server
            // returned a non-zero code; the flag is cleared and the need-update state is kept so a
            // later call retries.
            if (ttsDownloadLists != null) {
                if (TextUtils.isEmpty(agentDirectoryPath) && BaseApplication.Companion.getApplication() != null && BaseApplication.Companion.getApplication().getExternalFilesDir(null) != null) {
                    agentDirectoryPath = BaseApplication.Companion.getApplication().getExternalFilesDir(null).getPath();
                }
                if (TextUtils.isEmpty(agentDirectoryPath)) {
                    LogUtils2.e(logTag, "getTtsFilesInThread AGENT_DIRECTORY_PATH = null");
                    synchronized (downloadLock) {
                        downloading = false;
                    }
                    return;
                }
                // 比较本地已下载的文件，，重新生成下载列表
                List<String> list = IoUtils.readFileLines(agentDirectoryPath + localTtsDirName + ttsListFileName);
                ArrayList<Map<String, String>> needDownloadUrls = new ArrayList<>();
                // A server entry is skipped when its fileUrl ends with any line of ttslist.txt.
                // For example, a listed "tts1.zip" skips ".../tts1.zip"; with no list file, or an
                // empty one, every entry is downloaded.
                if (list != null) {
                    int localCount = list.size();
                    if (localCount > 0) {
                        int ttsCount = ttsDownloadLists.size();
                        for (int i = 0; i < ttsCount; i++) {
                            String fileUrl = ttsDownloadLists.get(i).get("fileUrl");
                            boolean urlExist = false;
                            for (int j = 0; j < localCount; j++) {
                                String fileName = list.get(j);
                                if (fileUrl != null && fileUrl.endsWith(fileName)) {
                                    urlExist = true;
                                    break;
                                }
                            }
                            if (!urlExist) {
                                needDownloadUrls.add(ttsDownloadLists.get(i));
                            }
                        }
                    } else {
                        needDownloadUrls.addAll(ttsDownloadLists);
                    }
                } else {
                    needDownloadUrls.addAll(ttsDownloadLists);
                }

                if (needDownloadUrls.size() > 0) {
                    // 下载tts文件
                    downloadTtsFiles(needDownloadUrls, new DataManager.LoadCallback() {
                        @Override
                        public <T> void onDataLoaded(T result) {
                            LogUtils2.i(logTag, "downloadFile success");
                            // 记录下载状态
                            if (!(Boolean) result) {
                                ExecutorStatus.setTtsFileNeedUpdate(false);
                            }
                            // 有可能需要更新，无可能只是部分需要更新，所以均需刷新一下缓存DB
                            loadLocalTtsFiles();
                            synchronized (downloadLock) {
                                downloading = false;
                            }
                        }

                        @Override
                        public void onDataLoadFail() {
                            LogUtils2.i(logTag, "downloadFile fail");
                            synchronized (downloadLock) {
                                downloading = false;
                            }
                        }
                    });
                } else {
                    // Nothing is new on the server, so the local copy counts as current.
                    ExecutorStatus.setTtsFileNeedUpdate(false);
                    synchronized (downloadLock) {
                        downloading = false;
                    }
                }
            } else {
                synchronized (downloadLock) {
                    downloading = false;
                }
            }
        }
    }

    /**
     * Makes a synchronous Retrofit call and so needs a worker thread; on the main thread it
     * returns null without making a request. Any exception also ends in null.
     */
    private static List<Map<String, String>> fetchTtsDownloadUrls() {
        LogUtils2.v(logTag, "getTtsDownloadUrl");
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // 主线程报错
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(CommonParamsUtils.RECOMMEND_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(IconApi.getOKHttpClient())
                    .build();
            TtsFileInterface stTtsUrl = retrofit.create(TtsFileInterface.class);
            Call<TtsFileJsonBean> call = stTtsUrl.getTtsDownloadUrl(CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), false));
            try {
                Response<TtsFileJsonBean> response = call.execute();
                // Only code 0 counts as success; the data is a list of maps read through their
                // "fileUrl" and "md5" keys.
                if (response != null && response.body() != null && response.body().getCode() == 0) {
                    LogUtils2.i(logTag, "ttsDownloadUrls response success");
                    return response.body().getData();
                }
            } catch (Exception e) {
                LogUtils2.e(logTag, "getTtsZipDownloadUrl ", e);
            }
        }
        return null;
    }

    /**
     * Downloads the archives one after another on the calling thread and then reports once. On the
     * main thread, or with a null or empty list, it reports onDataLoadFail instead of a result.
     */
    private static void downloadTtsFiles(List<Map<String, String>> needDownloadUrls, DataManager.LoadCallback loadCallback) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // 主线程报错
            downloadFailed = false;
            if (needDownloadUrls != null) {
                final int count = needDownloadUrls.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        String ttsDownloadUrl = needDownloadUrls.get(i).get("fileUrl");
                        String md5 = needDownloadUrls.get(i).get("md5");
                        downloadTtsZip(ttsDownloadUrl, md5);
                    }
                    if (loadCallback != null) {
                        // Passes the failure flag rather than a success flag, which is why the
                        // caller checks !result.
                        loadCallback.onDataLoaded(downloadFailed);
                    }
                    return;
                }
            }
        }
        if (loadCallback != null) {
            loadCallback.onDataLoadFail();
        }
    }

    /**
     * Fetches one archive, checks it against md5, unzips it into local-tts and records its name in
     * ttslist.txt. Failures set downloadFailed and are not thrown. It does nothing on the main
     * thread or without a storage path.
     */
    public static void downloadTtsZip(String ttsDownloadUrl, String md5) {
        if (TextUtils.isEmpty(agentDirectoryPath) && BaseApplication.Companion.getApplication() != null && BaseApplication.Companion.getApplication().getExternalFilesDir(null) != null) {
            agentDirectoryPath = BaseApplication.Companion.getApplication().getExternalFilesDir(null).getPath();
        }
        if (TextUtils.isEmpty(agentDirectoryPath)) {
            LogUtils2.e(logTag, "downloadTtsZip AGENT_DIRECTORY_PATH = null");
            return;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (ttsDownloadUrl != null) {
                int pos = ttsDownloadUrl.lastIndexOf("/");
                // Keeps the leading slash. For ".../a/tts1.zip" this gives "/tts1.zip", which can
                // be appended directly to the cache directory path.
                String fileName = ttsDownloadUrl.substring(pos);
                // 先查找本地有没有下载过，有则对比下MD5，如果有同样的MD5则无需下载
                String cachePath = AgentApplication.getContext().getCacheDir().getAbsolutePath() + fileName;
                File file = new File(cachePath);
                boolean localFileExist = false;
                if (file.exists()) {
                    //存在文件
                    //如果有同样的MD5则无需下载
                    String zipMd5 = IoUtils.getFileMd5(file);
                    // An existing file is reused only if its digest equals the server md5; a null
                    // md5 never matches a computed digest.
                    localFileExist = TextUtils.equals(md5, zipMd5);
                }
                if (!localFileExist) {
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(CommonParamsUtils.RECOMMEND_BASE_URL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(IconApi.getOKHttpClient())
                            .build();
                    StreamApi streamApi = retrofit.create(StreamApi.class);
                    Call<ResponseBody> call = streamApi.downloadStream(ttsDownloadUrl);
                    try {
                        Response<ResponseBody> response = call.execute();
                        if (response != null && response.body() != null) {
                            String url = String.valueOf(call.request().url());
                            // Taken again from the request URL, this time without the slash, so
                            // "tts1.zip" is what goes into ttslist.txt on this path.
                            fileName = url.substring(url.lastIndexOf("/") + 1);
                            String zipPath = saveTtsZip(fileName, md5, response.body());
                            // 之后删除的是保存下来的压缩包
                            cachePath = zipPath;
                            if (!TextUtils.isEmpty(zipPath)) {
                                // 如果下载成功，解压并调用generate DB
                                unzipTts(zipPath);
                                ArrayList<String> list = new ArrayList<>();
                                list.add(fileName);
                                // The archive name is written after unzipping, so an archive that
                                // failed to unpack is not marked as present and is fetched again
                                // next time.
                                IoUtils.writeFileLines(list, agentDirectoryPath + localTtsDirName + ttsListFileName);
                            } else {
                                LogUtils2.i(logTag, "zipPath is null");
                                downloadFailed = true;
                            }
                        } else {
                            downloadFailed = true;
                        }
                    } catch (Exception e) {
                        // An unzip error (ZipException) also lands here, as well as network and
                        // I/O errors.
                        downloadFailed = true;
                        LogUtils2.i(logTag, "Exception : " + e);
                    }
                } else {
                    // 如果已经有压缩包了，那么直接拿去DB
                    try {
                        unzipTts(cachePath);
                        ArrayList<String> list = new ArrayList<>();
                        list.add(fileName);
                        // On this path fileName still has its leading slash; the endsWith check in
                        // downloadTtsIfNeeded matches either form.
                        IoUtils.writeFileLines(list, agentDirectoryPath + localTtsDirName + ttsListFileName);
                    } catch (ZipException e) {
                        downloadFailed = true;
                        LogUtils2.e(logTag, "ZipException : ", e);
                    }
                }
                // The archive is removed in both branches once it has been unpacked or has failed.
                IoUtils.deleteFile(cachePath);
            }
        }
    }

    /**
     * Streams the body into a file in the cache directory and hashes the same bytes as they are
     * written, so no second read is needed. It returns the path only when the hex digest equals
     * md5, and null on an I/O error or a mismatch.
     */
    private static String saveTtsZip(String fileName, String md5, ResponseBody body) {
        File file = IoUtils.getOrCreateFile(fileName, "", AgentApplication.getContext().getCacheDir(), AgentApplication.getContext());
        String path = null;
        MessageDigest digest = null;
        String fileMd5;
        if (body != null && file != null) {
            path = file.getPath();
            InputStream ins = body.byteStream();
            FileOutputStream fos = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                fos = new FileOutputStream(file);
                // 每次读取的大小
                byte[] buf = new byte[1024];
                // 读取个数
                int ch;
                if (ins != null) {
                    while ((ch = ins.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        // The digest is updated with exactly the ch bytes just written, so the
                        // hash covers the file as saved.
                        digest.update(buf, 0, ch);
                    }
                }
                fos.flush();
            } catch (IOException | NoSuchAlgorithmException e) {
                LogUtils2.e(logTag, "saveTtsZip ", e);
                // If the write fails partway, digest holds only part of the data and the md5 check
                // below also fails.
                path = null;
            } finally {
                body.close();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        LogUtils2.e(logTag, "", e);
                    }
                }
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        LogUtils2.e(logTag, "", e);
                    }
                }
            }
        }
        fileMd5 = null;
        if (digest != null) {
            fileMd5 = IoUtils.bytesToHexString(digest.digest());
        }
        if (!TextUtils.equals(md5, fileMd5)) {
            // 如果MD5校验不对，那么则返回错误
            LogUtils2.i(logTag, "auth fail ");
            return null;
        }
        return path;
    }

    /**
     * Unpacks into the local-tts folder, so each speaker folder inside the zip becomes a child
     * that loadLocalTtsFiles scans. ZipException is passed on to downloadTtsZip.
     */
    private static void unzipTts(String zipPath) throws ZipException {
        if (!TextUtils.isEmpty(zipPath)) {
            if (TextUtils.isEmpty(agentDirectoryPath) && BaseApplication.Companion.getApplication() != null && BaseApplication.Companion.getApplication().getExternalFilesDir(null) != null) {
                agentDirectoryPath = BaseApplication.Companion.getApplication().getExternalFilesDir(null).getPath();
            }
            if (TextUtils.isEmpty(agentDirectoryPath)) {
                LogUtils2.e(logTag, "unzipTts AGENT_DIRECTORY_PATH = null");
                return;
            }
            String unzipPath = agentDirectoryPath + localTtsDirName;
            ZipUtils.unzip(zipPath, unzipPath, null);
        }
    }

    /**
     * Marks the clips as needing an update when the local-tts folder is missing; the next
     * downloadTtsIfNeeded call then fetches them.
     */
    public static void checkTtsPath() {
        if (TextUtils.isEmpty(agentDirectoryPath) && BaseApplication.Companion.getApplication() != null && BaseApplication.Companion.getApplication().getExternalFilesDir(null) != null) {
            agentDirectoryPath = BaseApplication.Companion.getApplication().getExternalFilesDir(null).getPath();
        }
        if (TextUtils.isEmpty(agentDirectoryPath)) {
            LogUtils2.e(logTag, "checkTtsPath AGENT_DIRECTORY_PATH = null");
            return;
        }
        File ttsFiles = new File(agentDirectoryPath + localTtsDirName);
        if (!ttsFiles.exists() || !ttsFiles.isDirectory()) {
            LogUtils2.i(logTag, "local tts is not exists");
            // Skipped while a download runs, because the folder may not exist until the first
            // archive is unpacked.
            if (!downloading) {
                ExecutorStatus.setTtsFileNeedUpdate(true);
            }
        }
    }

    /**
     * 加载言音人的示例tts
     */
    public static void loadSpokesmanTts(String url, String name, DataManager.LoadCallback callback) {
        // Unlike the other methods, an empty path returns without calling the callback, so the
        // caller gets no answer in that case.
        if (TextUtils.isEmpty(agentDirectoryPath) && BaseApplication.Companion.getApplication() != null && BaseApplication.Companion.getApplication().getExternalFilesDir(null) != null) {
            agentDirectoryPath = BaseApplication.Companion.getApplication().getExternalFilesDir(null).getPath();
        }
        if (TextUtils.isEmpty(agentDirectoryPath)) {
            LogUtils2.e(logTag, "loadSpokesmanTts AGENT_DIRECTORY_PATH = null");
            return;
        }
        File ttsFiles = new File(agentDirectoryPath + spokesmanTtsDirName);
        try {
            if (!ttsFiles.exists()) {
                File root = new File(agentDirectoryPath);
                if (!root.exists()) {
                    root.mkdir();
                }
                ttsFiles.mkdir();
            } else {
                File[] childs = ttsFiles.listFiles();
                // Counts every entry, folders included, and once more than 50 exist deletes all
                // plain files, not just the oldest, to cap the space used by sample clips.
                if (childs != null && childs.length > 50) {
                    for (File file : childs) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.e(logTag, "", e);
            if (callback != null) {
                callback.onDataLoadFail();
            }
            return;
        }
        // The file name is the URL percent-encoded by Uri.encode, so each URL maps to one file and
        // its slashes do not create subfolders.
        File file = new File(ttsFiles, Uri.encode(url));
        if (file.exists()) {
            if (callback != null) {
                // A cache hit returns the local path through the callback on the calling thread,
                // with no network access.
                callback.onDataLoaded(file.getPath());
            }
        } else {
            // On a miss, the download into the same folder and the callback result are handled by
            // IconApi.downloadFile.
            IconApi.downloadFile(url, name, ttsFiles, callback);
        }
    }
}

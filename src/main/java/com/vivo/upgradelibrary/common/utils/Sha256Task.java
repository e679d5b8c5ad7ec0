/*
 * Computes file hashes, or verifies a downloaded full apk or patch, on an AsyncTask background
 * thread, then hands the string result to an optional listener. The mode chosen at construction
 * picks the work. CHECK_MD5 and the static verifyFile share one verification path that returns the
 * apk path when it passes and null otherwise. Its parameters are [0] the file path, [1] the full
 * apk hash, [2] the patch hash (empty for full mode), and [3], which must exist and, in patch
 * mode, be non-empty.
 */
package com.vivo.upgradelibrary.common.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.FileBridge;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;

import java.util.Arrays;

/**
 * @Description :  Sha256 提供异步调用的类
 */
public final class Sha256Task extends AsyncTask {
    private Md5Listener listener = null; //第三方对外提供调用的回调接口
    private Mode mode = null; //当前使用的操作模式

    /**
     * Static, so patch-mode checks and any patch deletion are serialised across all tasks and
     * verifyFile callers.
     */
    private static Object LOCK = new Object();

    /**
     * Sha256 操作回调接口
     */
    public interface Md5Listener {
        void onResult(String result);
    }

    /**
     * Sha256 操作模式
     */

    public enum Mode {
        GET_MD5,
        GET_MD5_HASH,

        CHECK_MD5
    }

    /**
     * Sha256 task 的拼装
     *
     * @param mode 当前Sha256 任务的模式
     */

    public Sha256Task(Mode mode) {
        this.mode = mode;
    }

    /**
     * 该任务的回调接口
     */

    public final void setListener(Md5Listener listener) {
        this.listener = listener;
    }

    /**
     * 文件的 sha256 校验
     *
     * @param params 文件路径等参数
     * @return 返回 sha256 或校验结果
     */

    @Override
    public final Object doInBackground(Object params[]) {
        // params must really be a String[], such as a String[] passed as the varargs array; a
        // varargs Object[] built from separate strings fails this cast.
        String[] pathParams = (String[]) params;
        // GET_MD5 hashes path [0], GET_MD5_HASH builds one combined hash from all paths, and
        // CHECK_MD5 returns the verified apk path or null.
        switch (mode) {
            case GET_MD5:
                return ModuleManager.getInstance().getHashHelper().getFileHash(pathParams[0]);
            case CHECK_MD5:
                return verifyWithMode(pathParams);
            case GET_MD5_HASH:
                return ModuleManager.getInstance().getHashHelper().getCombinedHash(pathParams);
            default:
                return null;
        }
    }

    /**
     * 拿到 sha256 后的回调
     *
     * @param result Sha256操作后的结果
     */

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the main thread after doInBackground; a null listener drops the result, and the
        // result itself can be null.
        final String sha256Result = (String) result;
        UpgradeLogger.debug("Md5Task", "Md5Task result is:" + sha256Result + "mOnMd5TaskListener:" + listener);
        if (listener != null) {
            listener.onResult(sha256Result);
        }
    }

    /**
     * 根据传入的 path 校验文件
     *
     * @param path 文件全路径
     * @return 文件存在，返回文件路径;否则返回 null;
     */

    public static String verifyFile(String... path) {
        // Same check as CHECK_MD5 but on the calling thread.
        return verifyWithMode(path);
    }

    /**
     * 通过模式检查 md5
     *
     * @param paths 文件全路径
     * @return 文件存在，返回文件路径;否则返回 null;
     */

    private static String verifyWithMode(String[] paths) {
        String result = null;
        UpgradeLogger.debug("Md5Task", "strongCheckMd5:" + Arrays.toString(paths));
        // Null or fewer than four entries is rejected before any file is touched.
        if (paths == null || paths.length < 4) {//传入的参数错误
            return null;
        }
        // An empty patch hash selects full mode; for example, ["x.apk", h, "", t] checks x.apk
        // against h.
        boolean httpFlag = TextUtils.isEmpty(paths[2]) ? verifyFullApk(paths) : verifyPatchMode(paths);
        if (httpFlag) {
            // Returns the apk form of the path, since a pass in either mode means the full apk
            // verified.
            result = toApkPath(paths[0]);
        }
        return result;
    }

    /**
     * 检测全量的 apk 包，计算 md5
     */
    private static boolean verifyFullApk(String[] strings) {
        boolean result = false;
        UpgradeLogger.debug("Md5Task", "handleAllMode:" + Arrays.toString(strings));
        if (strings != null && strings.length >= 2
                && !TextUtils.isEmpty(strings[0]) && !TextUtils.isEmpty(strings[1])) {
            result = verifyApkFile(strings[0], strings[1]);
        }
        return result;
    }

    /**
     * 验证该全量包的 md5
     */
    private static boolean verifyApkFile(String filePath, String fileMd5) {
        boolean result = false;
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileMd5)) {
            // A path ending in .patch fails full mode outright.
            if (!filePath.endsWith(".apk")) {
                return false;
            }
            result = compareFileMd5(filePath, fileMd5);
        }
        return result;
    }

    /**
     * 新旧版本 md5(增量)
     *
     * @return 校验是否通过
     */
    private static boolean verifyPatchMode(String[] strings) {
        boolean result = false;
        UpgradeLogger.debug("Md5Task", "handlePatchMode:" + Arrays.toString(strings));
        if (strings != null && strings.length >= 4) {
            // Every entry, including [3], must be non-empty in patch mode.
            for (String param : strings) {
                if (TextUtils.isEmpty(param)) {
                    return false;
                }
            }
            String patchFileName = null;
            String apkFileName = null;
            // Example: "/d/x.apk" gives patch "/d/x.patch"; a path with neither suffix leaves both
            // names null.
            if (strings[0].endsWith(".apk")) {
                patchFileName = strings[0].replace(".apk", ".patch");
                apkFileName = strings[0];
            } else {
                if (strings[0].endsWith(".patch")) {
                    patchFileName = strings[0];
                    apkFileName = strings[0].replace(".patch", ".apk");
                }
            }
            UpgradeLogger.debug("Md5Task", "handlePatchMode apkFileName:" + apkFileName + " patchFileName:" + patchFileName);

            synchronized (LOCK) {
                // A full apk that exists and matches hash [1] wins, and the patch is not examined.
                boolean verifyApkFile = FileBridge.getInstance().exists(apkFileName) &&
                        verifyApkFile(apkFileName, strings[1]);
                if (verifyApkFile) { //全量包文件和md5 值正确
                    UpgradeLogger.debug("Md5Task", "handlePatchMode all mode file is right, return");
                    result = true;
                } else {
                    result = FileBridge.getInstance().exists(patchFileName);
                    if (!result) {
                        UpgradeLogger.debug("Md5Task", "handlePatchMode patch file" + patchFileName + " not exists");
                        return false;
                    } else {
                        UpgradeLogger.debug("Md5Task", "handlePatchMode patch file" + patchFileName + " exists");
                        //验证增量包的 md5 值，若错误则删除增量包后返回 false
                        result = compareFileMd5(patchFileName, strings[2]);
                        // Only a patch whose hash does not match is deleted. A matching patch is
                        // kept, but false is returned, as no verified apk is there for its path.
                        if (!result) {
                            UpgradeLogger.debug("Md5Task", "handlePatchMode patch file wrong");
                            FileBridge.getInstance().delete(patchFileName);
                            return false;
                        } else {
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 比较 md5
     *
     * @param filePath 文件路径
     * @param fileMd5  文件的 md5
     */
    private static boolean compareFileMd5(String filePath, String fileMd5) {
        boolean result;
        final String md5Right = ModuleManager.getInstance().getHashHelper().getFileHash(filePath);
        UpgradeLogger.debug("Md5Task", "compareFileMd5 md5Right:" + md5Right + " path:" + filePath + " md5:" + fileMd5);
        // An empty computed hash fails; otherwise case is ignored, so "ABC" matches "abc".
        if (TextUtils.isEmpty(md5Right)) {
            return false;
        }
        result = md5Right.equalsIgnoreCase(fileMd5);
        return result;
    }

    /**
     * 将文件名转为 apk ；
     * 避免一直使用 patch 文件名而导致出错
     */
    private static String toApkPath(String path) {
        // replace changes every ".patch" in the path, so "/d/x.patch" becomes "/d/x.apk".
        if (path.contains(".patch")) {
            return path.replace(".patch", ".apk");
        } else {
            return path;
        }
    }
}

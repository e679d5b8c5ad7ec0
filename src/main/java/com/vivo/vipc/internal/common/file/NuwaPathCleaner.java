package com.vivo.vipc.internal.common.file;

import android.content.Context;

import com.vivo.vipc.internal.executor.VipcDispatcher;
import com.vivo.vipc.internal.support.VipcLog;

import java.io.File;

/**
 * 将assets内vipc目录下的nuwa资源拷贝到/data/bbkcore并设置权限的Runnable
 */
public class NuwaPathCleaner implements Runnable {
    /**
     * 应用传入的context
     */
    private final Context context;
    /**
     * 资源文件
     */
    private final String srcNuwaFileName;

    private NuwaPathCleaner(Context context, String srcNuwaFileName) {
        this.context = context;
        this.srcNuwaFileName = srcNuwaFileName;
    }

    /**
     * Get CopyAssetRunnable instance
     *
     * @param context       调用copy的context
     * @param nuwaFileName  nuwa的文件名
     */
    public static NuwaPathCleaner of(Context context, String nuwaFileName) {
        return new NuwaPathCleaner(context, nuwaFileName);
    }

    /**
     * 投递到子线程执行
     */
    public void schedule() {
        // Runs on the shared single thread, so it never overlaps other tasks queued there and runs
        // in submission order.
        VipcDispatcher.getInstance().executeOnSingleThread(this);
    }

    @Override
    public void run() {
        VipcLog.debug("CopyAssetNuwaRunnable", "run: " + this);

        // copyAssets skips an existing destination, so an older file there is kept, but the chmod
        // below still runs every time.
        VipcFileUtils.copyAssets(context, "vipc" + File.separator + srcNuwaFileName, "/data/bbkcore" + File.separator + srcNuwaFileName);
        // 0644 is octal: read and write for owner, read only for group and others. The result is
        // ignored; a failure is only logged.
        VipcFileUtils.setPermissions("/data/bbkcore" + File.separator + srcNuwaFileName, 0644);
    }

    @Override
    public String toString() {
        return "CopyAssetNuwaRunnable{" +
                "mContext=" + context +
                ", mSrcNuwaFileName='" + srcNuwaFileName + '\'' +
                '}';
    }
}

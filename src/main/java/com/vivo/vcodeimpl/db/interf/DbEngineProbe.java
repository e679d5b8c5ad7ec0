/*
 * Probes whether the SQLCipher and WCDB database engines can be used, at most once per engine for
 * the life of the class. Each probe first looks for the engine's native library in the app's
 * native library directory and then loads its SQLiteOpenHelper class by name. Each engine keeps
 * two atomic flags. One records that the probe has started. The other holds the result, which
 * every later call returns. Subclasses call the protected static methods to choose an engine.
 */
package com.vivo.vcodeimpl.db.interf;

import android.content.pm.ApplicationInfo;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 数据库引擎探测，识别用户设备上的引擎兼容性
 */
public abstract class DbEngineProbe {
    private static final String LOG_TAG = RuleUtil.genTag(DbEngineProbe.class);

    /**
     * Set by getAndSet(true) on the first call, so each probe body runs at most once. The result
     * flags start false and stay false if a probe is skipped or throws.
     */
    private static final AtomicBoolean sqlcipherChecked     = new AtomicBoolean(false);
    private static final AtomicBoolean wcdbChecked          = new AtomicBoolean(false);
    private static final AtomicBoolean sqlcipherAvailable   = new AtomicBoolean(false);
    private static final AtomicBoolean wcdbAvailable        = new AtomicBoolean(false);

    /**
     * 返回sqlcipher是否安装
     * @return true 表示sqlcipher支持，false 表示sqlcipher不支持
     */
    protected static boolean isSqlCipherAvailable() {
        if (!sqlcipherChecked.getAndSet(true)) {
            try {
                // 探测类库文件
                ApplicationInfo info = TrackerConfigImpl.getInstance().getContext().getApplicationInfo();
                if (info == null) {
                    sqlcipherAvailable.set(false);
                    return sqlcipherAvailable.get();
                }
                String nativeLibraryDir = info.nativeLibraryDir;
                // Both the .so file and the Java class must be present. A missing library returns
                // false without trying Class.forName.
                if (nativeLibraryDir == null || !new File(nativeLibraryDir + "/libsqlcipher.so").exists()) {
                    sqlcipherAvailable.set(false);
                    return sqlcipherAvailable.get();
                }

                // 探测类
                Class<?> aClass = Class.forName("net.sqlcipher.database.SQLiteOpenHelper");
                sqlcipherAvailable.set(aClass != null);
            } catch (Exception e) {
                LogUtil.e(LOG_TAG,"sqlcipher class not found");
            }
        }
        return sqlcipherAvailable.get();
    }

    /**
     * 返回wcdb是否安装
     * @return true 表示wcdb支持，false 表示wcdb不支持
     */
    protected static boolean isWcdbAvailable() {
        // AIE 限定，只有AIE需要探测
        if (!wcdbChecked.getAndSet(true) && SystemUtil.isAIEPackage(TrackerConfigImpl.getInstance().getContext())) {
            // The checked flag is set before the AIE package test. For a non-AIE package, the
            // first call marks WCDB as checked, and every call then returns false without probing.
            try {
                // 探测类库文件
                if (TrackerConfigImpl.getInstance().getContext().getApplicationInfo() == null) {
                    wcdbAvailable.set(false);
                    return wcdbAvailable.get();
                }
                String nativeLibraryDir = TrackerConfigImpl.getInstance().getContext().getApplicationInfo().nativeLibraryDir;
                if (nativeLibraryDir == null || !new File(nativeLibraryDir + "/libwcdb.so").exists()) {
                    wcdbAvailable.set(false);
                    return wcdbAvailable.get();
                }

                // 探测类
                Class<?> aClass = Class.forName("com.tencent.wcdb.database.SQLiteOpenHelper");
                wcdbAvailable.set(aClass != null);
            } catch (Exception e) {
                LogUtil.e(LOG_TAG,"wcdb class not found");
            }
        }
        return wcdbAvailable.get();
    }

}

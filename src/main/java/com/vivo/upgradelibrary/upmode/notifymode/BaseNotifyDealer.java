/*
 * Shared base for notification dealers: each instance captures the progress-notification gap from
 * the builder when it is created. Static helpers find a declared method by reflection and read the
 * app's label. A protected helper builds the downloaded/total size text for a progress
 * notification.
 */
package com.vivo.upgradelibrary.upmode.notifymode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.utils.ConfigUtils;
import com.vivo.upgradelibrary.common.utils.FormatUtils;

import java.lang.reflect.Method;

public abstract class BaseNotifyDealer implements NotifyDealer {
    private static final String TAG = "BaseNotifyDealer";

    private static final String ROM_SUBFIX = "rom_";

    /**
     * 更新通知间隔
     */
    protected int mNotifyProgressGap = UpgradeModleBuilder.getsNotifyProgressGap();

    @Override
    public int getNotifyProgressGap() {
        // The gap is read once, when the instance is built, so later changes to the builder value
        // do not reach an existing dealer.
        return mNotifyProgressGap;
    }

    /**
     * 反射
     */
    public static Method getObjectMethod(Class<?> clazz, String method, Class<?>... classes) {
        try {
            // getDeclaredMethod finds only methods declared on clazz itself, of any visibility,
            // not inherited ones; setAccessible lets private ones be invoked.
            Method method1 = clazz.getDeclaredMethod(method, classes);
            method1.setAccessible(true);
            return method1;
        } catch (Throwable e) {
            // Any lookup failure, including the checked NoSuchMethodException, leaves unchanged
            // and unwrapped; the throw keyword only tells the compiler the method ends here.
            throw BaseNotifyDealer.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * 获取应用的名称
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            // Looks up this app's own package with flags 0, which is enough to read its label.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 获取下载进度字符文本
     */
    protected String getCreateUpdateNotificationProgress(int progress, long fileSize) {
        // Stays empty when size display is turned off in the config.
        String content = "";
        if(ConfigUtils.isShowProgressSize()){
            // progress is a percentage and fileSize is long, so the product is computed in long
            // and then truncated by integer division, e.g. 45% of 2,000,000 bytes gives 90,000,000
            // / 100 = 900,000 bytes before formatting.
            long currentSize = progress * fileSize / 100;
            content = FormatUtils.formatSize(currentSize) + "/" + FormatUtils.formatSize(fileSize);
        }
        return content;
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // throwable is thrown as it is, whatever its real type.
        throw (T) throwable;
    }

}

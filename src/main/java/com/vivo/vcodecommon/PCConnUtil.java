package com.vivo.vcodecommon;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.DbEntity;

import java.util.List;

/**
 * Status of single events for a PC debugging tool attached to the device. Reports are written to
 * the log only while the tool is attached, which the property "persist.vcode.pcconn" tells.
 * Status codes: 1 delayed, 2 uploaded, 3 dropped, 4 storage error.
 */
public final class PCConnUtil {
    private static final String TAG = RuleUtil.genTag(PCConnUtil.class);

    private PCConnUtil() {
    }

    public static boolean isConnection() {
        return "yes".equals(SystemUtil.getSystemProperties("persist.vcode.pcconn", "no"));
    }

    public static void eventReport(String rid, int status, String msg) {
        if (rid == null || !isConnection()) {
            return;
        }
        LogUtil.i(TAG, StringUtil.concat("rid:", rid, " status:", status, " msg:", msg));
    }

    public static void onSuccess(List<? extends DbEntity> list, int status, String msg) {
        if (list == null || !isConnection()) {
            return;
        }
        for (DbEntity entity : list) {
            if (entity != null) {
                eventReport(entity.getRid(), status, msg);
            }
        }
    }
}

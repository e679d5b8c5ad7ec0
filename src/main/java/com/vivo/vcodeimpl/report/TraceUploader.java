/*
 * Validates the arguments of one trace upload and, if they pass, builds and executes a
 * TraceUploadRequest that reports its result through the given listener.
 */
package com.vivo.vcodeimpl.report;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.http.ResponseListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 数据上传器
 */
public class TraceUploader {
    private static final String TAG = RuleUtil.genTag(TraceUploader.class);

    static void upload(String appId, final String moduleId, final List<TraceDbEntity> dataList,
            VersionInfo versionInfo, ResponseListener<JSONObject> listener, boolean checkFlag, boolean checkInfo) {
        // Without a listener no request is made and no result is reported.
        if (null == listener) {
            return;
        }

        // Bad module id, empty list or empty app id are answered synchronously with error 6 on the
        // calling thread.
        if (!RuleUtil.isLegalModuleId(moduleId) || dataList == null || dataList.isEmpty()
                || TextUtils.isEmpty(appId)) {
            listener.onError(6, "report params illegal!");
            return;
        }

        LogUtil.d(TAG, "reportSingleDataList");
        new TraceUploadRequest(moduleId, listener, dataList, appId, versionInfo, checkFlag, checkInfo).execute();
    }
}

/*
 * Builds flat string maps of engine-init, recognition and synthesis statistics and passes each one
 * to the IDataTracker service under a numeric event id. The service is looked up once, in the
 * singleton's constructor. If it is absent, or setDisabled(true) was called, every report method
 * returns without uploading. Durations are differences of millisecond timestamps on the session
 * records, clamped by formatDuration so that negative, zero or over-one-minute spans are sent as
 * "0". Apart from the disabled flag, the report methods keep no state between calls.
 */
package com.vivo.speechsdk.module.session.tracker;

import android.text.TextUtils;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.session.EngineInfo;
import com.vivo.speechsdk.module.api.tracker.IDataTracker;
import com.vivo.speechsdk.module.session.model.AsrSessionInfo;
import com.vivo.speechsdk.module.session.model.TtsSessionInfo;

import java.util.HashMap;

public class SessionTracker2 {

    private static final String TAG = "Tracker";
    private static final int MAX_DURATION_MS = 1000 * 60;    // 时间差大于1分钟统计时长为0
    /**
     * volatile, so the double-checked lazy creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile SessionTracker2 INSTANCE;
    private IDataTracker tracker;
    private boolean disabled;

    private SessionTracker2() {
        // The service is looked up only here, so a service registered after the first getInstance
        // call is never used by this instance.
        tracker = (IDataTracker) ModuleManager.getInstance().getService("Tracker", null);
    }

    public static SessionTracker2 getInstance() {
        if (INSTANCE == null) {
            synchronized (SessionTracker2.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SessionTracker2();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Takes effect on the next report call; nothing is queued while disabled.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /***
     *  上报引擎初始化统计
     */
    public void reportEngineInit(int event, EngineInfo info) {
        if (tracker == null || disabled) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // 引擎类型
        params.put("ent", String.valueOf(info.ent));
        // 初始化时长
        params.put("init_dur", String.valueOf(info.initEndTime - info.initStartTime));
        // 引擎名
        params.put("md_name", info.mdName);
        // 模块版本号
        params.put("md_v", info.mdVersion);
        // 业务名
        params.put("biz_name", info.bizName);
        // 错误码
        params.put("errcode", String.valueOf(info.errorCode));
        // event_id: 5 初始化统计
        tracker.upload(5, params);
    }

    /**
     * Uploads id 6 on session end (event 10), id 7 on command-word results (event 18), and id 11
     * when event 7 arrives for engine type 4 with a non-empty sid. A record without engineInfo is
     * logged and skipped.
     */
    public void reportAsrEvent(int event, AsrSessionInfo info) {
        if (tracker == null || disabled) {
            return;
        }
        if (info.engineInfo == null) {
            LogUtil.w(TAG, "EngineInfo is Null !!! ");
            return;
        }
        // 事件10：会话结束，上报识别统计
        if (event == 10) {
            HashMap<String, String> params = new HashMap<>();
            // 引擎类型
            params.put("ent", String.valueOf(info.engineInfo.ent));
            // String.valueOf turns a missing request id into the text "null".
            params.put("req_id", String.valueOf(info.requestParams.getString("key_request_id")));
            // 引擎名字
            params.put("md_name", info.engineInfo.mdName);
            // 模块版本号
            params.put("md_v", info.engineInfo.mdVersion);
            // 识别模式
            if (info.engineInfo.ent == 3 || info.engineInfo.ent == 5) {
                // Engine types 3 and 5 report the mode stored on the record; other engine types
                // report the mode from the request bundle.
                params.put("asr_mode", String.valueOf(info.asrMode));
            } else {
                params.put("asr_mode", String.valueOf(info.requestParams.getString("key_request_mode")));
            }
            // 识别总时长
            params.put("all_dur", formatDuration(info.endTime - info.startTime));
            // 识别拾音时长
            params.put("speech_dur", formatDuration(info.speechEndTime - info.speechStartTime));
            // 识别首字时长
            params.put("fir_txt_dur", formatDuration(info.firstTextTime - info.speechStartTime));
            // 识别尾字时长: 若本端vad结束，则为本端vad到收到尾字时间，否则若手动结束或销毁，则为手动结束或销毁到收到尾字时间,
            // 否则为云端vad到收到尾字时间, 都没有则为0
            long lastTxtTime = 0L;
            // Example: localVadTime 1000, userStopTime 1200 and lastTextTime 1800 give 800,
            // because a local VAD time wins over a user stop. With none of the three times set,
            // the value is 0 and is sent as "0".
            if (info.localVadTime != 0) {
                lastTxtTime = info.lastTextTime - info.localVadTime;
            } else if (info.userStopTime != 0) {
                lastTxtTime = info.lastTextTime - info.userStopTime;
            } else {
                lastTxtTime = info.cloudVadTime == 0 ? 0L : info.lastTextTime - info.cloudVadTime;
            }
            params.put("las_txt_dur", formatDuration(lastTxtTime));
            params.put("end_reason", getEndReason(info));
            // nlu时长计算
            long nluDur = info.nluEndTime == 0L ? 0L : info.nluEndTime - info.nluStartTime;
            // A started but unfinished NLU step (nluEndTime still 0) reports 0.
            params.put("nlu_dur", formatDuration(nluDur));
            // 业务名
            params.put("biz_name", info.engineInfo.bizName);
            // 是否复用
            params.put("reuse_conn", String.valueOf(info.reuseConn));
            // 包名
            params.put("pkg", info.engineInfo.mPkg);
            // sid
            params.put("sid", info.sid);
            // 错误码
            params.put("errcode", String.valueOf(info.errorCode));

            // event_id: 6 识别统计
            tracker.upload(6, params);
        }

        // 事件18：命令词结果统计
        if (event == 18) {
            HashMap<String, String> params = new HashMap<>();
            // 引擎类型
            params.put("ent", String.valueOf(info.engineInfo.ent));
            // Without hotwordInfo, both fields are sent as empty strings rather than left out.
            if (info.hotwordInfo != null) {
                // 尾点
                params.put("end_reason", String.valueOf(info.hotwordInfo.mMessage));
                // 错误码
                params.put("errcode", String.valueOf(info.hotwordInfo.mError));
            } else {
                // 尾点
                params.put("end_reason", "");
                // 错误码
                params.put("errcode", "");
            }
            // event_id: 7
            tracker.upload(7, params);
        }

        /*
         * 上报识别session_id生成
         * */
        if (info.engineInfo.ent == 4
                && event == 7 &&
                !TextUtils.isEmpty(info.sid)) {
            HashMap<String, String> map = new HashMap<>();
            // 请求id
            map.put("requestId", String.valueOf(info.requestParams.getString("key_request_id")));
            // sid
            map.put("sid", info.sid);
            tracker.upload(11, map);
        }

    }

    /**
     * Uploads id 8 on session end (event 10) and id 12 when event 7 arrives for engine type 4 with
     * a non-empty sid.
     */
    public void reportTtsEvent(int event, TtsSessionInfo info) {
        if (tracker == null || disabled) {
            return;
        }
        // 事件10：会话结束，上报合成统计
        if (event == 10) {
            HashMap<String, String> params = new HashMap<>();
            // 引擎类型
            params.put("ent", String.valueOf(info.engineInfo.ent));
            // 请求Id
            if (info.sessionInfo != null) {
                // req_id is left out of the map when sessionInfo is null.
                params.put("req_id", String.valueOf(info.sessionInfo.mRequestId));
            }
            // 卡顿时长
            params.put("stuck_time", formatDuration(info.stuckTime));
            // 引擎名
            params.put("md_name", info.engineInfo.mdName);
            // 模块版本号
            params.put("md_v", info.engineInfo.mdVersion);
            // 合成总时长
            params.put("all_dur", formatDuration(info.endTime - info.startTime));
            // 播报时长
            params.put("play_dur", formatDuration(info.playEndTime - info.playStartTime));
            // 合成首包时间
            params.put("fir_byte_dur", formatDuration(info.firstByteTime - info.startTime));
            // 结束原因
            String endReason = "";
            // Order of precedence: a user stop first, then a non-zero error code (reported as its
            // errorReason, or "error" when that is 0), then "play_end" if playback ended, and
            // otherwise "other".
            if (info.userStopTime != 0) {
                endReason = "user_stop";
            } else if (info.errorCode != 0) {
                endReason = info.errorReason == 0 ? "error" : String.valueOf(info.errorReason);
            } else {
                endReason = info.playEndTime != 0L ? "play_end" : "other";
            }
            params.put("end_reason", endReason);
            // 业务名
            params.put("biz_name", info.engineInfo.bizName);
            // 包名
            params.put("pkg", info.engineInfo.mPkg);
            // rtf：合成时长/音频时长，无有效合成时间或音频长度时为0
            double rtf = 0.00;
            // rtf is added only when audioFormat is set; without a synthesis end time or an audio
            // length it stays "0.00".
            if (info.audioFormat != null) {
                // Example: 32000 bytes at sampleRate 16000 is 32000 / (16 * 16000 / 8) = 1 s, that
                // is 1000 ms of audio; a synthesis ending 800 ms after startTime gives an rtf of
                // 0.80.
                if (info.synthesisEndTime != 0L && info.audioDataLength != 0) {
                    // 音频时长换算公式： 音频长度 = 音频数据大小 / （采样率 * 采样位数 * 声道数 /8)，采样位数16，单声道
                    rtf = (info.synthesisEndTime - info.startTime)
                            / (info.audioDataLength / (16 * info.sampleRate * 1.0 / 8) * 1000.0);
                }
                params.put("rtf", String.format("%.2f", rtf));
            }
            // sid
            params.put("sid", info.sid);
            // 是否复用
            params.put("reuse_conn", String.valueOf(info.reuseConn));
            // 错误码
            params.put("errcode", String.valueOf(info.errorCode));
            // event_id: 8 语音合成统计
            tracker.upload(8, params);

        }

        /*
         * 上报合成session_id生成
         * */
        if (info.engineInfo.ent == 4
                && event == 7 &&
                !TextUtils.isEmpty(info.sid)) {
            HashMap<String, String> map = new HashMap<>();
            // 请求id
            map.put("requestId", String.valueOf(info.sessionInfo == null ? null : info.sessionInfo.mRequestId));
            // sid
            map.put("sid", info.sid);
            tracker.upload(12, map);
        }

    }

    /**
     * 各阶段时间差不大于0或大于1分钟，则记为0
     */
    private String formatDuration(long time) {
        // Example: -5 and 0 give "0", 60000 gives "60000", and 60001 gives "0".
        if (time <= 0 || time > MAX_DURATION_MS) {
            return String.valueOf(0);
        }
        return String.valueOf(time);
    }

    /**
     * 用户结束，异常退出，云端尾点，本地尾点，最终结果
     */
    private String getEndReason(AsrSessionInfo info) {
        // Checks in order. A user stop maps stopType 23, 22 and 11 to destroy, cancel and stop,
        // and any other stopType yields an empty reason. An error counts only if NLU never
        // started. Then come the cloudVad flag, the local VAD time and receipt of the last result,
        // with "other" as the fallback.
        String reason = "";
        if (info.userStopTime != 0L) {
            switch (info.stopType) {
                case 23:
                    reason = "user_destroy";
                    break;
                case 22:
                    reason = "user_cancel";
                    break;
                case 11:
                    reason = "user_stop";
                    break;
                default:
                    break;
            }
        } else if (info.errorCode != 0 && info.nluStartTime == 0) {
            reason = info.errorReason == 0 ? "error" : String.valueOf(info.errorReason);
        } else if (info.cloudVad != 0) {
            reason = "cloud_vad";
        } else if (info.localVadTime != 0) {
            reason = "local_vad";
        } else if (info.lastResultReceived) {
            reason = "last_result";
        } else {
            reason = "other";
        }
        return reason;
    }

}

/*
 * Prepares trace entities before they are stored. setupEntity stamps each entity with the session
 * id, network subtype and main SIM, then uses a per-module history of recent entities to build its
 * trace id and, when configured, its context parameters. The history in entityCache is read and
 * changed only inside the synchronized setupEntity. buildTraceId and buildPreParams see the
 * history as it was before the current entity is added.
 */
package com.vivo.vcodeimpl.report;

import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.util.UserTagManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TraceEntityPreparer {
    private static final String TAG = RuleUtil.genTag(TraceEntityPreparer.class);
    /**
     * One random id per preparer instance, so every entity set up by the same instance shares the
     * same sid.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Maps a module id to at most five recent entities, oldest first; entities are added only for
     * events whose config has jump set to "1".
     */
    private final Map<String, LinkedList<TraceDbEntity>> entityCache = new ConcurrentHashMap<String, LinkedList<TraceDbEntity>>();

    TraceEntityPreparer() {
    }

    public synchronized void setupEntity(TraceDbEntity traceEntity) {
        if (traceEntity == null) {
            return;
        }
        if (traceEntity.isSetup()) {
            LogUtil.i(TAG, "has already setup, do not setup again");
            return;
        }
        traceEntity.setSid(sessionId);
        traceEntity.setNo(String.valueOf(NetworkUtils.getNetWorkSubType()));
        traceEntity.setMs(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        // Cleared here so that an entity whose event has no config returns unmarked and can be set
        // up again later.
        traceEntity.setSetup(false);

        ModuleConfig.EventConfig eventConfig = ModuleConfigManager.getInstance().getEventConfig(traceEntity.getModuleId(), traceEntity.getEventId());
        if (eventConfig == null) {
            return;
        }
        traceEntity.setNetLimit(eventConfig.getNetTypeCode());
        LinkedList<TraceDbEntity> entityList = entityCache.get(traceEntity.getModuleId());
        if (entityList == null) {
            entityList = new LinkedList<TraceDbEntity>();
            entityCache.put(traceEntity.getModuleId(), entityList);
        }

        //判断是否需要拼接上下文参数并拼接上下文参数
        if ("1".equals(eventConfig.getGround())) {
            traceEntity.setPreParams(buildPreParams(entityList));
        }
        //拼接tid
        traceEntity.setTraceId(buildTraceId(entityList));
        traceEntity.setSetup(true);
        if ("1".equals(eventConfig.getJump())) {
            // A repeat of the last recorded event is not appended, so the history never holds the
            // same event id twice in a row.
            if (!entityList.isEmpty() && entityList.getLast().getEventId().equals(traceEntity.getEventId())) {
                traceEntity.setSize(JsonUtil.traceDbEntity2json(traceEntity).length());
                return;
            }
            entityList.addLast(traceEntity);
            // Caps the history at five by dropping the oldest entry.
            if (entityList.size() > 5) {
                entityList.removeFirst();
            }
        }
        // Size is measured last so it covers every field set above.
        traceEntity.setSize(JsonUtil.traceDbEntity2json(traceEntity).length());
    }

    private String buildTraceId(LinkedList<TraceDbEntity> entityList) {
        if (entityList == null || entityList.isEmpty()) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (TraceDbEntity entity : entityList) {
            result.append(entity.getEventId()).append("-");
        }

        if (result.length() > 0) {
            // Drops the trailing "-".
            result.delete(result.length() - 1, result.length());
        }

        return result.toString();
    }

    private Map<String, String> buildPreParams(LinkedList<TraceDbEntity> entityList) {
        if (entityList == null || entityList.isEmpty()) {
            return null;
        }
        Map<String, String> preParams = new HashMap<String, String>();
        // Older entries get longer prefixes: with three cached entities, the first one holding
        // pierce params gets keys like "@@@key" and the next "@@key".
        StringBuilder preFix = new StringBuilder();
        for (int i = 0; i < entityList.size(); i++) {
            preFix.append("@");
        }
        for (int i = 0; i < entityList.size(); i++) {
            TraceDbEntity pastEntity = entityList.get(i);
            Map<String, String> params = pastEntity.getPierceParams();
            if (params != null) {
                Map<String, String> checkedParams = UserTagManager.checkParams(pastEntity.getModuleId(), pastEntity.getEventId(), params);
                if (checkedParams != null) {
                    params = checkedParams;
                }
                for (String key : params.keySet()) {
                    preParams.put(preFix.toString() + key, params.get(key));
                }
                // The prefix shrinks only after an entity that has pierce params, so entities
                // without them do not use up a level.
                preFix.deleteCharAt(preFix.length() - 1);
            }
        }

        return preParams;
    }
}

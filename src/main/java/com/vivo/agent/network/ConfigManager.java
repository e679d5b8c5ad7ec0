/*
 * Keeps an in-memory list of content keys and their last modify times, fetched from the server.
 * fetchModifyTime builds the common request parameters, calls getListUpdateTime on the main API
 * service, and parses the reply, replacing the stored list on success; the getters then read that
 * list under the instance lock. addUpdateTimes appends entries from elsewhere, and copyUpdateTimes
 * hands out detached copies.
 */
package com.vivo.agent.network;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.base.web.WebClientManager;
import com.vivo.agent.base.web.json.bean.UpdateTimeJsonBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 一些配置的获取以及管理
 */
public class ConfigManager {
    private static volatile ConfigManager instance;

    /**
     * 所有内容模块的更新时间列表
     */
    private List<UpdateTimeJsonBean.UpdateTimeData> updateTimes;

    /**
     * Assigned only here; all later reads and writes go through this instance's synchronized
     * methods.
     */
    private ConfigManager() {
        this.updateTimes = Collections.synchronizedList(new ArrayList<UpdateTimeJsonBean.UpdateTimeData>());
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (WebClientManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取更新时间的副本。
     * 返回的时候需要复制一份，避免被其他线程修改。
     *
     * @return 更新时间列表的副本
     */
    public synchronized List<UpdateTimeJsonBean.UpdateTimeData> copyUpdateTimes() {
        // Copies only the content key and modify time of each entry into new objects, so callers
        // can change the result without touching the stored list.
        List<UpdateTimeJsonBean.UpdateTimeData> result = Collections.
                synchronizedList(new ArrayList<UpdateTimeJsonBean.UpdateTimeData>());
        if (updateTimes != null) {
            for (UpdateTimeJsonBean.UpdateTimeData data : updateTimes) {
                UpdateTimeJsonBean.UpdateTimeData newData = new UpdateTimeJsonBean.UpdateTimeData();
                newData.setContentKey(data.getContentKey());
                newData.setModifyTime(data.getModifyTime());
                result.add(newData);
            }
        }
        return result;
    }

    /**
     * Appends without removing older entries for the same key; since lookups return the first
     * match, an earlier time for a key hides a later appended one. A null list is ignored.
     */
    public synchronized void addUpdateTimes(List<UpdateTimeJsonBean.UpdateTimeData> updateTimes) {
        if(updateTimes == null)
            return;
        this.updateTimes.addAll(updateTimes);
    }

    public synchronized boolean hasUpdateTimes() {
        return updateTimes != null && !updateTimes.isEmpty();
    }

    /**
     * 根据内容的key，获取对应的最后一次更新时间。
     * 更新时间为负数的情况都理解为无效值！
     *
     * @param key 内容的key
     * @return 内容的最后一次更新时间
     */
    public synchronized long getModifyTimeByKey(String key) {
        // Negative means no usable time; -1 is returned both for an empty list and for an unknown
        // key.
        if (updateTimes == null || updateTimes.isEmpty()) {
            return -1L;
        }
        // Linear scan; key must not be null, as key.equals is called on it.
        for (int i = 0, total = updateTimes.size(); i < total; i++) {
            UpdateTimeJsonBean.UpdateTimeData data = updateTimes.get(i);
            if (data != null && key.equals(data.getContentKey())) {
                return data.getModifyTime();
            }
        }
        return -1L;
    }

    private static Map loadUpdateTimeMap() throws Exception {
        // Builds the common request parameters for the application, which are then passed to
        // getListUpdateTime.
        return CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getApplication(), false);
    }

    /**
     * 请求更新时间列表中单个内容的时间。如果key对应的结果不存在，则作失败处理。
     *
     * @param key 要获取的内容更新时间的key
     * @return 一个被观察的结果
     */
    public synchronized Observable<Long> fetchModifyTime(final String key) {
        // The lock covers only building the chain, not running it. Nothing happens until
        // subscription: the parameters are built then, the request is made and the reply parsed;
        // any exception along the way reaches the subscriber as an error.
        return Observable.fromCallable(new Callable<Map>() {
            @Override
            public Map call() throws Exception {
                return loadUpdateTimeMap();
            }
        }).flatMap(new Function<Map, ObservableSource<UpdateTimeJsonBean>>() {
            @Override
            public ObservableSource<UpdateTimeJsonBean> apply(Map map) throws Exception {
                return requestUpdateTimes(map);
            }
        }).map(new Function<UpdateTimeJsonBean, Long>() {
            @Override
            public Long apply(UpdateTimeJsonBean updateTimeJsonBean) throws Exception {
                return parseModifyTime(key, updateTimeJsonBean);
            }
        });
    }

    private static ObservableSource requestUpdateTimes(Map map) throws Exception {
        return ApiClient.getInstance().getApiService().
                getListUpdateTime(map);
    }

    /**
     * Locks the instance because it rewrites the shared list. Example: code 0 with entries a:100
     * and b:200 and key b replaces the list with both and returns 200; key c also replaces the
     * list but ends in an error.
     */
    private synchronized Long parseModifyTime(String key, UpdateTimeJsonBean updateTimeJsonBean) throws Exception {
        if (updateTimeJsonBean == null) {
            throw new IllegalArgumentException("updateTimeJsonBean is null");
        }
        // A non-zero code leaves the stored list as it was.
        if (updateTimeJsonBean.getCode() != 0) {
            throw new IllegalArgumentException("code is not 0, code value is " + updateTimeJsonBean.getCode());
        }
        List<UpdateTimeJsonBean.UpdateTimeData> dataList = updateTimeJsonBean.getData();
        if (CollectionUtils.isEmpty(dataList)) {
            // An empty reply clears stored times before failing, so getModifyTimeByKey then
            // returns -1 for every key.
            updateTimes.clear();
            throw new IllegalArgumentException("data list is empty");
        }
        // 成功的数据才赋值
        updateTimes.clear();
        updateTimes.addAll(dataList);

        long value = -1L;
        boolean ensureKey = false;
        for (int i = 0, total = dataList.size(); i < total; i++) {
            UpdateTimeJsonBean.UpdateTimeData data = dataList.get(i);
            if (key.equals(data.getContentKey())) {
                value = data.getModifyTime();
                ensureKey = true;
                break;
            }
        }

        if (!ensureKey) {
            throw new IllegalArgumentException("none key is " + key);
        }

        return value;
    }
}

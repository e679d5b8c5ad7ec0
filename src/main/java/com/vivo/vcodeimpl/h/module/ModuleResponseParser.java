/*
 * Reads the "data" object of a module response into a map keyed "fids", "nids" and "kids", each
 * holding that array's non-empty id strings. Alongside, it records a group mapping in AppInfo from
 * each id to the id that starts its block of 20 array positions. The mapping is passed to
 * AppInfo.addGroups in batches of at most 20, and saveGroups runs once after all three arrays. A
 * missing or empty data object reports failure code 3 to QualityEventManager and returns null.
 */
package com.vivo.vcodeimpl.h.module;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.http.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleResponseParser implements JsonParser<Map<String, List<String>>> {

    private static final String TAG = RuleUtil.genTag(ModuleResponseParser.class);

    private final String moduleId;

    @Override
    public Map<String, List<String>> parse(JSONObject json) {
        return parseModules(json);
    }

    public ModuleResponseParser(String moduleId) {
        this.moduleId = moduleId;
    }

    public Map<String, List<String>> parseModules(JSONObject json) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "module response = " + json.toString());
        }

        JSONObject data = json.optJSONObject("data");

        if (data == null || data.length() == 0) {
            QualityEventManager.getInstance().onModuleFailed(moduleId, 3);
            return null;
        }

        JSONArray fids = data.optJSONArray("fids");
        JSONArray kids = data.optJSONArray("kids");
        JSONArray nids = data.optJSONArray("nids");

        // One parentMap buffer is shared by the three collectIds calls; each call leaves it empty,
        // so batches never mix arrays.
        Map<String, List<String>> map = new HashMap<>();
        List<String> fidsList = new ArrayList<>();
        List<String> nidsList = new ArrayList<>();
        List<String> kidsList = new ArrayList<>();

        Map<String, String> parentMap = new HashMap<>();
        collectIds(fids, map, fidsList, parentMap, "fids");
        collectIds(nids, map, nidsList, parentMap, "nids");
        collectIds(kids, map, kidsList, parentMap, "kids");

        com.vivo.vcodeimpl.core.AppInfo.saveGroups();

        return map;
    }

    private void collectIds(JSONArray idArray, Map<String, List<String>> map,
                            List<String> idList, Map<String, String> parentMap, String key) {
        // Example with 45 distinct non-empty ids: positions 0–19 map to id[0], 20–39 to id[20] and
        // 40–44 to id[40], giving batches of 20, 20 and then 5.
        String parentId = null;
        if (idArray != null && idArray.length() > 0) {
            for (int i = 0; i < idArray.length(); i++) {
                String idx = idArray.optString(i);
                if (!TextUtils.isEmpty(idx)) {
                    idList.add(idx);
                    // The block start follows the array position i, not the count of ids kept. If
                    // the element at a multiple of 20 is empty, the previous block's parent (or
                    // null at the start) stays in use.
                    if (i % 20 == 0) {
                        parentId = idx;
                    }
                    parentMap.put(idx, parentId);
                    // 每20对放到缓存里
                    if (parentMap.size() == 20) {
                        com.vivo.vcodeimpl.core.AppInfo.addGroups(parentMap);
                        parentMap.clear();
                    }
                }
            }
            // A key is put only when its array held at least one non-empty id, so a missing key
            // means no ids, not an empty list.
            if (idList.size() > 0) {
                map.put(key, idList);
                if (parentMap.size() > 0) {
                    com.vivo.vcodeimpl.core.AppInfo.addGroups(parentMap);
                    parentMap.clear();
                }
            }
        }
    }

}

package com.vivo.agent.executor.scene;

import com.vivo.agent.util.LogUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the travel scene card content (JSON) into a map from field name to its text, e.g.
 * "start_time" to "08:00". Fields nested in objects or arrays are read too; a later field of the
 * same name wins. Returns null when the content is not JSON.
 */
public class SceneDataParser {
    private static final String TAG = "SceneDataParser";

    public HashMap<String, String> parse(String data) {
        try {
            HashMap<String, String> store = new HashMap<>();
            collect(new JSONObject(data), store);
            return store;
        } catch (Exception e) {
            LogUtils2.error(TAG, "parse scene data failed", e);
            return null;
        }
    }

    private void collect(Object node, HashMap<String, String> store) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    collect(value, store);
                } else if (value != null && value != JSONObject.NULL) {
                    store.put(key, String.valueOf(value));
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                collect(array.opt(i), store);
            }
        }
    }
}

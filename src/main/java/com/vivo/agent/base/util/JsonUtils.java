/*
 * Parses and checks JSON text. createGson returns a Gson whose Map adapter reads JSON into nested
 * HashMap and ArrayList values, keeping every number as its original text, while writing goes
 * through a plain Gson. isJsonValid accepts only text that parses as an object or an array, and
 * toJsonString serializes a string list.
 */
package com.vivo.agent.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static Gson createGson() {
        // registerTypeAdapter binds to the exact type Map, so targets declared as HashMap or
        // another Map type keep Gson's default handling.
        return new GsonBuilder()
                .registerTypeAdapter(Map.class, new MapTypeAdapter())
                .create();
    }

    private static class MapTypeAdapter extends TypeAdapter<Object> {
        @Override
        public Object read(JsonReader in) throws IOException {
            return readMap(in);
        }


        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            // Writing hands the map to a fresh default Gson, so only reading differs from default
            // behavior.
            writeNullMap(out, (Map) value);
        }
        public void writeNullMap(JsonWriter jsonWriter, Map map) throws IOException {
            new Gson().toJson(map, Map.class, jsonWriter);
        }

        public Map<String, Object> readMap(JsonReader in) throws IOException {
            return (Map<String, Object>) readValue(in);
        }

        /**
         * Each recursive call consumes exactly one complete value, leaving the reader on the next
         * sibling or closing token.
         */
        private Object readValue(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    List<Object> list = new ArrayList<Object>();
                    in.beginArray();
                    while (in.hasNext()) {
                        list.add(readValue(in));
                    }
                    in.endArray();
                    return list;
                case BEGIN_OBJECT:
                    Map<String, Object> map = new HashMap<String, Object>();
                    in.beginObject();
                    while (in.hasNext()) {
                        map.put(in.nextName(), readValue(in));
                    }
                    in.endObject();
                    return map;
                case STRING:
                case NUMBER:
                    // Numbers come back through nextString, so {"n": 1} yields the String "1"
                    // rather than the Double 1.0 that default Gson maps produce.
                    return in.nextString();
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    // Reached for END_ARRAY, END_OBJECT, NAME or END_DOCUMENT, none of which can
                    // start a value.
                    throw new IllegalStateException("NumberAsStringTypeAdapter exception!");
            }
        }
    }

    public static boolean isJsonValid(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        boolean valid = true;
        // A bare scalar such as "42" fails both constructors and yields false.
        try {
            JSONObject obj = new JSONObject(json);
        } catch (JSONException ex) {
            try {
                JSONArray obj = new JSONArray(json);
            } catch (JSONException ex1) {
                valid = false;
            }
        }
        return valid;
    }

    public static String toJsonString(ArrayList<String> list) {
        if (list == null || list.isEmpty()) {
            // An empty list returns null rather than "[]", so null and empty input give the same
            // result.
            return null;
        }
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}

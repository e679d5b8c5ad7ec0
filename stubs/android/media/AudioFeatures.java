// Stand-in for the vendor framework class android.media.AudioFeatures (not in android-all):
// the device answers no audio feature query, so every query returns an empty answer.
package android.media;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class AudioFeatures {
    public static final String VALUE_OK = "ok";

    public AudioFeatures(Context context, Object arg1, Object arg2) {
    }

    public String getAudioFeature(String keys, Object arg) {
        return "";
    }

    public void setAudioFeature(String keyValues, Object arg) {
    }

    /** "key=value;key=value" parameters of the audio feature calls. */
    public static class TagParameters {
        private final Map<String, String> values = new LinkedHashMap<>();

        public TagParameters(String text) {
            if (text == null) {
                return;
            }
            for (String pair : text.split(";")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    values.put(pair.substring(0, i), pair.substring(i + 1));
                } else if (!pair.isEmpty()) {
                    values.put(pair, "");
                }
            }
        }

        public void put(String key, boolean value) {
            values.put(key, String.valueOf(value));
        }

        public String get(String key) {
            return values.get(key);
        }

        public boolean getBoolean(String key, boolean def) {
            String value = values.get(key);
            return value == null ? def : Boolean.parseBoolean(value);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
            return sb.toString();
        }
    }
}

package com.vivo.agent.model.bean.language;

import java.util.List;

/**
 * A phrase found on the web for the translated word, with its meanings.
 */
public class Payload {
    private String key;
    private List<String> values;

    public Payload(String key, List<String> values) {
        this.key = key;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }
}

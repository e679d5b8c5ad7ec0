package com.vivo.upgradelibrary.common.bean;

import android.view.View;
import android.widget.CompoundButton;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the upgrade dialog shows: per view key (1 title, 2 version, 4 description title,
 * 5 description, 6 progress, 7 checkbox, 9 install message, 10 error, 11 positive, 12 single and
 * 13 negative button, 21 size, 22 patch size) a message number or value, and the button listeners.
 */
public class DialogInfo {
    private final Map<Integer, Integer> viewInfoMap = new LinkedHashMap<>();
    private final Map<Integer, View.OnClickListener> viewListenerMap = new LinkedHashMap<>();
    private final Map<Integer, CompoundButton.OnCheckedChangeListener> checkedChangeListenerMap = new LinkedHashMap<>();
    private boolean backKeyUsed = true;

    public DialogInfo put(int key, int value) {
        viewInfoMap.put(key, value);
        return this;
    }

    public DialogInfo setListener(int key, View.OnClickListener listener) {
        viewListenerMap.put(key, listener);
        return this;
    }

    public DialogInfo setCheckedChangeListener(int key, CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListenerMap.put(key, listener);
        return this;
    }

    public Map<Integer, Integer> getViewInfoMap() {
        return viewInfoMap;
    }

    public Map<Integer, View.OnClickListener> getViewListenerMap() {
        return viewListenerMap;
    }

    public Map<Integer, CompoundButton.OnCheckedChangeListener> getCheckedChangeListenerMap() {
        return checkedChangeListenerMap;
    }

    public boolean isBackKeyUsed() {
        return backKeyUsed;
    }

    public DialogInfo setBackKeyUsed(boolean backKeyUsed) {
        this.backKeyUsed = backKeyUsed;
        return this;
    }
}

package com.vivo.agent.executor.screen;

import java.util.Map;

/**
 * What the reading panel and its dialogs post on EventBus to ScreenManager: type 0 and 1 are
 * delete results, 2 an item tap, 3 a limit-dialog answer, 4 a batch start or reset, 100 a mask reset.
 */
public class ScreenEvent {
    private final int type;
    private final boolean deleteAll;
    public Map<String, String> extras;
    public boolean isNovel;

    public ScreenEvent(int type, boolean deleteAll, Map<String, String> extras) {
        this.type = type;
        this.deleteAll = deleteAll;
        this.extras = extras;
    }

    public int getType() {
        return type;
    }

    public boolean isDeleteAll() {
        return deleteAll;
    }
}

/*
 * Collects display options for one interaction request and hands them to the session controller
 * through PresentWindow.showDialog. The command lists stay null until the first non-empty command
 * is added, so callers must null-check the getters. The enabled flag is fixed at construction, the
 * mode is kept to 0 or 1, and the indexes hold one first/last pair.
 */
package com.vivo.agent.interaction;

import android.text.TextUtils;

import com.vivo.agent.model.bean.HotComandBean;

import java.util.ArrayList;
import java.util.List;

public class PresentWindowBuilder {
    private List<String> stringCommands;
    private List<HotComandBean> hotCommands;
    private final boolean enabled;
    private int mode;
    private int[] indexes;

    public PresentWindowBuilder() {
        this(false);
    }

    public PresentWindowBuilder(boolean enabled) {
        this.enabled = enabled;
        this.mode = 0;
    }

    public List<String> getStringCommands() {
        return stringCommands;
    }

    public List<HotComandBean> getHotCommands() {
        return hotCommands;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getMode() {
        return mode;
    }

    public int[] getIndexes() {
        return indexes;
    }

    public void setMode(int mode) {
        // Any value other than 1 becomes 0, for example 2 gives 0.
        this.mode = (mode == 1) ? 1 : 0;
    }

    public void addHotCommand(String cmd) {
        if (!TextUtils.isEmpty(cmd)) {
            if (null == hotCommands) {
                hotCommands = new ArrayList<>();
            }
            // Each hot command is wrapped with 0 as its first constructor argument.
            hotCommands.add(new HotComandBean(0, cmd));
        }
    }

    public void addStringCommand(String cmd) {
        if (!TextUtils.isEmpty(cmd)) {
            if (null == stringCommands) {
                stringCommands = new ArrayList<>();
            }
            stringCommands.add(cmd);
        }
    }

    /**
     * A null or empty array is ignored, and null or empty strings inside it are skipped by
     * addStringCommand.
     */
    public void addStringCommands(String[] cmds) {
        if (null != cmds && cmds.length > 0) {
            for (String c : cmds) {
                addStringCommand(c);
            }
        }
    }

    /**
     * Replaces any earlier pair; values are stored as given, with no order or range check.
     */
    public void setIndexes(int first, int last) {
        indexes = new int[]{first, last};
    }
}

/*
 * Gson-mapped wrapper for a "sort" value and a "contents" list of hot command items. Only the list
 * is exposed, and a missing "contents" key leaves it null.
 */
package com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotCommandList {
    @SerializedName("sort")
    private int sort;
    @SerializedName("contents")
    private List<HotCommandItem> contents;

    public List<HotCommandItem> getContents() {
        return contents;
    }

    @Override
    public String toString() {
        return "FullScreenHotCommandBean{" +
                "sort=" + sort +
                ", data=" + contents +
                '}';
    }
}
